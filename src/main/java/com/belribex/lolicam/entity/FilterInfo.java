/*
 * Holds one filter's settings as plain fields; no setter checks or converts its value, so ranges
 * such as 0 to 1 are kept only by whoever fills it.
 */
package com.belribex.lolicam.entity;

/**
 * A filter in the filter list, filled from its definition. lutImage and blendImage are the ids of
 * the images in the filter package; lutIntensity is the default intensity as text, and intensity
 * the parsed value. unlockType "3" marks a Pro filter. aberration, vignette and blurIntensity are
 * 0 to 1.
 */
public class FilterInfo {
    private int id;
    private String name;
    private String filterPath;
    /**
     * free and unlockType are separate fields and neither setter updates the other, so an
     * unlockType of "3" and free true can both be stored unless the caller sets the two together.
     */
    private boolean free;
    private String unlockType;
    /**
     * index is stored as given; nothing here keeps it unique or matched to a list position.
     */
    private int index;
    private String lutImage;
    private String blendImage;
    /**
     * lutIntensity has only a getter, so it is filled only by reflection such as JSON parsing;
     * setIntensity does not touch it, so the text keeps the default after the intensity changes.
     */
    private String lutIntensity;
    private float intensity;
    private String blendMode;
    private String scaleType;
    /**
     * An unset float stays 0, the low end of the 0 to 1 range.
     */
    private float aberration;
    private float vignette;
    private float blurIntensity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLutImage() {
        return lutImage;
    }

    public void setLutImage(String lutImage) {
        this.lutImage = lutImage;
    }

    public String getBlendImage() {
        return blendImage;
    }

    public void setBlendImage(String blendImage) {
        this.blendImage = blendImage;
    }

    public String getLutIntensity() {
        return lutIntensity;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public String getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(String blendMode) {
        this.blendMode = blendMode;
    }

    public String getScaleType() {
        return scaleType;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public float getAberration() {
        return aberration;
    }

    public void setAberration(float aberration) {
        this.aberration = aberration;
    }

    public float getVignette() {
        return vignette;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    public float getBlurIntensity() {
        return blurIntensity;
    }

    public void setBlurIntensity(float blurIntensity) {
        this.blurIntensity = blurIntensity;
    }
}
