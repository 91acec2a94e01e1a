package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags and counters kept in the "SettingsStore" preferences file. getInstance opens the file, so
 * it must have run once before the static setters are used.
 */
public final class SettingsStore {
    private static final String prefsName = "SettingsStore";
    private static final String interstitialBeforeSaveKey = "interstitialBeforeSave";
    private static final String interstitialProSwitchKey = "interstitialProSwitch";
    private static final String proUnlockedKey = "proUnlocked";
    private static final String textHintPlayedKey = "textHintPlayed";
    private static final String scanIntervalKey = "scanInterval";

    private static SettingsStore instance;
    private static SharedPreferences prefs;

    private SettingsStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    /**
     * Remote config: show the interstitial Pro page before saving.
     */
    public static void setFlagA(boolean value) {
        prefs.edit().putBoolean(interstitialBeforeSaveKey, value).apply();
    }

    /**
     * Remote config: the interstitial Pro page is switched on.
     */
    public static void setFlagB(boolean value) {
        prefs.edit().putBoolean(interstitialProSwitchKey, value).apply();
    }

    public static void putValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void setProUnlocked(boolean value) {
        prefs.edit().putBoolean(proUnlockedKey, value).apply();
    }

    /**
     * True until markTextHintPlayed has run once.
     */
    public static boolean shouldPlayTextHint() {
        return !prefs.getBoolean(textHintPlayedKey, false);
    }

    public static void markTextHintPlayed() {
        prefs.edit().putBoolean(textHintPlayedKey, true).apply();
    }

    /**
     * Launch counter, raised by one on every start of the splash screen.
     */
    public int getScanInterval() {
        return prefs.getInt(scanIntervalKey, 0);
    }

    public void setScanInterval(int value) {
        prefs.edit().putInt(scanIntervalKey, value).apply();
    }
}
