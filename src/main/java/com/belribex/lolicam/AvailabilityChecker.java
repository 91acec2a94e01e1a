package com.belribex.lolicam;

import android.content.Context;

/**
 * Whether the device has a connected network right now, for code that has no Context at hand.
 * init keeps the application context; before init the network counts as unavailable.
 */
public final class AvailabilityChecker {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isAvailable() {
        return appContext != null && NetworkUtils.isConnected(appContext);
    }
}
