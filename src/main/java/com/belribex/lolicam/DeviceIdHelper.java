package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceIdHelper {
    private static final String deviceIdKey = "deviceId";

    /**
     * The id this device reports to the servers. It is kept in the preferences file named by
     * space: the first call stores the system's ANDROID_ID, or a random UUID when there is none,
     * and later calls return the stored value.
     */
    public static String getDeviceId(Context context, String space) {
        SharedPreferences prefs = context.getSharedPreferences(space, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(deviceIdKey, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            prefs.edit().putString(deviceIdKey, deviceId).apply();
        }
        return deviceId;
    }
}
