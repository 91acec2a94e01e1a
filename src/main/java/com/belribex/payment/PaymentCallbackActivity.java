/*
 * Routes payment-result intents to a handler: those whose scheme starts with "qwallet" go to
 * QPayPlatform, all others to WxPayPlatform. Each handler is created on first use, kept in a
 * field, and the activity finishes after handling a result.
 */
package com.belribex.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belribex.lolicam.QPayPlatform;
import com.belribex.lolicam.WxPayPlatform;

public class PaymentCallbackActivity extends Activity {

    private WxPayPlatform defaultHandler;
    private QPayPlatform qwalletHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this result instead of the
        // launching one.
        setIntent(intent);
        dispatchIntent(intent);
    }

    /**
     * An intent with a null scheme falls to the default branch.
     */
    private void dispatchIntent(Intent intent) {
        //qwallet 开头为QQ钱包结果
        if (intent.getScheme() != null && intent.getScheme().startsWith("qwallet")) {
            handleQWalletPayment(intent);
        }
        //其他为微信支付结果
        else {
            handleDefaultPayment(intent);
        }
    }

    private void handleQWalletPayment(Intent intent) {
        // Created lazily, so a second intent reaching this instance reuses the same handler.
        if (null == qwalletHandler) {
            qwalletHandler = new QPayPlatform(this);
        }
        qwalletHandler.handleResult(intent);
        finish();
    }

    private void handleDefaultPayment(Intent intent) {
        if (null == defaultHandler) {
            defaultHandler = new WxPayPlatform(this);
        }
        defaultHandler.handleResult(intent);
        finish();
    }

}
