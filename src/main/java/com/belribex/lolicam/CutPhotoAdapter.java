/*
 * Binds a single-type list of Cutphotoment rows. Each row has a label, a normal or selected icon
 * and a state-list background that is built once per row view. setSelectedIndex stores the
 * highlighted position and rebinds every row. bindView compares each row's position with the
 * stored index to pick the icon and the selected state.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.entity.Cutphotoment;

public final class CutPhotoAdapter extends AdapterCallbacks<Cutphotoment> {
    private Context context;
    /**
     * Starts at -1, which matches no position, so no row is highlighted until a valid index is
     * set.
     */
    private int selectedIndex = -1;

    public CutPhotoAdapter(Context appContext) {
        super(appContext);
        this.context = appContext;
    }

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.a4)};
    }

    // Indices 0 to 2 are ignored
    public final void setSelectedIndex(int index) {
        // A call with 0, 1 or 2 changes nothing and triggers no refresh: after selecting 4, a call
        // with 1 leaves row 4 highlighted.
        if (index != 0 && index != 1 && index != 2) {
            this.selectedIndex = index;
            // Every row is rebound, so the old row loses and the new row gets the highlight.
            refreshData();
        }
    }

    @Override
    public final void bindView(int position, View view, int viewType, Cutphotoment cutphotoment) {
        if (viewType == 0) {
            Context context = view.getContext();
            View wTextView = ViewFinder.find(view, R.id.n2);
            // The drawable is built only for views without a background, so recycled rows reuse
            // their first-built state list.
            if (wTextView.getBackground() == null) {
                DrawableBuilders.StateListBuilder stateListBuilder = DrawableBuilders.stateList();
                DrawableBuilders.GradientShapeBuilder gradientShapeBuilder = DrawableBuilders.shape();
                gradientShapeBuilder.shape = 0;
                // The selected state is a vertical gradient with a stroke; the default state below
                // is a solid fill with a different stroke, and both share the same corner radius.
                stateListBuilder = stateListBuilder.addSelected(gradientShapeBuilder.gradient(GradientDrawable.Orientation.TOP_BOTTOM, this.context.getResources().getColor(R.color.bg), this.context.getResources().getColor(R.color.b6)).strokeDp(context, readFloatResource(this.context, R.dimen.bb), this.context.getResources().getColor(R.color.a7)).cornerRadiusFromDp(this.context, (float) this.context.getResources().getInteger(R.integer.d)).build());
                gradientShapeBuilder = DrawableBuilders.shape();
                gradientShapeBuilder.shape = 0;
                stateListBuilder.defaultDrawable = gradientShapeBuilder.solidFromRes(this.context, R.color.a4).strokeDp(context, readFloatResource(this.context, R.dimen.ba), this.context.getResources().getColor(R.color.a5)).cornerRadiusFromDp(this.context, (float) this.context.getResources().getInteger(R.integer.d)).build();
                stateListBuilder.applyTo(wTextView);
            }

            TextView textView = (TextView) ViewFinder.find(view, R.id.mn);
            textView.setText(this.context.getResources().getString(cutphotoment.getResId()));
            ImageView imageView = (ImageView) ViewFinder.find(view, R.id.e4);

            // The selected row returns early with its selected icon; all other rows fall through
            // and are reset to the normal icon, which clears stale highlights on recycled views.
            if (this.selectedIndex == position) {
                imageView.setImageResource(cutphotoment.getSelectedDrawableId());
                wTextView.setSelected(true);
                return;
            }
            imageView.setImageResource(cutphotoment.getNormalDrawableId());
            wTextView.setSelected(false);
        }
    }

    /**
     * Resolves the dimen as a raw float, following references, for use as a stroke width in dp.
     */
    private static float readFloatResource(Context context, int resId) {
        TypedValue temp = new TypedValue();
        context.getResources().getValue(resId, temp, true);
        return temp.getFloat();
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }
}
