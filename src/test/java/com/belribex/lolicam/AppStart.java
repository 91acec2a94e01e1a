/*
 * Runs the app's launch without a screen and prints what it shows. The test resolves the launcher
 * activity through the package manager and builds it. For up to 20 rounds, it advances the main
 * looper by 500 ms and sleeps 50 ms of real time, until the screen starts another activity. That
 * activity is built, idled for one second and printed, and the test ends there. If nothing starts
 * in those rounds, only the launcher screen is printed. Each print gives the class name, then the
 * texts of visible TextViews, found depth first.
 */
package com.belribex.lolicam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start, run by the host (README: "Start the app"): launches the launcher activity, lets the
 * splash timer run, follows the screen it opens, and prints which screen shows and its visible texts.
 */
public class AppStart extends RobolectricHost {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws if the launcher component is not an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        print(screen);
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 500 ms give the splash up to 10 s of looper time to start the next
            // screen.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // The real-time sleep lets work on other threads move on between looper steps.
            Thread.sleep(50);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                print(screen);
                // Only the first screen started after launch is followed.
                return;
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getName());
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            // A hidden view is skipped together with all of its children.
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
