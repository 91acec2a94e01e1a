/*
 * Keeps a static in-memory copy of settings stored in the SharedPreferences file User_Infos. Each
 * save method writes one key with apply and then calls loadAll, which re-reads every mapped key
 * into its static field, so the fields show the new value as soon as the call returns. Until
 * loadAll first runs, the fields hold their declared initial values, and several of those differ
 * from the defaults loadAll uses.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserPrefs {
    /**
     * Reassigned on every call from the Context passed in; mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences prefs;
    public static String prefsName = "User_Infos";
    public static String firstIntoCutpastKey = "firstintocutpast";
    public static String firstIntoCutpastValue = "";
    public static String adGifBoxKey = "adGifBox";
    public static String adGifBoxValue = "";
    public static String languageTypeKey = "languagetype";
    public static String languageTypeValue = "";
    public static String officialTypeListKey = "guanfangtypelist";
    public static String officialTypeListValue = "";
    /**
     * loadAll never sets the spare values, appCheckValue or placeholderText. navigationBanner and
     * navigationGallery have keys but no value fields here.
     */
    public static String spareValue1 = "";
    public static String spareValue2 = "";
    public static String spareValue3 = "";
    public static String appCheckValue = "";
    public static String navigationBannerKey = "navigationBanner";
    public static String navigationGalleryKey = "navigationGallery";
    public static String updateConfigKey = "updateConfig";
    public static String updateConfigValue = "";
    public static String appCodeKey = "appcode";
    public static String appCodeValue = "";
    public static String firstBindingKey = "firstBinding";
    public static String firstBindingValue = "";
    public static String isNeedUpdateKey = "isNeedUpdate";
    public static boolean isNeedUpdate = false;
    public static String stickerNewIdKey = "stickerNewId";
    public static String stickerNewIdValue = "";
    public static String templatNewIdKey = "templatNewId";
    public static String templatNewIdValue = "";
    public static String stickerNewShowKey = "stickerNewShow";
    public static String templatNewShowKey = "templatNewShow";
    public static long stickerNewShowTime = 0L;
    public static long templatNewShowTime = 0L;
    public static String giftIconKey = "giftIcon";
    public static String giftIconValue = "";
    public static String giftUrlKey = "giftUrl";
    public static String giftUrlValue = "";
    public static String firstInstallKey = "firstInstall";
    public static String firstInstallValue = "";
    public static String adQuitAppKey = "adQuitApp";
    public static String adQuitAppValue = "";
    public static String adQuitPicEditKey = "adQuitPicEdit";
    public static String adQuitPicEditValue = "";
    public static String adLaunchKey = "adLaunch";
    public static String adLaunchValue = "";
    public static String adPhotoBannerKey = "adPhotoBanner";
    public static String adPhotoBannerValue = "";
    public static String adInterstitialKey = "adInterstitial";
    public static String adInterstitialValue = "";
    public static String fullScreenKey = "fullScreen";
    public static String fullScreenValue = "";
    public static String adSettingKey = "adSetting";
    public static String adSettingValue = "";

    public static String showProLaunchKey = "showProLaunch";
    public static String showProSaveKey = "showProSave";
    public static String isShowEditBackAdKey = "isShowEditBackAd";
    public static String isShowMainAdKey = "isShowMainAd";
    public static String isShowSaveAdKey = "isShowSaveAd";
    public static int showProLaunchCount = 0;
    public static int showProSaveCount = 0;
    public static boolean isShowEditBackAd = false;
    public static boolean isShowMainAd = false;
    public static boolean isShowSaveAd = false;

    public static String placeholderText = "";

    /**
     * apply commits to the in-memory preferences at once and writes to disk in the background,
     * which is why the loadAll right after it already sees the value. Each key must be saved with
     * the setter that matches its getter in loadAll. SharedPreferences throws ClassCastException
     * when, for example, showProLaunchKey holds a string but is read with getInt.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        prefs = context.getSharedPreferences(prefsName, 0);
        prefs.edit().putBoolean(key, value).apply();
        loadAll(context);
    }

    public static void saveString(Context context, String key, String value) {
        prefs = context.getSharedPreferences(prefsName, 0);
        prefs.edit().putString(key, value).apply();
        loadAll(context);
    }

    public static void saveInt(Context context, String key, int value) {
        prefs = context.getSharedPreferences(prefsName, 0);
        prefs.edit().putInt(key, value).apply();
        loadAll(context);
    }

    /**
     * Defaults apply only when a key is absent: firstintocutpast falls back to "o", languagetype
     * to "11", adLaunch to "true", the two show-pro counts to 3 and the three ad flags to true.
     * The field initializers above are "", 0 and false instead. A value saved under a key not read
     * here is stored but updates no field.
     */
    public static void loadAll(Context context) {
        prefs = context.getSharedPreferences(prefsName, 0);

        firstIntoCutpastValue = prefs.getString(firstIntoCutpastKey, "o");
        languageTypeValue = prefs.getString(languageTypeKey, "11");
        officialTypeListValue = prefs.getString(officialTypeListKey, "");
        updateConfigValue = prefs.getString(updateConfigKey, "");
        isNeedUpdate = prefs.getBoolean(isNeedUpdateKey, false);
        giftIconValue = prefs.getString(giftIconKey, "");
        giftUrlValue = prefs.getString(giftUrlKey, "");
        adPhotoBannerValue = prefs.getString(adPhotoBannerKey, "");
        adInterstitialValue = prefs.getString(adInterstitialKey, "");
        adSettingValue = prefs.getString(adSettingKey, "");
        appCodeValue = prefs.getString(appCodeKey, "");
        firstBindingValue = prefs.getString(firstBindingKey, "");
        stickerNewIdValue = prefs.getString(stickerNewIdKey, "");
        templatNewIdValue = prefs.getString(templatNewIdKey, "");
        // These two times are read as longs, so they have to be written with saveLong, not saveInt
        // or saveString.
        stickerNewShowTime = prefs.getLong(stickerNewShowKey, 0L);
        templatNewShowTime = prefs.getLong(templatNewShowKey, 0L);
        firstInstallValue = prefs.getString(firstInstallKey, "");
        adQuitAppValue = prefs.getString(adQuitAppKey, "");
        adQuitPicEditValue = prefs.getString(adQuitPicEditKey, "");
        adLaunchValue = prefs.getString(adLaunchKey, "true");
        adGifBoxValue = prefs.getString(adGifBoxKey, "");
        fullScreenValue = prefs.getString(fullScreenKey, "");

        showProLaunchCount = prefs.getInt(showProLaunchKey, 3);
        showProSaveCount = prefs.getInt(showProSaveKey, 3);
        isShowMainAd = prefs.getBoolean(isShowMainAdKey, true);
        isShowEditBackAd = prefs.getBoolean(isShowEditBackAdKey, true);
        isShowSaveAd = prefs.getBoolean(isShowSaveAdKey, true);
    }

    /**
     * Writes the long and then reloads every field, like the other save methods. stickerNewShowKey
     * and templatNewShowKey are the only keys loadAll reads as longs.
     */
    public static void saveLong(Context context, String key, long value) {
        prefs = context.getSharedPreferences(prefsName, 0);
        prefs.edit().putLong(key, value).apply();
        loadAll(context);
    }
}
