package com.belribex.lolicam;

import android.content.Context;

/**
 * Tells which build of the app is running, by its package name. The paywall flows pick their
 * event names and screens from these checks.
 */
public final class PackageChecker {
    private PackageChecker() {
    }

    /** The LoliCam build. */
    public static boolean isLoliCamPackage(Context context) {
        return "com.belribex.lolicam".equals(context.getPackageName());
    }

    /** The Vapor build. */
    public static boolean isVaporPackage(Context context) {
        return "com.belribex.vapor".equals(context.getPackageName());
    }

    /** The SPhoto build. */
    public static boolean isSPhotoPackage(Context context) {
        return "com.cameras.sphoto".equals(context.getPackageName());
    }

    /** The build that shows the long Pro introduction ("pro_long_introduction_new"): SPhoto. */
    public static boolean isLongIntroPackage(Context context) {
        return isSPhotoPackage(context);
    }
}
