/*
 * Wraps the list as data.list, so a reader calls getData().getList() and must check both levels
 * for null.
 */
package com.belribex.lolicam.entity;

import java.util.List;

/**
 * A list of online stickers.
 */
public class StickerInfo {
    private StickerList data;

    public StickerList getData() {
        return data;
    }

    public static class StickerList {
        private List<Sticker> list;

        public List<Sticker> getList() {
            return list;
        }
    }

    /**
     * Unlike the list wrappers, each Sticker has setters, so entries can be built or changed in
     * code as well as parsed.
     */
    public static class Sticker {
        private String id;
        private String thumb;
        private String image;
        /**
         * fileType is kept as given text; nothing here checks it.
         */
        private String fileType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }
    }
}
