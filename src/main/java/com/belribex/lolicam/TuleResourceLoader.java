/*
 * Resolves resources by id through PackageKeyProvider.resolveResource and returns them as a
 * Bitmap, as raw bytes, or as a TuleEdtData parsed from JSON with Gson. The three methods pass 3,
 * 2 and 1 as their leading argument to resolveResource. A null id, a null item or an IOException
 * ends in null.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belribex.lolicam.entity.TuleEdtData;
import com.google.gson.Gson;

import java.io.IOException;

public final class TuleResourceLoader {
    public static Bitmap loadBitmap(Context context, String id) {
        Bitmap localBitmap = null;
        if (id == null) {
            return null;
        } else {
            try {
                DataCallbacks.DataItem localData = new PackageKeyProvider(context).resolveResource(context, id, 3, 1);
                if (localData != null) {
                    // decodeByteArray returns null for bytes that are not a decodable image, which
                    // also comes back as null here.
                    localBitmap = BitmapFactory.decodeByteArray(localData.bytes, 0, localData.bytes.length);
                    return (localBitmap);
                }
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    public static byte[] loadBytes(Context context, String id, int type) {
        if (id == null) {
            return null;
        } else {
            try {
                DataCallbacks.DataItem localData = new PackageKeyProvider(context).resolveResource(context, id, 2, type);
                if (localData != null) {
                    return (localData.bytes);
                }
            } catch (IOException ignored) {
            }

            return null;
        }
    }

    public static TuleEdtData loadTuleData(Context context, String id) {
        if (id == null) {
            return null;
        } else {
            try {
                DataCallbacks.DataItem localData = new PackageKeyProvider(context).resolveResource(context, id, 1, 1);
                if (localData != null && localData.bytes != null) {
                    // The bytes become text in the platform default charset, which is UTF-8 on
                    // Android. A Gson parse failure throws an unchecked exception that this method
                    // does not catch.
                    String s = new String(localData.bytes);
                    return new Gson().fromJson(s, TuleEdtData.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
