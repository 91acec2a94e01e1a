package com.belribex.lolicam;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item the same left, top, right and bottom spacing. The six-value form also adds
 * extra space before the first item and after the last one, along the list's scroll direction.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int firstExtra;
    private final int lastExtra;

    public GridSpacingItemDecoration(int left, int top, int right, int bottom) {
        this(left, top, right, bottom, 0, 0);
    }

    public GridSpacingItemDecoration(int left, int top, int right, int bottom, int firstExtra, int lastExtra) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.firstExtra = firstExtra;
        this.lastExtra = lastExtra;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
        if (firstExtra == 0 && lastExtra == 0) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
        if (position == 0) {
            if (horizontal) {
                outRect.left += firstExtra;
            } else {
                outRect.top += firstExtra;
            }
        }
        if (position == count - 1) {
            if (horizontal) {
                outRect.right += lastExtra;
            } else {
                outRect.bottom += lastExtra;
            }
        }
    }
}
