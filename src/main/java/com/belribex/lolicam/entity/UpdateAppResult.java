package com.belribex.lolicam.entity;

/**
 * The update server's answer. code "1" means a new version exists; a non-empty forceUpdate asks
 * the user to update.
 */
public class UpdateAppResult {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String forceUpdate;

        public String getForceUpdate() {
            return forceUpdate;
        }
    }
}
