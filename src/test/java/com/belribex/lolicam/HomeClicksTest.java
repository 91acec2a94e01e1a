package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belribex.anycam.binding.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The home screen's item taps: a gallery item or banner opens a download, a web page, another app, a template or
 * a sticker; a paid template or sticker opens the Pro screen unless the user is Pro.
 */
public class HomeClicksTest extends HomeScreen {

    private JSONObject feedItem(String list, int index) throws Exception {
        return new JSONObject(answers.get("getHome.php")).getJSONObject("data").getJSONArray(list).getJSONObject(index);
    }

    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Whether one of the intent's extras carries this value (the editor's template or sticker link). */
    private static boolean carries(Intent intent, String value) {
        for (String key : intent.getExtras().keySet()) {
            if (value.equals(intent.getExtras().get(key))) {
                return true;
            }
        }
        return false;
    }

    private Cursor downloads() {
        return ((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
    }

    @Test
    public void galleryItemsOpenWhatTheyPointTo() throws Exception {
        openHome();
        next(); // the Pro offer of the first launch
        awaitFeed();
        // Gallery: 0 paid template, 1 paid sticker, 2 ad (web link), 3 web page in another app, 4 app.
        tapGallery(0);
        assertEquals(PaymentActivity.class.getName(), screen(next()));
        tapGallery(1);
        assertEquals(PaymentActivity.class.getName(), screen(next()));
        tapGallery(2);
        Intent ad = next();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals(new JSONObject(answers.get("getHome.php")).getJSONObject("data").getJSONArray("galleryAd")
                .getJSONObject(0).getString("linkId"), ad.getDataString());
        tapGallery(3);
        assertEquals(feedItem("gallery", 2).getString("jumpContent"), next().getDataString());
        tapGallery(4);
        Cursor queued = downloads();
        assertEquals(1, queued.getCount());
        queued.moveToFirst();
        assertEquals(feedItem("gallery", 3).getString("jumpContent"),
                queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        // Each tap on one of the feed's own items is counted by the stats server.
        await(() -> answers.containsKey("c.php"));
    }

    @Test
    public void bannersOpenTheirPageTemplateStickerOrDownload() throws Exception {
        openHome();
        next();
        awaitFeed();
        // Banners: 0 web page, 1 ad (app download), 2 free template, 3 free sticker.
        tapBanner(0);
        Intent page = next();
        assertEquals(WebActivity.class.getName(), screen(page));
        assertEquals(feedItem("banner", 0).getString("jumpContent"), page.getStringExtra("url"));
        tapBanner(1);
        assertEquals(1, downloads().getCount());
        tapBanner(2);
        Intent template = next();
        assertEquals(MainActivity.class.getName(), screen(template));
        assertTrue(carries(template, feedItem("banner", 1).getJSONObject("template").getString("zipurl")));
        tapBanner(3);
        Intent sticker = next();
        assertEquals(MainActivity.class.getName(), screen(sticker));
        assertTrue(carries(sticker, feedItem("banner", 2).getJSONObject("sticker").getString("image")));
    }

    @Test
    public void proUserOpensAPaidTemplateDirectly() throws Exception {
        ProStatusChecker.setProFlag(Robolectric.buildActivity(Activity.class).get());
        openHome();
        awaitFeed();
        tapGallery(0);
        Intent template = next();
        assertEquals(MainActivity.class.getName(), screen(template));
        assertTrue(carries(template, feedItem("gallery", 0).getJSONObject("template").getString("zipurl")));
    }
}
