// Stand-in for the third-party analytics SDK behind NoticeHelper (a channel beside the app's own
// EventStatistics, which no registry serves). It sends nothing anywhere and writes each event, with
// its label, to the log.
package com.belribex.lolicam;

import android.content.Context;
import android.util.Log;

public final class AnalyticsAgent {
    private static final String TAG = "AnalyticsAgent";

    private AnalyticsAgent() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, label == null ? eventId : eventId + ": " + label);
    }
}
