package com.android.billingclient.api;

/**
 * STAND-IN for the Google Play Billing Library's BillingClientStateListener (not on Maven Central).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
