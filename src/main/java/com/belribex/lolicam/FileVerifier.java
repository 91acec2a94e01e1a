/*
 * Checks a file against an expected hash computed by CryptoUtils.md5File, deleting the file on a
 * mismatch. An empty expected hash accepts any file.
 */
package com.belribex.lolicam;

import android.text.TextUtils;

import java.io.File;

public final class FileVerifier {
    public static boolean isFileValid(String dir, String fileName, String expectedHash) {
        return new File(dir, fileName).exists() && checkFileHash(dir, fileName, expectedHash);
    }

    public static boolean checkFileHash(String dir, String fileName, String expectedHash) {
        File file = new File(dir, fileName);
        // A null or empty hash returns true even when the file does not exist; isFileValid adds
        // the existence check.
        if (TextUtils.isEmpty(expectedHash)) {
            return true;
        }
        if (file.exists() && !TextUtils.isEmpty(expectedHash)) {
            boolean isEqual = expectedHash.equals(CryptoUtils.md5File(file));
            if (isEqual) {
                return isEqual;
            }
            // A file with a mismatching hash is deleted before false is returned.
            file.delete();
            return isEqual;
        }
        return false;
    }
}
