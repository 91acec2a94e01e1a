package com.belribex.lolicam;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The distribution channel this build was made for, read once from the manifest's meta-data:
 * "UMENG_CHANNEL" names the store (the key the Umeng SDKs read too), and "CHANNEL_STARTER" is true
 * for a build that launches first on that store, whose splash then shows the store's badge.
 * Without them the channel is "" and the build is no starter.
 */
public final class ChannelManager {
    private static ChannelManager instance;

    private final String channel;
    private final boolean starter;

    private ChannelManager(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String value = metaData == null ? null : metaData.getString("UMENG_CHANNEL");
        channel = value == null ? "" : value;
        starter = metaData != null && metaData.getBoolean("CHANNEL_STARTER", false);
    }

    public static synchronized ChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelManager(context.getApplicationContext());
        }
        return instance;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isStarter() {
        return starter;
    }
}
