/*
 * Plain holder that a picker entry or template sticker is read from and written to; its fields are
 * independent of each other and no setter checks its value.
 */
package com.belribex.lolicam.entity;

import com.belribex.lolicam.StickerView;

/**
 * A sticker picker entry, or a template sticker together with the StickerView that shows it.
 */
public class BelribexPhoto {
    private String photoId;
    private String photoName;
    private String photoPath;
    private String thumb;
    private StickerView stickerView;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public StickerView getStickerView() {
        return stickerView;
    }

    /**
     * Only stores the reference; setting it does not attach, detach or redraw the view.
     */
    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
    }
}
