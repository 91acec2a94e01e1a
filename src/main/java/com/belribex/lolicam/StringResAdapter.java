/*
 * Shows a single-type list whose items are Integer string resource ids. Each row shows the
 * resolved text, a divider that is hidden on the last row, and a marker that is visible only on
 * the selected row. setSelectedIndex rebinds just the old and new rows.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import java.util.List;

public final class StringResAdapter extends AdapterCallbacks<Object> {
    private Context context;
    /**
     * -1 selects nothing, and setSelectedIndex skips notifying an old row in that case.
     */
    private int selectedIndex = -1;

    public StringResAdapter(Context appContext) {
        super(appContext);
        this.context = appContext;
    }

    /**
     * Changing from 1 to 3 rebinds rows 1 and 3; passing the current index again does nothing.
     */
    public final void setSelectedIndex(int index) {
        int lastSelectedIndex = selectedIndex;
        selectedIndex = index;
        if (lastSelectedIndex != index) {
            if (lastSelectedIndex != -1) {
                notifyItemChanged(lastSelectedIndex);
            }
            notifyItemChanged(index);
        }
    }

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.c0)};
    }

    @Override
    public final void setItems(List<Object> items, boolean refresh) {
        super.setItems(items, refresh);
    }

    @Override
    public final void bindView(int position, View view, int viewType, Object obj) {
        if (viewType == 0) {
            ((TextView) ViewFinder.find(view, R.id.mu)).setText(context.getResources().getString(((Integer) obj).intValue()));
            // The last item has no divider
            View borderView = ViewFinder.find(view, R.id.n3);
            // This is true only for the final row, for example position 4 in a list of 5.
            if (position + 1 == items.size()) {
                borderView.setVisibility(View.GONE);
            } else {
                borderView.setVisibility(View.VISIBLE);
            }
            View selectedView = ViewFinder.find(view, R.id.e9);
            // The marker is set explicitly in both cases, so a recycled view never keeps the
            // marker from another row.
            if (position == selectedIndex) {
                selectedView.setVisibility(View.VISIBLE);
            } else {
                selectedView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }
}
