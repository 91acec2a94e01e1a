// Stand-in for the share SDK's video (beside com.umeng.socialize, which no registry serves): a video
// link to share.
package com.belribex.lolicam;

import com.umeng.socialize.media.BaseMediaObject;

public class ShareVideo extends BaseMediaObject {
    public ShareVideo(String url) {
    }
}
