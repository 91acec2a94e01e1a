package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * HttpHelper's requests for callers that touch views from the answer: the body is still read on
 * HttpHelper's thread (handler.parse), but onResponse and onError run on the main thread.
 */
public final class HttpClient {

    /** A form POST of params to url, as HttpHelper.postFormAsync sends it. */
    public static void request(String url, Map<String, String> params, HttpHelper.ResponseHandler handler) {
        HttpHelper.postFormAsync(url, params, onMainThread(handler));
    }

    static HttpHelper.ResponseHandler onMainThread(final HttpHelper.ResponseHandler handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new HttpHelper.ResponseHandler() {
            @Override
            public Object parse(InputStream stream) {
                return handler.parse(stream);
            }

            @Override
            public void onResponse(final int status, final Object result) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResponse(status, result);
                    }
                });
            }

            @Override
            public void onError(final IOException exception) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onError(exception);
                    }
                });
            }
        };
    }
}
