// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves. share() hands
// nothing to a platform: when the platform's client app is not installed it reports onError, as the
// SDK does; when it is installed it reports onCancel, because the stand-in cannot open it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.belribex.lolicam.SharePlatform;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {
    private final Activity activity;
    private SharePlatform platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SharePlatform platform) {
        this.platform = platform;
        return this;
    }

    /** The media and text go to no platform here, so the stand-in keeps neither. */
    public ShareAction withMedia(BaseMediaObject media) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final UMShareListener callback = listener;
        final SharePlatform target = platform;
        if (callback == null) {
            return;
        }
        final boolean installed = target != null && isInstalled(clientPackage(target));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(target);
                if (installed) {
                    callback.onCancel(target);
                } else {
                    callback.onError(target, new Throwable("2008 " + target + " client not installed"));
                }
            }
        });
    }

    private static String clientPackage(SharePlatform platform) {
        switch (platform) {
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case SINA:
                return "com.sina.weibo";
            default:
                return "com.tencent.mm";
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
