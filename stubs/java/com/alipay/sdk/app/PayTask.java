package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the Alipay SDK's PayTask, which no package registry serves. It makes no payment:
 * every order is answered with resultStatus "6001" (the user cancelled), as the real SDK answers
 * when its cashier is closed without paying.
 */
public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Like the real SDK, this blocks and must not run on the main thread. The answer holds
     * resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay stand-in: no payment is made");
        return result;
    }
}
