package com.belribex.lolicam;

/**
 * A view type of an AdapterCallbacks adapter and the layout inflated for its rows.
 */
public class ItemType {
    public final int viewType;
    public final int layoutRes;

    public ItemType(int viewType, int layoutRes) {
        this.viewType = viewType;
        this.layoutRes = layoutRes;
    }
}
