/*
 * Has no setters, so data and each entry's fields are set only by reflection, such as when the
 * list is parsed from JSON.
 */
package com.belribex.lolicam.entity;

import java.util.List;

/**
 * The server's list of stickers for the sticker picker.
 */
public class LocalStickerInfo {
    /**
     * Null when the answer has no list, since nothing initialises it.
     */
    private List<StickerSphotoBean> data;

    public List<StickerSphotoBean> getData() {
        return data;
    }

    public static class StickerSphotoBean {
        private String id;
        private String thumb;
        private String image;
        private String fileType;

        public String getId() {
            return id;
        }

        public String getThumb() {
            return thumb;
        }

        public String getImage() {
            return image;
        }

        public String getFileType() {
            return fileType;
        }
    }
}
