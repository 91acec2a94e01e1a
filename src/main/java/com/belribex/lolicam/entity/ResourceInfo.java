package com.belribex.lolicam.entity;

/**
 * The server's status of one online resource. enabled "1" means it may be used.
 */
public class ResourceInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String enabled;

        public String getEnabled() {
            return enabled;
        }
    }
}
