/*
 * Only getters, so data is filled by reflection such as JSON parsing, and getData is null when the
 * answer has none.
 */
package com.belribex.lolicam.entity;

/**
 * The picture shown on the Pro page.
 */
public class ProPicResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String image;
        private String picId;

        public String getImage() {
            return image;
        }

        public String getPicId() {
            return picId;
        }
    }
}
