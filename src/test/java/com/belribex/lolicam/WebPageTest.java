/*
 * Starts WebActivity with a url extra and pulls the WebView out of the view tagged
 * BrowserFragment. It calls the WebView's WebChromeClient and WebViewClient directly through
 * Robolectric shadows, since the shadow WebView loads and renders nothing. The chrome callbacks
 * are checked against the title text R.id.la and the progress bar R.id.na. The view client's
 * shouldOverrideUrlLoading is checked against the intents the activity starts, the DownloadManager
 * queue and the toast shown.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The in-app web page, started the way an ad or the help entry starts it. */
public class WebPageTest extends RobolectricHost {
    private static final String PAGE = "https://api.camera-backend.example/files/page/banner-1.html";

    /**
     * setup() runs create, start and resume, so the page's loadUrl has been called by the time the
     * activity is returned.
     */
    private WebActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * Relies on the WebView being the first child of the holder view; any other layout fails here
     * with a cast or null error.
     */
    private static WebView webView(WebActivity activity) {
        ViewGroup holder = (ViewGroup) activity.getWindow().getDecorView().findViewWithTag("BrowserFragment");
        return (WebView) holder.getChildAt(0);
    }

    @Test
    public void showsThePageWithItsTitleAndProgress() {
        WebActivity activity = open(PAGE);
        WebView web = webView(activity);
        // The shadow records loadUrl, which shows the url extra reached the WebView unchanged.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.na);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Spring Filters");
        assertEquals("Spring Filters", ((TextView) activity.findViewById(R.id.la)).getText().toString());

        // Done at 40 %: the bar still runs through 65 and 90 before it goes away.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(65, progress.getProgress());
        // The later steps run on the main looper; idling it 200 ms runs them, and without this the
        // bar would stay at 65.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(100, progress.getProgress());
        // INVISIBLE, not GONE, so the bar keeps its place in the layout.
        assertEquals(View.INVISIBLE, progress.getVisibility());

        activity.findViewById(R.id.em).performClick();
        // R.id.em closes the page by finishing the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appSchemesGoToOtherAppsAndWebLinksStayInThePage() {
        WebActivity activity = open(PAGE);
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // true means the client handled the link itself and the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "taobao://item.taobao.com/item.htm?id=1"));
        // getNextStartedActivity takes the oldest intent not yet read, so each check sees only the
        // launch it caused.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("taobao://item.taobao.com/item.htm?id=1"), started.getData());

        // An intent:// link opens only what a browser could, never a named component.
        assertTrue(client.shouldOverrideUrlLoading(web,
                "intent://go/ju#Intent;scheme=https;component=com.cameras.dreamycam/.SettingActivity;end"));
        started = shadowOf(activity).getNextStartedActivity();
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

        // false lets the WebView load the https page itself, and no intent is started for it.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://api.camera-backend.example/files/page/ad-81.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void apkLinkIsHandedToTheDownloadManager() {
        WebActivity activity = open(PAGE);
        WebView web = webView(activity);
        String apk = "https://api.camera-backend.example/files/apk/ad-app-71.apk";

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, apk));

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty Query matches every download, so the count of 1 means the link queued exactly
        // one.
        Cursor queued = manager.query(new DownloadManager.Query());
        assertEquals(1, queued.getCount());
        queued.moveToFirst();
        assertEquals(apk, queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        // A download that has only been queued is not finished yet: the page says it is downloading.
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopPagesGetAFixedTitle() {
        // A shop host: whatever title the page reports, the fixed one is shown.
        WebActivity activity = open("https://detail.m.tmall.com/item.htm?id=1");
        WebView web = webView(activity);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Some product - Tmall");
        assertEquals("商品详情", ((TextView) activity.findViewById(R.id.la)).getText().toString());
    }
}
