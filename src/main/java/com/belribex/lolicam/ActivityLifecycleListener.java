package com.belribex.lolicam;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks that also tell the app-level steps: the app opens (onAppEnter),
 * a page comes to the front (onAppResume) or leaves it (onAppPause), the whole app goes to the
 * background while a page stays open (onHomePressed), and the last page closes (onAppExit).
 * Register it with Application.registerActivityLifecycleCallbacks.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private int createdCount;
    private int startedCount;
    private boolean inBackground = true;

    /** The first activity of the app was created. */
    public void onAppEnter(Activity activity) {
    }

    /** activity came to the front; fromBackground is true when no page of the app was visible before. */
    public void onAppResume(Activity activity, boolean fromBackground) {
    }

    /** activity left the front; finishing is true when it is closing rather than being covered. */
    public void onAppPause(Activity activity, boolean finishing) {
    }

    /** No page of the app is visible any more, but the app was left open (Home key, another app). */
    public void onHomePressed() {
    }

    /** The last activity of the app was destroyed. */
    public void onAppExit(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (createdCount++ == 0) {
            onAppEnter(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        boolean fromBackground = inBackground;
        inBackground = false;
        onAppResume(activity, fromBackground);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onAppPause(activity, activity.isFinishing());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0 && --startedCount == 0) {
            inBackground = true;
            if (!activity.isFinishing()) {
                onHomePressed();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (createdCount > 0 && --createdCount == 0) {
            onAppExit(activity);
        }
    }
}
