/*
 * Writes the record of a paid order to the SDK's log.
 */
package com.talvemex.fqgamesdk.utils;

import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;

public class PaymentRecorder {

    public static void record(PaymentInfo paymentInfo, String price, String currency) {
        // Writes one info line tagged "PaymentRecorder". It reads four fields of the order, so
        // paymentInfo must not be null. Price and currency are logged as the caller passes them.
        LogUtils.i("PaymentRecorder", "paid order: billNo=" + paymentInfo.getCpBillNo()
                + " uid=" + paymentInfo.getUid()
                + " serverId=" + paymentInfo.getServerId()
                + " product=" + paymentInfo.getProductCode()
                + " price=" + price
                + " currency=" + currency);
    }
}
