// Stand-in for the third-party ad SDK's event reporting (the SDK behind the splash's third-party ad,
// "is_show_third_ad", which no registry serves). The home screen reports its start to it; the
// stand-in sends nothing anywhere and writes the report to the log.
package com.belribex.lolicam;

import android.content.Context;
import android.util.Log;

public final class AdEventReporter {
    private static final String TAG = "AdEventReporter";

    private AdEventReporter() {
    }

    public static void reportAdEvent(Context context) {
        Log.i(TAG, "ad event from " + context.getClass().getName());
    }
}
