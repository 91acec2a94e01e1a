/*
 * Names image adjustments by int mode codes and holds one adjustment's UI state: icon resources,
 * intensity, free flag and slider kind. applyIntensity is the only logic. It reads the mode of the
 * given adjustment and writes the integer intensity to the matching AdjustmentData setter. Several
 * modes write nothing, and vignette can be negated depending on the running package.
 */
package com.belribex.lolicam.entity;

import com.belribex.entity.AdjustmentData;
import com.belribex.lolicam.LoliCamApplication;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Adjustment {
    /**
     * The 22 mode codes run from 0 to 21 with no duplicates, so each selects exactly one case in
     * applyIntensity.
     */
    public static final int ABERRATION = 10;
    public static final int AUTO = 1;
    public static final int BEAUTIFY = 11;
    public static final int BLING = 17;
    public static final int BLUR = 12;
    public static final int BRIGHTNESS = 2;
    public static final int COLDWARM = 16;
    public static final int CONTRAST = 3;
    public static final int CURRENT = 20;
    public static final int DISTURB = 19;
    public static final int FADE = 14;
    public static final int FANTASY = 21;
    public static final int FAULT = 18;
    public static final int FILM = 15;
    public static final int GRAIN = 13;
    public static final int NONE = 0;
    public static final int SATURATION = 6;
    public static final int SHADOW = 8;
    public static final int SHARPEN = 7;
    public static final int STRUCTURE = 4;
    public static final int TEMPERATURE = 5;
    public static final int VIGNETTE = 9;

    /**
     * SeekBar的类型
     */
    public static final int SEEKBAR_ONE = 0;//单向
    public static final int SEEKBAR_BOTHWAY = 1;//双向
    public static final int SEEKBAR_POINT = 2;//点

    /**
     * Source-retention marker with no members, so it leaves nothing in compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SeekBarType {

    }

    private int resId;
    private int normalDrawableId;
    private int selectedDrawableId;
    private float intensity;
    /**
     * New adjustments count as free unless set otherwise.
     */
    private boolean isFree = true;
    private int mode;
    private boolean fromUser = false;
    /**
     * Public int set through setDoubleEndIntensity; it has no getter, so readers use the field
     * directly.
     */
    public int isDoubleEndIntensity;

    public boolean isFromUser() {
        return fromUser;
    }

    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public int getSelectedDrawableId() {
        return selectedDrawableId;
    }

    public void setSelectedDrawableId(int selectedDrawableId) {
        this.selectedDrawableId = selectedDrawableId;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public int getNormalDrawableId() {
        return normalDrawableId;
    }

    public void setNormalDrawableId(int normalDrawableId) {
        this.normalDrawableId = normalDrawableId;
    }

    public void setDoubleEndIntensity(int doubleEndIntensity) {
        this.isDoubleEndIntensity = doubleEndIntensity;
    }

    /**
     * Writes the value unchanged except for vignette. NONE has no case, so nothing is written for
     * it.
     */
    public static void applyIntensity(Adjustment adjustment, int intensity, AdjustmentData adjustmentData) {
        switch (adjustment.getMode()) {
            // AUTO, STRUCTURE, ABERRATION and FAULT only break, so AdjustmentData is left as it
            // was.
            case AUTO:
                break;
            case BRIGHTNESS:
                adjustmentData.setBrightnessIntensity(intensity);
                break;
            case CONTRAST:
                adjustmentData.setContrastIntensity(intensity);
                break;
            case STRUCTURE:
                break;
            case TEMPERATURE:
                adjustmentData.setTemperatureIntensity(intensity);
                break;
            case SATURATION:
                adjustmentData.setSaturationIntensity(intensity);
                break;
            case SHARPEN:
                adjustmentData.setSharpenIntensity(intensity);
                break;
            case SHADOW:
                adjustmentData.setShadowIntensity(intensity);
                break;
            case VIGNETTE:
                // the vignette direction is inverted for this package
                if (LoliCamApplication.instance.getPackageName().equals("com.belribex.lolicam")) {
                    intensity = -intensity;
                }
                adjustmentData.setVignetteIntensity(intensity);
                break;
            case ABERRATION:
                break;
            case BEAUTIFY:
                adjustmentData.setBeatifyIntensity(intensity);
                break;
            case COLDWARM:
                adjustmentData.setPinkyTemperatureIntensity(intensity);
                break;
            case BLUR:
                adjustmentData.setDreamIntensity(intensity);
                break;
            case GRAIN:
                adjustmentData.setGrainIntensity(intensity);
                break;
            case FADE:
                adjustmentData.setFadeIntensity(intensity);
                break;
            case FILM:
                // FILM writes through setAberrationIntensity, while the ABERRATION mode itself
                // writes nothing.
                adjustmentData.setAberrationIntensity(intensity);
                break;
            case DISTURB:
                adjustmentData.setJamIntensity(intensity);
                break;
            case FAULT:
                break;
            case BLING:
                adjustmentData.setBlingIntensity(intensity);
                break;
            case CURRENT:
                adjustmentData.setElectricityIntensity(intensity);
                break;
            case FANTASY:
                adjustmentData.setFantasyIntensity(intensity);
                break;
        }
    }
}
