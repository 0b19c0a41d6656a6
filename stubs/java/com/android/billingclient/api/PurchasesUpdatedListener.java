/* Stand-in for Play Billing's PurchasesUpdatedListener; the real SDK isn't available here. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
