// Stand-in for the share SDK's platforms (beside com.umeng.socialize, which no registry serves): the
// platforms the app shares to.
package com.belribex.lolicam;

public enum SharePlatform {
    QQ,
    QZONE,
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE
}
