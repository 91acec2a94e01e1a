package com.belribex.lolicam;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.List;

/**
 * The in-app browser's WebView: made from the named WebView class, placed into the activity's view
 * that carries the given tag, and reporting progress, title, link taps and finished pages to
 * callback.
 */
public final class WebViewHelper {

    public interface Callback {
        void onProgressChanged(int progress);

        void onTitleReceived(String title);

        /** True when the link was handled and the page should not load it. */
        boolean shouldOverrideUrl(String url);

        void onPageFinished(WebView webView);
    }

    public Callback callback;

    private final String webViewClass;
    private WebView webView;
    private Activity activity;

    private WebViewHelper(String webViewClass) {
        this.webViewClass = webViewClass;
    }

    public static WebViewHelper create(String webViewClass) {
        return new WebViewHelper(webViewClass);
    }

    /**
     * Makes the WebView and adds it, filling it, to the view tagged tag in the activity's layout.
     */
    public void attach(Activity activity, String tag) {
        this.activity = activity;
        try {
            webView = (WebView) Class.forName(webViewClass).getConstructor(Context.class).newInstance(activity);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot make a WebView of class " + webViewClass, e);
        }
        // The page talks to the app through the JS interface that addJsInterface adds.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (callback != null) {
                    callback.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (callback != null) {
                    callback.onTitleReceived(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return callback != null && callback.shouldOverrideUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) {
                    callback.onPageFinished(view);
                }
            }
        });
        ViewGroup container = (ViewGroup) activity.getWindow().getDecorView().findViewWithTag(tag);
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addJsInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * A url that starts with one of the schemes belongs to another app: it is handed to that app and
     * true is returned, also when no installed app takes it, so the page does not try to load it.
     */
    public boolean handleSchemes(String url, List<String> schemes) {
        for (String scheme : schemes) {
            if (url.startsWith(scheme)) {
                try {
                    Intent intent = url.startsWith("intent://")
                            ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // A page may only open what a browser could: no named component.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    activity.startActivity(intent);
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }
}
