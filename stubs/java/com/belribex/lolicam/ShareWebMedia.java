// Stand-in for the share SDK's web page (beside com.umeng.socialize, which no registry serves): a web
// page to share.
package com.belribex.lolicam;

import com.umeng.socialize.media.BaseMediaObject;

public class ShareWebMedia extends BaseMediaObject {
    public ShareWebMedia(String url) {
    }
}
