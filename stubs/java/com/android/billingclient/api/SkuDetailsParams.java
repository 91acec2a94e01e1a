package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Google Play Billing Library's SkuDetailsParams (not on Maven Central).
 */
public class SkuDetailsParams {
    /**
     * The library's getSkuType and getSkusList are absent here, so nothing reads these fields.
     */
    private String skuType;
    private List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
