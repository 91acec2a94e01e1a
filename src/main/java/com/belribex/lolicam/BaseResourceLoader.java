package com.belribex.lolicam;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's encrypted resource packages (".wf"). A package is read from a file path or from
 * the assets and handed to the AES decryption in CryptoUtils with the subclass's key; a package
 * that cannot be opened or decrypted gives an IOException.
 */
public abstract class BaseResourceLoader {

    public abstract byte[] getKeyOne();

    public abstract byte[] getKeyTwo();

    public abstract byte[] getKeyThree();

    public abstract byte[] getKeyFour();

    public abstract byte[] getKeyFive();

    public abstract byte[] getKeySix();

    public DataCallbacks.DataItem resolveResource(Context context, String path, int type, int id) throws IOException {
        byte[] key = getKeyOne();
        if (key == null) {
            throw new IOException("No key for package " + context.getPackageName());
        }
        byte[] data = CryptoUtils.decrypt("AES", "ECB", "PKCS5Padding", key, null, readPackage(context, path));
        if (data == null) {
            throw new IOException("Cannot decrypt " + path);
        }
        return new DataCallbacks.DataItem(type, id, data);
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

    private static byte[] readPackage(Context context, String path) throws IOException {
        InputStream in;
        if (path.startsWith("file://")) {
            in = new FileInputStream(path.substring("file://".length()));
        } else if (path.startsWith("/")) {
            in = new FileInputStream(path);
        } else {
            in = context.getAssets().open(path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
