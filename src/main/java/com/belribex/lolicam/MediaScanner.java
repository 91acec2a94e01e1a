package com.belribex.lolicam;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belribex.commons.entity.Photo;
import com.belribex.commons.entity.PhotoDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's photos from MediaStore, grouped into albums, and the media scan of a saved file.
 */
public final class MediaScanner {

    public interface AlbumCallback {
        /**
         * Called on the main thread. The first directory holds every photo; the albums follow,
         * each in the order of its newest photo. The list is never empty.
         */
        void onAlbumsLoaded(List<PhotoDirectory> directories);
    }

    /**
     * Reads the images off the main thread, newest first, and hands the albums to the callback on
     * the main thread.
     */
    public static void scanAlbums(Context context, final AlbumCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoDirectory> directories = loadAlbums(appContext);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAlbumsLoaded(directories);
                    }
                });
            }
        }, "MediaScanner").start();
    }

    static List<PhotoDirectory> loadAlbums(Context context) {
        PhotoDirectory all = new PhotoDirectory();
        all.setName("");
        Map<String, PhotoDirectory> albums = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] selectionArgs = {"image/jpeg", "image/png"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                Photo photo = new Photo();
                photo.setPath(path);
                all.getPhotos().add(photo);
                PhotoDirectory album = albums.get(bucketId);
                if (album == null) {
                    album = new PhotoDirectory();
                    album.setName(bucketName);
                    album.setCoverPath(path);
                    albums.put(bucketId, album);
                }
                album.getPhotos().add(photo);
            }
        } catch (RuntimeException e) {
            // No readable media store (no permission): the albums found so far are kept.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!all.getPhotos().isEmpty()) {
            all.setCoverPath(all.getPhotos().get(0).getPath());
        }
        List<PhotoDirectory> directories = new ArrayList<>();
        directories.add(all);
        directories.addAll(albums.values());
        return directories;
    }

    /**
     * Asks the media scanner to add the file, so galleries list it.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static void scanFile(Context context, File file) {
        scanFile(context, file.getAbsolutePath());
    }
}
