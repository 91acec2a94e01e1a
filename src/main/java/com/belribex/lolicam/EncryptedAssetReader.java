package com.belribex.lolicam;

import android.content.Context;

import java.io.IOException;

/** Reads the text definition item (type 1, id 1) of a resource package. */
public final class EncryptedAssetReader {

    /** Returns null when the package cannot be read. */
    public static String readAssetText(Context context, String path) {
        try {
            DataCallbacks.DataItem item = new PackageKeyProvider(context).resolveResource(context, path, 1, 1);
            return new String(item.bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
