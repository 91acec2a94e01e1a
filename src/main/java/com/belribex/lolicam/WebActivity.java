/*
 * Shows one URL, passed as the "url" intent extra, in an in-app web view with a progress bar, a
 * back button and a title bar. A helper object owns the WebView, and this activity registers as
 * its callback, so page progress, titles, finished pages and URL-override decisions all come back
 * here. Links that match a fixed list of app schemes go to the helper. Links ending in .apk go to
 * the application's download queue, and all other links load in place.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.entity.StatisticsInfo;

import java.util.ArrayList;
import java.util.List;

public class WebActivity extends BaseActivity implements WebViewHelper.Callback {

    private WebViewHelper webBridge;
    private WebView webView;
    private String url;
    private ProgressBar progressBar;
    private RelativeLayout topLayout;
    private TextView titleView;
    private int lastProgress;

    final class WebJsBridge {
    }

    private List<String> externalSchemes;

    /**
     * Callers use this rather than building the intent themselves, so the "url" extra key and the
     * enter/exit animation pair stay the same everywhere.
     */
    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.a5, R.anim.a6);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai);

        url = getIntent().getStringExtra("url");

        webBridge = WebViewHelper.create(WebView.class.getName());
        webBridge.attach(this, "BrowserFragment");
        WebJsBridge jsBridge = new WebJsBridge();
        webBridge.addJsInterface(jsBridge, "wecutapp");
        // Set before loadUrl at the end of this method so that the first page's progress, title
        // and override callbacks reach this activity.
        webBridge.callback = this;
        webView = webBridge.getWebView();

        // Both run before loading because shouldOverrideUrl reads externalSchemes, which initData
        // creates.
        initViews();
        initData();

        webView.loadUrl(url);
    }

    @Override
    protected void initViews() {

        setStatusBarStyle(true, 2);

        topLayout = (RelativeLayout) findViewById(R.id.lh);
        String placeholder = BelribexPrefs.getString(this, UserPrefs.placeholderText);
        // Only the exact stored string "true" adds the top padding taken from an integer resource.
        if (placeholder.equals("true")) {
            topLayout.setPadding(0, getResources().getInteger(R.integer.bb), 0, 0);
        }

        progressBar = (ProgressBar) findViewById(R.id.na);

        View btnBack = findViewById(R.id.em);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = (TextView) findViewById(R.id.la);
    }

    @Override
    protected void initData() {
        externalSchemes = new ArrayList<String>();
        externalSchemes.add("taobao://");
        externalSchemes.add("tmall://");
        externalSchemes.add("openapp.jdmobile://");
        externalSchemes.add("intent://go/ju");
    }

    @Override
    public void onProgressChanged(int progress) {
        // lastProgress only ever holds values below 100, so it is the last partial report before
        // completion. If that was above 65, the bar jumps to 100 and hides 50 ms later. Otherwise
        // it steps through 65, then 90 after 50 ms, then 100 and hides after another 50 ms; for
        // example, a load that reported 40 and then 100 shows 65, 90, 100.
        if (progress >= 100) {
            if (lastProgress > 65) {
                progressBar.setProgress(100);
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 50);
            } else {
                progressBar.setProgress(65);
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(90);
                        progressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(100);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }, 50);
                    }
                }, 50);
            }
        } else {
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
            lastProgress = progress;
        }
    }

    @Override
    public void onTitleReceived(String title) {
        updateTitle(title);
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        // The helper gets the first chance, and true means it consumed the URL, so the WebView
        // must not load it.
        if (webBridge.handleSchemes(url, externalSchemes)) {
            return true;
        }

        // An .apk link is queued for download with no title, checksum or statistics. True is
        // returned either way, so the WebView never navigates to the file, and the toast appears
        // only when submitDownload returns false.
        if (url.endsWith(".apk")) {
            String title = null;
            String md5 = null;
            StatisticsInfo stat = null;

            boolean handled = LoliCamApplication.instance.submitDownload(url, title, md5, stat);
            if (!handled) {
                Toast.makeText(this, "正在下载中...", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        // False lets the WebView load the URL itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView webView) {
        updateTitle(webView.getTitle());
    }

    /**
     * Checks the field this.url, the URL the activity was started with, not the page now shown, so
     * the fixed label stays after navigating away from a store page.
     */
    private void updateTitle(String title) {
        if (this.url != null && (this.url.contains(".taobao.com") || this.url.contains(".jd.com") ||
                this.url.contains(".tmall.com"))) {
            titleView.setText("商品详情");
        } else {
            titleView.setText(title);
        }
    }
}
