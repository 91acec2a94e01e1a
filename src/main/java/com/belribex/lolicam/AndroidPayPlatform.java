/*
 * Buys products through Google Play billing. The constructor starts the billing connection.
 * Requests made before setup has finished are queued in waitingForSetup and run from
 * onBillingSetupFinished. After that, they run at once against the stored setupResult. pay stores
 * sku and skuType in fields; the launched flow and onPurchasesUpdated read them later, so one
 * purchase should be in flight at a time. Each outcome, whether from a failed setup, a failed
 * launch or the client's later purchase callback, goes through onPurchasesUpdated, which turns the
 * response code into a result code. onDestroy ends the connection.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Pays through Google Play billing. pay takes {"sku", "type"}; a successful purchase is reported
 * with the purchase's JSON, which PurchaseData reads. A product that is already owned is looked up
 * among the user's purchases and reported as bought. Answers: 0 paid, 1 failed, 2 cancelled, 3
 * Google Play billing is not available.
 */
public final class AndroidPayPlatform extends PayPlatform implements PurchasesUpdatedListener {
    private final BillingClient billingClient;
    /**
     * Set once setup finishes or the service disconnects, and never reset; later requests then run
     * at once with whatever setupResult holds.
     */
    private boolean setupFinished;
    private int setupResult;
    /**
     * Requests made before setup has finished; the setup callback drains them in order.
     */
    private final List<Runnable> waitingForSetup = new ArrayList<>();

    /**
     * The product of the latest pay call; a second pay call before the first completes overwrites
     * it, and reportPurchase matches against the newer one.
     */
    private String sku;
    private String skuType;

    public AndroidPayPlatform(Activity activity) {
        super(activity);
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                setupFinished = true;
                setupResult = responseCode;
                // The list is copied and cleared before any request runs; setupFinished is already
                // true, so requests made from here run directly instead of being queued.
                List<Runnable> requests = new ArrayList<>(waitingForSetup);
                waitingForSetup.clear();
                for (Runnable request : requests) {
                    request.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                setupFinished = true;
                // After a disconnect, requests see SERVICE_DISCONNECTED: pay reports code 3, and
                // querySkuDetails passes the code to its callback.
                setupResult = BillingClient.BillingResponse.SERVICE_DISCONNECTED;
            }
        });
    }

    @Override
    public final String getPlatform() {
        return "AndroidPay";
    }

    /**
     * Google Play makes the order itself when a purchase starts, so there is no test order.
     */
    @Override
    public final void createOrder(Activity activity) {
        // Code 3 here tells the caller that the test order is not available on this platform.
        sendPayResult(3, "Google Play has no test order");
    }

    /**
     * Runs the request now if setup has already ended, whether it succeeded or failed; otherwise
     * it runs later on the setup callback.
     */
    private void whenSetUp(Runnable request) {
        if (setupFinished) {
            request.run();
        } else {
            waitingForSetup.add(request);
        }
    }

    public final void querySkuDetails(final String type, final ArrayList<String> skus, final QueryCallback callback) {
        whenSetUp(new Runnable() {
            @Override
            public void run() {
                // A failed setup reaches the callback as its response code with a null list.
                if (setupResult != BillingClient.BillingResponse.OK) {
                    callback.onQueryFinished(setupResult, null);
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode,
                                                     List<com.android.billingclient.api.SkuDetails> list) {
                        // A null list from the client stays null; an empty list becomes an empty
                        // list.
                        List<SkuDetails> details = null;
                        if (list != null) {
                            details = new ArrayList<>();
                            for (com.android.billingclient.api.SkuDetails item : list) {
                                details.add(new SkuDetails(item.getPrice(), item.getSku(), item.getTitle()));
                            }
                        }
                        callback.onQueryFinished(responseCode, details);
                    }
                });
            }
        });
    }

    @Override
    public final void pay(final Activity activity, String orderInfo) {
        try {
            JSONObject json = new JSONObject(orderInfo);
            // Both keys are required, e.g. {"sku":"pro","type":"inapp"}; without them the result
            // is code 1 and the flow never starts.
            sku = json.getString("sku");
            skuType = json.getString("type");
        } catch (Exception e) {
            Log.e("AndroidPay", "AndroidPay parse order failed: " + orderInfo, e);
            sendPayResult(1, orderInfo);
            return;
        }

        whenSetUp(new Runnable() {
            @Override
            public void run() {
                if (setupResult != BillingClient.BillingResponse.OK) {
                    // Goes through the same mapping as purchase results, so for example
                    // BILLING_UNAVAILABLE gives code 3.
                    onPurchasesUpdated(setupResult, null);
                    return;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
                int responseCode = billingClient.launchBillingFlow(activity, params);
                // A launch that fails is reported at once; on OK the outcome arrives later through
                // onPurchasesUpdated.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    onPurchasesUpdated(responseCode, null);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        switch (responseCode) {
            case BillingClient.BillingResponse.OK:
                reportPurchase(purchases);
                break;
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                // Already owned: the user's purchases of skuType are looked up, and a match for
                // sku is reported as paid (code 0).
                reportPurchase(billingClient.queryPurchases(skuType).getPurchasesList());
                break;
            case BillingClient.BillingResponse.USER_CANCELED:
                sendPayResult(2, "user canceled");
                break;
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
                sendPayResult(3, "Google Play billing unavailable: " + responseCode);
                break;
            default:
                Log.e("AndroidPay", "AndroidPay fail: " + responseCode);
                sendPayResult(1, "Google Play billing failed: " + responseCode);
                break;
        }
    }

    private void reportPurchase(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Only a purchase of the requested sku counts, and the first match is reported.
                if (purchase.getSku().equals(sku)) {
                    sendPayResult(0, purchase.getOriginalJson());
                    return;
                }
            }
        }
        // No purchase for the sku, including a null list, gives code 1.
        sendPayResult(1, "purchase not found: " + sku);
    }

    @Override
    public void onDestroy() {
        // The client is not reconnected here, so after this call the instance can no longer pay or
        // query.
        billingClient.endConnection();
    }

    public interface QueryCallback {
        void onQueryFinished(int resultCode, List<SkuDetails> skuDetailsList);
    }

    public static final class SkuDetails {
        public final String price;
        public final String productId;
        public final String title;

        SkuDetails(String price, String productId, String title) {
            this.price = price;
            this.productId = productId;
            this.title = title;
        }
    }

    /**
     * The purchase JSON that Google Play reports.
     */
    public static final class PurchaseData {
        public final String orderId;
        public final String productId;
        public final long purchaseTime;

        /**
         * Throws JSONException when orderId, productId or purchaseTime is missing.
         */
        public PurchaseData(String json) throws org.json.JSONException {
            JSONObject object = new JSONObject(json);
            this.orderId = object.getString("orderId");
            this.productId = object.getString("productId");
            this.purchaseTime = object.getLong("purchaseTime");
        }
    }
}
