/*
 * Saves an HTTP response body as a file. The constructor fixes the folder and file name, and
 * convert creates the folder when needed and copies the body stream into the file.
 */
package com.belribex.lolicam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An HttpCallback that saves the response body as dir/fileName, replacing any file there, and
 * hands that File to onSuccess.
 */
public abstract class DownloadCallback extends HttpCallback {
    private final String dir;
    private final String fileName;

    public DownloadCallback(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    protected File convert(InputStream body) throws IOException {
        File folder = new File(dir);
        // When the folder cannot be made, opening the FileOutputStream below throws
        // FileNotFoundException, an IOException.
        folder.mkdirs();
        File file = new File(folder, fileName);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read gives -1 only at end of stream, and each write copies just the bytes read,
            // since the last chunk is usually shorter than 8192.
            while ((read = body.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Runs even when a read or write throws, so the file handle is released before the
            // exception propagates.
            out.close();
        }
        return file;
    }
}
