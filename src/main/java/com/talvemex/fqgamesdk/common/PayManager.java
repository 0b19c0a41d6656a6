/*
 * The game's pay callback for the running payment, and the checkout and purchase records
 * (支付数据记录器) written to the SDK's log.
 */
package com.talvemex.fqgamesdk.common;

import com.talvemex.fqgamesdk.result.IResult;
import com.talvemex.fqgamesdk.utils.LogUtils;

public class PayManager {
    private static final String TAG = "PayManager";

    /**
     * Holds the callback of the latest FqGame.pay call; each new payment overwrites it.
     */
    public static IResult<String> payCallback;

    /**
     * Writes one info line with the tag "PayManager". Values are joined as given, e.g. price 0.99
     * appears as "price=0.99" and a null title as "title=null".
     */
    public static void recordPayment(String sku, String title, String type, String currency, String description,
                                     String itemName, int quantity, boolean launched, String checkoutTime, double price) {
        LogUtils.i(TAG, "checkout: sku=" + sku + " title=" + title + " type=" + type + " currency=" + currency
                + " description=" + description + " item=" + itemName + " quantity=" + quantity
                + " launched=" + launched + " time=" + checkoutTime + " price=" + price);
    }

    /**
     * The purchase token is not written to the log.
     */
    public static void recordPurchase(String sku, String title, String type, String currency, String description,
                                      String itemName, int quantity, String payTime, double price, String packageName,
                                      String itemDescription, String itemId, String itemTitle, String purchaseTime,
                                      String purchaseToken, String orderId) {
        // Lists every parameter in a single line, in the order given, with the order id last.
        LogUtils.i(TAG, "purchase: sku=" + sku + " title=" + title + " type=" + type + " currency=" + currency
                + " description=" + description + " item=" + itemName + " quantity=" + quantity
                + " payTime=" + payTime + " price=" + price + " package=" + packageName
                + " itemDescription=" + itemDescription + " itemId=" + itemId + " itemTitle=" + itemTitle
                + " purchaseTime=" + purchaseTime + " orderId=" + orderId);
    }
}
