package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the Google Play Billing Library's BillingClient (1.x API), which Maven Central does
 * not serve. There is no Play Store behind it: the connection answers BILLING_UNAVAILABLE, and so
 * do product queries, purchases and purchase lookups. Listeners are called on the main thread, as
 * the real library calls them.
 */
public abstract class BillingClient {

    /**
     * This holds only some of the library's codes: the real BillingResponse also has
     * ITEM_UNAVAILABLE (4), DEVELOPER_ERROR (5), ERROR (6) and ITEM_NOT_OWNED (8).
     */
    public static final class BillingResponse {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponse() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new StandInClient();
        }
    }

    private static final class StandInClient extends BillingClient {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
                }
            });
        }

        /**
         * An empty body, unlike the library's endConnection, which closes the connection to the
         * billing service and frees its resources.
         */
        @Override
        public void endConnection() {
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(BillingResponse.BILLING_UNAVAILABLE, null);
                }
            });
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            return BillingResponse.BILLING_UNAVAILABLE;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(BillingResponse.BILLING_UNAVAILABLE, null);
        }
    }
}
