/*
 * Carries one filter as plain fields: name, free flag, index and intensity, then a LUT image and a
 * blend image, each as a byte array, a path, a data type and an id, plus the blend mode and scale
 * type as strings. writeToParcel and the Parcel constructor send these fields in one shared order,
 * and copy gives a field-by-field clone for editing.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A loaded filter: its LUT and blend images as bytes, or as package paths once the bytes have been
 * dropped for the trip to HdService, plus the blend settings and the filter intensity.
 */
public class FilterData implements Parcelable, Cloneable {
    private String name;
    private boolean free;
    private int index;
    private float intensity;

    private byte[] lutImage;
    private String lutImagePath;
    private int lutDataType;
    private int lutDataId;

    private byte[] blendImage;
    private String blendImagePath;
    private int blendDataType;
    private int blendDataId;
    private String blendMode;
    private String blendScaleType;

    public FilterData() {
    }

    protected FilterData(Parcel in) {
        name = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        free = in.readByte() != 0;
        index = in.readInt();
        intensity = in.readFloat();
        // createByteArray returns null where writeByteArray was given null, so an image held only
        // by its path comes back with a null array.
        lutImage = in.createByteArray();
        lutImagePath = in.readString();
        lutDataType = in.readInt();
        lutDataId = in.readInt();
        blendImage = in.createByteArray();
        blendImagePath = in.readString();
        blendDataType = in.readInt();
        blendDataId = in.readInt();
        // readString returns null for a string written as null, so an unset mode and scale type
        // stay null.
        blendMode = in.readString();
        blendScaleType = in.readString();
    }

    /**
     * Must mirror the Parcel constructor field for field: name, free byte, index, intensity, then
     * array, path, type and id for the LUT and again for the blend image, then mode and scale
     * type. Each byte array is copied whole into the parcel, so its length adds directly to the
     * size of the intent that carries it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeInt(index);
        dest.writeFloat(intensity);
        dest.writeByteArray(lutImage);
        dest.writeString(lutImagePath);
        dest.writeInt(lutDataType);
        dest.writeInt(lutDataId);
        dest.writeByteArray(blendImage);
        dest.writeString(blendImagePath);
        dest.writeInt(blendDataType);
        dest.writeInt(blendDataId);
        dest.writeString(blendMode);
        dest.writeString(blendScaleType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterData> CREATOR = new Creator<FilterData>() {
        @Override
        public FilterData createFromParcel(Parcel in) {
            return new FilterData(in);
        }

        @Override
        public FilterData[] newArray(int size) {
            return new FilterData[size];
        }
    };

    /**
     * A shallow copy: the copy shares the image arrays, so replacing an image on the copy leaves
     * this one as it is.
     */
    public FilterData copy() throws CloneNotSupportedException {
        // Because the class implements Cloneable, Object.clone copies every field and does not
        // throw here, though callers still have to handle the declared checked exception.
        return (FilterData) clone();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public byte[] getLutImage() {
        return lutImage;
    }

    /**
     * Stores the caller's array itself, not a copy, so later writes into that array show up here
     * and in every copy that shares it.
     */
    public void setLutImage(byte[] lutImage) {
        this.lutImage = lutImage;
    }

    public String getLutImagePath() {
        return lutImagePath;
    }

    public void setLutImagePath(String lutImagePath) {
        this.lutImagePath = lutImagePath;
    }

    public int getLutDataType() {
        return lutDataType;
    }

    public void setLutDataType(int lutDataType) {
        this.lutDataType = lutDataType;
    }

    public int getLutDataId() {
        return lutDataId;
    }

    public void setLutDataId(int lutDataId) {
        this.lutDataId = lutDataId;
    }

    public byte[] getBlendImage() {
        return blendImage;
    }

    public void setBlendImage(byte[] blendImage) {
        this.blendImage = blendImage;
    }

    public String getBlendImagePath() {
        return blendImagePath;
    }

    public void setBlendImagePath(String blendImagePath) {
        this.blendImagePath = blendImagePath;
    }

    public int getBlendDataType() {
        return blendDataType;
    }

    public void setBlendDataType(int blendDataType) {
        this.blendDataType = blendDataType;
    }

    public int getBlendDataId() {
        return blendDataId;
    }

    public void setBlendDataId(int blendDataId) {
        this.blendDataId = blendDataId;
    }

    public String getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(String blendMode) {
        this.blendMode = blendMode;
    }

    public String getBlendScaleType() {
        return blendScaleType;
    }

    public void setBlendScaleType(String blendScaleType) {
        this.blendScaleType = blendScaleType;
    }
}
