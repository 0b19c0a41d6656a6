/* Stand-in for Play Billing's SkuDetails; the real SDK isn't available here. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, title, description, currency;
    private final long priceMicros;

    SkuDetails(String sku, String title, String description, long priceMicros, String currency) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.priceMicros = priceMicros;
        this.currency = currency;
    }

    public String getSku() { return sku; }
    public String getTitle() { return title; }
    /**
     * Always INAPP here; Play Billing reports each product's own type, such as subs.
     */
    public String getType() { return BillingClient.SkuType.INAPP; }
    public String getPriceCurrencyCode() { return currency; }
    public String getDescription() { return description; }
    public long getPriceAmountMicros() { return priceMicros; }
}
