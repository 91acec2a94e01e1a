package com.android.billingclient.api;

/**
 * STAND-IN for the Google Play Billing Library's BillingFlowParams (not on Maven Central).
 */
public class BillingFlowParams {
    /**
     * Unlike the library's class, this has no getters, so these two are never read.
     */
    private String sku;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
