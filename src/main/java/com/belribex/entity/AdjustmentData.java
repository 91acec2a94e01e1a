/*
 * Keeps one float per adjustment tool, seventeen in all, behind plain getters and setters that
 * store and return values with no clamping or range check. The only logic is the Parcel pair:
 * writeToParcel writes the floats in a fixed order and the Parcel constructor reads them back by
 * position in that same order, so adding, removing or reordering a tool means changing both lists
 * at the same place.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The intensities of all adjustment tools for one image. Every value starts at 0, which leaves the
 * image unchanged. Parcelable, so it travels to HdService in the export intent.
 */
public class AdjustmentData implements Parcelable {
    /**
     * Declaration order does not matter to the parcel; only the order of the readFloat and
     * writeFloat calls does.
     */
    private float brightnessIntensity;
    private float contrastIntensity;
    private float temperatureIntensity;
    private float saturationIntensity;
    private float sharpenIntensity;
    private float shadowIntensity;
    private float vignetteIntensity;
    private float beatifyIntensity;
    private float pinkyTemperatureIntensity;
    private float dreamIntensity;
    private float grainIntensity;
    private float fadeIntensity;
    private float aberrationIntensity;
    private float jamIntensity;
    private float blingIntensity;
    private float electricityIntensity;
    private float fantasyIntensity;

    public AdjustmentData() {
    }

    /**
     * Each readFloat takes the next float the writer put in, so the nth read is filled from the
     * nth write. A read out of place shifts later values: swapping the first two reads would load
     * contrast into brightness and brightness into contrast, and dropping one read leaves that
     * field at 0 and gives each later field the value meant for the field before it.
     */
    protected AdjustmentData(Parcel in) {
        brightnessIntensity = in.readFloat();
        contrastIntensity = in.readFloat();
        temperatureIntensity = in.readFloat();
        saturationIntensity = in.readFloat();
        sharpenIntensity = in.readFloat();
        shadowIntensity = in.readFloat();
        vignetteIntensity = in.readFloat();
        beatifyIntensity = in.readFloat();
        pinkyTemperatureIntensity = in.readFloat();
        dreamIntensity = in.readFloat();
        grainIntensity = in.readFloat();
        fadeIntensity = in.readFloat();
        aberrationIntensity = in.readFloat();
        jamIntensity = in.readFloat();
        blingIntensity = in.readFloat();
        electricityIntensity = in.readFloat();
        // Nothing is read after this float, so a parcel written with more floats would leave the
        // extra ones unread for whatever reads next from the same parcel.
        fantasyIntensity = in.readFloat();
    }

    /**
     * Writes 17 floats of 4 bytes each, 68 bytes in all, in the constructor's read order; flags
     * goes unused because nothing nested is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(brightnessIntensity);
        dest.writeFloat(contrastIntensity);
        dest.writeFloat(temperatureIntensity);
        dest.writeFloat(saturationIntensity);
        dest.writeFloat(sharpenIntensity);
        dest.writeFloat(shadowIntensity);
        dest.writeFloat(vignetteIntensity);
        dest.writeFloat(beatifyIntensity);
        dest.writeFloat(pinkyTemperatureIntensity);
        dest.writeFloat(dreamIntensity);
        dest.writeFloat(grainIntensity);
        dest.writeFloat(fadeIntensity);
        dest.writeFloat(aberrationIntensity);
        dest.writeFloat(jamIntensity);
        dest.writeFloat(blingIntensity);
        dest.writeFloat(electricityIntensity);
        dest.writeFloat(fantasyIntensity);
    }

    /**
     * 0 since the parcel holds only floats and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild instances; createFromParcel
     * hands off to the Parcel constructor, and newArray returns an array of nulls of the asked
     * size.
     */
    public static final Creator<AdjustmentData> CREATOR = new Creator<AdjustmentData>() {
        @Override
        public AdjustmentData createFromParcel(Parcel in) {
            return new AdjustmentData(in);
        }

        @Override
        public AdjustmentData[] newArray(int size) {
            return new AdjustmentData[size];
        }
    };

    /**
     * Getters and setters pass the float through unchanged, so any range the tools expect must be
     * kept by the caller.
     */
    public float getBrightnessIntensity() {
        return brightnessIntensity;
    }

    public void setBrightnessIntensity(float brightnessIntensity) {
        this.brightnessIntensity = brightnessIntensity;
    }

    public float getContrastIntensity() {
        return contrastIntensity;
    }

    public void setContrastIntensity(float contrastIntensity) {
        this.contrastIntensity = contrastIntensity;
    }

    public float getTemperatureIntensity() {
        return temperatureIntensity;
    }

    public void setTemperatureIntensity(float temperatureIntensity) {
        this.temperatureIntensity = temperatureIntensity;
    }

    public float getSaturationIntensity() {
        return saturationIntensity;
    }

    public void setSaturationIntensity(float saturationIntensity) {
        this.saturationIntensity = saturationIntensity;
    }

    public float getSharpenIntensity() {
        return sharpenIntensity;
    }

    public void setSharpenIntensity(float sharpenIntensity) {
        this.sharpenIntensity = sharpenIntensity;
    }

    public float getShadowIntensity() {
        return shadowIntensity;
    }

    public void setShadowIntensity(float shadowIntensity) {
        this.shadowIntensity = shadowIntensity;
    }

    public float getVignetteIntensity() {
        return vignetteIntensity;
    }

    public void setVignetteIntensity(float vignetteIntensity) {
        this.vignetteIntensity = vignetteIntensity;
    }

    public float getBeatifyIntensity() {
        return beatifyIntensity;
    }

    public void setBeatifyIntensity(float beatifyIntensity) {
        this.beatifyIntensity = beatifyIntensity;
    }

    public float getPinkyTemperatureIntensity() {
        return pinkyTemperatureIntensity;
    }

    public void setPinkyTemperatureIntensity(float pinkyTemperatureIntensity) {
        this.pinkyTemperatureIntensity = pinkyTemperatureIntensity;
    }

    public float getDreamIntensity() {
        return dreamIntensity;
    }

    public void setDreamIntensity(float dreamIntensity) {
        this.dreamIntensity = dreamIntensity;
    }

    public void setGrainIntensity(float grainIntensity) {
        this.grainIntensity = grainIntensity;
    }

    public void setFadeIntensity(float fadeIntensity) {
        this.fadeIntensity = fadeIntensity;
    }

    public float getAberrationIntensity() {
        return aberrationIntensity;
    }

    public void setAberrationIntensity(float aberrationIntensity) {
        this.aberrationIntensity = aberrationIntensity;
    }

    public float getJamIntensity() {
        return jamIntensity;
    }

    public void setJamIntensity(float jamIntensity) {
        this.jamIntensity = jamIntensity;
    }

    public float getBlingIntensity() {
        return blingIntensity;
    }

    public void setBlingIntensity(float blingIntensity) {
        this.blingIntensity = blingIntensity;
    }

    public float getElectricityIntensity() {
        return electricityIntensity;
    }

    public void setElectricityIntensity(float electricityIntensity) {
        this.electricityIntensity = electricityIntensity;
    }

    public float getFantasyIntensity() {
        return fantasyIntensity;
    }

    public void setFantasyIntensity(float fantasyIntensity) {
        this.fantasyIntensity = fantasyIntensity;
    }
}
