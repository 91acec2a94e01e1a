/*
 * Stores one sticker's editing state as plain fields with getters and setters and no logic. Apart
 * from the enable and flipped flags, every value, including angle, alpha, the point coordinates,
 * screenwidth and index, is held as a String. Nothing here converts or checks those strings, so
 * they are kept exactly as set.
 */
package com.belribex.lolicam.entity;

/**
 * 用于保存编辑图片时,使用贴纸的相关设置参数
 */
public class TuleEdtStickers {

    /**
     * file and frame start as null, like every other string field here.
     */
    private String file;
    private String frame;
    private boolean enable = true;//是否可以进行对贴纸操作
    private String angle;
    private boolean flipped = false;//是否有翻转
    private String alpha;//透明度
    private String jd;
    /**
     * The coordinates are strings, so numeric use needs conversion outside this class.
     */
    private String pointx;
    private String pointy;
    private String screenwidth;
    private String sfxs;
    private String bounds;
    private String index;
    private String data_id;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Returns the flip flag, which is false until setFlipped changes it.
     */
    public boolean getFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getJd() {
        return jd;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public String getPointx() {
        return pointx;
    }

    public void setPointx(String pointx) {
        this.pointx = pointx;
    }

    public String getPointy() {
        return pointy;
    }

    public void setPointy(String pointy) {
        this.pointy = pointy;
    }

    public String getScreenwidth() {
        return screenwidth;
    }

    public void setScreenwidth(String screenwidth) {
        this.screenwidth = screenwidth;
    }

    public String getSfxs() {
        return sfxs;
    }

    public void setSfxs(String sfxs) {
        this.sfxs = sfxs;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getBounds() {
        return bounds;
    }

    public void setBounds(String bounds) {
        this.bounds = bounds;
    }

    /**
     * Accessor names keep the underscore of the data_id field.
     */
    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }
}
