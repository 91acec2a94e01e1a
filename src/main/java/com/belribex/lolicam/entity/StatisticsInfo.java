package com.belribex.lolicam.entity;

/**
 * The ad statistics that travel with an ad download: the ad's placement and its id.
 */
public class StatisticsInfo {
    private int placement;
    private String adId;

    public int getPlacement() {
        return placement;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
