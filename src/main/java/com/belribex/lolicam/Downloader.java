package com.belribex.lolicam;

/**
 * Downloads a file with HttpHelper's GET on a new thread; handler (usually an
 * HttpHelper.FileResponseHandler) gets onResponse or onError on the main thread.
 */
public final class Downloader {

    public static void download(String url, HttpHelper.ResponseHandler handler) {
        HttpHelper.getAsync(url, HttpClient.onMainThread(handler));
    }
}
