package com.talvemex.fqgamesdk.bean.req;

/**
 * The server's answer to a purchase receipt: the order it credited.
 */
public class ReqGoogleConsumeBody {
    private String orderId;
    private String productId;

    @Override
    public String toString() {
        return "orderId=" + orderId + " productId=" + productId;
    }
}
