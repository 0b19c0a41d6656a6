/*
 * JSON request bodies for the SDK server.
 */
package com.talvemex.fqgamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talvemex.fqgamesdk.bean.cp.PaymentInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodyFactory {
    /**
     * Every body built here is sent as application/json in UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static RequestBodyFactory instance;

    public static synchronized RequestBodyFactory getInstance() {
        if (instance == null) {
            instance = new RequestBodyFactory();
        }
        return instance;
    }

    public RequestBody buildJsonBody(String json) {
        // OkHttp encodes the text in the charset of the media type, here UTF-8.
        return RequestBody.create(JSON, json);
    }

    /**
     * Any bean, written with its fields as JSON.
     */
    public RequestBody buildBody(Object bean) {
        // Gson with default settings uses field names as keys and leaves null fields out. A
        // JsonObject passed in is written as its own JSON.
        return buildJsonBody(new Gson().toJson(bean));
    }

    public RequestBody buildPayBody(PaymentInfo paymentInfo) {
        return buildBody(paymentInfo);
    }

    /**
     * Gives five keys, e.g.
     * {"sku":"gem_1","purchaseToken":"...","packageName":"...","orderId":"...","accountId":"..."}.
     */
    public RequestBody buildConsumeBody(String sku, String purchaseToken, String packageName, String orderId, String accountId) {
        JsonObject body = new JsonObject();
        body.addProperty("sku", sku);
        body.addProperty("purchaseToken", purchaseToken);
        body.addProperty("packageName", packageName);
        body.addProperty("orderId", orderId);
        body.addProperty("accountId", accountId);
        return buildBody(body);
    }
}
