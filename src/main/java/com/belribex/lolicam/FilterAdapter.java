/*
 * Binds a row of filter thumbnails and tracks which one is selected, passing choices to a
 * FilterFragment and gating paid filters behind the pro status. The pro status is read from
 * ProStatusChecker at construction and again in refreshProStatus. selectFilter either opens the
 * payment flow for a locked paid filter or moves the selection and calls the fragment.
 * setThumbnail must run before rows past position 0 are bound, because their previews are rendered
 * from that bitmap through the BitmapFilterProcessor it creates. release tears that processor
 * down, and startPreview, stopPreview and release drive filterPanel's engine when one is set.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.FilterInfo;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public final class FilterAdapter extends AdapterCallbacks {
    private BitmapFilterProcessor previewHolder;
    private FilterFragment listener;
    private ImageFilterProcessor filterPanel;
    /**
     * True when the current selection was made with fromPanel set; a later non-panel request to go
     * back to position 0 is then ignored.
     */
    private boolean autoSelected;
    /**
     * Adapter position of the selected row; position 0 is the row whose selection calls
     * notifyListenerCancel and which shows the unfiltered thumbnail.
     */
    private int selectedIndex = 0;
    private Bitmap thumbnail;
    private boolean dimmed;
    /**
     * One shared drawable, set behind the selection frame of whichever row is selected.
     */
    private Drawable selectedBackground;
    private Context context;

    /**
     * Cached pro status read by selectFilter and by every bind; it stays as it is until
     * refreshProStatus runs.
     */
    private boolean proUnlocked;

    public FilterAdapter(FilterFragment fragment, Context context) {
        super(context);

        this.listener = fragment;
        this.context = context;

        int cornerRadius = context.getResources().getInteger(R.integer.z);
        this.selectedBackground = DrawableBuilders.shape()
                .solidFromRes(context, R.color.d2)
                .strokeDp(context, context.getResources().getInteger(R.integer.n), context.getResources().getColor(R.color.bn))
                .cornerRadiusFromDp(context, (float) cornerRadius).build();

        this.proUnlocked = ProStatusChecker.check(this.context, this.context.getResources().getBoolean(R.bool.h),
                this.context.getResources().getString(R.string.as), this.context.getResources().getString(R.string.au));
    }

    @Override
    public void bindView(int position, View view, int viewType, Object obj) {
        FilterInfo filterInfo = (FilterInfo) obj;
        bindFilterItem(position, view, viewType, filterInfo);
    }

    /**
     * Re-queries the pro status and rebinds all rows only when it changed, so lock badges appear
     * or vanish without needless redraws.
     */
    public void refreshProStatus() {
        boolean nowPro = ProStatusChecker.check(
                this.context, this.context.getResources().getBoolean(R.bool.h), this.context.getResources().getString(R.string.as), this.context.getResources().getString(R.string.au));
        if (this.proUnlocked != nowPro) {
            this.proUnlocked = nowPro;
            notifyDataSetChanged();
        }
    }

    /**
     * A locked paid filter never changes the selection: it shows a package-specific notice, starts
     * PaymentActivity and returns. A null info skips that check, which is how selectById reaches
     * position 0. Tapping the selected row again toggles the seek bar, except on position 0.
     */
    void selectFilter(int position, FilterInfo info, boolean fromPanel) {
        if (info != null && (!info.isFree()) && (!this.proUnlocked)) {
            if (PackageChecker.isSPhotoPackage(this.context)) {
                NoticeHelper.showMessageSafely(this.context, "pro_long_introduction_new", "从本地滤镜");
                PaymentActivity.start((Activity)this.context, "从本地滤镜");
                return;
            }
            if (PackageChecker.isLoliCamPackage(this.context)) {
                NoticeHelper.showMessageSafely(this.context, "pro_new_introduction", "从本地滤镜");
                PaymentActivity.start((Activity)this.context, "从本地滤镜");
                return;
            }
            if (PackageChecker.isVaporPackage(this.context)) {
                // The stored test type chooses the notice text: 0 shows the a variant, any other
                // value the b variant.
                int i = BelribexPrefs.getInt(this.context, ProPicPrefs.proTestTypeKey);
                if (i == 0) {
                    NoticeHelper.showMessageSafely(this.context, "pro_introduction_test_a", "从本地滤镜");
                } else {
                    NoticeHelper.showMessageSafely(this.context, "pro_introduction_test_b", "从本地滤镜");
                }
                PaymentActivity.start((Activity)this.context, "从本地滤镜");
            } else {
                NoticeHelper.showMessageSafely(this.context, "pro_introduction", "从滤镜");
                PaymentActivity.start((Activity)this.context, "从滤镜");
            }
            return;
        }
        if (this.selectedIndex == position) {
            if (position != 0) this.listener.toggleSeekBar();
            return;
        }
        if (position == 0) {
            // A non-panel reset to position 0 does not override a selection that was made from the
            // panel.
            if ((!fromPanel) && (this.autoSelected)) return;
            this.listener.notifyListenerCancel();
        } else {
            this.listener.onFilterSelected(position, info);
        }
        this.listener.hideSeekBar();
        // The old row is refreshed before selectedIndex moves so it redraws unselected; the new
        // row is refreshed afterwards so it draws the frame.
        notifyItemChanged(this.selectedIndex);
        this.selectedIndex = position;
        this.autoSelected = fromPanel;
        notifyItemChanged(position);
    }

    /**
     * Maps an id string to a position: empty or "0" selects position 0, otherwise the first item
     * whose non-zero id prints as the same text. For example "12" matching an item with getId() 12
     * at index 5 calls selectFilter(5, item, fromPanel); with no match it falls back to position
     * 0.
     */
    public void selectById(String text, boolean fromPanel) {
        if ((TextUtils.isEmpty(text)) || ("0".equals(text))) {
            selectFilter(0, null, fromPanel);
            return;
        }
        // Raw list from the base adapter, read on the assumption that it holds only FilterInfo
        // items.
        List<FilterInfo> filters = items;
        for (int i = 0; i < filters.size(); i++) {
            FilterInfo filter = filters.get(i);
            if ((filter.getId() != 0) && (text.equals(filter.getId()+""))) {
                selectFilter(i, filter, fromPanel);
                return;
            }
        }
        selectFilter(0, null, fromPanel);
    }

    public void startPreview() {
        if (this.filterPanel != null) this.filterPanel.engine.start();
    }

    public void stopPreview() {
        if (this.filterPanel != null) this.filterPanel.engine.stop();
    }

    /**
     * Clears the preview processor reference after destroying it, so setThumbnail must run again
     * before filtered previews can render.
     */
    public void release() {
        if (this.filterPanel != null) this.filterPanel.engine.release();
        if (this.previewHolder != null) {
            this.previewHolder.pipeline.destroy();
            this.previewHolder = null;
        }
    }

    @Override
    public void setItems(List infos, boolean refresh) {
        super.setItems(infos, refresh);
    }

    public void setThumbnail(Bitmap thumbnail, boolean dimmed) {
        this.thumbnail = thumbnail;
        this.dimmed = dimmed;
        // The previous pipeline is destroyed before it is replaced, so each thumbnail change
        // leaves a single live processor.
        if (this.previewHolder != null) this.previewHolder.pipeline.destroy();
        Context appContext = LoliCamApplication.instance;
        this.previewHolder = new BitmapFilterProcessor(appContext, this.thumbnail);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public ItemType[] getItemTypes() {
        ItemType[] types = new ItemType[1];
        types[0] = new ItemType(0, R.layout.a5);
        return types;
    }

    private void bindFilterItem(final int position, View view, int viewType, final FilterInfo info) {
        Context appContext = LoliCamApplication.instance;
        switch (viewType) {
            default:
                return;
            case 0:
                View lockBadge = ViewFinder.find(view, R.id.f1);
                // The badge shows only for paid items with an unlock type while pro is locked.
                // INVISIBLE keeps the row layout stable.
                int badgeVisibility = (!info.isFree() && !this.proUnlocked && !TextUtils.isEmpty(info.getUnlockType())) ? View.VISIBLE : View.INVISIBLE;

                lockBadge.setVisibility(badgeVisibility);
                TextView nameView = (TextView) ViewFinder.find(view, R.id.g9);
                // Id 0 gets a fixed label; otherwise, when bool h is set, the label comes from a
                // string array indexed by info.getIndex(), and if it is not set, from the item's
                // own name.
                if (info.getId() == 0) {
                    nameView.setText(this.context.getResources().getString(R.string.ca));
                } else if (appContext.getResources().getBoolean(R.bool.h))
                    nameView.setText(appContext.getResources().getStringArray(R.array.a)[info.getIndex()]);
                else nameView.setText(info.getName());

                ImageView selectionFrame = (ImageView) ViewFinder.find(view, R.id.e_);
                ImageView intensityIcon = (ImageView) ViewFinder.find(view, R.id.e9);
                if (this.selectedIndex == position) {
                    selectionFrame.setVisibility(View.VISIBLE);
                    // The intensity icon shows only on a selected row other than 0, matching
                    // selectFilter, where a repeat tap toggles the seek bar everywhere except
                    // position 0.
                    if (position != 0) {
                        intensityIcon.setVisibility(View.VISIBLE);
                    } else {
                        intensityIcon.setVisibility(View.INVISIBLE);
                    }
                    DrawableBuilders.setBackgroundCompat(selectionFrame, this.selectedBackground);
                } else {
                    selectionFrame.setVisibility(View.INVISIBLE);
                    intensityIcon.setVisibility(View.INVISIBLE);
                }

                // Dimmed mode uses one muted colour for every name and overrides the selected and
                // unselected colours.
                if (this.dimmed) {
                    nameView.setTextColor(this.context.getResources().getColor(R.color.bm));
                } else {
                    int textColorRes = this.selectedIndex == position ? R.color.d2 : R.color.d3;
                    nameView.setTextColor(this.context.getResources().getColor(textColorRes));
                }

                SimpleDraweeView thumbView = (SimpleDraweeView) ViewFinder.find(view, R.id.e0);
                // Position 0 shows the plain thumbnail. Other rows load a drawable resource
                // postprocessed by FilterImageController, which is given the item, the preview
                // processor and the thumbnail's hash code; that call dereferences thumbnail, so it
                // must already be set.
                if (position == 0) {
                    thumbView.setImageBitmap(this.thumbnail);
                } else {
                    // Rows with an empty unlock type get no new image request here.
                    if (!TextUtils.isEmpty(info.getUnlockType())) {
                        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.hg));
                        builder.setPostprocessor(new FilterImageController(this.context, info, this.previewHolder, this.thumbnail.hashCode()));
                        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(builder.build());
                        // Passing the view's current controller as the old one lets Fresco reuse
                        // it when the row is rebound.
                        thumbView.setController(controllerBuilder.setOldController(thumbView.getController()).build());
                    }
                }

                // The listener keeps the position from this bind. Clicks always count as panel
                // selections, and rows with an empty unlock type ignore taps.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View paramView) {
                        if (!TextUtils.isEmpty(info.getUnlockType())) {
                            selectFilter(position, info, true);
                        }
                    }
                });
                break;
        }
    }
}
