package com.belribex.lolicam;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signing certificate of an installed package, as the lower-case hex MD5 of its bytes (the
 * form of the digest that MainActivity and NavigationActivity check against).
 */
public final class AppSignatureUtil {

    /** "" when the package is not installed or carries no signature. */
    public static String getSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return CryptoUtils.toHex(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
