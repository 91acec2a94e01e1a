package com.belribex.lolicam;

import android.content.Context;

import java.io.IOException;

/**
 * The loader of the app's encrypted resource packages (".wf"). Those packages are not part of this
 * build, and this class reads and decrypts nothing: every package is reported as absent, with the
 * IOException that its callers already handle, and fetchResource hands that on to its listener.
 */
public abstract class BaseResourceLoader {

    public abstract byte[] getKeyOne();

    public abstract byte[] getKeyTwo();

    public abstract byte[] getKeyThree();

    public abstract byte[] getKeyFour();

    public abstract byte[] getKeyFive();

    public abstract byte[] getKeySix();

    public DataCallbacks.DataItem resolveResource(Context context, String path, int type, int id) throws IOException {
        throw new IOException("Package absent: " + path);
    }

    public void fetchResource(Context context, String path, DataCallbacks.Listener listener) throws IOException {
        DataCallbacks.DataItem item;
        try {
            item = resolveResource(context, path, 0, 0);
        } catch (IOException e) {
            listener.onError(e);
            return;
        }
        listener.onItem(item);
        listener.onComplete();
    }
}
