package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the Google Play Billing Library's SkuDetails (not on Maven Central): a product as
 * the Play Store describes it in JSON.
 */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getTitle() {
        return json.optString("title");
    }
}
