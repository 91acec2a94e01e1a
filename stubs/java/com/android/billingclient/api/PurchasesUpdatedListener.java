package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for the Google Play Billing Library's PurchasesUpdatedListener (not on Maven Central).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
