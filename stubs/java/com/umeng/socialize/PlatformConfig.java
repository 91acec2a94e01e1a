// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: it takes the
// platform keys that the app sets at start; with no platform to hand them to, it keeps none.
package com.umeng.socialize;

public final class PlatformConfig {
    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
