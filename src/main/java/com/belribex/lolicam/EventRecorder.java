/*
 * Writes one event row through EventStore and, when the extra is a StatisticsInfo, passes it to
 * AdStatistics under the new row's id. It then reads the row back and returns whether its status
 * equals 8.
 */
package com.belribex.lolicam;

import android.content.Context;

import com.belribex.lolicam.entity.StatisticsInfo;

public final class EventRecorder {

    private EventStore eventStore;

    public EventRecorder(Context context) {
        eventStore = new EventStore(context);
    }

    /**
     * The extra is matched by simple class name rather than instanceof, and then cast to
     * StatisticsInfo. A return of false covers both a missing record and any status other than 8.
     */
    public final boolean recordEvent(String action, String homeName, String subName, Object extra) {
        long ret = eventStore.insert(action, homeName, null, subName);
        if (extra != null) {
            if (extra.getClass().getSimpleName().equals(StatisticsInfo.class.getSimpleName())) {
                AdStatistics.addStatistics(ret, (StatisticsInfo) extra);
            }
        }
        EventStore.EventRecord record = eventStore.getRecord(ret);
        if (record != null) {
            if (record.status == 8) {
                return true;
            }
        }
        return false;
    }
}
