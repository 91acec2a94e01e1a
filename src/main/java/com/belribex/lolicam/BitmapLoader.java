/*
 * Decodes image files with their EXIF orientation applied, and can also read that orientation on
 * its own. The orientation is read through JfifUtil from a BufferedInputStream. Codes 3, 6 and 8
 * then become 180, 90 and 270 degree turns through a Matrix copy, and mirrored or unknown codes
 * leave the bitmap as decoded. Streams are closed in finally blocks, and close errors are ignored.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.facebook.imageutils.JfifUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    /**
     * The stream is marked before reading EXIF and rewound to decode the same bytes. If JfifUtil
     * reads past 81920 bytes, the reset fails and null is returned. Missing or undecodable files
     * also give null.
     */
    public static Bitmap decodeFileWithRotation(String path, BitmapFactory.Options options) {
        InputStream stream = null;
        try {
            File file = new File(path);
            stream = new BufferedInputStream(new FileInputStream(file));
            stream.mark(81920);
            int readOrientation = JfifUtil.getOrientation(stream);
            stream.reset();
            Bitmap decodeStream = BitmapFactory.decodeStream(stream, null, options);
            if (decodeStream != null) {
                return applyOrientation(decodeStream, readOrientation);
            }
        } catch (FileNotFoundException fie) {
            fie.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            closeQuietly(stream);
        }
        return null;
    }

    /**
     * Codes 2, 4, 5 and 7 (the mirrored EXIF orientations) and any unknown code return the input
     * object unchanged. Code 1 goes through rotateBitmap with 0, which also returns the same
     * object.
     */
    static Bitmap applyOrientation(Bitmap bitmap, int orientation) {
        switch (orientation) {
            case 1:
                return rotateBitmap(bitmap, 0.0f);
            case 2:
            case 4:
            case 5:
            case 7:
                return bitmap;
            case 3:
                return rotateBitmap(bitmap, 180.0f);
            case 6:
                return rotateBitmap(bitmap, 90.0f);
            case 8:
                return rotateBitmap(bitmap, 270.0f);
            default:
                return bitmap;
        }
    }

    /**
     * At zero degrees the input is returned as it is. Otherwise a new filtered bitmap is created,
     * and for 90 and 270 its width and height come out swapped.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (degrees == 0.0f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int readExifOrientation(String path) {
        InputStream bufferedInputStream = null;
        try {
            File file = new File(path.startsWith("file://") ? path.substring(7) : path);
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            bufferedInputStream.mark(81920);
            return JfifUtil.getOrientation(bufferedInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            closeQuietly(bufferedInputStream);
        }
        return 1;
    }

    /**
     * Accepts null so the finally blocks can call it when opening the stream failed before it was
     * assigned.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
  
}
