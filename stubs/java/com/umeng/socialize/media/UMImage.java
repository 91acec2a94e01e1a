// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: an image to
// share, from a file, or with no image given (the SDK then uses the app's own icon).
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    public enum CompressStyle {
        SCALE,
        QUALITY
    }

    /** How the SDK would shrink the image before handing it to the platform. */
    public CompressStyle compressStyle = CompressStyle.SCALE;
    private final File file;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public UMImage(Context context) {
        this.file = null;
    }
}
