/*
 * Base for a payment back end. Subclasses name their platform, create orders, start payments and
 * report outcomes through sendPayResult. sendPayResult broadcasts in the format PayManager's
 * receiver decodes. Settings come from the asset Pay.xml: on the first getConfigParam call, the
 * attributes of elements whose tag equals getPlatform() are read once and cached.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class PayPlatform {
    /**
     * Null until the first getConfigParam call loads it.
     */
    private Map<String, String> payConfig;
    private Context context;

    public PayPlatform(Context context) {
        this.context = context;
    }

    public abstract String getPlatform();

    public abstract void createOrder(Activity activity);

    public abstract void pay(Activity activity, String orderInfo);

    /**
     * The default returns false, so PayManager passes the result on to the next platform.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onDestroy() {
    }

    /**
     * extra_platform carries the getPlatform() string, which the receiver maps back to a numeric
     * code. resultCode must not be -1, or the receiver rejects it.
     */
    protected final void sendPayResult(int resultCode, String resultMsg) {
        StringBuilder tmp = new StringBuilder().append(getPlatform()).append(" sendPayResult: ").append(resultCode).append(", ").append(resultMsg);
        Intent intent = new Intent();
        intent.setAction("app.intent.action.PAYMENT");
        intent.putExtra("extra_platform", getPlatform());
        intent.putExtra("extra_result_code", resultCode);
        intent.putExtra("extra_result_msg", resultMsg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Every failure surfaces as a RuntimeException, including the ones thrown inside the try,
     * which get wrapped a second time. An empty map means no element matched this platform or the
     * match had no attributes. The field is set before those checks, so a later call after an
     * empty load skips them and fails at the key lookup instead.
     */
    protected final String getConfigParam(String key) {
        if (payConfig == null) {
            try {
                payConfig = loadPayConfig();

                if (payConfig == null) {
                    throw new RuntimeException("Can not parse assets/Pay.xml");
                }

                if (payConfig.isEmpty()) {
                    throw new RuntimeException("Can not find platform: " + getPlatform());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        String ret = payConfig.get(key);

        if (ret == null) {
            throw new RuntimeException("Can not find param: " + key);
        }

        if ("".equals(ret)) {
            throw new RuntimeException("Can not use empty param: " + key);
        }

        return ret;
    }

    /**
     * Attributes of every matching element are merged into one map, so a repeated key keeps the
     * last value seen. The stream is closed only when parsing finishes without an exception.
     */
    private Map<String, String> loadPayConfig() throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();

        // parse assets/Pay.xml
        InputStream is = context.getAssets().open("Pay.xml");
        parser.setInput(is, "UTF-8");

        int type = parser.getEventType();
        Map<String, String> configParams = null;

        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    configParams = new HashMap<>();
                    break;
                case XmlPullParser.START_TAG:
                    String startTag = parser.getName();

                    if (getPlatform().equals(startTag)) {
                        for (int i = 0, len = parser.getAttributeCount(); i < len; i++) {
                            String key = parser.getAttributeName(i);
                            String val = parser.getAttributeValue(i);
                            configParams.put(key, val);

                            StringBuilder tmp = new StringBuilder().append(startTag).append("[").append(key).append("]: ").append(val);
                        }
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
        return configParams;
    }

    /**
     * Appends a zero-padded six-digit random number to the millisecond clock and drops the first
     * three characters. For example, time 1234567890123 with random 42 gives
     * "1234567890123000042", which becomes "4567890123000042".
     */
    protected static String generateNonce() {
        long time = System.currentTimeMillis();
        int random = new Random().nextInt(1000000);
        String nonce = String.format(Locale.getDefault(), "%06d", random);
        return (time + nonce).substring(3);
    }
}
