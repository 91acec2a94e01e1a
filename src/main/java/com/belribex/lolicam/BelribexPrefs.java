package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's general preferences store (file "BelribexPrefs", private to the app). Keys that were
 * never written read as "" for strings and 0 for ints.
 */
public final class BelribexPrefs {
    private static final String prefsName = "BelribexPrefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }
}
