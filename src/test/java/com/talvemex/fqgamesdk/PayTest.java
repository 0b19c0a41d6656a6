/*
 * Drives recharge messages through the script bridge and checks the reply's ResultCode and Error,
 * the loading dialog, the store's owned purchases and the server's request counts. In these
 * assertions ResultCode 1 means failure and 2 means success. BillingClient.paymentHook decides
 * whether a launched billing flow is paid. It stays null unless a test sets it, and AppHarness
 * resets it after every test. ownUnconsumed sets up a purchase paid earlier, so the recharge that
 * follows must consume the purchase rather than buy again.
 */
package com.talvemex.fqgamesdk;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.galterix.android.czsg.R;
import com.talvemex.fqgamesdk.view.LoadingDialog;

import game.AppHarness;
import game.MainActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Recharge (CZ) through FqGame.pay and GooglePayUtils, with the store paying only where a test says so.
 */
public class PayTest extends AppHarness {

    private MainActivity activity;

    /**
     * Boots, logs in and returns the PlayerID, which later messages send as SdkAccountID.
     */
    private String login() throws Exception {
        activity = boot();
        return ask("{\"Type\":\"Login\"}", "Login").getString("PlayerID");
    }

    /**
     * Only the account id and Amount vary. Every other field is fixed, including OrderID "o-1" and
     * empty CheckUrl and SavaUrl.
     */
    private JSONObject recharge(String uid, int amount) {
        return ask("{\"Type\":\"CZ\",\"SdkAccountID\":\"" + uid + "\",\"RoleID\":\"r1\",\"RoleName\":\"Hero\",\"RoleLevel\":3,"
                + "\"OrderID\":\"o-1\",\"Amount\":" + amount + ",\"ProductID\":\"czsg_gold_60\",\"ProductName\":\"60 Gold\","
                + "\"ProductDesc\":\"gold\",\"Money\":\"99\",\"VirtualCurrency\":\"60\",\"ServerID\":\"1001\","
                + "\"ServerName\":\"Asia 1\",\"CheckUrl\":\"\",\"SavaUrl\":\"\",\"Attach\":\"x\"}", "CZ");
    }

    /**
     * Checks every shown LoadingDialog, not only the latest, because an earlier spinner left open
     * would still count as showing.
     */
    private static boolean spinnerShowing() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves a paid, unconsumed purchase of czsg_gold_60 in the store account, as after a crash.
     */
    private static void ownUnconsumed(Activity activity, String uid, String serverOrderId) {
        // A hook that pays every SKU makes the launched flow complete.
        BillingClient.paymentHook = sku -> true;
        BillingClient client = BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
        // A one-element array lets the callback lambda hand back its result, since a lambda cannot
        // assign a local.
        SkuDetails[] sku = new SkuDetails[1];
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("czsg_gold_60"))
                .setType(BillingClient.SkuType.INAPP).build(), (result, list) -> sku[0] = list.get(0));
        waitFor(() -> sku[0] != null);
        // The account and profile ids place the player's uid and the server order id in the
        // purchase. This lets a later recharge match the purchase to its own order.
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(sku[0])
                .setObfuscatedAccountId(uid).setObfuscatedProfileId(serverOrderId).build());
        // Returns once the store lists exactly one owned in-app purchase.
        waitFor(() -> client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size() == 1);
    }

    private List<?> owned() {
        // A fresh client sees the same store, so an empty list means the purchase was consumed.
        return BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    @Test
    public void unpaidIncompleteRefusedAndBadAmountPaymentsFail() throws Exception {
        String uid = login();
        // With no payment hook the flow is not paid, so the request fails with pay_request_fail
        // and the spinner is closed.
        JSONObject reply = recharge(uid, 1);
        assertEquals(1, reply.getInt("ResultCode"));
        assertEquals(str(R.string.pay_request_fail), reply.getString("Error"));
        assertFalse(spinnerShowing());

        // An empty account id is rejected on the device with both a reply and a toast.
        assertEquals(str(R.string.fill_in_completely), recharge("", 1).getString("Error"));
        assertEquals(str(R.string.fill_in_completely), ShadowToast.getTextOfLatestToast());

        // the server refuses an order for an account it does not know
        assertEquals(str(R.string.pay_fail), recharge("999", 1).getString("Error"));
        // The spinner is closed on the server-refusal path too.
        assertFalse(spinnerShowing());

        reply = recharge(uid, 0);
        assertEquals(1, reply.getInt("ResultCode"));
        // Even a failing reply carries the ProductID.
        assertEquals("czsg_gold_60", reply.getString("ProductID"));
        // Only two of the four attempts above reached the order-creation endpoint.
        assertEquals(2, server.requests("/sdk/google/create"));
    }

    @Test
    public void paidPurchaseIsConsumedCreditedAndTrackedByAdjust() throws Exception {
        String uid = login();
        BillingClient.paymentHook = sku -> true;
        JSONObject reply = recharge(uid, 1);
        // Success returns the game's own OrderID, not the server's order number.
        assertEquals(2, reply.getInt("ResultCode"));
        assertEquals("o-1", reply.getString("OrderID"));
        // Exactly one consume request is made, and the store holds no purchase afterwards.
        assertEquals(1, server.requests("/sdk/google/consume"));
        assertTrue(owned().isEmpty());
        assertFalse(spinnerShowing());
        // Money "99" is reported to Adjust as revenue 0.99 in USD, that is 99 / 100.
        waitFor(() -> ShadowLog.getLogsForTag("AdjustUtils").stream().anyMatch(log ->
                log.msg.contains("\"eventToken\":\"paytk1\"") && log.msg.contains("\"revenue\":0.99") && log.msg.contains("USD")));
        // CZSuccess is answered with a reply of type CZ, not CZSuccess.
        assertEquals(2, ask("{\"Type\":\"CZSuccess\",\"RoleID\":\"r1\",\"RoleName\":\"Hero\",\"OrderID\":\"o-1\",\"Amount\":1,"
                + "\"ProductID\":\"czsg_gold_60\",\"Money\":\"99\",\"VirtualCurrency\":\"60\",\"ServerID\":\"1001\","
                + "\"ServerName\":\"Asia 1\"}", "CZ").getInt("ResultCode"));
    }

    @Test
    public void alreadyOwnedPurchaseIsConsumedAndCreditedForItsOwnOrder() throws Exception {
        String uid = login();
        // the server numbers its orders from FQ900001; this purchase paid that order before a crash
        ownUnconsumed(activity, uid, "FQ900001");
        // With no hook no new payment can be made, so the success below can only come from
        // consuming the owned purchase.
        BillingClient.paymentHook = null;
        assertEquals(2, recharge(uid, 1).getInt("ResultCode"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void serverRefusesAReceiptForAnUnknownOrder() throws Exception {
        String uid = login();
        // The purchase names an order the server never created.
        ownUnconsumed(activity, uid, "FQ-unknown");
        JSONObject reply = recharge(uid, 1);
        assertEquals(1, reply.getInt("ResultCode"));
        assertEquals(str(R.string.pay_fail), reply.getString("Error"));
        assertFalse(spinnerShowing());
    }
}
