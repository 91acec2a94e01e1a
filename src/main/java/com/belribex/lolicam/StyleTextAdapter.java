/*
 * Binds a grid of text styles. Each cell shows a preview through Fresco, a lock badge, the
 * download state and a selection frame. Pro status is cached at construction, and refreshVip
 * re-reads it and calls refreshData when it changes. selectPosition keeps a single selected index
 * and redraws only the old and new cells.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.text.entity.StyleTextBean;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public final class StyleTextAdapter extends AdapterCallbacks {

    /**
     * -1 means no style is selected.
     */
    private int selectedIndex = -1;
    private Context context;
    private boolean isVip;

    public StyleTextAdapter(Context context) {
        super(context);
        this.context = context;
        isVip = ProStatusChecker.check(this.context, context.getResources().getBoolean(R.bool.h), context.getResources().getString(R.string.as), context.getResources().getString(R.string.au));
    }

    public void refreshVip() {
        boolean tmp = ProStatusChecker.check(this.context, context.getResources().getBoolean(R.bool.h), context.getResources().getString(R.string.as), context.getResources().getString(R.string.au));
        if (isVip != tmp) {
            isVip = tmp;
            // A change of status goes through refreshData, not notifyDataSetChanged.
            refreshData();
        }
    }


    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[]{
                new ItemType(0, R.layout.bx)
        };
    }

    @Override
    public final void bindView(int position, View view, int itemType, Object model) {
        bindStyleText(position, view, (StyleTextBean) model);
    }

    private void bindStyleText(int position, View view, StyleTextBean item) {
        // A null item leaves the cell exactly as it was last bound.
        if (item != null) {
            SimpleDraweeView thumbView = ViewFinder.find(view, R.id.en);

            ImageRequest requtest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getPreview())).build();
            thumbView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(requtest).setOldController(thumbView.getController())
                    .setAutoPlayAnimations(true).build());

            View ivSelected = ViewFinder.find(view, R.id.n5);
            // The frame shape is rebuilt on every bind: a 2dp white stroke, 6dp corners and a
            // transparent fill. Only its visibility changes with the selection.
            DrawableBuilders.shape().strokeDp(context, 2, Color.WHITE).cornerRadiusFromDp(context, 6).solid(Color.TRANSPARENT).applyTo(ivSelected);

            View ivDownloading = ViewFinder.find(view, R.id.n8);
            View ivDownload = ViewFinder.find(view, R.id.n4);
            ImageView ivLock = ViewFinder.find(view, R.id.f2);

            // Without pro, a style is locked unless its unlock type is exactly "1". Styles with
            // unlock type "1" are never locked.
            if ((!isVip) && !"1".equals(item.getUnlockType())) {
                ivLock.setVisibility(View.VISIBLE);
            } else {
                ivLock.setVisibility(View.GONE);
            }

            // While downloading, the progress view shows beside the download icon. The selection
            // frame is hidden.
            if (item.isDownloading()) {
                ivDownloading.setVisibility(View.VISIBLE);
                ivSelected.setVisibility(View.GONE);
                ivDownload.setVisibility(View.VISIBLE);
            } else {
                ivDownloading.setVisibility(View.GONE);
                // The selection frame is shown only when the item is not downloading, since the
                // downloading branch above always hides it.
                if (selectedIndex == position) {
                    ivSelected.setVisibility(View.VISIBLE);
                } else {
                    ivSelected.setVisibility(View.GONE);
                }

                // The download icon stays visible until the item reports that it has been
                // downloaded.
                if (item.isDownloaded()) {
                    ivDownload.setVisibility(View.GONE);
                } else {
                    ivDownload.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Does nothing if the position is already selected. Otherwise it redraws the old and new
     * cells, and on the first selection the old index passed to refreshItem is -1.
     */
    public void selectPosition(int position) {
        if (selectedIndex == position) {
            return;
        }
        int oldIndex = selectedIndex;
        selectedIndex = position;
        refreshItem(oldIndex);
        refreshItem(selectedIndex);
    }
}
