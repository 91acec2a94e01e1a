/*
 * Posts a signed request to cameraSeries/getConfig.php and, on success, spreads the returned
 * configuration over UserPrefs, StoragePaths, SettingsStore and AdStatistics. fetch creates a
 * fresh callback for each call and posts the parameter map built in buildParams. All the work
 * happens in the callback's applyConfig, which stops early on a parse failure, on a code other
 * than "0" or when there is no data. After that, each section checks its own field, so a null
 * section is skipped while the others still run. Start, finish and progress do nothing, and
 * failure only prints the exception.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.entity.ConfigInfo;
import com.belribex.lolicam.entity.ConfigResult;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 拉取 cameraSeries 配置并保存到本地。
 */
public final class ConfigFetcher {
    private ConfigCallback callback;

    public final void fetch() {
        callback = new ConfigCallback();
        requestConfig();
    }

    private void requestConfig() {
        String url = ApiClient.baseUrl + "cameraSeries/getConfig.php";
        ApiClient.postRequest(url, buildParams(), callback);
    }

    /**
     * Adds the channel, a device id from DeviceIdHelper and the fields from
     * ProStatusChecker.putCommonParams before signing. The sign comes only from appId, ts and
     * secretKey, so these extra fields do not change it.
     */
    private static Map<String, String> buildParams() {
        String ts = TimeUtils.currentTimeSeconds();
        String channel = LoliCamApplication.getChannel();
        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("chn", channel);
        params.put("device", DeviceIdHelper.getDeviceId(LoliCamApplication.instance, "com.belribex"));
        ProStatusChecker.putCommonParams(LoliCamApplication.instance, params);
        ApiClient.signParams(params, ts);
        ApiClient.addDeviceParams(params);
        return params;
    }

    final class ConfigCallback extends HttpCallback {
        @Override
        public final void onStart() {
        }

        @Override
        public final void onFinish() {
        }

        @Override
        public final void onProgress(float progress) {
        }

        /**
         * result must be a String; any other type throws ClassCastException here, before
         * applyConfig runs.
         */
        @Override
        public final void onSuccess(Object result) {
            applyConfig((String) result);
        }

        /**
         * Nothing is retried and no stored value changes.
         */
        @Override
        public final void onFailure(Exception e) {
            e.printStackTrace();
        }

        /**
         * A parse exception leaves configResult null, so a malformed body is treated like an error
         * code and returns before anything is written.
         */
        private void applyConfig(String result) {
            ConfigResult configResult = null;
            try {
                configResult = ResultParser.parseConfigResult(result);
            } catch (Exception ignored) {
            }
            if (configResult == null || configResult.getCode() == null || !configResult.getCode().equals("0")) {
                return;
            }
            ConfigInfo dataBean = configResult.getData();
            if (dataBean == null) {
                return;
            }
            // Stored as "true" or "false" from the boolean.
            UserPrefs.appCheckValue = String.valueOf(dataBean.isAppCheck());
            // A non-empty list is stored as JSON. If serialization fails, the string stays empty
            // and the method returns at once. Every later section is then skipped, including the
            // ad switches and the version check.
            if (dataBean.getFullScreen() != null && dataBean.getFullScreen().size() > 0) {
                Gson jsonParser = new Gson();
                String fullScreenJson = "";
                try {
                    fullScreenJson = jsonParser.toJson(dataBean.getFullScreen());
                } catch (Exception ignored) {
                }
                if (fullScreenJson.equals("")) {
                    return;
                } else {
                    UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.fullScreenKey, fullScreenJson);
                }
            }
            if (dataBean.getProShowLimit() != null) {
                UserPrefs.saveInt(LoliCamApplication.instance, UserPrefs.showProLaunchKey, dataBean.getProShowLimit().getAppLaunch());
                UserPrefs.saveInt(LoliCamApplication.instance, UserPrefs.showProSaveKey, dataBean.getProShowLimit().getClickSave());
            }
            // The id is always stored, even "0". The show flag is set to 1 only when the new id is
            // non-zero, differs from UserPrefs.stickerNewIdValue and UserPrefs.firstInstallValue
            // is non-empty. For example, id "12" against a stored "11" sets the flag, while id "0"
            // never does.
            if (dataBean.getStickerNew() != null && dataBean.getStickerNew().getId() != null) {
                String stickerNewIdKeyVlaue = dataBean.getStickerNew().getId();
                if (!stickerNewIdKeyVlaue.equals("0")) {
                    if (!stickerNewIdKeyVlaue.equals(UserPrefs.stickerNewIdValue)) {
                        if (!UserPrefs.firstInstallValue.equals("")) {
                            UserPrefs.saveLong(LoliCamApplication.instance, UserPrefs.stickerNewShowKey, 1L);
                        }
                    }
                }
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.stickerNewIdKey, stickerNewIdKeyVlaue);
            }
            // Follows the same rule as the sticker block, compared against
            // UserPrefs.templatNewIdValue.
            if (dataBean.getTemplateNew() != null && dataBean.getTemplateNew().getId() != null) {
                String templateNewIdKeyVlaue = dataBean.getTemplateNew().getId();
                if (!templateNewIdKeyVlaue.equals("0")) {
                    if (!templateNewIdKeyVlaue.equals(UserPrefs.templatNewIdValue)) {
                        if (!UserPrefs.firstInstallValue.equals("")) {
                            UserPrefs.saveLong(LoliCamApplication.instance, UserPrefs.templatNewShowKey, 1L);
                        }
                    }
                }
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.templatNewIdKey, templateNewIdKeyVlaue);
            }
            // Receives the whole raw response body, not the parsed object.
            AdStatistics.parseAdConfig(result);
            // A null adSwitch, or any save that throws, ends the block silently. Keys written
            // before the throw keep their new values, and the rest keep their old ones.
            try {
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.adSettingKey, dataBean.getAdSwitch().getSetting());
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.adInterstitialKey, dataBean.getAdSwitch().getInterstitial());
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.adPhotoBannerKey, dataBean.getAdSwitch().getBanner());
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.adQuitAppKey, dataBean.getAdSwitch().getQuitApp());
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.adQuitPicEditKey, dataBean.getAdSwitch().getQuitPicEdit());
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.adLaunchKey, dataBean.getAdSwitch().getLaunch());
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.adGifBoxKey, dataBean.getAdSwitch().getGifBox());
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.navigationBannerKey, dataBean.getAdSwitch().getHomeBanner());
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.navigationGalleryKey, dataBean.getAdSwitch().getHomeGallery());
            } catch (Exception ignored) {
            }
            // Only a non-empty value replaces StoragePaths.shareUrl. Null or "" keeps the current
            // value.
            if (dataBean.getShareUrl() != null) {
                if (!dataBean.getShareUrl().equals("")) {
                    StoragePaths.shareUrl = dataBean.getShareUrl();
                }
            }
            if (dataBean.getHelpUrl() != null) {
                if (!dataBean.getHelpUrl().equals("")) {
                    StoragePaths.helpUrl = dataBean.getHelpUrl();
                }
            }
            // SettingsStore is touched only when the interstitialProSwitch section is present;
            // otherwise its stored flags and url stay as they were.
            if (dataBean.getInterstitialProSwitch() != null) {
                SettingsStore.getInstance(LoliCamApplication.instance);
                SettingsStore.setFlagB(dataBean.getInterstitialProSwitch().isProSwitch());
                SettingsStore.getInstance(LoliCamApplication.instance);
                SettingsStore.setFlagA(dataBean.getInterstitialProSwitch().isBeforeSave());
                SettingsStore.getInstance(LoliCamApplication.instance);
                String urlGo = dataBean.getInterstitialProSwitch().getUrl();
                SettingsStore.putValue(ConfigKeys.interstitialUrlKey, urlGo);
            }
            // The icon and url are saved as given, without the empty check used for shareUrl and
            // helpUrl.
            if (dataBean.getGift() != null) {
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.giftIconKey, dataBean.getGift().getIcon());
                UserPrefs.saveString(LoliCamApplication.instance, UserPrefs.giftUrlKey, dataBean.getGift().getUrl());
            }
            // Only an installed version older than latestAppVer sets the update flag. An equal or
            // newer version deletes the path from getApkPath() and clears the flag. File.delete
            // removes only a file or an empty directory, and its false result is ignored.
            if (dataBean.getLatestAppVer() != null && LoliCamApplication.instance != null) {
                AppVersion currVersion = new AppVersion(LoliCamApplication.getAppVersion());
                // A compareTo result below zero means the installed version sorts before the
                // server's latestAppVer.
                if (currVersion.compareTo(new AppVersion(dataBean.getLatestAppVer())) < 0) {
                    UserPrefs.saveBoolean(LoliCamApplication.instance, UserPrefs.isNeedUpdateKey, true);
                } else {
                    File file = new File(StoragePaths.getApkPath());
                    file.delete();
                    UserPrefs.saveBoolean(LoliCamApplication.instance, UserPrefs.isNeedUpdateKey, false);
                }
            }
        }
    }
}
