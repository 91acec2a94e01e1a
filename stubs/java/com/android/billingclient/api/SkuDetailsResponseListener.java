package com.android.billingclient.api;

import java.util.List;

/**
 * STAND-IN for the Google Play Billing Library's SkuDetailsResponseListener (not on Maven Central).
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
