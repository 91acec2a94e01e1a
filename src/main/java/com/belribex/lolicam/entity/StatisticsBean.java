package com.belribex.lolicam.entity;

/**
 * One usage event, kept on disk until it can be sent. network is "1" when the network was
 * available.
 */
public class StatisticsBean {
    private String appver;
    private String channel;
    private String network;
    private String osid;
    private String ts;
    private String event;
    private String source;

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setOsid(String osid) {
        this.osid = osid;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
