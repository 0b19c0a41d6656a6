/* Stand-in for Play Billing's BillingClientStateListener; the real SDK isn't available here. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
