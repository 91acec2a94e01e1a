/*
 * Creates one PayPlatform per platform code on first use, caches it, and routes order and payment
 * calls to it. The codes are 1 AliPay, 2 QPay, 3 WxPay and 4 AndroidPay. Platforms report outcomes
 * as local broadcasts with action "app.intent.action.PAYMENT". register must run first for those
 * to arrive; they are then decoded and handed to the single listener. unregister stops delivery,
 * drops the listener and destroys every cached platform, so later calls build fresh instances.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

public final class PayManager {
    /**
     * Kept as a field so that the same receiver object passed to registerReceiver can later be
     * passed to unregisterReceiver.
     */
    private PayResultReceiver payResultReceiver = new PayResultReceiver();
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Maps platform code to instance; filled by getPlatform and emptied by destroyPlatforms.
     */
    private SparseArray<PayPlatform> platforms;
    /**
     * Package-private so the inner receiver can read it; while it is null, incoming results are
     * dropped.
     */
    PayResultListener resultListener;

    public PayManager() {
        intentFilter.addAction("app.intent.action.PAYMENT");
        platforms = new SparseArray<>();
    }

    /**
     * Returns the cached instance if one exists; otherwise it builds one for codes 1 to 4 and
     * caches it. Any other code throws before anything is cached. The activity matters only on
     * first creation, so a later call with a different activity still gets the instance built with
     * the first one.
     */
    public final PayPlatform getPlatform(Activity activity, int platform) {
        PayPlatform ret = platforms.get(platform);

        if (ret != null) {
            return ret;
        }

        switch (platform) {
            case 1:
                ret = new AliPayPlatform(activity);
                break;
            case 2:
                ret = new QPayPlatform(activity);
                break;
            case 3:
                ret = new WxPayPlatform(activity);
                break;
            case 4:
                ret = new AndroidPayPlatform(activity);
                break;
            default:
                throw new IllegalArgumentException("platform is invalid: " + platform);
        }

        platforms.put(platform, ret);
        return ret;
    }

    public final void pay(Activity activity, int platform, String orderInfo) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can not be null");
        }

        // Accepts exactly the codes the switch in getPlatform handles, so a bad code fails here
        // together with the other argument checks.
        if (platform <= 0 || platform > 4) {
            throw new IllegalArgumentException("platform is invalid: " + platform);
        }

        if (TextUtils.isEmpty(orderInfo)) {
            throw new IllegalArgumentException("orderInfo can not be null or empty");
        }

        getPlatform(activity, platform).pay(activity, orderInfo);
    }

    /**
     * No argument checks here: an invalid code throws from getPlatform, and the activity goes
     * through unchanged.
     */
    public final void prepareOrder(Activity activity, int platform) {
        getPlatform(activity, platform).createOrder(activity);
    }

    /**
     * Calling this twice replaces the listener, and all results then go to the newer one.
     */
    public final void register(Context context, PayResultListener payResultListener) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this.payResultReceiver, this.intentFilter);
        this.resultListener = payResultListener;
    }

    public final void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.payResultReceiver);
        this.resultListener = null;
        destroyPlatforms();
    }

    /**
     * Offers the result to each cached platform in ascending key order and stops at the first one
     * that claims it. When none does, or nothing is cached, it returns false.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0, len = platforms.size(); i < len; i++) {
            int key = platforms.keyAt(i);
            PayPlatform platform = platforms.get(key);

            if (platform != null && platform.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gives each platform its onDestroy call before the cache is cleared, so none is dropped
     * without cleanup.
     */
    private void destroyPlatforms() {
        for (int i = 0, len = platforms.size(); i < len; i++) {
            int platform = platforms.keyAt(i);
            PayPlatform payPlatform = platforms.get(platform);

            if (payPlatform != null) {
                payPlatform.onDestroy();
            }
        }
        platforms.clear();
    }

    public interface PayResultListener {
        void onPaymentResult(int platform, int resultCode, String resultMsg);
    }

    final class PayResultReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!"app.intent.action.PAYMENT".equals(intent.getAction())) {
                return;
            }

            if (PayManager.this.resultListener == null) {
                return;
            }

            // A missing extra throws out of onReceive instead of being reported to the listener.
            if (!intent.hasExtra("extra_platform")) {
                throw new RuntimeException("Payment result not contains extra_platform");
            }

            if (!intent.hasExtra("extra_result_code")) {
                throw new RuntimeException("Payment result not contains extra_result_code");
            }

            if (!intent.hasExtra("extra_result_msg")) {
                throw new RuntimeException("Payment result not contains extra_result_msg");
            }

            String platformStr = intent.getStringExtra("extra_platform");
            int platform;

            // Reverses the getPlatform() names each PayPlatform broadcasts; for example "QPay"
            // becomes 2, and any unknown name becomes -1 and is rejected below.
            if ("AliPay".equals(platformStr)) {
                platform = 1;
            } else if ("QPay".equals(platformStr)) {
                platform = 2;
            } else if ("WxPay".equals(platformStr)) {
                platform = 3;
            } else if ("AndroidPay".equals(platformStr)) {
                platform = 4;
            } else {
                platform = -1;
            }

            if (platform == -1) {
                throw new IllegalArgumentException("Payment platform is invalid: " + platformStr);
            } else {
                // -1 serves both as the default for a missing value and as the rejected marker, so
                // a platform can never report a result code of -1; a code of 0 passes.
                int resultCode = intent.getIntExtra("extra_result_code", -1);

                if (resultCode == -1) {
                    throw new IllegalArgumentException("Payment resultCode is invalid: " + resultCode);
                } else {
                    String resultMsg = intent.getStringExtra("extra_result_msg");

                    if (PayManager.this.resultListener != null) {
                        StringBuilder tmp = new StringBuilder("onPaymentResult: ").append(platform).append(", ").append(resultCode).append(", ").append(resultMsg);
                        PayManager.this.resultListener.onPaymentResult(platform, resultCode, resultMsg);
                    }
                }
            }
        }
    }
}
