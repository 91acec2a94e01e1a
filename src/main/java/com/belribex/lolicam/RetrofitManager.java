package com.belribex.lolicam;

import okhttp3.OkHttpClient;

/**
 * Holds the OkHttp client that ApiClient.initHttpClient sets up, and makes the ApiService requests
 * that go through it.
 */
public final class RetrofitManager {
    private static final RetrofitManager INSTANCE = new RetrofitManager();
    private static OkHttpClient client;

    private RetrofitManager() {
    }

    public static synchronized void setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** A plain client until setClient has run. */
    static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static RetrofitManager getRetrofit() {
        return INSTANCE;
    }

    /** A request to url; post(params) makes it a form POST. */
    public ApiService service(String url) {
        return new ApiService(url);
    }

    /** A request whose URL get(url) gives. */
    public static ApiService getService() {
        return new ApiService(null);
    }
}
