/*
 * Starts WelcomeActivity from the launcher intent and checks what follows. Covered are the splash
 * animation, the config and launch-ad requests, the ad's fade-in, skip countdown and link, and the
 * move to NavigationActivity; Pro users get no ad. launch() adds an OkHttp interceptor to the
 * shared Retrofit client that stores each response body in answers, keyed by the path segment at
 * index 1. Tests use that map to wait for an endpoint by name and to read the ad JSON the app
 * received. Time moves only through waitMillis on the main looper.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** The start from the launcher: splash, config, launch ad with its skip countdown, then the home screen. */
public class SplashTest extends RobolectricHost {
    private final Context app = RuntimeEnvironment.getApplication();
    /** The stand-in's answers by endpoint file name, e.g. "getLaunch.php". */
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    private ActivityController<WelcomeActivity> launch() {
        // The client is replaced before buildActivity, so the activity's requests pass through the
        // interceptor.
        RetrofitManager.setClient(RetrofitManager.getClient().newBuilder().addInterceptor(chain -> {
            okhttp3.Response response = chain.proceed(chain.request());
            // peekBody copies at most 65536 bytes without consuming the response, so the app still
            // reads the full body; a path with fewer than two segments would throw here.
            answers.put(chain.request().url().pathSegments().get(1), response.peekBody(65536).string());
            return response;
        }).build());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, which starts the splash and
        // its requests.
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    private static void waitMillis(long millis) {
        // Advances the main looper's clock and runs the delayed tasks due in that window; this is
        // how the countdowns progress.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void splashShowsTheLaunchAdWithASkipCountdownAndThenTheHomeScreen() throws Exception {
        WelcomeActivity splash = launch().get();
        ImageView animation = (ImageView) splash.findViewById(R.id.ij).findViewWithTag("welcome_anim_img");
        assertNotNull(animation.getDrawable());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ec).getVisibility());
        // Before the launch ad arrives, its view is fully transparent.
        assertEquals(0f, splash.findViewById(R.id.a4).getAlpha(), 0f);

        // Both answers come from the network thread, so the test polls for them.
        await(() -> answers.containsKey("getConfig.php") && answers.containsKey("getLaunch.php"));
        waitMillis(1000);
        // One second after both answers, the ad has faded in and the skip label is shown.
        assertEquals(1f, splash.findViewById(R.id.a4).getAlpha(), 0f);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.k4).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.c2).getVisibility());
        TextView skip = (TextView) splash.findViewById(R.id.jv);
        // The countdown starts at 5 and drops one per second: after 2000 ms it reads 5 - 2 = 3.
        assertEquals("跳过 5", skip.getText().toString());
        waitMillis(2000);
        assertEquals("跳过 3", skip.getText().toString());
        // While the countdown runs, no activity has been started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Skipping starts the home screen at once and finishes the splash.
        skip.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity home = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        android.support.v7.widget.RecyclerView gallery = (android.support.v7.widget.RecyclerView) home.findViewById(R.id.gq);
        // The gallery's adapter is set asynchronously, hence the wait.
        await(() -> gallery.getAdapter() != null);
        assertTrue(gallery.getAdapter().getItemCount() > 0);
    }

    @Test
    public void launchAdOpensItsLinkInTheWebPageOrAsADownload() throws Exception {
        // The stand-in hands out its launch ads in turn: two starts see both kinds of link.
        for (int start = 0; start < 2; start++) {
            // Cleared so the await below sees this start's answers and not the previous one's.
            answers.clear();
            WelcomeActivity splash = launch().get();
            await(() -> answers.containsKey("getConfig.php") && answers.containsKey("getLaunch.php"));
            JSONObject ad = new JSONObject(answers.get("getLaunch.php")).getJSONObject("data").getJSONObject("launch");
            // Once an ad has been seen, the next start gives the ad five seconds to load.
            waitMillis(start == 0 ? 1000 : 5000);
            assertEquals(1f, splash.findViewById(R.id.a4).getAlpha(), 0f);
            splash.findViewById(R.id.k4).performClick();
            // linkType "1" opens WebActivity with linkId as its url extra. Any other type must be
            // "3", which enqueues one download and shows the g3 toast.
            if ("1".equals(ad.getString("linkType"))) {
                Intent page = shadowOf(splash).getNextStartedActivity();
                assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
                assertEquals(ad.getString("linkId"), page.getStringExtra("url"));
            } else {
                assertEquals("3", ad.getString("linkType"));
                DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
                // An unfiltered query counts every download, so exactly one must exist.
                assertEquals(1, manager.query(new DownloadManager.Query()).getCount());
                assertEquals(app.getString(R.string.g3), ShadowToast.getTextOfLatestToast());
            }
            // The ad stays on screen after the click until its five seconds are over.
            assertFalse(splash.isFinishing());
            waitMillis(5000);
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void proUserGetsNoLaunchAdAndTheHomeOpensAfterOneSecond() throws Exception {
        // The Pro flag is written before launch, so the splash sees it from the start.
        ProStatusChecker.setProFlag(Robolectric.buildActivity(Activity.class).get());
        WelcomeActivity splash = launch().get();
        await(() -> answers.containsKey("getConfig.php"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        waitMillis(1000);
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // For a Pro user the launch ad is never requested, and its view stays transparent.
        assertFalse(answers.containsKey("getLaunch.php"));
        assertEquals(0f, splash.findViewById(R.id.a4).getAlpha(), 0f);
    }

    @Test
    public void homeWaitsWhileTheSplashIsInTheBackgroundAndBackIsIgnored() throws Exception {
        ProStatusChecker.setProFlag(Robolectric.buildActivity(Activity.class).get());
        ActivityController<WelcomeActivity> controller = launch();
        WelcomeActivity splash = controller.get();
        // true means the back key is consumed, so the splash is neither closed nor left.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Paused before the one-second delay runs out; the home screen is not started while the
        // splash is in the background.
        controller.pause();
        waitMillis(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // Resuming starts the deferred home screen without any further time passing.
        controller.resume();
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
