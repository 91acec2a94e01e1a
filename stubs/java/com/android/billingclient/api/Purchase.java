package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for the Google Play Billing Library's Purchase (not on Maven Central): a purchase as the
 * Play Store reports it. The stand-in billing client always answers unpaid, so it makes none.
 */
public abstract class Purchase {
    public abstract String getSku();

    public abstract String getOriginalJson();

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        public PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
