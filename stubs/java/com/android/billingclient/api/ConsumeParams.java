/* Stand-in for Play Billing's ConsumeParams; the real SDK isn't available here. */
package com.android.billingclient.api;

public class ConsumeParams {
    private String purchaseToken;

    public static Builder newBuilder() { return new Builder(); }
    public String getPurchaseToken() { return purchaseToken; }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String token) { params.purchaseToken = token; return this; }
        public ConsumeParams build() { return params; }
    }
}
