/* Stand-in for Play Billing's BillingFlowParams; the real SDK isn't available here. */
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;

    public static Builder newBuilder() { return new Builder(); }
    public SkuDetails getSkuDetails() { return skuDetails; }
    public String getObfuscatedAccountId() { return obfuscatedAccountId; }
    public String getObfuscatedProfileId() { return obfuscatedProfileId; }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails d) { params.skuDetails = d; return this; }
        public Builder setObfuscatedAccountId(String id) { params.obfuscatedAccountId = id; return this; }
        public Builder setObfuscatedProfileId(String id) { params.obfuscatedProfileId = id; return this; }
        public BillingFlowParams build() { return params; }
    }
}
