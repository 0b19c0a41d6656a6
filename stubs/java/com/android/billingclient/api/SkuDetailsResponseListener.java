/* Stand-in for Play Billing's SkuDetailsResponseListener; the real SDK isn't available here. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
