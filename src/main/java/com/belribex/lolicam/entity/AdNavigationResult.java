package com.belribex.lolicam.entity;

import java.util.List;

/**
 * The home page's gallery and banner entries, each list with the ads placed among its entries.
 */
public class AdNavigationResult {
    private AdNavigationData data;

    public AdNavigationData getData() {
        return data;
    }

    public static class AdNavigationData {
        private List<AdNavigationGalleryInfo> gallery;
        private List<NavigationGalleryAdInfo> galleryAd;
        private List<AdNavigationBannerInfo> banner;
        private List<NavigationBannerAdInfo> bannerAd;

        public List<AdNavigationGalleryInfo> getGallery() {
            return gallery;
        }

        public List<NavigationGalleryAdInfo> getGalleryAd() {
            return galleryAd;
        }

        public List<AdNavigationBannerInfo> getBanner() {
            return banner;
        }

        public List<NavigationBannerAdInfo> getBannerAd() {
            return bannerAd;
        }

        /**
         * A gallery entry. jumpType "1" downloads jumpContent, "2" opens it in WebActivity, "3"
         * opens it with a VIEW intent, "4" opens the template and "5" the sticker.
         */
        public static class AdNavigationGalleryInfo {
            private String galleryId;
            private String name;
            private String image;
            private String jumpType;
            private String jumpContent;
            private String md5;
            private TemplateBean template;
            private StickerBean sticker;

            public String getGalleryId() {
                return galleryId;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getJumpType() {
                return jumpType;
            }

            public String getJumpContent() {
                return jumpContent;
            }

            public String getMd5() {
                return md5;
            }

            public TemplateBean getTemplate() {
                return template;
            }

            public StickerBean getSticker() {
                return sticker;
            }
        }

        /**
         * An ad in the gallery list. linkType "1" opens linkId in WebActivity, "2" opens it with a
         * VIEW intent, "3" downloads it and "4" opens the Pro page. sortIndex is the position the
         * ad takes among the entries.
         */
        public static class NavigationGalleryAdInfo {
            private String id;
            private String name;
            private String image;
            private String linkType;
            private String linkId;
            private String isStatAd;
            private String md5;
            private int sortIndex;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getLinkType() {
                return linkType;
            }

            public String getLinkId() {
                return linkId;
            }

            public String getIsStatAd() {
                return isStatAd;
            }

            public String getMd5() {
                return md5;
            }

            public int getSortIndex() {
                return sortIndex;
            }
        }

        /**
         * A banner entry. jumpType "1" downloads jumpContent, "2" opens it in WebActivity, "3"
         * opens it with a VIEW intent, "4" opens the template and "5" the sticker.
         */
        public static class AdNavigationBannerInfo {
            private String bannerId;
            private String name;
            private String image;
            private String jumpType;
            private String jumpContent;
            private String md5;
            private TemplateBean template;
            private StickerBean sticker;

            public String getBannerId() {
                return bannerId;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getJumpType() {
                return jumpType;
            }

            public String getJumpContent() {
                return jumpContent;
            }

            public String getMd5() {
                return md5;
            }

            public TemplateBean getTemplate() {
                return template;
            }

            public StickerBean getSticker() {
                return sticker;
            }
        }

        /**
         * An ad in the banner pager. linkType "1" opens linkId in WebActivity, "2" opens it with a
         * VIEW intent, "3" downloads it and "4" opens the Pro page. sortIndex is the position the
         * ad takes among the entries.
         */
        public static class NavigationBannerAdInfo {
            private String id;
            private String name;
            private String image;
            private String linkType;
            private String linkId;
            private String isStatAd;
            private String md5;
            private int sortIndex;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImage() {
                return image;
            }

            public String getLinkType() {
                return linkType;
            }

            public String getLinkId() {
                return linkId;
            }

            public String getIsStatAd() {
                return isStatAd;
            }

            public String getMd5() {
                return md5;
            }

            public int getSortIndex() {
                return sortIndex;
            }
        }

        /**
         * A template target. free "1" opens it for everyone; otherwise only Pro users.
         */
        public static class TemplateBean {
            private String free;
            private String templateId;
            private String zipurl;

            public String getFree() {
                return free;
            }

            public String getTemplateId() {
                return templateId;
            }

            public String getZipurl() {
                return zipurl;
            }
        }

        /**
         * A sticker target. free "1" opens it for everyone; otherwise only Pro users.
         */
        public static class StickerBean {
            private String free;
            private String image;
            private String fileType;

            public String getFree() {
                return free;
            }

            public String getImage() {
                return image;
            }

            public String getFileType() {
                return fileType;
            }
        }
    }
}
