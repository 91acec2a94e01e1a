package com.belribex.lolicam.entity;

/**
 * The config server's answer. code "0" means data holds the config.
 */
public class ConfigResult {
    private String code;
    private ConfigInfo data;

    public String getCode() {
        return code;
    }

    public ConfigInfo getData() {
        return data;
    }
}
