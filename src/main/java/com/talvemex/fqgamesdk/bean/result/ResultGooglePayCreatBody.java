package com.talvemex.fqgamesdk.bean.result;

import com.google.gson.JsonObject;

/**
 * The server's answer to a new order: its order id and the store product (productId) to buy.
 */
public class ResultGooglePayCreatBody {
    private String orderId;
    private JsonObject product;

    public String getOrderId() {
        return orderId;
    }

    public JsonObject getProduct() {
        return product;
    }

    @Override
    public String toString() {
        return "orderId=" + orderId + " product=" + product;
    }
}
