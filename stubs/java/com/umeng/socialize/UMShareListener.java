// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the result
// callback of a share, called on the main thread.
package com.umeng.socialize;

import com.belribex.lolicam.SharePlatform;

public interface UMShareListener {
    void onStart(SharePlatform platform);

    void onResult(SharePlatform platform);

    void onError(SharePlatform platform, Throwable throwable);

    void onCancel(SharePlatform platform);
}
