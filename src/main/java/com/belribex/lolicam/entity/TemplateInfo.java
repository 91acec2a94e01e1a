/*
 * Holds the template list as data.list; getData().getList() reaches it and either level may be
 * null.
 */
package com.belribex.lolicam.entity;

import java.util.List;

/**
 * A list of online templates.
 */
public class TemplateInfo {
    private TemplateList data;

    public TemplateList getData() {
        return data;
    }

    public static class TemplateList {
        private List<Template> list;

        public List<Template> getList() {
            return list;
        }
    }

    /**
     * An online template. scale is its width over its height; zipurl is its package.
     */
    public static class Template {
        /**
         * Every field has a setter, so a Template can be built in code as well as parsed.
         */
        private String id;
        private String uNickname;
        private String image;
        /**
         * Width over height, so a 1080-wide view at scale 0.75 is 1080 / 0.75 = 1440 high; stays 0
         * when the answer omits it.
         */
        private float scale;
        private String zipurl;
        /**
         * md5 and svgmd5 are stored as given; this class never computes or checks them.
         */
        private String md5;
        /**
         * userIndexPage is kept as text; nothing here opens or checks it.
         */
        private String userIndexPage;
        /**
         * svgurl and svgmd5 stay null when the answer leaves them out.
         */
        private String svgurl;
        private String svgmd5;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUNickname() {
            return uNickname;
        }

        public void setUNickname(String uNickname) {
            this.uNickname = uNickname;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public String getZipurl() {
            return zipurl;
        }

        public void setZipurl(String zipurl) {
            this.zipurl = zipurl;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getUserIndexPage() {
            return userIndexPage;
        }

        public void setUserIndexPage(String userIndexPage) {
            this.userIndexPage = userIndexPage;
        }

        public String getSvgurl() {
            return svgurl;
        }

        public void setSvgurl(String svgurl) {
            this.svgurl = svgurl;
        }

        public String getSvgmd5() {
            return svgmd5;
        }

        public void setSvgmd5(String svgmd5) {
            this.svgmd5 = svgmd5;
        }
    }
}
