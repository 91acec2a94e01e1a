/*
 * Handles QPay. createOrder posts an MD5-signed XML unified order and reads prepay_id from the
 * reply. It then builds an HMAC-SHA1-signed JSON order with buildAppPayParams and feeds it to pay,
 * which parses it into a QPayRequest for the api. handleResult decodes the response intent and
 * sends result codes: 0 for success, 2 when retCode is -1, 3 when the app is missing or lacks pay
 * support, and 1 for any other failure. app_id, partner_id, partner_key and app_key are read from
 * Pay.xml through getConfigParam.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class QPayPlatform extends PayPlatform {
    /**
     * Field initializers run after super(context), so context is already set when this reads the
     * config, and appId is ready before the constructor body passes it to createApi.
     */
    private String appId = this.getConfigParam("app_id");
    private QPayApi api;

    public QPayPlatform(Context context) {
        super(context);
        this.api = QPayApiFactory.createApi(context, this.appId);
    }

    @Override
    public final String getPlatform() {
        return "QPay";
    }

    @Override
    public final void createOrder(Activity activity) {
        this.requestPrepayId(activity);
    }

    @Override
    public final void pay(Activity activity, String orderInfo) {
        if (!this.api.isInstalled()) {
            Log.e("QPay", "QPay not install");
            this.sendPayResult(3, "QQ not install");
        } else if (!this.api.isSupportApi("pay")) {
            Log.e("QPay", "QPay not support pay");
            this.sendPayResult(3, "QQ not support pay");
        } else {
            Log.e("QPay", "QPay orderInfo: " + orderInfo);

            try {
                // getString throws JSONException for any missing required key, and that leads to
                // result 1 below; pubAccHint uses optString and so may be absent. packageName is
                // derived from appId, so "123" gives "qwallet123". randomStr and the timestamp in
                // seconds are produced here, not taken from the order.
                JSONObject jsonObject = new JSONObject(orderInfo);
                QPayRequest qPayRequest = new QPayRequest();
                qPayRequest.appId = jsonObject.getString("appId");
                qPayRequest.bargainorId = jsonObject.getString("bargainorId");
                qPayRequest.nonce = jsonObject.getString("nonce");
                qPayRequest.pubAcc = jsonObject.getString("pubAcc");
                qPayRequest.tokenId = jsonObject.getString("tokenId");
                qPayRequest.packageName = "qwallet" + qPayRequest.appId;
                qPayRequest.pubAccHint = jsonObject.optString("pubAccHint");
                qPayRequest.sign = jsonObject.getString("sign");
                qPayRequest.signType = "HMAC-SHA1";
                qPayRequest.randomStr = generateNonce();
                qPayRequest.timeStamp = System.currentTimeMillis() / 1000L;

                if (qPayRequest.checkParams()) {
                    this.api.execApi(qPayRequest);
                } else {
                    Log.e("QPay", "QPay checkParams failed: " + orderInfo);
                    // The raw orderInfo is passed on as the result message on both failure paths.
                    this.sendPayResult(1, orderInfo);
                }
            } catch (JSONException e) {
                Log.e("QPay", "QPay parse order failed: " + orderInfo, e);
                this.sendPayResult(1, orderInfo);
            }

        }
    }

    /**
     * The cast assumes the api delivers a QPayPaymentResponse; any other response type would throw
     * ClassCastException.
     */
    public final void handleResult(Intent intent) {
        this.api.handleIntent(intent, new QPayResponseListener() {
            @Override
            public final void onResponse(QPayResponse response) {
                QPayPaymentResponse paymentResponse = (QPayPaymentResponse) response;
                String message = paymentResponse.message;

                if (paymentResponse.isSuccess()) {
                    // A successful response for which isPayedByWeChat() is true is reported as
                    // failure code 1, not success.
                    if (!paymentResponse.isPayedByWeChat()) {
                        QPayPlatform.this.sendPayResult(0, message);
                    } else {
                        Log.e("QPay", "QPay success but by WeChat: " + message);
                        QPayPlatform.this.sendPayResult(1, message);
                    }
                } else if (paymentResponse.retCode == -1) {
                    QPayPlatform.this.sendPayResult(2, message);
                } else {
                    Log.e("QPay", "QPay fail: " + paymentResponse.retCode + " : " + message);
                    QPayPlatform.this.sendPayResult(1, message);
                }

            }
        });
    }

    /**
     * A TreeMap keeps keys in alphabetical order, and both signParams and toXml depend on that
     * order for the signed string. sign is added after signing, so it is not part of its own
     * input. nonce_str and out_trade_no come from separate generateNonce calls.
     */
    private void requestPrepayId(final Activity activity) {
        Map<String, String> requestParams = new TreeMap<>();
        requestParams.put("body", "GirlsCam-ProEdition");
        requestParams.put("fee_type", "CNY");
        requestParams.put("mch_id", this.getConfigParam("partner_id"));
        requestParams.put("nonce_str", generateNonce());
        requestParams.put("notify_url", "https://www.qpay.qq.com");
        requestParams.put("out_trade_no", generateNonce());
        requestParams.put("spbill_create_ip", "123.12.12.123");
        requestParams.put("total_fee", "1");
        requestParams.put("trade_type", "APP");
        String sign = this.signParams(requestParams);
        requestParams.put("sign", sign);
        String xml = toXml(requestParams);
        HttpHelper.postAsync("https://qpay.qq.com/cgi-bin/pay/qpay_unified_order.cgi", xml, new HttpHelper.StringResponseHandler() {
            @Override
            public final void onResponse(int statusCode, Object content) {
                // The reply is parsed as XML despite the variable name. Any exception here,
                // including one from pay's setup, is reported as result 1.
                String json = (String) content;
                try {
                    TreeMap tree = QPayPlatform.parseXml(json);
                    String prepayId = (String) tree.get("prepay_id");
                    String params = QPayPlatform.this.buildAppPayParams(prepayId);
                    QPayPlatform.this.pay(activity, params);
                } catch (Exception e) {
                    Log.e("QPay", "QPay failed: " + e);
                    QPayPlatform.this.sendPayResult(1, "unifiedOrder failed: " + e);
                }
            }

            @Override
            public final void onError(IOException exception) {
                Log.e("QPay", "unifiedOrder onFailure: " + exception);
                QPayPlatform.this.sendPayResult(1, "unifiedOrder failed: " + exception);
            }
        });
    }

    /**
     * The sorted keys are appId, bargainorId, nonce, pubAcc and tokenId, so the signed text looks
     * like "appId=A&bargainorId=B&nonce=N&pubAcc=&tokenId=T". It is signed with HMAC-SHA1 keyed by
     * app_key plus "&". The JSON keys match what pay reads.
     */
    private String buildAppPayParams(String prepayId) throws Exception {
        Map<String, String> map = new TreeMap<>();
        map.put("appId", this.appId);
        map.put("bargainorId", this.getConfigParam("partner_id"));
        map.put("nonce", generateNonce());
        map.put("pubAcc", "");
        map.put("tokenId", prepayId);
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entries.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            builder.append("&");
        }

        // The map always holds five entries, so there is a trailing "&" to remove.
        builder.deleteCharAt(builder.length() - 1);
        String pkcs7Key = this.getConfigParam("app_key") + "&";
        byte[] keyData = pkcs7Key.getBytes("UTF-8");
        SecretKeySpec secretKey = new SecretKeySpec(keyData, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secretKey);
        byte[] normalKey = builder.toString().getBytes("UTF-8");
        byte[] signData = mac.doFinal(normalKey);
        // 2 is Base64.NO_WRAP, which keeps the signature on one line.
        int base64Flags = 2;
        String sign = Base64.encodeToString(signData, base64Flags);
        map.put("sign", sign);
        return toJson(map);
    }

    /**
     * Each start tag other than the root "xml" (matched in any case) maps to its text via
     * nextText. A nested element would make nextText throw. A repeated tag keeps its last value.
     */
    static TreeMap<String, String> parseXml(String xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();

        byte[] bytes = xml.getBytes();
        int offset = 0;
        InputStream is = new ByteArrayInputStream(bytes, offset, bytes.length);
        parser.setInput(is, "UTF-8");
        int type = parser.getEventType();
        TreeMap map = null;

        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    map = new TreeMap();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();

                    if (!name.equalsIgnoreCase("xml")) {
                        map.put(name, parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }

            type = parser.next();
        }

        is.close();
        return map;
    }

    /**
     * Values are inserted as-is, with no escaping, inside tags named by the keys.
     */
    private static String toXml(Map<String, String> param) {
        StringBuilder builder = new StringBuilder();
        builder.append("<xml>");

        for (Map.Entry<String, String> entry : param.entrySet()) {
            builder.append("<").append(entry.getKey()).append(">");
            builder.append(entry.getValue());
            builder.append("</").append(entry.getKey()).append(">");
        }

        builder.append("</xml>");
        return builder.toString();
    }

    /**
     * Keys and values are written unescaped between quotes. A comma follows every entry but the
     * last: with 6 entries, loop+1 < 6 holds for the first five.
     */
    private static String toJson(Map<String, String> param) {
        StringBuilder result = new StringBuilder();
        result.append("{");
        Set<Map.Entry<String, String>> entrySet = param.entrySet();
        int total = entrySet.size();
        int loop = 0;
        Iterator iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry) iterator.next();
            result.append("\"");
            result.append(entry.getKey());
            result.append("\":");
            result.append("\"");
            result.append(entry.getValue());
            result.append("\"");
            int times = loop + 1;

            if (times < total) {
                result.append(",");
            }

            loop++;
        }

        result.append("}");
        return result.toString();
    }

    /**
     * Builds "k1=v1&...&key=<partner_key>" in the map's sorted order and returns the uppercase MD5
     * hex of it.
     */
    private String signParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            builder.append("&");
        }

        builder.append("key=").append(this.getConfigParam("partner_key"));
        String md5 = md5(builder.toString());
        return md5;
    }

    /**
     * If MD5 is unavailable, the input string is returned unchanged in place of a digest.
     */
    private static String md5(String param) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(param.getBytes());
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return param;
        }
    }

    private static String toHex(byte[] param) {
        StringBuilder builder = new StringBuilder(param.length);
        byte[] array = param;
        int length = param.length;

        for (int i = 0; i < length; ++i) {
            byte value = array[i];
            // Masking with 255 makes the byte unsigned, so -1 gives "ff" rather than a negative
            // value; 10 gives "a", which is padded below to "0a" and finally uppercased to "0A".
            String hex = Integer.toHexString(value & 255);

            if (hex.length() < 2) {
                builder.append(0);
            }

            builder.append(hex);
        }

        return builder.toString().toUpperCase(Locale.getDefault());
    }
}
