package com.belribex.lolicam.entity;

/**
 * One own-brand ad from the ad server. linkType "1" opens linkId in WebActivity, "2" opens it
 * with a VIEW intent and "3" downloads it. isStatAd "1" turns on the show/click statistics.
 * color is a hex colour without the leading '#'.
 */
public class ApiAdInfo {
    private String id;
    private String type;
    private String name;
    private String description;
    private String image;
    private String color;
    private String linkType;
    private String linkId;
    private String isStatAd;
    private String md5;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getColor() {
        return color;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getIsStatAd() {
        return isStatAd;
    }

    public String getMd5() {
        return md5;
    }
}
