package com.belribex.commons.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An album: its name, the path of its cover image and its photos.
 */
public class PhotoDirectory {
    private String name;
    private String coverPath;
    private List<Photo> photos = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    /**
     * The paths of the photos, in the same order.
     */
    public List<String> getPhotoPaths() {
        List<String> paths = new ArrayList<>();
        for (Photo photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }
}
