package com.belribex.lolicam;

import android.view.View;

/**
 * findViewById for adapter rows, typed by the caller.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }
}
