/*
 * Starts Alipay payments and turns the SDK's answers into pay results. pay is the shared path: it
 * takes a JSON object, pulls out the signed "orderInfo" string and runs the blocking SDK call on a
 * new thread. That thread maps the status to a result code through sendPayResult. createOrder
 * builds such an order itself, with a sorted parameter set signed by a PKCS#8 RSA key, and then
 * hands it to pay. The result codes used here are 0 paid, 1 failed, 2 cancelled and 4 still
 * processing.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Pays through the Alipay SDK. The order string comes from the order server (field "orderInfo"),
 * or, on the payment test screen, is made and signed here with the keys of assets/Pay.xml
 * (element AliPay: app_id, private_key).
 */
public final class AliPayPlatform extends PayPlatform {

    public AliPayPlatform(Context context) {
        super(context);
    }

    @Override
    public final String getPlatform() {
        return "AliPay";
    }

    /**
     * A test order of 0.01 for the Pro edition, signed with RSA2 on the device.
     */
    @Override
    public final void createOrder(Activity activity) {
        try {
            // TreeMap iterates keys in ascending order, so the signed string and the sent string
            // list the parameters in the same sorted order.
            Map<String, String> params = new TreeMap<>();
            params.put("app_id", getConfigParam("app_id"));
            params.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
                    + "\"total_amount\":\"0.01\",\"subject\":\"GirlsCam-ProEdition\",\"out_trade_no\":\""
                    + generateNonce() + "\"}");
            params.put("charset", "utf-8");
            params.put("method", "alipay.trade.app.pay");
            params.put("sign_type", "RSA2");
            // Locale.US keeps ASCII digits on any device locale; the time is in the device's
            // default time zone.
            params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            params.put("version", "1.0");

            // One pass builds two strings: content, with raw values, is what gets signed; encoded,
            // with URL-encoded values, is what gets sent.
            StringBuilder content = new StringBuilder();
            StringBuilder encoded = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair except the first, e.g.
                // "app_id=…&biz_content=…".
                if (content.length() > 0) {
                    content.append("&");
                    encoded.append("&");
                }
                content.append(entry.getKey()).append("=").append(entry.getValue());
                encoded.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            // private_key must be the Base64 of a PKCS#8 DER key; bad Base64 or a key of another
            // format throws and ends in the catch below.
            byte[] keyBytes = Base64.decode(getConfigParam("private_key"), Base64.DEFAULT);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            // SHA256WithRSA is the algorithm that the sign_type "RSA2" parameter above declares.
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(key);
            signature.update(content.toString().getBytes("UTF-8"));
            // NO_WRAP keeps line breaks out of the signature. The signature is then URL-encoded,
            // because Base64 may contain "+", "/" and "=".
            String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            // sign is appended after signing, so it is not part of the content it signs.
            encoded.append("&sign=").append(URLEncoder.encode(sign, "UTF-8"));

            JSONObject order = new JSONObject();
            // Wrapped in the same {"orderInfo": …} shape that pay expects from the order server.
            order.put("orderInfo", encoded.toString());
            pay(activity, order.toString());
        } catch (Exception e) {
            Log.e("AliPay", "AliPay createOrder failed: " + e);
            // Any failure here is reported as code 1 with the exception message, and pay is never
            // called.
            sendPayResult(1, "AliPay createOrder failed: " + e.getMessage());
        }
    }

    /**
     * The SDK call blocks, so it runs on its own thread. resultStatus 9000 is paid, 8000 and 6004
     * are still being processed, 6001 is cancelled by the user, anything else failed.
     */
    @Override
    public final void pay(final Activity activity, String orderInfo) {
        final String order;
        try {
            // A missing field or invalid JSON is reported as code 1, with the raw input as the
            // message.
            order = new JSONObject(orderInfo).getString("orderInfo");
        } catch (Exception e) {
            Log.e("AliPay", "AliPay parse order failed: " + orderInfo, e);
            sendPayResult(1, orderInfo);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 returns only when the payment screen is done; every sendPayResult below is
                // called on this worker thread, not the main thread.
                Map<String, String> result = new PayTask(activity).payV2(order, true);
                String status = result.get("resultStatus");
                String memo = result.get("memo");
                if ("9000".equals(status)) {
                    // Only on success is the SDK's "result" field passed on; the other outcomes
                    // pass the memo.
                    sendPayResult(0, result.get("result"));
                } else if ("8000".equals(status) || "6004".equals(status)) {
                    sendPayResult(4, memo);
                } else if ("6001".equals(status)) {
                    sendPayResult(2, memo);
                } else {
                    Log.e("AliPay", "AliPay fail: " + status + " : " + memo);
                    sendPayResult(1, memo);
                }
            }
        }).start();
    }
}
