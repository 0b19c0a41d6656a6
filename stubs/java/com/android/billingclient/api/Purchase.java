/* Stand-in for Play Billing's Purchase; the real SDK isn't available here. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    // Filled in by the stand-in BillingClient.
    String sku, purchaseToken, packageName, orderId;
    final AccountIdentifiers accountIdentifiers = new AccountIdentifiers();

    public String getSku() { return sku; }
    public String getPurchaseToken() { return purchaseToken; }
    public String getOrderId() { return orderId; }
    public String getPackageName() { return packageName; }
    /**
     * Never null here, even when no account or profile id was set; Play Billing returns null in
     * that case.
     */
    public AccountIdentifiers getAccountIdentifiers() { return accountIdentifiers; }

    public static class AccountIdentifiers {
        String accountId, profileId;

        public String getObfuscatedAccountId() { return accountId; }
        public String getObfuscatedProfileId() { return profileId; }
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() { return responseCode; }
        public List<Purchase> getPurchasesList() { return purchasesList; }
    }
}
