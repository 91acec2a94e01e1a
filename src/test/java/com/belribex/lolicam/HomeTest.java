/*
 * Tests the home screen that HomeScreen.openHome builds, where every backend answer is recorded in
 * answers by endpoint name. The tests compare the gallery names and banner count on screen with
 * the recorded getHome.php feed. They cover where the gallery ad is placed, the carousel's timed
 * turn and its dots, and what a Pro user is not shown. They also cover the Pro offer on the first
 * three launches, the appCheck switch that closes the screen, and a feed without gallery ads.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.belribex.anycam.binding.PaymentActivity;
import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The home screen with its feed, the newest photo, and its entries. */
public class HomeTest extends HomeScreen {

    private static String name(JSONArray items, int i) throws Exception {
        return items.getJSONObject(i).getString("name");
    }

    @Test
    public void homeShowsTheFeedWithAdsTheNewestPhotoAndItsEntries() throws Exception {
        // The device gets one photo in "Camera" so that the newest-photo view (R.id.go) has
        // something to load; the test waits for it further down.
        DevicePhotos.install();
        DevicePhotos.add("Camera", 1000);
        openHome();
        // A user who is not Pro is offered Pro when the home screen opens.
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        awaitFeed();

        JSONObject feed = new JSONObject(answers.get("getHome.php")).getJSONObject("data");
        JSONArray gallery = feed.getJSONArray("gallery");
        JSONObject galleryAd = feed.getJSONArray("galleryAd").getJSONObject(0);
        // The gallery ad's sortIndex of 2 places it at position 2, which shifts feed items 2 and 3
        // to positions 3 and 4, giving five names in all.
        assertEquals(2, galleryAd.getInt("sortIndex"));
        assertEquals(Arrays.asList(name(gallery, 0), name(gallery, 1), galleryAd.getString("name"),
                name(gallery, 2), name(gallery, 3)), galleryNames());
        // Three banners and one banner ad, each with its indicator dot.
        assertEquals(4, bannerCount());
        // The dot row holds one child per carousel item, so its count matches bannerCount().
        LinearLayout dots = (LinearLayout) home.findViewById(R.id.hf);
        assertEquals(4, dots.getChildCount());

        // The newest photo loads asynchronously, so the test waits until its view has been given a
        // controller.
        await(() -> ((SimpleDraweeView) home.findViewById(R.id.go)).hasController());

        // Each entry's target is checked right after its tap: settings (gt), then the camera (gr,
        // with cameraTag), then the album (gs, with no navigation tag).
        home.findViewById(R.id.gt).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.gr).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(MainActivity.cameraTag, camera.getStringExtra(MainActivity.navigationTagKey));
        home.findViewById(R.id.gs).performClick();
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), album.getComponent().getClassName());
        assertNull(album.getStringExtra(MainActivity.navigationTagKey));
    }

    @Test
    public void carouselTurnsEveryThreeSecondsAndItsDotFollows() throws Exception {
        openHome();
        awaitFeed();
        // The pager's item index can start far from 0, and only its remainder by the banner count
        // names the item. With 4 banners, first % 4 == 0 means banner 0 shows.
        int first = banners().getCurrentItem();
        assertEquals(0, first % bannerCount());
        LinearLayout dots = (LinearLayout) home.findViewById(R.id.hf);
        // After three seconds the carousel advances by exactly one page. Dot 1, now current, takes
        // R.drawable.av and dot 0 takes R.drawable.aw.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(first + 1, banners().getCurrentItem());
        assertEquals(R.drawable.aw, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.av, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        // Leaving the screen stops the carousel.
        controller.pause().stop().destroy();
        // Once the activity is destroyed, another three seconds leave the current item where it
        // was.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(first + 1, banners().getCurrentItem());
    }

    @Test
    public void proUserSeesNoAdsAndIsNotOfferedPro() throws Exception {
        // The Pro flag is set through a throwaway activity before the home screen opens, so the
        // feed is built for a Pro user from the start.
        ProStatusChecker.setProFlag(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get());
        openHome();
        awaitFeed();
        // A Pro user gets four gallery names and three banners, because both the gallery ad and
        // the banner ad are left out; no activity is started either.
        assertEquals(4, galleryNames().size());
        assertEquals(3, bannerCount());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void proIsOfferedOnTheFirstThreeLaunchesOnly() throws Exception {
        // Each pass calls openHome and so builds a new home screen. Launches 1 to 3 start
        // PaymentActivity and launch 4 starts nothing.
        for (int launch = 1; launch <= 4; launch++) {
            openHome();
            Intent started = shadowOf(home).getNextStartedActivity();
            if (launch <= 3) {
                assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
            } else {
                assertNull(started);
            }
        }
    }

    @Test
    public void remoteSwitchClosesTheHomeScreen() throws Exception {
        openHome();
        assertFalse(home.isFinishing());
        // What the config leaves behind when the backend answers appCheck false for this version.
        UserPrefs.appCheckValue = "false";
        // The finally block puts the value back to "true" even when the assertion fails.
        try {
            NavigationActivity closed = org.robolectric.Robolectric.buildActivity(NavigationActivity.class).setup().get();
            assertTrue(closed.isFinishing());
        } finally {
            UserPrefs.appCheckValue = "true";
        }
    }

    @Test
    public void aFeedWithoutGalleryAdsStillShowsTheGallery() throws Exception {
        openHome();
        awaitFeed();
        // The same feed from a backend that has no gallery ads to offer: the field is left out.
        JSONObject answer = new JSONObject(answers.get("getHome.php"));
        // This is the recorded feed with galleryAd removed, handed straight to a new
        // NavigationDataCallback so that no request is made.
        answer.getJSONObject("data").remove("galleryAd");
        JSONArray gallery = answer.getJSONObject("data").getJSONArray("gallery");
        home.new NavigationDataCallback().onSuccess(answer.toString());
        idleMain();
        // Without the ad the gallery shows the four feed items in feed order, with nothing
        // inserted at index 2.
        assertEquals(Arrays.asList(name(gallery, 0), name(gallery, 1), name(gallery, 2), name(gallery, 3)),
                galleryNames());
    }
}
