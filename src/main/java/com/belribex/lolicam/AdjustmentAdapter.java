/*
 * Binds a single-type list of Adjustment rows. Each row shows a string label, a normal or selected
 * icon, a state-list background and a lock marker. The pro flag from ProStatusChecker is read at
 * construction and read again by refreshUnlockState, which rebinds all rows only when the flag
 * changes. setSelectedPosition keeps one highlighted row and notifies just the old and new
 * positions. bindView combines both fields: the lock marker shows for items that are not free
 * while the flag is false, and the icon and background state follow the selected position.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.entity.Adjustment;

public final class AdjustmentAdapter extends AdapterCallbacks<Adjustment> {
    private IntensityFragment intensityFragment;
    private Context context;
    /**
     * Cached result of the pro check; while it is true, bindView hides the lock marker on every
     * row, free or not.
     */
    private boolean proUnlocked;
    /**
     * -1 matches no position, so no row starts highlighted, and setSelectedPosition skips
     * notifying an old row in that case.
     */
    private int selectedPosition = -1;

    public AdjustmentAdapter(IntensityFragment intensityFragment, Context appContext) {
        super(appContext);
        this.intensityFragment = intensityFragment;
        this.context = appContext;
        // Takes the context plus one boolean and two string resources, the same arguments
        // refreshUnlockState passes, so the cached and fresh results can be compared directly.
        this.proUnlocked = ProStatusChecker.check(
            appContext,
            appContext.getResources().getBoolean(R.bool.h),
            appContext.getResources().getString(R.string.as),
            appContext.getResources().getString(R.string.au));
    }

    public final void refreshUnlockState() {
        boolean newState = ProStatusChecker.check(
            this.context,
            this.context.getResources().getBoolean(R.bool.h),
            this.context.getResources().getString(R.string.as),
            this.context.getResources().getString(R.string.au));
        // Rebinds every row, and only when the state actually flipped.
        if (this.proUnlocked != newState) {
            this.proUnlocked = newState;
            refreshData();
        }
    }

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.by)};
    }

    /**
     * Only the previous and new rows are rebound: moving from 2 to 5 notifies rows 2 and 5, while
     * selecting 5 again notifies nothing.
     */
    public final void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        if (oldPosition != position) {
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }
            notifyItemChanged(position);
        }
    }

    @Override
    public final void bindView(int position, View view, int viewType, Adjustment adjustment) {
        if (viewType == 0) {
            Context context = view.getContext();
            View background = ViewFinder.find(view, R.id.a8);
            View unlockView = ViewFinder.find(view, R.id.ij);
            // The background is built only when the row view has none, so a recycled view keeps
            // the drawable from its first bind rather than rebuilding it each time.
            if (background.getBackground() == null) {
                DrawableBuilders.StateListBuilder stateListBuilder = DrawableBuilders.stateList();
                DrawableBuilders.GradientShapeBuilder gradientShapeBuilder = DrawableBuilders.shape();
                gradientShapeBuilder.shape = 0;
                // Selected state: a top-to-bottom gradient between two colors, a stroke whose
                // width is read as a float dimen, and corners rounded by an integer dp resource.
                stateListBuilder = stateListBuilder.addSelected(gradientShapeBuilder.gradient(GradientDrawable.Orientation.TOP_BOTTOM, this.context.getResources().getColor(R.color.bg), this.context.getResources().getColor(R.color.b6)).strokeDp(context, readFloatResource(this.context, R.dimen.bb), this.context.getResources().getColor(R.color.a7)).cornerRadiusFromDp(this.context, (float) this.context.getResources().getInteger(R.integer.d)).build());
                gradientShapeBuilder = DrawableBuilders.shape();
                gradientShapeBuilder.shape = 0;
                // Default state: a solid fill with its own stroke width and color and the same
                // corner radius; the view's selected flag, set below, picks between the two
                // states.
                stateListBuilder.defaultDrawable = gradientShapeBuilder.solidFromRes(this.context, R.color.a4).strokeDp(context, readFloatResource(this.context, R.dimen.ba), this.context.getResources().getColor(R.color.a5)).cornerRadiusFromDp(this.context, (float) this.context.getResources().getInteger(R.integer.d)).build();
                stateListBuilder.applyTo(background);
            }

            ((TextView) ViewFinder.find(view, R.id.a_)).setText(this.context.getResources().getString(adjustment.getResId()));
            ImageView imageView = (ImageView) ViewFinder.find(view, R.id.a9);
            // The lock icon is found by tag inside the unlock view and may be absent, which is why
            // both branches check for null.
            ImageView unlockIcon = (ImageView) unlockView.findViewWithTag("adjustment_unlock");
            if (!adjustment.isFree() && !proUnlocked) {
                if (unlockIcon != null) {
                    unlockIcon.setVisibility(View.VISIBLE);
                }
            } else if (unlockIcon != null) {
                unlockIcon.setVisibility(View.GONE);
            }
            // The early return keeps the selected icon and state; every other row falls through to
            // the normal icon and unselected state, which resets recycled views.
            if (this.selectedPosition == position) {
                imageView.setImageResource(adjustment.getSelectedDrawableId());
                background.setSelected(true);
                return;
            }
            imageView.setImageResource(adjustment.getNormalDrawableId());
            background.setSelected(false);
        }
    }

    /**
     * Reads a dimen stored as a raw float, with resolveRefs set to true so references are
     * followed; the result is used as the stroke width in dp.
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
