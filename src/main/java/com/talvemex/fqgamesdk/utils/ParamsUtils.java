/*
 * Parameters of the SDK's statistics reports.
 */
package com.talvemex.fqgamesdk.utils;

import com.google.gson.JsonObject;

public class ParamsUtils {
    private static ParamsUtils instance;

    /**
     * Created on the first call. The method is synchronized, so threads calling at the same time
     * share one instance.
     */
    public static synchronized ParamsUtils getInstance() {
        if (instance == null) {
            instance = new ParamsUtils();
        }
        return instance;
    }

    /**
     * Builds JSON text with five string keys, e.g. {"adId":"a1","adType":"banner",...}. That is
     * the form RetrofitUtils.sendAdAction takes.
     */
    public String getAdActionParams(String adId, String adType, String slotId, String adSource, String type) {
        JsonObject params = new JsonObject();
        params.addProperty("adId", adId);
        params.addProperty("adType", adType);
        params.addProperty("slotId", slotId);
        params.addProperty("adSource", adSource);
        params.addProperty("type", type);
        return params.toString();
    }
}
