package com.belribex.lolicam;

import android.graphics.BitmapFactory;

/** Bounds-only reads and power-of-two subsampling for decoding photos. */
public final class BitmapDecodeUtils {

    /** Returns options holding the file's outWidth/outHeight, with inJustDecodeBounds still set. */
    public static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * With capLongerSide, the largest power of two that brings the longer side down to maxSize or
     * less; otherwise the largest one that keeps the shorter side at maxSize or more (thumbnails).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSize, boolean capLongerSide) {
        int inSampleSize = 1;
        if (capLongerSide) {
            int side = Math.max(options.outWidth, options.outHeight);
            while (side / inSampleSize > maxSize) {
                inSampleSize *= 2;
            }
        } else {
            int side = Math.min(options.outWidth, options.outHeight);
            while (side / (inSampleSize * 2) >= maxSize) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
