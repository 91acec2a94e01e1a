package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class BitmapUtils {
    /**
     * Set by getContentBounds before decoding, and read again by it when scaling the scanned box
     * back to full size.
     */
    private static int sampleSize;

    static {
        sampleSize = 8;
    }

    /**
     * Returns the size as displayed: for EXIF orientations 6 and 8 (quarter turns) the pair is
     * swapped to [height, width]. Context is passed as null, so an asset path returns before
     * decoding and the options keep their default sizes.
     */
    public static List<Integer> readImageSize(String path) {
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError e) {
        } catch (Exception e2) {
        }
        if (options == null) {
            return null;
        }
        options.inJustDecodeBounds = true;
        // The returned bitmap is ignored, because with inJustDecodeBounds only the options'
        // outWidth and outHeight are filled.
        decodeBitmap(null, path, 0, options);
        int width = options.outWidth;
        int height = options.outHeight;
        List<Integer> arrayList = new ArrayList();
        int readExifOrientation = BitmapLoader.readExifOrientation(path);
        if (readExifOrientation == 6 || readExifOrientation == 8) {
            arrayList.add(Integer.valueOf(height));
            arrayList.add(Integer.valueOf(width));
        } else {
            arrayList.add(Integer.valueOf(width));
            arrayList.add(Integer.valueOf(height));
        }
        return arrayList;
    }

    /**
     * Unlike readImageSize, no EXIF swap is applied. Passing context and mode lets assets and .wf
     * files be measured too.
     */
    public static List<Integer> getImageSize(Context context, String path, int mode) {
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError e) {
        } catch (Exception e2) {
        }
        if (options == null) {
            return null;
        }
        options.inJustDecodeBounds = true;
        decodeBitmap(context, path, mode, options);
        int width = options.outWidth;
        int height = options.outHeight;
        List<Integer> arrayList = new ArrayList();
        arrayList.add(Integer.valueOf(width));
        arrayList.add(Integer.valueOf(height));
        return arrayList;
    }

    public static Bitmap decodeBitmap(Context context, String path, int mode, BitmapFactory.Options options) {
        if (path.endsWith(".wf")) {
            return decodeWfBitmap(context, path, mode, options);
        }
        return decodeFileOrAsset(context, path, options);
    }

    private static Bitmap decodeWfBitmap(Context context, String path, int mode, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        byte[] loadBytes = StickerBitmapLoader.loadBytes(context, path, mode);
        if (loadBytes != null) {
            bitmap = BitmapFactory.decodeByteArray(loadBytes, 0, loadBytes.length, options);
        }
        return bitmap;
    }

    private static Bitmap decodeFileOrAsset(Context context, String path, BitmapFactory.Options options) {
        Bitmap decodeFile;
        if (path.startsWith("file://") || path.startsWith("/")) {
            decodeFile = BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring(7) : path, options);
        } else if (context == null) {
            return null;
        } else {
            try (InputStream open = context.getResources().getAssets().open(path)) {
                if (options == null) {
                    options = new BitmapFactory.Options();
                }
                decodeFile = BitmapFactory.decodeStream(open, null, options);
            } catch (IOException e) {
                return null;
            }
        }
        return decodeFile;
    }

    /**
     * alphaPercent maps to paint alpha through ×2.55 with truncation, so 50 gives 127.5 → 127. At
     * 100 the source is returned and target is left untouched. Otherwise bitmap is drawn at (0,0)
     * over target's existing content, and target is returned.
     */
    public static Bitmap drawWithAlpha(Bitmap bitmap, Bitmap target, int alphaPercent) {
        if (alphaPercent == 100) {
            return bitmap;
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        float f = ((float) alphaPercent) * 2.55f;
        paint.setAlpha((int) f);
        new Canvas(target).drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return target;
    }

    /**
     * Compresses at quality 100. Any failure, including failing to open the path, is swallowed, so
     * the caller gets no sign that nothing was written.
     */
    public static void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat compressFormat) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(compressFormat, 100, out);
        } catch (Exception e) {
        }
    }

    /**
     * ARGB_8888 keeps an alpha channel, and getContentBounds relies on it to recognise fully
     * transparent pixels as 0.
     */
    public static Bitmap decodeSampled(Context context, String path, int mode, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        return path.endsWith(".wf") ? decodeWfBitmap(context, path, mode, options) : decodeFileOrAsset(context, path, options);
    }

    /**
     * Returns [top, left, right, bottom, width, height] in full-size pixels, or null if the
     * sampled decode fails. Images under 200×200 are read at full size, images under 1000×1000
     * with factor 6, and larger ones with factor 8.
     */
    public static List<Integer> getContentBounds(Context context, String path, int mode) {
        sampleSize = 8;
        List imageSize = getImageSize(context, path, mode);
        if (((Integer) imageSize.get(0)).intValue() < 200 && ((Integer) imageSize.get(1)).intValue() < 200) {
            sampleSize = 1;
        } else if (((Integer) imageSize.get(0)).intValue() < 1000 && ((Integer) imageSize.get(1)).intValue() < 1000) {
            sampleSize = 6;
        }
        Bitmap decodeSampled = decodeSampled(context, path, mode, sampleSize);
        if (decodeSampled == null) {
            return null;
        }
        int[] pixels = getPixels(decodeSampled);
        // first and last rows holding a non-transparent pixel
        int top = 0;
        for (int index = 0; index < pixels.length; index++) {
            if (pixels[index] != 0) {
                // The row is the flat index divided by the width. For example, with width 50, a
                // first hit at index 1234 gives row 24.
                top = index / decodeSampled.getWidth();
                break;
            }
        }
        int bottom = 0;
        // Stopping at index > 0 never examines pixel 0. Every bound stays 0 when no non-zero pixel
        // is found.
        for (int index = pixels.length - 1; index > 0; index--) {
            if (pixels[index] != 0) {
                bottom = index / decodeSampled.getWidth();
                break;
            }
        }
        // first and last columns holding a non-transparent pixel
        int left = 0;
        leftScan:
        for (int x = 0; x < decodeSampled.getWidth(); x++) {
            for (int y = 0; y < decodeSampled.getHeight(); y++) {
                // The x loop is outside and the y loop inside, so the first hit is in the leftmost
                // column that holds a visible pixel.
                if (pixels[decodeSampled.getWidth() * y + x] != 0) {
                    left = x;
                    break leftScan;
                }
            }
        }
        int right = 0;
        rightScan:
        for (int x = decodeSampled.getWidth() - 1; x > 0; x--) {
            for (int y = 0; y < decodeSampled.getHeight(); y++) {
                if (pixels[decodeSampled.getWidth() * y + x] != 0) {
                    right = x;
                    break rightScan;
                }
            }
        }
        // Scales back to the full image, and adding 1 makes right and bottom exclusive. For
        // example, with sampleSize 8, left 3 and right 10 give 24 and 88, a width of 64.
        int i10 = top * sampleSize;
        int i11 = left * sampleSize;
        int i12 = (right + 1) * sampleSize;
        int i13 = (bottom + 1) * sampleSize;
        List<Integer> arrayList = new ArrayList();
        arrayList.add(Integer.valueOf(i10));
        arrayList.add(Integer.valueOf(i11));
        arrayList.add(Integer.valueOf(i12));
        arrayList.add(Integer.valueOf(i13));
        arrayList.add(Integer.valueOf(i12-i11));
        arrayList.add(Integer.valueOf(i13-i10));
        return arrayList;
    }

    private static int[] getPixels(Bitmap bitmap) {
        int[] iArr = new int[(bitmap.getWidth() * bitmap.getHeight())];
        bitmap.getPixels(iArr, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return iArr;
    }
}
