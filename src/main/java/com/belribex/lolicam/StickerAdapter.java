/*
 * Binds sticker thumbnails into a four-column grid using one view type. The constructor computes
 * the cell size once from the screen width. Each bind sizes the cell as a square, shows a GIF
 * marker for animated types and loads the thumbnail through Fresco, and it adds a rounded
 * background when the image view has none.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.WindowManager;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.entity.StickerInfo;
import com.facebook.drawee.backends.pipeline.Fresco;

public final class StickerAdapter extends AdapterCallbacks {

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[]{
                new ItemType(0, R.layout.c3)
        };
    }

    @Override
    public final void bindView(int position, View view, int itemType, Object model) {
        bindSticker(view, (StickerInfo.Sticker) model);
    }

    /**
     * Both fields are measured in pixels and set once in the constructor.
     */
    private int padding;
    private int itemSize;

    public StickerAdapter(Context context) {
        super(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        padding = DensityUtil.dpToPx(context, 6);
        // The screen width is split into four columns after removing padding on both sides. For
        // example, at 1080px with 6dp = 18px: (1080 - 36) / 4 = 261.
        itemSize = (wm.getDefaultDisplay().getWidth() - (padding << 1)) / 4;
    }

    private void bindSticker(View view, StickerInfo.Sticker item) {
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // Padding is taken off both sides of each column, so the cell is 261 - 36 = 225px square
        // in the example above.
        params.width = itemSize - (padding << 1);
        params.height = params.width;
        view.setLayoutParams(params);

        SimpleDraweeView ivSticker = ViewFinder.find(view, R.id.eq);

        // The marker is found by tag, so a layout without it simply skips this step.
        View ivGifMark = view.findViewWithTag("ivGifMarkTag");
        String type = item.getFileType();
        if (ivGifMark != null) {
            // Non-animated stickers use INVISIBLE, not GONE, so the marker still takes up its
            // space.
            if (StickerUtils.isAnimatedType(type)) {
                ivGifMark.setVisibility(View.VISIBLE);
            } else {
                ivGifMark.setVisibility(View.INVISIBLE);
            }
        }


        ivSticker.setController(Fresco.newDraweeControllerBuilder().setUri(
                item.getThumb()).setAutoPlayAnimations(true).build());

        // The condition checks the image view's background, but the rounded shape is applied to
        // the whole cell view.
        if (ivSticker.getBackground() == null) {
            DrawableBuilders.shape()
                    .shape(GradientDrawable.RECTANGLE)
                    .solid(view.getContext().getResources().getColor(R.color.h3))
                    .cornerRadiusFromDp(ivSticker.getContext(),
                            (float) ivSticker.getContext().getResources().getInteger(
                                    R.integer.b3))
                    .applyTo(view);
        }
    }
}
