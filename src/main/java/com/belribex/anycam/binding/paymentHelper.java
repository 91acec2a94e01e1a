package com.belribex.anycam.binding;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * The step after a successful purchase on the picture Pro screen: the screen closes, as the
 * carousel Pro screen (PaymentUIFragment) does. PaymentFragment has already set RESULT_OK.
 */
public final class paymentHelper {
    private static final paymentHelper instance = new paymentHelper();

    private Object host;

    public static paymentHelper getInstance() {
        return instance;
    }

    /**
     * host is the fragment or activity that shows the Pro screen.
     */
    public paymentHelper prepare(Object host) {
        this.host = host;
        return this;
    }

    public void start() {
        Activity activity = null;
        if (host instanceof Fragment) {
            activity = ((Fragment) host).getActivity();
        } else if (host instanceof Activity) {
            activity = (Activity) host;
        }
        host = null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
