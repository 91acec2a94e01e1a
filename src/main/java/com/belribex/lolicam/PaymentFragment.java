/*
 * Runs the in-app purchase flow from a fragment that adds no UI of its own. onCreate picks a
 * server base URL from the R.bool.h flag, reads the app id and secret, registers a PayManager and,
 * when that flag is set, takes an AndroidPayPlatform billing client from it. loadProducts then
 * fetches the product, either from that client or from the server, and stores it in product.
 * onPayOption starts a server-created order or a restore. Results come back through
 * handlePayResult into onPaymentResult, which sets the pro flag, reports the purchase and notifies
 * listener; most callbacks first check isAlive.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.belribex.anycam.entity.ProEdition;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class PaymentFragment extends BaseFragment implements PayManager.PayResultListener {
    /**
     * Created and registered in initPayment and unregistered in onDestroy, so it exists for the
     * whole fragment lifetime between those calls.
     */
    private PayManager paymentManager;
    /**
     * Non-null only when R.bool.h is true; its presence decides where products come from and
     * whether successful purchases are reported to the server.
     */
    private AndroidPayPlatform billingClient;

    /**
     * Set in initPayment; appId and appSecret feed every request signature built in this class.
     */
    private String baseUrl = null;
    private String appId = null;
    private String appSecret = null;

    /**
     * Set by the host; every call site checks it for null, so leaving it unset silently drops
     * callbacks.
     */
    public PaymentListener listener;
    /**
     * Filled by loadProducts; startPayment returns without doing anything while it is still null.
     */
    private ProEdition.ProEditionData product;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Returning null gives the fragment no view, so it serves only as a holder for payment
        // logic and callbacks.
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPayment();
    }

    private void initPayment() {
        // The same resource flag is read again below to decide whether to create the billing
        // client.
        boolean isGP = getResources().getBoolean(R.bool.h);
        if (isGP) {
            baseUrl = "https://hwapi.camservice.example/";
        } else {
            baseUrl = "https://api.camservice.example/";
        }
        appId = getResources().getString(R.string.as);
        appSecret = getResources().getString(R.string.au);

        paymentManager = new PayManager();
        // Passing this as the listener is what routes payment results into onPaymentResult.
        paymentManager.register(getActivity(), this);

        if (getResources().getBoolean(R.bool.h)) {
            // Platform id 4 is cast to AndroidPayPlatform; this must happen before loadProducts,
            // which branches on whether billingClient is set.
            billingClient = (AndroidPayPlatform) paymentManager.getPlatform(getActivity(), 4);
        }

        loadProducts();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }


    @Override
    public final void onDestroy() {
        // Unregisters with the activity the fragment is attached to at destruction, matching the
        // register call in initPayment.
        paymentManager.unregister(getActivity());
        super.onDestroy();
    }

    /**
     * The host activity is expected to forward its onActivityResult here; the return value reports
     * whether PayManager handled the result.
     */
    public final boolean handlePayResult(int requestCode, int resultCode, Intent data) {
        return paymentManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onPaymentResult(int reason, int resultCode, String data) {
        // resultCode 0 takes the success path, 3 shows a toast chosen by reason (only reasons 2, 3
        // and 4 have one), 4 shows its own toast, and any other code shows nothing; listener is
        // still notified afterwards in every case.
        switch (resultCode) {
            case 3:
                switch (reason) {
                    case 2:
                        Toast.makeText(getActivity(), R.string.e4, Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(getActivity(), R.string.h5, Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        Toast.makeText(getActivity(), R.string.cc, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            case 0:
                Activity activity = getActivity();
                // 设置Pro标识
                if (activity != null) {
                    ProStatusChecker.setProFlag(activity);
                }

                if (activity != null) {
                    if (!activity.isFinishing()) {
                        // Marks the host activity's result as RESULT_OK so that whatever started
                        // it sees success once it finishes; skipped if it is already finishing.
                        activity.setResult(Activity.RESULT_OK);
                    }
                }

                // 上报购买
                if (billingClient != null) {
                    // Any exception from parsing data or from building the report is swallowed, so
                    // the success path still goes on to set image quality and notify listener.
                    try {
                        AndroidPayPlatform.PurchaseData purchaseData = new AndroidPayPlatform.PurchaseData(data);
                        reportPurchase(purchaseData);
                    } catch (Exception e) {
                    }
                }

                // Image quality 1 is stored after a successful purchase; UserSettings.startBinding
                // stores the same value.
                UserSettings.setImageQuality(getActivity(), 1);
                break;
            case 4:
                Toast.makeText(getActivity(), R.string.ao, Toast.LENGTH_SHORT).show();
                break;
        }

        // Runs after the local handling for every result code, but only while the activity is
        // alive.
        if (listener != null && isAlive()) {
            listener.onPayResult(reason, resultCode, data);
        }
    }

    private void reportPurchase(AndroidPayPlatform.PurchaseData purchaseData) {
        // The report is fire-and-forget: both the response and any IO error are ignored, so
        // nothing here retries or reports failure.
        String url = baseUrl + "camapp/postOrder.php";

        String ts = currentTimestamp();
        // The signature covers only appId, ts and appSecret concatenated in that order; the order
        // fields are sent but not signed.
        String sign = SignUtils.sign(appId + ts + appSecret);

        Map<String, String> params = new HashMap<>();

        params.put("appId", appId);
        params.put("ts", ts);
        params.put("sign", sign);


        params.put("orderId", purchaseData.orderId);
        params.put("productId", purchaseData.productId);
        // Concatenating with an empty string turns purchaseTime into its decimal text.
        params.put("purchaseTime", purchaseData.purchaseTime + "");

        ProStatusChecker.putCommonParams(getActivity(), params);

        HttpClient.request(url, params, new HttpHelper.StringResponseHandler() {
            @Override
            public void onResponse(int i, Object payload) {
            }

            @Override
            public void onError(IOException error) {

            }
        });
    }

    /**
     * Two sources for the single product. With a billing client it queries the "premium" in-app
     * SKU; without one it asks the server's getProEdition endpoint. A successful load stores
     * product and calls onProductLoaded; a failure shows a toast and calls onLoadFailed.
     */
    public final void loadProducts() {
        if (billingClient != null) {
            ArrayList<String> productIds = new ArrayList<>();
            productIds.add("premium");
            billingClient.querySkuDetails("inapp", productIds, new AndroidPayPlatform.QueryCallback() {
                @Override
                public void onQueryFinished(int resultCode, List<AndroidPayPlatform.SkuDetails> skuDetailsList) {
                    // The query answers asynchronously, so a closed or finishing activity makes
                    // the result be dropped with no listener call.
                    if (!isAlive()) {
                        return;
                    }

                    // Only the first SKU in the list is used; an empty list is treated like an
                    // error code.
                    if (resultCode == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
                        AndroidPayPlatform.SkuDetails skuDetails = skuDetailsList.get(0);
                        product = new ProEdition.ProEditionData();
                        product.setPrice(skuDetails.price);
                        product.setProductId(skuDetails.productId);
                        product.setTitle(skuDetails.title);

                        if (product != null && listener != null) {
                            listener.onProductLoaded(product);
                        }
                    } else {
                        // Result code 3 gets its own message; every other failure, including an
                        // empty list with code 0, shows R.string.dp.
                        if (resultCode == 3) {
                            Toast.makeText(getActivity(), R.string.cc, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.dp, Toast.LENGTH_SHORT).show();
                        }

                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                    }
                }
            });
        } else {
            String url = baseUrl + "camapp/getProEdition.php";

            String ts = currentTimestamp();
            // As in reportPurchase, the signature covers appId + ts + appSecret; appversion is
            // sent but not part of it.
            String sign = SignUtils.sign(appId + ts + appSecret);
            Map<String, String> params = new HashMap<>();

            params.put("appversion", LoliCamApplication.getAppVersion());
            params.put("appId", appId);
            params.put("ts", ts);
            params.put("sign", sign);

            HttpClient.request(url, params, new HttpHelper.StringResponseHandler() {
                @Override
                public void onResponse(int i, Object payload) {
                    handleProEdition((String) payload);
                }

                @Override
                public void onError(IOException error) {
                    Log.e("payment", "getProEdition onError: " + error);
                    if (listener != null && isAlive()) {
                        listener.onLoadFailed();
                    }
                }

                private void handleProEdition(String response) {
                    if (!isAlive()) {
                        return;
                    }

                    Gson jsonParser = new Gson();
                    // A null parse result or a missing data object counts as a load failure below.
                    ProEdition proEdition = jsonParser.fromJson(response, ProEdition.class);
                    if (proEdition != null && proEdition.getData() != null) {
                        product = proEdition.getData();

                        if (product != null && listener != null) {
                            listener.onProductLoaded(product);
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.dp, Toast.LENGTH_SHORT).show();
                        if (listener != null && isAlive()) {
                            listener.onLoadFailed();
                        }
                    }
                }

            });
        }
    }

    /**
     * Creates an order on the pay server and hands the raw server response to PayManager.pay. The
     * signature concatenates appId, formatted uid, productId, payType, ts and appSecret in that
     * order, so the server must rebuild it the same way.
     */
    private void startPayment(final int payType) {
        if (!isAlive()) {
            return;
        }

        if (product == null) {
            return;
        }

        String productId = product.getProductId();

        String ts = currentTimestamp();

        Map<String, String> params = new HashMap<>();
        ProStatusChecker.putUserParams(getActivity(), params);

        params.put("appId", appId);
        params.put("ts", ts);

        String uid = ProStatusChecker.getUid(getActivity(), 1);
        // getUid must return a valid UUID string; UUID.fromString throws IllegalArgumentException
        // otherwise.
        String uuId = UuidUtils.format(UUID.fromString(uid));

        ProStatusChecker.putCommonParams(getActivity(), params);
        params.put("productId", productId);
        params.put("payType", String.valueOf(payType));

        // payType is appended as decimal text, e.g. pay type 2 contributes the character "2"
        // between productId and ts.
        String sign = SignUtils.sign(appId + uuId + productId + payType + ts + appSecret);
        params.put("sign", sign);
        new StringBuilder("payment hash: ").append(params.toString());

        String url = "https://pay.camservice.example/getPay.php";
        HttpClient.request(url, params, new HttpHelper.StringResponseHandler() {
            @Override
            public void onResponse(int i, Object payload) {
                handleCreateOrderResponse((String) payload);
            }

            @Override
            public void onError(IOException error) {
                Log.e("payment", "payment create order failed: " + error);
                if (listener != null) {
                    listener.onPayFailed();
                }
            }

            private void handleCreateOrderResponse(String response) {
                if (!isAlive()) {
                    return;
                }

                // code starts at 0, so if the response cannot be parsed as JSON the code == 0
                // branch below still runs with the raw response.
                int code = 0;
                String msg = null;

                try {
                    JSONObject objects = new JSONObject(response);
                    code = objects.getInt("code");
                    msg = objects.getString("msg");

                    // Code 1 with a message shows that message to the user.
                    if (code == 1 && msg != null) {
                        Log.e("payment", "createOrder failed: " + msg);
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("payment", "payment failed: " + e);
                }

                // Called for every response that gets past the isAlive check, before the payment
                // branch below runs.
                if (listener != null) {
                    listener.onOrderFailed();
                }

                if (code == 0) {
                    // Maps pay type to PayManager platform id: 1 goes to 1, 2 goes to 3, 3 goes to
                    // 2; any other pay type starts nothing.
                    switch (payType) {
                        case 1:
                            paymentManager.pay(getActivity(), 1, response);
                            break;
                        case 2:
                            paymentManager.pay(getActivity(), 3, response);
                            break;
                        case 3:
                            paymentManager.pay(getActivity(), 2, response);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Options 1 to 3 start a payment with the same number as pay type, 4 restores a purchase, and
     * any other value is ignored.
     */
    public final void onPayOption(int option) {
        switch (option) {
            case 1:
                startPayment(1);
                break;
            case 2:
                startPayment(2);
                break;
            case 3:
                startPayment(3);
                break;
            case 4:
                restorePurchase();
                break;
        }
    }

    private void restorePurchase() {
        // The availability check comes before isAlive, so its toast is shown using getContext even
        // when the activity is finishing.
        if (!LoliCamApplication.checkAvailable()) {
            Toast.makeText(getContext(), R.string.db, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isAlive()) {
            return;
        }

        // Fixed payload for platform 4 describing a non-consumable in-app "premium" SKU, the same
        // id loadProducts queries.
        String payload = "{\"sku\":\"premium\",\"type\":\"inapp\",\"consumable\":false}";
        paymentManager.pay(getActivity(), 4, payload);
    }

    /**
     * True only while the fragment is attached to an activity that is not finishing; async
     * callbacks use it to avoid touching a dead UI.
     */
    private boolean isAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    private static String currentTimestamp() {
        // Drops the last three digits of the millisecond clock, which truncates to whole seconds:
        // "1234567890123" becomes "1234567890".
        String timestamp = System.currentTimeMillis() + "";
        return timestamp.substring(0, timestamp.length() - 3);
    }


    /**
     * Callbacks the host receives from this fragment: product load success or failure, order and
     * pay failures, and the final result with the same reason, result code and data that
     * onPaymentResult got.
     */
    public interface PaymentListener {
        void onProductLoaded(ProEdition.ProEditionData product);

        void onLoadFailed();

        void onOrderFailed();

        void onPayFailed();

        void onPayResult(int reason, int paidResult, String data);
    }

    public interface PurchaseCallback {
        void onStepSelected(int step);

        void onStepDone();
    }
}
