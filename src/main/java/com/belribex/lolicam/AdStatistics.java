package com.belribex.lolicam;

import android.annotation.SuppressLint;

import com.belribex.lolicam.entity.ResStat;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Statistics of the app's own ads and of its online resources, reported as usage events through
 * EventStatistics (the eventStat endpoint, or the offline store while that cannot be reached).
 * An ad event is "ad_show", "ad_click", "ad_download" (actions 1, 2, 3), or "ad_download_end" when
 * the download that an ad started has ended; its label is the ad's placement and id, "6_123".
 * Placements: 1 settings, 2 photo banner, 3 share page, 4 quit app, 5 quit editor, 6 launch,
 * 11 home banner, 12 home gallery.
 */
public final class AdStatistics {
    private static final String[] ACTIONS = {null, "ad_show", "ad_click", "ad_download"};

    /** The config's ad switch of each placement; a placement switched "false" reports nothing. */
    private static final Map<Integer, String> SWITCH_KEYS = new HashMap<>();
    private static final Map<Integer, Boolean> switchedOn = new HashMap<>();
    /** The ad statistics that travel with each download, by DownloadManager id. */
    @SuppressLint("UseSparseArrays")
    private static final Map<Long, StatisticsInfo> downloads = new HashMap<>();

    static {
        SWITCH_KEYS.put(1, "setting");
        SWITCH_KEYS.put(2, "banner");
        SWITCH_KEYS.put(3, "interstitial");
        SWITCH_KEYS.put(4, "quitApp");
        SWITCH_KEYS.put(5, "quitPicEdit");
        SWITCH_KEYS.put(6, "launch");
        SWITCH_KEYS.put(11, "homeBanner");
        SWITCH_KEYS.put(12, "homeGallery");
    }

    /**
     * Takes the ad switches from the config answer (data.adSwitch). Placements it does not name,
     * and all of them before the first config, count as switched on.
     */
    public static synchronized void parseAdConfig(String configJson) {
        try {
            JsonElement root = new JsonParser().parse(configJson);
            JsonObject data = root.getAsJsonObject().getAsJsonObject("data");
            JsonObject adSwitch = data == null ? null : data.getAsJsonObject("adSwitch");
            if (adSwitch == null) {
                return;
            }
            for (Map.Entry<Integer, String> entry : SWITCH_KEYS.entrySet()) {
                JsonElement value = adSwitch.get(entry.getValue());
                if (value != null && !value.isJsonNull()) {
                    switchedOn.put(entry.getKey(), !"false".equals(value.getAsString()));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Reports only an ad whose isStatAd is "1", on a placement that is switched on. */
    public static void reportIfEnabled(int placement, int action, String adId, String isStatAd) {
        if ("1".equals(isStatAd) && isSwitchedOn(placement)) {
            reportAdEvent(placement, action, adId);
        }
    }

    public static void reportAdEvent(int placement, int action, String adId) {
        if (action < 1 || action >= ACTIONS.length) {
            return;
        }
        report(ACTIONS[action], placement, adId);
    }

    public static StatisticsInfo createStatisticsInfo(int placement, String adId) {
        StatisticsInfo info = new StatisticsInfo();
        info.setPlacement(placement);
        info.setAdId(adId);
        return info;
    }

    /** Keeps info for the download with this DownloadManager id until reportAndRemove. */
    public static synchronized void addStatistics(long downloadId, StatisticsInfo info) {
        downloads.put(downloadId, info);
    }

    /** The download has ended: reports "ad_download_end" for the ad that started it, if any. */
    public static void reportAndRemove(long downloadId) {
        StatisticsInfo info;
        synchronized (AdStatistics.class) {
            info = downloads.remove(downloadId);
        }
        if (info != null) {
            report("ad_download_end", info.getPlacement(), info.getAdId());
        }
    }

    /** One "res_stat" event whose label is the list as JSON, e.g. [{"type":"use","sid":"12"}]. */
    public static void reportResStats(List<ResStat> stats) {
        if (stats == null || stats.isEmpty()) {
            return;
        }
        EventStatistics.recordEvent(LoliCamApplication.instance, "res_stat", new Gson().toJson(stats));
    }

    private static synchronized boolean isSwitchedOn(int placement) {
        Boolean on = switchedOn.get(placement);
        return on == null || on;
    }

    private static void report(String event, int placement, String adId) {
        EventStatistics.recordEvent(LoliCamApplication.instance, event, placement + "_" + adId);
    }
}
