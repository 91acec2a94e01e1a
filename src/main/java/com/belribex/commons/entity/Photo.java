package com.belribex.commons.entity;

/**
 * A photo on the device, by its file path.
 */
public class Photo {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
