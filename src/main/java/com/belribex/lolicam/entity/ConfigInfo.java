/*
 * Holds a configuration record made of plain fields and nested section types, with getters and
 * setters and no other logic. The Gson SerializedName import maps the ProSwitch flag from the key
 * "switch"; every other field keeps its own name. All nested types except GiftBean are inner
 * classes, so constructing one in Java needs an enclosing ConfigInfo instance. Unset object fields
 * stay null, booleans false and ints 0.
 */
package com.belribex.lolicam.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigInfo {
    //帮助
    private String helpUrl;

    //分享
    private String shareUrl;

    //最新版本号
    private String latestAppVer;

    //版本可用性
    private boolean appCheck;

    //广告开关
    private AdSwitch adSwitch;

    //贴纸动态默认选择
    private StickerNew stickerNew;

    //拼图动态默认选择
    private TemplateNew templateNew;

    //Pro广告
    private ProSwitch interstitialProSwitch;

    /**
     * Gift entry with an icon and a url; null when absent.
     */
    private GiftBean gift;

    /**
     * One entry per device, each carrying brand, model, width and height.
     */
    private List<FullScreenBean> fullScreen;

    /**
     * Holds two integer limits, appLaunch and clickSave, that both default to 0.
     */
    private ProShowLimit proShowLimit;

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getLatestAppVer() {
        return latestAppVer;
    }

    public void setLatestAppVer(String latestAppVer) {
        this.latestAppVer = latestAppVer;
    }

    public boolean isAppCheck() {
        return appCheck;
    }

    public void setAppCheck(boolean appCheck) {
        this.appCheck = appCheck;
    }

    public AdSwitch getAdSwitch() {
        return adSwitch;
    }

    public void setAdSwitch(AdSwitch adSwitch) {
        this.adSwitch = adSwitch;
    }

    public StickerNew getStickerNew() {
        return stickerNew;
    }

    public void setStickerNew(StickerNew stickerNew) {
        this.stickerNew = stickerNew;
    }

    public TemplateNew getTemplateNew() {
        return templateNew;
    }

    public void setTemplateNew(TemplateNew templateNew) {
        this.templateNew = templateNew;
    }

    public ProSwitch getInterstitialProSwitch() {
        return interstitialProSwitch;
    }

    public void setInterstitialProSwitch(ProSwitch interstitialProSwitch) {
        this.interstitialProSwitch = interstitialProSwitch;
    }

    public GiftBean getGift() {
        return gift;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

    public List<FullScreenBean> getFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(List<FullScreenBean> fullScreen) {
        this.fullScreen = fullScreen;
    }

    public ProShowLimit getProShowLimit() {
        return proShowLimit;
    }

    public void setProShowLimit(ProShowLimit proShowLimit) {
        this.proShowLimit = proShowLimit;
    }

    /**
     * Wraps a single id string.
     */
    public class TemplateNew {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Wraps a single id string, shaped the same as TemplateNew.
     */
    public class StickerNew {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * 广告开关
     */
    public class AdSwitch {
        //广告开关: 启动页广告
        private String launch;
        //广告开关: 首页banner广告
        private String homeBanner;
        //广告开关: 概览模板banner广告
        private String homeGallery;
        /**
         * Ad switch values are strings rather than booleans, and no conversion happens in this
         * class.
         */
        private String banner;
        //广告开关: 图片编辑退出广告
        private String quitPicEdit;
        private String interstitial;
        //广告开关: 设置页面广告位
        private String setting;
        //广告开关: 退出app广告
        private String quitApp;
        //广告开关:礼品盒
        private String giftBox;

        /**
         * Accessor pair for giftBox, whose method names spell it gifBox.
         */
        public String getGifBox() {
            return giftBox;
        }

        public void setGifBox(String gifBox) {
            this.giftBox = gifBox;
        }

        public String getHomeBanner() {
            return homeBanner;
        }

        public void setHomeBanner(String homeBanner) {
            this.homeBanner = homeBanner;
        }

        public String getHomeGallery() {
            return homeGallery;
        }

        public void setHomeGallery(String homeGallery) {
            this.homeGallery = homeGallery;
        }

        public String getLaunch() {
            return launch;
        }

        public void setLaunch(String launch) {
            this.launch = launch;
        }

        public String getQuitApp() {
            return quitApp;
        }

        public void setQuitApp(String quitApp) {
            this.quitApp = quitApp;
        }

        public String getQuitPicEdit() {
            return quitPicEdit;
        }

        public void setQuitPicEdit(String quitPicEdit) {
            this.quitPicEdit = quitPicEdit;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getInterstitial() {
            return interstitial;
        }

        public void setInterstitial(String interstitial) {
            this.interstitial = interstitial;
        }

        public String getSetting() {
            return setting;
        }

        public void setSetting(String setting) {
            this.setting = setting;
        }
    }

    /**
     * Static nested class, so it can be built without a ConfigInfo instance, unlike the other
     * nested types.
     */
    public static class GiftBean {

        private String icon;

        private String url;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    /**
     * Both flags default to false, so a record without them reads as off.
     */
    public class ProSwitch {
        /**
         * "switch" is a Java keyword, so the key is mapped onto a field with a different name.
         */
        @SerializedName(value = "switch")
        private boolean proSwitch = false;
        private boolean beforeSave = false;
        private String url;

        public boolean isProSwitch() {
            return proSwitch;
        }

        public void setProSwitch(boolean proSwitch) {
            this.proSwitch = proSwitch;
        }

        public boolean isBeforeSave() {
            return beforeSave;
        }

        public void setBeforeSave(boolean beforeSave) {
            this.beforeSave = beforeSave;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * width and height are ints that stay 0 when not set.
     */
    public class FullScreenBean {

        private String brand;
        private String model;
        private int width;
        private int height;

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Both counts are plain ints with no bounds checks, so negative values are kept as given.
     */
    public class ProShowLimit {

        private int appLaunch;
        private int clickSave;

        public int getAppLaunch() {
            return appLaunch;
        }

        public void setAppLaunch(int appLaunch) {
            this.appLaunch = appLaunch;
        }

        public int getClickSave() {
            return clickSave;
        }

        public void setClickSave(int clickSave) {
            this.clickSave = clickSave;
        }
    }
}
