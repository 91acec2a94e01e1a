/*
 * Fetches sticker resources by name through PackageKeyProvider.resolveResource and hands back
 * either a decoded Bitmap or the raw bytes of the returned DataItem. Each call builds a new
 * provider from the given Context. A null name, a null item or an IOException all end in null.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public final class StickerBitmapLoader {
    public static Bitmap loadBitmap(Context paramContext, String paramString) {
        Bitmap localBitmap = null;
        if (paramString == null) {
            return null;
        } else {
            try {
                DataCallbacks.DataItem localData = new PackageKeyProvider(paramContext).resolveResource(paramContext, paramString, 2, 1);
                if (localData != null) {
                    // decodeByteArray itself returns null when the bytes are not a decodable
                    // image, so a null result can also mean the data was found but could not be
                    // read.
                    localBitmap = BitmapFactory.decodeByteArray(localData.bytes, 0, localData.bytes.length);
                    return (localBitmap);
                }
            } catch (IOException ignored) {
            }

            return null;
        }
    }

    public static byte[] loadBytes(Context paramContext, String paramString, int paramInt) {
        if (paramString == null) {
            return null;
        } else {
            try {
                DataCallbacks.DataItem localData = new PackageKeyProvider(paramContext).resolveResource(paramContext, paramString, 2, paramInt);
                if (localData != null) {
                    return (localData.bytes);
                }
            } catch (IOException ignored) {
            }

            return null;
        }
    }
}
