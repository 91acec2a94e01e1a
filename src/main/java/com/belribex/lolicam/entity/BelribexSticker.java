package com.belribex.lolicam.entity;

/**
 * A server sticker in the sticker picker, with the file type of its image.
 */
public class BelribexSticker extends BelribexPhoto {
    private String fileType;

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
