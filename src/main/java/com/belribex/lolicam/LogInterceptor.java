package com.belribex.lolicam;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request of the app's HTTP client under tag: level 0 gives one line per request and one
 * per answer (status and time); a higher level adds the headers.
 */
public final class LogInterceptor implements Interceptor {
    private final String tag;
    private final byte level;

    public LogInterceptor(String tag, byte level) {
        this.tag = tag;
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, "--> " + request.method() + " " + request.url());
        if (level > 0) {
            Log.d(tag, request.headers().toString());
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(tag, "<-- failed " + request.url() + ": " + e);
            throw e;
        }
        long ms = (System.nanoTime() - start) / 1000000L;
        Log.d(tag, "<-- " + response.code() + " " + request.url() + " (" + ms + " ms)");
        if (level > 0) {
            Log.d(tag, response.headers().toString());
        }
        return response;
    }
}
