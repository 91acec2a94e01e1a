// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves. It signs nobody
// in: there is no platform client to hand a login or a share to.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belribex.lolicam.SharePlatform;

public final class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static void init(Context context, String key) {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Forgets the platform's authorization. The stand-in keeps none, so this always succeeds; the
     * listener, when given, hears so on the main thread.
     */
    public void deleteOauth(Activity activity, final SharePlatform platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, 1, null);
            }
        });
    }

    /** Results of platform activities; the stand-in starts none, so there is nothing to forward. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
