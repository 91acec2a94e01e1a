package com.belribex.lolicam;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.cameras.dreamycam.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The signing certificate of an installed package, as the lower-case hex MD5 of its bytes (the
 * form of the digest that MainActivity and NavigationActivity check against).
 */
public final class AppSignatureUtil {
    private static String ownPackage;
    private static String ownSignature;

    /**
     * Reads this app's own signature once, for the checks that follow.
     */
    public static void init(Context context) {
        ownPackage = context.getPackageName();
        ownSignature = getSignature(context, ownPackage);
    }

    /**
     * Whether the package is signed with the certificate whose digest is expected.
     */
    public static boolean verifyPackageSignature(Context context, String packageName, String expected) {
        String signature = packageName.equals(ownPackage) ? ownSignature : getSignature(context, packageName);
        return expected.equalsIgnoreCase(signature);
    }

    /**
     * Whether the app's server key (app id and secret, R.string.as and R.string.au) is in place;
     * it is only needed, so only checked, while the network is available.
     */
    public static boolean verifyKey(Context context, boolean online) {
        if (!online) {
            return true;
        }
        return !TextUtils.isEmpty(context.getString(R.string.as)) && !TextUtils.isEmpty(context.getString(R.string.au));
    }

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
