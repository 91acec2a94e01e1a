package com.belribex.lolicam;

/**
 * Keys of values kept in the preference stores: the day of the month of the last daily reset
 * (BelribexPrefs, see ProPicPrefs.resetOnNewDay) and the interstitial Pro page URL from the
 * remote config (SettingsStore).
 */
public final class ConfigKeys {
    public static String dayKey = "day";
    public static String interstitialUrlKey = "interstitialUrl";
}
