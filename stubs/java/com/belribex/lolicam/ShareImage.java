// Stand-in for the share SDK's image (beside com.umeng.socialize, which no registry serves): an image
// to share, from a file, or with no image given (the app's own icon).
package com.belribex.lolicam;

import android.content.Context;

import com.umeng.socialize.media.BaseMediaObject;

import java.io.File;

public class ShareImage extends BaseMediaObject {
    public enum ImageQuality {
        SCALE,
        QUALITY
    }

    /** How the image would be shrunk before it is handed to the platform. */
    public ImageQuality quality = ImageQuality.SCALE;

    public ShareImage(Context context, File file) {
    }

    public ShareImage(Context context) {
    }
}
