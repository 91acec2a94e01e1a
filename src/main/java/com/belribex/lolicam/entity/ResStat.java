package com.belribex.lolicam.entity;

/**
 * One resource statistic: the action (type) and the template id (tid) or sticker id (sid) it
 * concerns.
 */
public class ResStat {
    private String type;
    private String tid;
    private String sid;

    public void setType(String type) {
        this.type = type;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
