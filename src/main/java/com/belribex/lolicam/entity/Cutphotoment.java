package com.belribex.lolicam.entity;

/**
 * A crop-ratio entry: its name string and its icons for the selected and normal states.
 */
public class Cutphotoment {
    private int resId;
    private int selectedDrawableId;
    private int normalDrawableId;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getSelectedDrawableId() {
        return selectedDrawableId;
    }

    public void setSelectedDrawableId(int selectedDrawableId) {
        this.selectedDrawableId = selectedDrawableId;
    }

    public int getNormalDrawableId() {
        return normalDrawableId;
    }

    public void setNormalDrawableId(int normalDrawableId) {
        this.normalDrawableId = normalDrawableId;
    }
}
