/*
 * Runs a Google Play in-app purchase for a game order and reports its steps to the SDK's callback.
 * pay shows a loading dialog, stores the payment info and validates it. It then connects a
 * BillingClient, asks the game server to create an order, and launches the billing flow for the
 * product the server returns, passing the server order id as the profile id. The purchase listener
 * consumes each bought item, records and tracks it, and sends the receipt to the server, whose
 * reply yields success or failure. payFail ends the connection; an already-owned item triggers a
 * replay of unconsumed purchases.
 */
package com.talvemex.fqgamesdk.googleutils;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talvemex.fqgamesdk.config.AccountConstants;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;
import com.talvemex.fqgamesdk.bean.req.ReqGoogleConsumeBody;
import com.talvemex.fqgamesdk.bean.result.ResultContent;
import com.talvemex.fqgamesdk.bean.result.ResultGooglePayCreatBody;
import com.talvemex.fqgamesdk.common.PayManager;
import com.talvemex.fqgamesdk.utils.AdjustUtils;
import com.talvemex.fqgamesdk.utils.AppContextUtils;
import com.talvemex.fqgamesdk.utils.LogUtils;
import com.talvemex.fqgamesdk.utils.PaymentRecorder;
import com.talvemex.fqgamesdk.utils.RequestBodyFactory;
import com.talvemex.fqgamesdk.utils.RetrofitUtils;
import com.talvemex.fqgamesdk.utils.ToastUtils;
import com.talvemex.fqgamesdk.view.LoadingDialog;
import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GooglePayUtils implements ConsumeResponseListener, PurchasesUpdatedListener {

    private BillingClient billingClient;
    private static final String TAG = "FQSDK_LOG";
    private Activity activity;
    private static GooglePayUtils instance;
    public static int ACTIVITY_RESULT_PAUCHASE = 10001;
    private static boolean isPaymentInfoComplete = true;
    private static boolean isSetupSucess;
    private LoadingDialog loadingDialog;
    //标记SKU
    private SkuDetails currentSkuDetails = null;

    /**
     * The single shared instance is built lazily on first request, and every purchase runs through
     * it, so its fields hold the state of the latest pay call.
     */
    public static GooglePayUtils getInstance() {
        if (instance == null) {
            instance = new GooglePayUtils();
        }
        return instance;
    }


    /**
     * The info is static and is replaced by each pay call. Order creation, the payment recorder
     * and the receipts all read the current value, even ones that finish later.
     */
    private static PaymentInfo paymentInfo;

    public void pay(Activity activity, PaymentInfo paymentInfo) {
        // The dialog is created before validation because payFail, which a failed check calls,
        // dismisses it.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        GooglePayUtils.paymentInfo = paymentInfo;
        this.activity = activity;
        if (isPaymentInfoComplete()) {
            initialize();
        }
    }

    /**
     *  注册谷歌支付模块
     */
    public void initialize() {
        // Pending purchases must be enabled before build, and this instance is the listener for
        // completed purchases.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any finished setup goes straight on to order creation, without looking at the
                // setup result code.
                googlePayInit();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection at any point ends the flow as a failure and clears the
                // client.
                payFail( AppContextUtils.getString(AppContextUtils.getResourceId("pay_fail","string")));
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtils.d("FQSDK_LOG GP", "onPurchasesUpdated " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Each purchase returned with an OK result is consumed, so the same one-time product
            // can be bought again.
            for (Purchase purchase : purchases) {
                consumePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An owned but unconsumed item blocks a new purchase, so stored purchases are consumed
            // first. The user must then pay again, since no new flow is launched here.
            queryHistory();
        } else {
            payFail( AppContextUtils.getString(AppContextUtils.getResourceId("pay_request_fail","string")));
        }
    }

    private boolean isPaymentInfoComplete() {


        // The bill number, amount and uid must all be non-empty. If any is missing, a toast is
        // shown and the failure callback runs, and no billing connection is made.
        if (TextUtils.isEmpty(paymentInfo.getCpBillNo()) ||
                TextUtils.isEmpty(paymentInfo.getOrderAmount()) ||
                TextUtils.isEmpty(paymentInfo.getUid())) {
            ToastUtils.show( AppContextUtils.getString(AppContextUtils.getResourceId("fill_in_completely","string")));
            payFail( AppContextUtils.getString(AppContextUtils.getResourceId("fill_in_completely","string")));
            return false;
        }
        return true;
    }


    /**
     * 向服务器请求订单号
     */
    private void googlePayInit() {
        RetrofitUtils.getInstance().googleCreatePay(RequestBodyFactory.getInstance().buildPayBody(paymentInfo), new Observer<ResultContent<ResultGooglePayCreatBody>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<ResultGooglePayCreatBody> resultGooglePayCreatBody) {
                LogUtils.d("FQSDK_LOG GP测试", "resultGooglePayCreatBody: " + resultGooglePayCreatBody.toString());
                LogUtils.d("FQSDK_LOG GP测试", "Body: " + resultGooglePayCreatBody.getBody().toString());

                // The server's head code "00000" means an order was created; any other code fails
                // the payment.
                switch (resultGooglePayCreatBody.getHead().getResponseCode()) {
                    case "00000": //请求订单号成功

                        // The body's product object names the Play product, and the orderId ties
                        // the later Play purchase to this server order.
                        JsonObject product = resultGooglePayCreatBody.getBody().getProduct();
                        String orderId = resultGooglePayCreatBody.getBody().getOrderId();
                        LogUtils.d("FQSDK_LOG GP测试", "orderId: " + orderId);
                        LogUtils.d("FQSDK_LOG GP测试", "开始支付 ");
                        googlePay(product, orderId);
                        break;
                    default:
                        payFail( AppContextUtils.getString(AppContextUtils.getResourceId("pay_fail","string")));
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.d("FQSDK_LOG GP测试", "throwable: " + e.getMessage());
                payFail( AppContextUtils.getString(AppContextUtils.getResourceId("pay_fail","string"))+e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * 获取skuDetail并发起支付
     */
    private void googlePay(JsonObject product, String orderId) {
        // String.valueOf on a JSON element gives its JSON text, quotes included; a productId of
        // gem_100 comes out as "gem_100" and the replace strips the quotes.
        String sku = String.valueOf(product.get("productId")).replace("\"", "");
        LogUtils.d("FQSDK_LOG GP支付", "sku: " + sku);
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                LogUtils.i(TAG, "支付回调onSkuDetailsResponse billingResult:" + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
                // A product the store does not know gives OK with an empty list, so no flow starts
                // and payFail is not called.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : skuDetailsList) {

                        LogUtils.i(TAG, "消费 " + skuDetails.getTitle());
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .setObfuscatedAccountId(AccountConstants.obfuscatedAccountId)
                                .setObfuscatedProfileId(orderId)
                                .build();
                        // The response only says whether the purchase screen opened; the result of
                        // the purchase itself arrives later in onPurchasesUpdated.
                        int response = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                        /**
                         * 支付数据记录器
                         */
                        try {
                            // The recorder is told that a checkout started, with success meaning
                            // the flow opened. The price in micros is scaled to units, so 1990000
                            // gives 1.99.
                            PayManager.recordPayment(
                                    skuDetails.getSku(),
                                    skuDetails.getTitle(),
                                    skuDetails.getType(),
                                    skuDetails.getPriceCurrencyCode(),
                                    skuDetails.getDescription(),
                                    skuDetails.getTitle(),
                                    1,
                                    response == BillingClient.BillingResponseCode.OK,
                                    (new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss"))
                                            .format(new Date(System.currentTimeMillis())),
                                    Double.parseDouble(String.valueOf(skuDetails.getPriceAmountMicros() / 1000000f)));
                        } catch (Exception e) {
                            // A failure while recording is only logged and does not stop the
                            // purchase.
                            LogUtils.e("发起结账事件报错");
                        }

                    }
                } else {
                    payFail( AppContextUtils.getString(AppContextUtils.getResourceId("pay_request_fail","string")));
                }
            }
        });
    }

    /**
     * 支付失败回调
     */
    public void payFail(String msg) {
        // The callback is optional; the dialog dismissal and connection cleanup below run either
        // way.
        if (PayManager.payCallback != null) {
            PayManager.payCallback.onFail(msg);
        }
        loadingDialog.dismiss();
        if (billingClient != null) {
            // Ending the connection and clearing the field makes the next pay call build a new
            // client.
            billingClient.endConnection();
            billingClient = null;
        }
    }


    /**
     * This listener method has no effect; each consumption uses the listener passed in
     * consumePurchase.
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

    }

    public void consumePurchase(Purchase purchase) { //购物

        LogUtils.d(TAG, " Pay consumePurchase 开始消费: " + purchase.getOrderId());
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // Consumption is async; only an OK result goes on to look up the product's details for
        // recording and the server receipt.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtils.d(TAG, " Pay consumeAsync: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    // The details are fetched again because they are needed for the price,
                    // currency and title that the recorders and Adjust tracking take.
                    skuList.add(purchase.getSku());
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    LogUtils.i(TAG, "支付回调onSkuDetailsResponse billingResult:" + billingResult.getResponseCode() + "  " + billingResult.getDebugMessage());
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            LogUtils.i(TAG, "消费 " + skuDetails.getTitle());
                                            String payTime = (new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss"))
                                                    .format(new Date(System.currentTimeMillis()));
                                            // Micros become a decimal unit price, for example
                                            // 4990000 gives 4.99, which is reused as a string and
                                            // as a double below.
                                            String price = String.valueOf(skuDetails.getPriceAmountMicros() / 1000000f);
                                            try {
                                                /**
                                                 * 支付数据记录器
                                                 */
                                                PayManager.recordPurchase(
                                                        skuDetails.getSku(),
                                                        skuDetails.getTitle(),
                                                        skuDetails.getType(),
                                                        skuDetails.getPriceCurrencyCode(),
                                                        skuDetails.getDescription(),
                                                        skuDetails.getTitle(),
                                                        1,
                                                        payTime,
                                                        Double.parseDouble(price),
                                                        activity.getPackageName(),
                                                        skuDetails.getDescription(),
                                                        skuDetails.getSku(),
                                                        skuDetails.getTitle(),
                                                        payTime,
                                                        purchase.getPurchaseToken(),
                                                        purchase.getOrderId());

                                                // Adjust, the payment recorder and the server
                                                // receipt all run inside one try. An exception in an
                                                // earlier call is logged and skips the later ones,
                                                // including the server receipt.
                                                AdjustUtils.trackRecharge(Double.parseDouble(price), skuDetails.getPriceCurrencyCode());
                                                PaymentRecorder.record(paymentInfo,
                                                        price,
                                                        skuDetails.getPriceCurrencyCode());
                                                sendToServer(purchase);
                                            } catch (Exception e) {
                                                LogUtils.e("购物事件报错");
                                            }
                                        }
                                    }

                                    // The connection is closed once the details reply arrives,
                                    // whatever its result, so the next payment reconnects. The
                                    // server receipt's network call does not need the client.
                                    if (billingClient != null) {
                                        billingClient.endConnection();
                                        billingClient = null;
                                    }
                                }
                            });
                } else {
                    payFail( AppContextUtils.getString(AppContextUtils.getResourceId("pay_fail","string")));
                }
            }
        });
    }

    /**
     * 向服务器回执支付信息
     */
    private void sendToServer(Purchase purchase) {
        // The receipt carries the sku, purchase token, package name and both account identifiers.
        // The profile id is the server order id set in launchBillingFlow.
        RetrofitUtils.getInstance().googleConsume(
                RequestBodyFactory.getInstance().buildConsumeBody(
                        purchase.getSku(),
                        purchase.getPurchaseToken(),
                        purchase.getPackageName(),
                        purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                        purchase.getAccountIdentifiers().getObfuscatedAccountId()
                ), new Observer<ResultContent<ReqGoogleConsumeBody>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultContent<ReqGoogleConsumeBody> consumeResult) {

                        switch (consumeResult.getHead().getResponseCode()) {
                            // Only the server's confirmation counts as success, so an item
                            // consumed on Play but rejected by the server still reports failure.
                            case "00000": //向服务器发送 成功
                                LogUtils.d(TAG, " Pay Success " + consumeResult.getBody());
                                if (PayManager.payCallback != null) {
                                    PayManager.payCallback.onSuccess( AppContextUtils.getString(AppContextUtils.getResourceId("pay_success","string")));
                                }
                                loadingDialog.dismiss();
                                break;
                            default:

                                payFail( AppContextUtils.getString(AppContextUtils.getResourceId("pay_fail","string")));

                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        payFail( AppContextUtils.getString(AppContextUtils.getResourceId("pay_fail","string")));

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * 订单补单操作
     */

    private void queryHistory() {
        LogUtils.d(TAG, " Pay 补单消耗 ");
        // The purchases are read synchronously from the client's local cache, and each one,
        // whatever the product, runs the full consume, record and receipt chain.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        for (int i = 0; i < purchasesResult.getPurchasesList().size(); i++) {
            Purchase purchase = purchasesResult.getPurchasesList().get(i);
            LogUtils.d(TAG, " Pay queryHistory 补单:" + purchase.getOrderId());
            consumePurchase(purchase);
        }
    }



    public void onResume(Activity activity) {

    }

}
