/*
 * Loads brush assets. loadScrawlBitmap turns a name into one decoded bitmap, and loadScrawlFiles
 * parses the list of ScrawlFile entries from a JSON asset.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belribex.lolicam.brush.entity.ScrawlFile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public final class ScrawlLoader {

    private static final String TAG = "Scrawl";

    public static Bitmap loadScrawlBitmap(Context context, String filename) {
        // The name is sanitized, given a ".wf" suffix and placed under "b/". If no bytes come
        // back, or BitmapFactory cannot decode them, the method returns null.
        String encodedName = FileCleaner.sanitize(filename);
        String sname = encodedName + ".wf";
        String name = "b/" + sname;
        // Every call is logged at error level.
        Log.e(TAG, "getScrawlFromAsset: " + name);
        byte[] data = StickerBitmapLoader.loadBytes(context, name, 1);
        Bitmap bitmap = null;
        if (data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }

    public static List<ScrawlFile> loadScrawlFiles(Context context) {

        String json = EncryptedAssetReader.readAssetText(context, "b/scrawlFile.wf");

        Gson jsonParser = new Gson();
        // A TypeToken is needed because erasure would otherwise hide the List's element type from
        // Gson.
        Type listType = new TypeToken<List<ScrawlFile>>() {
        }.getType();
        List<ScrawlFile> files = jsonParser.fromJson(json, listType);
        return files;
    }
}
