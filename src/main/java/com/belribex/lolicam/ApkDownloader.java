/*
 * Downloads an APK on a background thread, checks it against an expected MD5, and reports progress
 * or a retry through DownloadNotifier. If the cached file already matches, it is handed straight
 * to the system installer instead. downloadApk first calls installCachedApk, which returns an
 * empty string once it has launched the install intent, or the target path otherwise. While a
 * download runs, LoliCamApplication.instance.initialized is set to true, and the worker thread
 * resets it to false when it finishes. Static Date fields and one SimpleDateFormat throttle
 * progress updates, and md5 also serves the checksum checks.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * APK 下载工具类
 */
public final class ApkDownloader {

    /**
     * 读取文本文件：非目录的文件路径直接读取，否则从 assets 中读取
     */
    public static String readTextFile(Context context, String dest) {

        boolean isCustom = dest.startsWith("file://") || dest.startsWith("/") ? true
                : false;
        String str = "";
        String path = dest;
        InputStream in = null;

        // Directories fall through to the assets branch. If the disk file cannot be opened, in
        // stays null, so the method returns the empty string rather than null.
        if (isCustom && !new File(path).isDirectory()) {
            File file = new File(path);
            try {
                in = new FileInputStream(file);
            } catch (FileNotFoundException fne) {

            }
        } else {
            try {
                in = context.getResources().getAssets().open(path);
            } catch (IOException e) {
                // A missing asset yields null, unlike a missing disk file, which yields the empty
                // string.
                return null;
            }
        }

        if (null != in) {
            try {
                // No charset is given, so bytes are decoded with the platform default charset.
                InputStreamReader isr = new InputStreamReader(in);
                BufferedReader bufferedReader = new BufferedReader(isr);
                String mimeTypeLine = null;
                // readLine strips line terminators and each line is rejoined with "\n", so a
                // non-empty result always ends with a newline and CRLF input comes back as LF.
                while ((mimeTypeLine = bufferedReader.readLine()) != null) {
                    str += mimeTypeLine + "\n";
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return str;
    }

    /**
     * Recursively removes a directory: each child directory is emptied by a recursive call before
     * it is deleted, then the directory itself is deleted. Paths that do not exist or are regular
     * files are left untouched, and the boolean results of delete are not checked.
     */
    public static void deleteDirectory(String filePath) throws IOException {
        File f = new File(filePath);
        if (f.exists() && f.isDirectory()) {
            if (f.listFiles() != null && f.listFiles().length == 0) {
                f.delete();
            } else {
                File delFile[] = f.listFiles();
                int i = f.listFiles().length;
                for (int j = 0; j < i; j++) {
                    if (delFile[j].isDirectory()) {
                        deleteDirectory(delFile[j].getAbsolutePath());
                    }
                    delFile[j].delete();
                }
            }
            f.delete();
        }
    }

    /**
     * Streams the file through MD5 in 1 KB chunks and returns the digest as 32 lowercase hex
     * characters; any failure, such as a missing file, is printed and yields the empty string.
     */
    public static String md5(String fileName) {
        InputStream fis = null;
        byte[] buffer = new byte[1024];
        int numRead = 0;
        String md5 = "";
        MessageDigest md5Digest;
        try {
            fis = new FileInputStream(fileName);
            md5Digest = MessageDigest.getInstance("MD5");
            while ((numRead = fis.read(buffer)) > 0) {
                md5Digest.update(buffer, 0, numRead);
            }
            byte[] digest = md5Digest.digest();
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, keeping
            // the zero padding: byte 0x0A gives 0x10A, then "10a", then "0a".
            for (int i = 0; i < digest.length; i++)
                md5 += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }

    /**
     * Downloads path into the APK cache location unless a cached copy already matches fileMd5, in
     * which case that copy is installed and nothing is downloaded. fileMd5 must be lowercase hex
     * to compare equal with md5(). Returns at once; the work runs on a new thread.
     */
    public static void downloadApk(final String path, final Context context, final String fileMd5) {

        final String filePath = installCachedApk(context, fileMd5);

        // An empty path is the signal from installCachedApk that the install intent was already
        // started.
        if ("".equals(filePath)) {
            return;
        }

        // Marks a download as in progress; the worker thread sets the flag back to false in its
        // finally block.
        if (LoliCamApplication.instance != null) {
            LoliCamApplication.instance.initialized = true;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                final DownloadNotifier downloadNotifier = new DownloadNotifier(context);
                File file = new File(
                        filePath);
                // A file left by an earlier attempt is removed before writing anew.
                if (file.exists()) {
                    file.delete(); // 删除已存在的文件
                }

                URL url;
                URLConnection connection = null;
                BufferedOutputStream outstream = null;
                BufferedInputStream instream = null;
                try {
                    url = new URL(path);

                    // The cast below assumes an http or https URL; other schemes throw
                    // ClassCastException, which the outer catch handles like any other failure.
                    connection = url.openConnection();
                    ((HttpURLConnection) connection).connect();
                    // Total size in bytes as reported by the server, used as the divisor for the
                    // percentage.
                    int totalWorkLoad = connection.getContentLength();
                    int progress = 0;
                    instream = new BufferedInputStream(connection.getInputStream());
                    outstream = new BufferedOutputStream(new FileOutputStream(file));

                    byte[] buf = new byte[2 * 1024];
                    try {
                        // Both sample times start at the same parsed instant, so the first update
                        // fires only after the parsed time has moved on.
                        lastSampleTime = dateFormat.parse(TimeUtils.formatTime(
                                "yyyy-MM-dd HH:mm:ss"));
                        currentSampleTime = dateFormat.parse(TimeUtils.formatTime(
                                "yyyy-MM-dd HH:mm:ss"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    while (true) {
                        int read;
                        try {
                            read = instream.read(buf);
                        } catch (IOException e) {
                            throw e;
                        }
                        if (read == -1) {
                            break;
                        }

                        progress += read;

                        try {
                            currentSampleTime = dateFormat.parse(TimeUtils.formatTime(
                                    "yyyy-MM-dd HH:mm:ss"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Times are parsed with a pattern that has no milliseconds, so the
                        // difference is a whole number of seconds, e.g. 0 or 1000; the > 50 test
                        // therefore passes once the formatted second changes.
                        int elapsedMs = (int) (currentSampleTime.getTime() - lastSampleTime
                                .getTime());
                        //只有等待50毫秒后才响应进度条
                        if (elapsedMs > 50) {
                            try {
                                // Both times are reset so the next update waits for another change
                                // of second.
                                lastSampleTime = dateFormat.parse(TimeUtils.formatTime(
                                        "yyyy-MM-dd HH:mm:ss"));
                                currentSampleTime = dateFormat.parse(TimeUtils.formatTime(
                                        "yyyy-MM-dd HH:mm:ss"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (0 != totalWorkLoad) {
                                // Truncated percentage: 512000 of 1024000 bytes gives 50.
                                int sessionProgress = (int) ((double) progress / (double) totalWorkLoad * 100.0);

                                downloadNotifier.updateProgress(sessionProgress, filePath);
                            }
                        }
                        outstream.write(buf, 0, read);
                    }
                    outstream.flush();
                    instream.close();
                    ((HttpURLConnection) connection).disconnect();

                } catch (Exception e) {
                    // Any failure, including a dropped connection mid-stream, ends up here;
                    // whatever was written is then judged by the checksum check below.
                    e.printStackTrace();
                    if (LoliCamApplication.instance != null) {
                        LoliCamApplication.instance.initialized = false;
                    }
                } finally {
                    // Runs on success and failure alike, so the in-progress flag is cleared in
                    // every case.
                    if (LoliCamApplication.instance != null) {
                        LoliCamApplication.instance.initialized = false;
                    }
                    try {
                        if (outstream != null) {
                            outstream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // instream is still null if the connection failed before it was opened;
                        // the resulting NullPointerException is caught by the second handler.
                        instream.close();
                    } catch (IOException e) {
                        if (LoliCamApplication.instance != null) {
                            LoliCamApplication.instance.initialized = false;
                        }
                        e.printStackTrace();
                    } catch (Exception e) {
                        if (LoliCamApplication.instance != null) {
                            LoliCamApplication.instance.initialized = false;
                        }
                        e.printStackTrace();
                    }
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
                boolean fileExist = false;
                try {
                    fileExist = new File(filePath).exists();
                } catch (Exception e) {

                }

                // The file counts as complete only if its MD5 equals fileMd5, and then progress is
                // reported as 100. Otherwise any partial or corrupt file is deleted and a retry
                // notification carrying the original URL is shown.
                if (fileExist && fileMd5.equals(md5(filePath))) {
                    downloadNotifier.updateProgress(100, filePath);
                } else {
                    if (fileExist) {
                        new File(filePath).delete();
                    }
                    downloadNotifier.showRetryNotification(path);
                }
            }

        }).start();
    }

    private static String installCachedApk(Context context, String fileMd5) {

        String filePath = StoragePaths.getApkPath();

        if (new File(filePath).exists() && fileMd5.equals(md5(filePath))) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is
            // not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            context.startActivity(intent);
            return "";
        } else {
            return filePath;
        }
    }

    /**
     * Sample times for progress throttling; being static, they are shared by all calls to
     * downloadApk.
     */
    private static Date lastSampleTime;
    private static Date currentSampleTime;
    /**
     * Parses the formatted current time back into a Date truncated to whole seconds.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


}
