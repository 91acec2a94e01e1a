/*
 * Builds one HTTP request and delivers its outcome to an HttpCallback. The builder keeps a URL and
 * an optional form; call() turns them into an immutable OkHttp Request inside a PendingCall.
 * execute enqueues that request on RetrofitManager's client. onStart runs on the main thread. The
 * body is converted by callback.convert on OkHttp's thread, read through ProgressStream, which
 * posts progress to the main thread. Then onSuccess or onFailure, followed by onFinish, is posted
 * to the main thread. A response that is not 2xx counts as a failure.
 */
package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One request of the app's HTTP layer: a GET of a URL, or a form POST of parameters to it. call()
 * sends it on RetrofitManager's client; execute delivers the outcome to an HttpCallback on the main
 * thread.
 */
public final class ApiService {
    private String url;
    /**
     * Null means GET; a map means form POST.
     */
    private Map<String, String> form;

    ApiService(String url) {
        this.url = url;
    }

    /** Sends params as a form-encoded POST body. Entries with a null value are left out. */
    public ApiService post(Map<String, String> params) {
        // The map is kept by reference and read only in call(), so changes made before call() are
        // sent.
        this.form = params;
        return this;
    }

    public ApiService get(String url) {
        this.url = url;
        // Clearing the form stops a reused builder from sending an earlier POST body.
        this.form = null;
        return this;
    }

    public PendingCall call() {
        Request.Builder builder = new Request.Builder().url(url);
        if (form != null) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                // Entries with a null key are skipped as well.
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
            builder.post(body.build());
        }
        return new PendingCall(builder.build());
    }

    static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Called on the main thread, onStart runs inline, before execute returns.
            task.run();
        } else {
            postToMain(task);
        }
    }

    static void postToMain(Runnable task) {
        // Every task posted to the main looper runs in order, so an onStart posted from a
        // background thread still runs before the later onSuccess or onFailure.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static final class PendingCall {
        private final Request request;

        PendingCall(Request request) {
            this.request = request;
        }

        /**
         * Sends the request on the client's own threads. A null callback sends it and ignores the
         * answer.
         */
        public void execute(final HttpCallback callback) {
            if (callback != null) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
            }
            RetrofitManager.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    deliverFailure(callback, e);
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) {
                    ResponseBody body = response.body();
                    try {
                        if (!response.isSuccessful()) {
                            // A non-2xx status becomes an IOException carrying the code and URL,
                            // so it reaches onFailure like a network error.
                            throw new IOException("HTTP " + response.code() + " " + request.url());
                        }
                        if (callback == null) {
                            // Without a callback the body is never read; the finally below still
                            // closes the response.
                            return;
                        }
                        // convert runs on OkHttp's thread and reads the whole body there; only its
                        // return value goes to the main thread.
                        final Object data = callback.convert(new ProgressStream(body.byteStream(),
                                body.contentLength(), callback));
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(data);
                                callback.onFinish();
                            }
                        });
                    } catch (IOException | RuntimeException e) {
                        deliverFailure(callback, e);
                    } finally {
                        // Runs on every path: success, failure and the early return.
                        response.close();
                    }
                }
            });
        }

        private static void deliverFailure(final HttpCallback callback, final Exception e) {
            if (callback == null) {
                return;
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // onFinish follows onFailure, as it follows onSuccess, so each outcome ends
                    // with exactly one onFinish.
                    callback.onFailure(e);
                    callback.onFinish();
                }
            });
        }
    }

    /** Reports how much of a body of known length has been read, in whole percent steps. */
    private static final class ProgressStream extends FilterInputStream {
        private final long length;
        private final HttpCallback callback;
        private long read;
        /**
         * Starting at -1 makes the first read post an update, even when it rounds to 0%.
         */
        private int percent = -1;

        ProgressStream(InputStream in, long length, HttpCallback callback) {
            super(in);
            this.length = length;
            this.callback = callback;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b != -1) {
                advance(1);
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int n = super.read(buffer, offset, count);
            if (n > 0) {
                advance(n);
            }
            return n;
        }

        private void advance(int n) {
            // An unknown length (contentLength -1) or an empty body gives no progress at all.
            if (length <= 0) {
                return;
            }
            read += n;
            // Long arithmetic avoids overflow, e.g. 2500 of 10000 bytes gives 25, posted as 0.25.
            final int now = (int) (100 * read / length);
            // Posts only when the whole percent changes, so a body read in many small chunks
            // causes at most about one post per percent.
            if (now == percent) {
                return;
            }
            percent = now;
            postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(now / 100f);
                }
            });
        }
    }
}
