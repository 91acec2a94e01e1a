package com.belribex.lolicam;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Scrolling helpers for the horizontal tool strips.
 */
public final class RecyclerViewHelper {
    private RecyclerViewHelper() {
    }

    /**
     * Scrolls the list so the item at the position sits in the middle. itemSize is the item's width
     * (height for a vertical list) in pixels. A visible item is scrolled there smoothly; another
     * one is jumped to.
     */
    public static void scrollToCenter(RecyclerView recyclerView, int position, int itemSize) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager) || position < 0) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        boolean horizontal = linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
        int listSize = horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
        View item = linearLayoutManager.findViewByPosition(position);
        if (item != null) {
            int itemStart = horizontal ? item.getLeft() : item.getTop();
            int distance = itemStart + itemSize / 2 - listSize / 2;
            if (horizontal) {
                recyclerView.smoothScrollBy(distance, 0);
            } else {
                recyclerView.smoothScrollBy(0, distance);
            }
        } else {
            linearLayoutManager.scrollToPositionWithOffset(position, (listSize - itemSize) / 2);
        }
    }
}
