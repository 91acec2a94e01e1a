/*
 * Turns a picked image into a sticker bitmap, and builds the on-disk paths and in-app broadcasts
 * used for stickers and templates. prepareStickerImage crops the image to its content bounds. If
 * it is still over 1080 pixels on a side, it downsamples it into a temp PNG, then decodes the
 * result through decodeSampledBitmap, which retries with larger sample steps when memory runs out.
 * The path builders name files after the last segment of a resource path, falling back to
 * TimeUtils.currentTimeSeconds, and every directory hangs off StoragePaths.appDir.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cameras.dreamycam.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class StickerUtils {
    // Обрезанный стикер пишется сюда
    public static String tempDir = StoragePaths.appDir + "/sticker/temp";
    public static String systemPhotoDir = StoragePaths.appDir + "/sticker/system/photo";
    public static String zipDir = StoragePaths.appDir + "/sticker/zip";
    public static String systemZipDir = StoragePaths.appDir + "/sticker/system/zip";
    public static String textDir = StoragePaths.appDir + "/sticker/text";

    /**
     * Both limits are read during class initialisation from LoliCamApplication.instance, so that
     * instance must be set before StickerUtils is first touched, or initialisation fails with a
     * NullPointerException.
     */
    private static int widthLimit = getWidthLimit();
    private static int heightLimit = getHeightLimit();

    private static int getWidthLimit() {
        return LoliCamApplication.instance.getResources().getInteger(R.integer.b6);
    }

    private static int getHeightLimit() {
        return LoliCamApplication.instance.getResources().getInteger(R.integer.b7);
    }

    /**
     * Returns a two-element list: the path of the image to use (the original, or a PNG under
     * tempDir) and its Bitmap. Returns null when the size or content bounds can't be read. The
     * random temp name is picked up front but is written only if cropping or downsampling happens.
     */
    public static List<Object> prepareStickerImage(Context context, String path, int mode, int maxSize) {
        ArrayList<Object> result = new ArrayList<>();
        String tempPath = tempDir + "/" + randomLetters();
        List<Integer> sizeList = BitmapUtils.getImageSize(context, path, mode);
        Bitmap bitmap = null;
        if (sizeList == null)
            return null;
        List<Integer> list = BitmapUtils.getContentBounds(context, path, mode);
        if (list == null)
            return null;

        int contentWidth = list.get(4).intValue();
        int contentHeight = list.get(5).intValue();
        int contentTop = list.get(0).intValue();
        int contentLeft = list.get(1).intValue();

        boolean cropped = false;
        // Если высота-ширина картинки составляет не более 5 пикселей, то картинка будет использоваться целиком, а не только в рамках контента
        if (sizeList.get(0).intValue() - contentWidth > 5 || sizeList.get(1).intValue() - contentHeight > 5) {
            // The crop starts at the left and top taken from indices 1 and 0 of the bounds list
            // and spans the content width and height from indices 4 and 5. Example: a 1000x800
            // image with 990x700 of content is cropped, because 800 - 700 = 100 exceeds 5; with
            // 996x797 of content the full image is kept.
            BitmapUtils.saveBitmap(Bitmap.createBitmap(BitmapUtils.decodeBitmap(context, path, mode, null), contentLeft, contentTop, contentWidth, contentHeight), tempPath, Bitmap.CompressFormat.PNG);
            // Это дополнительный параметр для проверки необходимости удаления временных файлов
            cropped = true;
            // Подмена пути к файлу на новый вариант, обрезанный по контенту
            path = tempPath;
        }
        // Будем смотреть уже размер обрезанного, чтобы еще раз проконтролировать и если картинка слишком большая, то сжимать ее
        list = BitmapUtils.getImageSize(context, path, mode);
        // The step is the larger side divided by 1080 with integer division, raised to the next
        // even number when odd. Example: 3300x1000 gives 3300 / 1080 = 3, raised to 4; 1500x900
        // gives 1, then 2; 2500x1800 gives 2 and stays 2.
        if (list.get(0).intValue() > 1080 || list.get(1).intValue() > 1080) {
            int sampleStep;
            if (list.get(0).intValue() > list.get(1).intValue())
                sampleStep = list.get(0).intValue() / 1080;
            else
                sampleStep = list.get(1).intValue() / 1080;
            if (sampleStep % 2 != 0)
                sampleStep++;
            bitmap = BitmapUtils.decodeSampled(context, path, mode, sampleStep);
            // A cropped temp file is deleted and rewritten at the same path with the sampled
            // bitmap. An uncropped original is left as it is, and the sampled copy goes to
            // tempPath, so the caller's file is not overwritten.
            if (cropped)
                new File(path).delete();
            else
                path = tempPath;

            BitmapUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
        }

        result.add(path);
        // When downsampling ran, that bitmap is returned directly instead of decoding the saved
        // PNG again. Otherwise decodeSampledBitmap can still return null, so the second element
        // may be null.
        if (bitmap != null)
            result.add(bitmap);
        else
            result.add(decodeSampledBitmap(context, path, mode, maxSize));
        return result;
    }

    /**
     * Decodes the file with a sample size worked out from its byte length and from maxSize.
     * Returns null if the options can't be created, if the bounds pass throws, or if all five
     * decode attempts run out of memory.
     */
    private static Bitmap decodeSampledBitmap(Context context, String path, int mode, int maxSize) {
        File file = new File(path);
        // Counts whole megabytes only: a 900 KB file gives 0 here and is handled by the kilobyte
        // branch below. A missing file has length 0 and ends with sampleSize 1.
        int sizeMb = (int) (file.length() / 1024L / 1024L);

        BitmapFactory.Options options;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError e) {
            options = null;
        } catch (Exception e) {
            options = null;
        }

        if (options == null)
            return null;
        // With inJustDecodeBounds set, this pass is expected to fill outWidth and outHeight for
        // the maxSize checks without allocating pixels.
        options.inJustDecodeBounds = true;

        try {
            BitmapUtils.decodeBitmap(context, path, mode, options);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }

        int width = options.outWidth;
        int height = options.outHeight;

        // Must be cleared before the real decode, or the later decodeBitmap calls would again
        // yield bounds only.
        options.inJustDecodeBounds = false;

        int sampleSize = 1;
        if (sizeMb > 0) {
            sampleSize = sizeMb << 1;
        }
        else if ((int) (file.length() / 1024L) > 500
                || (int) (file.length() / 1024L) > 700)
            sampleSize = 2;
        // Either side larger than maxSize forces a step of at least 2. Otherwise inSampleSize
        // keeps the Options default of 0, and the max below falls back to sampleSize. Example:
        // maxSize 1000 and a 1200x900 image in a 300 KB file give sampleSize 1 and a final step of
        // 2.
        if (width > maxSize)
            options.inSampleSize = 2;

        if (height > maxSize)
            options.inSampleSize = 2;

        // sampleSize comes from the file size. Whole megabytes are doubled, so a 3.4 MB file
        // gives 3 and then 6. Under 1 MB, a file over 500 KB gives 2 and anything smaller gives 1.
        options.inSampleSize = Math.max(sampleSize, options.inSampleSize);

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // При нехватке памяти пробуем снова с большим шагом выборки
        try {
            return BitmapUtils.decodeBitmap(context, path, mode, options);
        } catch (OutOfMemoryError e) {
            try {
                // Each retry raises the step by 2, up to sampleSize + 8. Only OutOfMemoryError is
                // caught, so other exceptions from decodeBitmap propagate.
                options.inSampleSize = (sampleSize + 2);
                return BitmapUtils.decodeBitmap(context, path, mode, options);
            } catch (OutOfMemoryError e2) {
                try {
                    options.inSampleSize = (sampleSize + 4);
                    return BitmapUtils.decodeBitmap(context, path, mode, options);
                } catch (OutOfMemoryError e4) {
                    try {
                        options.inSampleSize = (sampleSize + 6);
                        return BitmapUtils.decodeBitmap(context, path, mode, options);
                    } catch (OutOfMemoryError e6) {
                        try {
                            options.inSampleSize = (sampleSize + 8);
                            return BitmapUtils.decodeBitmap(context, path, mode, options);
                        } catch (OutOfMemoryError e7) {
                        }

                    }
                }

            }
        }
        // Reached only when the fifth attempt, at sampleSize + 8, also runs out of memory.
        return null;
    }

    /**
     * Builds a 10-character name from the letters a to z. Math.random() * 26 stays below 26, so
     * the index stays within 0..25.
     */
    private static String randomLetters() {
        String str = "";
        for (int i = 0; i < 10; ++i) {
            int j = (int) (Math.random() * 26.);
            str += "abcdefghijklmnopqrstuvwxyz".charAt(j);
        }
        return str;
    }

    public static void sendOnlineStickerBroadcast(Context context, String stickerUrl, String fileType) {
        // Every sender here posts the same action, and setPackage limits delivery to receivers in
        // this app's own package. The stickerType extra is onlinesticker, rtimesticker or
        // localsticker, and only the online and rtime variants carry stickerFileType.
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("stickerUrl", stickerUrl);
        intent.putExtra("stickerType", "onlinesticker");
        intent.putExtra("stickerFileType", fileType);
        intent.setPackage(LoliCamApplication.instance.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendOnlineStickerWithIdBroadcast(Context context, String stickerId, String stickerUrl, String fileType) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("stickerId", stickerId);
        intent.putExtra("stickerUrl", stickerUrl);
        intent.putExtra("stickerType", "onlinesticker");
        intent.putExtra("stickerFileType", fileType);
        intent.setPackage(LoliCamApplication.instance.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendRtimeStickerBroadcast(Context context, String stickerId, String stickerUrl, String fileType) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("stickerId", stickerId);
        intent.putExtra("stickerUrl", stickerUrl);
        intent.putExtra("stickerType", "rtimesticker");
        intent.putExtra("stickerFileType", fileType);
        intent.setPackage(LoliCamApplication.instance.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Carries a local file path and a native id instead of a URL, with no stickerFileType extra.
     */
    public static void sendLocalStickerBroadcast(Context context, String stickerPath, String nativeId) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("stickerPath", stickerPath);
        intent.putExtra("stickerNativeId", nativeId);
        intent.putExtra("stickerType", "localsticker");
        intent.setPackage(LoliCamApplication.instance.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Template broadcasts carry no stickerType extra, only templateUrl and templateId.
     * sendFrontTemplateBroadcast adds templateFront = true, which this one leaves unset.
     */
    public static void sendTemplateBroadcast(Context context, String templateUrl, String templateId) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("templateUrl", templateUrl);
        intent.putExtra("templateId", templateId);
        intent.setPackage(LoliCamApplication.instance.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendFrontTemplateBroadcast(Context context, String templateUrl, String templateId) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("templateUrl", templateUrl);
        intent.putExtra("templateId", templateId);
        intent.putExtra("templateFront", true);
        intent.setPackage(LoliCamApplication.instance.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Takes the last path segment and cuts it at its first dot, so "a/b/cat.png" gives cat and
     * png, but "x.tar.gz" gives x and tar. A segment with no dot keeps its name and gets no
     * extension, because the index 1 lookup throws after fileName is already set. A null resPath
     * keeps the time-based id. A gif or apng type, in any letter case, overrides the extension,
     * and with no extension the file ends in .wf.
     */
    public static String buildStickerPath(String resPath, String stickerType) {
        new File(tempDir).mkdirs();
        String stickerId = TimeUtils.currentTimeSeconds();
        String fileName = null;
        String fileExt = null;
        try {
            int slashCount = resPath.split("/").length;
            String lastPart = resPath.split("/")[slashCount - 1];
            fileName = lastPart.replace(".", "/").split("/")[0];
            fileExt = lastPart.replace(".", "/").split("/")[1];
        } catch (Exception ignored) {
        }
        if (fileName != null) {
            stickerId = fileName;
        }
        if (stickerType != null && stickerType.toLowerCase().equals("gif")) {
            return tempDir + "/" + stickerId + ".gif";
        } else if (stickerType != null && stickerType.toLowerCase().equals("apng")) {
            return tempDir + "/" + stickerId + ".apng";
        } else if (fileExt != null) {
            return tempDir + "/" + stickerId + "." + fileExt;
        } else {
            return tempDir + "/" + stickerId + ".wf";
        }
    }

    /**
     * Uses the same naming as buildStickerPath, but under zipDir and always with .wf, whatever the
     * source extension; "pack/x.zip" gives zipDir/x.wf.
     */
    public static String buildZipPath(String resPath) {
        new File(zipDir).mkdirs();
        String stickerId = TimeUtils.currentTimeSeconds();
        try {
            int slashCount = resPath.split("/").length;
            String fileName = resPath.split("/")[slashCount - 1];
            fileName = fileName.replace(".", "/").split("/")[0];
            stickerId = fileName;
        } catch (Exception ignored) {
        }
        return zipDir + "/" + stickerId + ".wf";
    }

    public static String ensureTextDir(String folder) {
        new File(textDir + "/" + folder).mkdirs();
        return textDir + "/" + folder;
    }

    /**
     * Returns only a file name, not a path: the whole last segment of resPath, extension included,
     * so "t/font.ttf" gives font.ttf. The folder under textDir is still created, and a null
     * resPath yields the current time in seconds.
     */
    public static String textFileName(String folder, String resPath) {
        new File(textDir + "/" + folder).mkdirs();
        String stickerId = TimeUtils.currentTimeSeconds();
        String fileName = null;
        try {
            int slashCount = resPath.split("/").length;
            fileName = resPath.split("/")[slashCount - 1];
        } catch (Exception ignored) {
        }
        if (fileName != null) {
            stickerId = fileName;
        }
        return stickerId;
    }

    /**
     * Checks a bare type such as "GIF" without regard to letter case, while isAnimatedFileName
     * below checks the .gif or .apng suffix of a name.
     */
    public static boolean isAnimatedType(String fileType) {
        return fileType != null && (fileType.toLowerCase().equals("gif") || fileType.toLowerCase().equals("apng"));
    }

    public static boolean isAnimatedFileName(String fileName) {
        return fileName != null && (fileName.toLowerCase().endsWith(".gif") || fileName.toLowerCase().endsWith(".apng"));
    }
}
