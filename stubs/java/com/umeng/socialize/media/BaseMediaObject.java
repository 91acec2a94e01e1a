// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: what the shared
// image, web page and video have in common. The stand-in hands no media to a platform, so it keeps
// none of what is set here.
package com.umeng.socialize.media;

import com.belribex.lolicam.ShareImage;

public abstract class BaseMediaObject {
    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setThumb(ShareImage thumb) {
    }
}
