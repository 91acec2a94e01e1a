package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

import java.io.IOException;

/**
 * Fresco postprocessor for a photo file: turns the decoded bitmap upright by the orientation in
 * the file's EXIF data. The request that uses it switches Fresco's own rotation off, so the photo
 * is turned once.
 */
public final class LocalImageController extends BasePostprocessor {
    private final String path;

    public LocalImageController(String path) {
        this.path = path;
    }

    @Override
    public String getName() {
        return "LocalImageController";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("LocalImageController:" + path);
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        int degrees = readRotation(path);
        if (degrees == 0) {
            return super.process(sourceBitmap, bitmapFactory);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return bitmapFactory.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
    }

    /**
     * Clockwise degrees that make the photo upright; 0 when the file has no EXIF orientation or
     * cannot be read.
     */
    private static int readRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
