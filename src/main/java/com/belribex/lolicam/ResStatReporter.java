package com.belribex.lolicam;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects uses of the app's resources (filters, stickers, templates, text styles, brushes), each
 * as an action ("use", "save"), a kind ("localsticker", "onlinetemplate" ...) and the resource's
 * id, and reports them as usage events: event "res_" + action, label kind + "_" + id.
 */
public final class ResStatReporter {
    private final Context context;
    private final List<String[]> entries = new ArrayList<>();

    public ResStatReporter(Context context) {
        this.context = context;
    }

    public ResStatReporter addUseInfo(String action, String kind, String id) {
        entries.add(new String[]{action, kind, id});
        return this;
    }

    /** Sends what was added and starts a new list. */
    public void report() {
        for (String[] entry : entries) {
            NoticeHelper.showMessageSafely(context, "res_" + entry[0], entry[1] + "_" + entry[2]);
        }
        entries.clear();
    }
}
