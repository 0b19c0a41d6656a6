/* Stand-in for Play Billing's BillingClient; the real SDK isn't available here. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class BillingClient {

    public static class BillingResponseCode {
        public static final int OK = 0, USER_CANCELED = 1, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    public interface PaymentHook {
        boolean pay(SkuDetails skuDetails);
    }

    // Test hook: only test code sets this, to make the store pay; nothing in the app may set it.
    // While it is null (or returns false) every purchase ends USER_CANCELED: the user did not pay.
    public static PaymentHook paymentHook = null;

    // The store account: owned purchases not yet consumed, shared by all clients.
    private static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() { return this; }
        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }
        /**
         * Accepts a missing listener and a skipped enablePendingPurchases, where Play Billing's
         * builder throws IllegalArgumentException.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, unlike Play Billing, which
     * can fail setup or lose the service.
     */
    public void startConnection(BillingClientStateListener l) {
        post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    /**
     * Does nothing here; Play Billing closes the service connection.
     */
    public void endConnection() {
    }

    /**
     * Prices come from a bundled properties file, not the Play Store, and the SKU type is ignored;
     * SKUs absent from the file are left out.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        Properties catalogue = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.properties")) {
            catalogue.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (catalogue.getProperty(sku + ".title") != null) {
                found.add(new SkuDetails(sku, catalogue.getProperty(sku + ".title"), catalogue.getProperty(sku + ".description"),
                        Long.parseLong(catalogue.getProperty(sku + ".price_micros")), catalogue.getProperty(sku + ".currency")));
            }
        }
        post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.getSkuDetails();
        String packageName = activity.getPackageName();
        post(() -> {
            if (owned.stream().anyMatch(p -> p.getSku().equals(details.getSku()))) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
            } else if (paymentHook != null && paymentHook.pay(details)) {
                Purchase purchase = new Purchase();
                purchase.sku = details.getSku();
                purchase.purchaseToken = UUID.randomUUID().toString();
                purchase.packageName = packageName;
                purchase.orderId = "GPA." + System.nanoTime();
                purchase.accountIdentifiers.accountId = params.getObfuscatedAccountId();
                purchase.accountIdentifiers.profileId = params.getObfuscatedProfileId();
                owned.add(purchase);
                listener.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase));
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        post(() -> {
            boolean removed = owned.removeIf(p -> p.getPurchaseToken().equals(token));
            l.onConsumeResponse(result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), token);
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<>(owned));
    }

    private static BillingResult result(int code) { return new BillingResult(code, ""); }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
