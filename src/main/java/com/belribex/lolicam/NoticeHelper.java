package com.belribex.lolicam;

import android.app.Application;
import android.content.Context;

/**
 * The app's usage events (an event id, optionally with a label), reported to the analytics SDK
 * (AnalyticsAgent), a channel beside the app's own EventStatistics. A failure here never reaches
 * the caller.
 */
public final class NoticeHelper {
    private static Context appContext;

    /**
     * Keeps the application context, which events are reported with, so that an event from a page
     * that has already left its activity (a null context) still counts.
     */
    public static void showNotice(Application application) {
        appContext = application.getApplicationContext();
    }

    public static void showMessageSafely(Context context, String eventId) {
        showMessageSafely(context, eventId, null);
    }

    public static void showMessageSafely(Context context, String eventId, String label) {
        try {
            AnalyticsAgent.onEvent(appContext != null ? appContext : context, eventId, label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
