/*
 * When a download item is removed, runs the inherited removal handling first and then has
 * AdStatistics report and drop the entry for that id.
 */
package com.belribex.lolicam.util;

import android.content.Context;

import com.belribex.lolicam.AdStatistics;
import com.belribex.lolicam.EventStore;

/**
 * 监听系统 DownloaderManager 的下载情况
 *
 */
public class DownloaderManagerMonitor extends EventStore.DownloadListener {

    @Override
    protected final void onItemRemove(Context context, long id) {
        super.onItemRemove(context, id);
        AdStatistics.reportAndRemove(id);
    }
}
