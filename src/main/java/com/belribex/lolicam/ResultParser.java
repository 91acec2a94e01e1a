/*
 * Turns the backend's JSON answer texts into typed result objects. Each typed parser hands off to
 * one generic Gson call, which maps JSON fields to Java fields by name.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.ConfigResult;
import com.belribex.lolicam.entity.ErrorResult;
import com.belribex.lolicam.entity.UpdateAppResult;
import com.google.gson.Gson;

/**
 * Parses the backend's JSON answers with Gson. Malformed JSON throws Gson's JsonSyntaxException;
 * null or empty text gives null.
 */
public final class ResultParser {

    public static <T> T fromJson(String json, Class<T> type) {
        // A new Gson instance is made on each call, so calls share no parser state. JSON fields
        // that the target class lacks are ignored.
        return new Gson().fromJson(json, type);
    }

    public static ApiAdResult parseApiAdResult(String json) {
        return fromJson(json, ApiAdResult.class);
    }

    public static ConfigResult parseConfigResult(String json) {
        return fromJson(json, ConfigResult.class);
    }

    public static ErrorResult parseErrorResult(String json) {
        return fromJson(json, ErrorResult.class);
    }

    public static UpdateAppResult parseUpdateAppResult(String json) {
        return fromJson(json, UpdateAppResult.class);
    }
}
