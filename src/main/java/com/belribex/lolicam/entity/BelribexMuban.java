package com.belribex.lolicam.entity;

/**
 * A template in the template picker. filePath is the template package, an asset path for the
 * bundled ones or an http URL for online ones; photoPath is the preview image URL of an online
 * template.
 */
public class BelribexMuban {
    private String id;
    private String filePath;
    private String photoPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
