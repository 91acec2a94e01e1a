package com.belribex.anycam.binding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * STAND-IN for the account sign-in (binding) page, which comes with an outside sign-in SDK that no
 * package registry serves. There is no sign-in here: asking for the page opens nothing, no account
 * is ever signed in or bound, and no binding result ever arrives.
 */
public final class BindingActivity {
    private static final String TAG = "BindingActivity";

    private BindingActivity() {
    }

    public static void start(Activity activity) {
        Log.i(TAG, "sign-in stand-in: not signed in");
    }

    public static void startFromApplication(Context context) {
        Log.i(TAG, "sign-in stand-in: not signed in");
    }

    public static void showBindingPage(Activity activity) {
        Log.i(TAG, "sign-in stand-in: not signed in");
    }

    /**
     * 1 when the sign-in page reports a bound account, 2 when it was closed without one, 0 when the
     * result is not the sign-in page's. The stand-in page never runs, so every result is 0.
     */
    public static int resolveResult(int requestCode, Intent data) {
        return 0;
    }
}
