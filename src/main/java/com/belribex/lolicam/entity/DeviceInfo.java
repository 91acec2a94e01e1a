package com.belribex.lolicam.entity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import java.util.UUID;

/**
 * Facts about this device and app build that go with requests, crash reports and feedback.
 */
public class DeviceInfo {
    private static final String PREFS_NAME = "device_info";
    private static final String KEY_UUID = "uuid";

    private String uuid;
    private String appVersion;
    private String appChannel;
    private String wxH;
    private String brand;
    private String model;
    private String osVersion;

    /**
     * An empty uuid is replaced by a random one, kept in the app's preferences so that it stays
     * the same across launches. wxH is the screen size in pixels as "widthxheight".
     */
    public static DeviceInfo create(Context context, String uuid, String appChannel) {
        DeviceInfo info = new DeviceInfo();
        if (TextUtils.isEmpty(uuid)) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            uuid = prefs.getString(KEY_UUID, null);
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_UUID, uuid).apply();
            }
        }
        info.uuid = uuid;
        info.appChannel = appChannel;
        try {
            info.appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            info.appVersion = "";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.wxH = metrics.widthPixels + "x" + metrics.heightPixels;
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        return info;
    }

    /**
     * All fields as one JSON object.
     */
    public String describe() {
        return new Gson().toJson(this);
    }

    public String getUuid() {
        return uuid;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getWxH() {
        return wxH;
    }

    /**
     * Total RAM in bytes, read once by init; 0 until then. Static, so Gson leaves it out of
     * describe().
     */
    private static long totalMemory;

    /**
     * Reads the device's total RAM for isHighEnd. Later calls keep the first reading.
     */
    public static void init(Context context) {
        if (totalMemory != 0) {
            return;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        totalMemory = info.totalMem;
    }

    /**
     * A device with 3 GB of RAM or more counts as high-end; false before init.
     */
    public static boolean isHighEnd() {
        return totalMemory >= 3L * 1024L * 1024L * 1024L;
    }
}
