// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the callback of
// an authorization call such as UMShareAPI.deleteOauth.
package com.umeng.socialize;

import com.belribex.lolicam.SharePlatform;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SharePlatform platform);

    void onComplete(SharePlatform platform, int action, Map<String, String> data);

    void onError(SharePlatform platform, int action, Throwable throwable);

    void onCancel(SharePlatform platform, int action);
}
