/*
 * Binds a sticker-pack list made of a header row and pack rows. Pro status is cached at
 * construction and re-read by refreshVip. A pack whose photo path starts with "http" is treated as
 * remote: its lock badge follows pro status, and its thumbnail loads through Fresco at 100dp. Any
 * other pack has its thumbnail decoded on the spot by StickerBitmapLoader, and its lock is hidden.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.entity.BelribexPhoto;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;

/**
 * A null item renders as the header row (type 0). Any other item is treated as a BelribexPhoto row
 * (type 1).
 */
public final class StickerStripAdapter extends AdapterCallbacks {
    private Context context;
    /**
     * This is a cached value. bindView reads it, and only the constructor and refreshVip write it.
     */
    private boolean isVip;

    public StickerStripAdapter(Context context) {
        super(context);
        this.context = context;

        isVip = ProStatusChecker.check(this.context, context.getResources().getBoolean(R.bool.h), context.getResources().getString(R.string.as), context.getResources().getString(R.string.au));
    }

    /**
     * Every row is redrawn when the status changes, so the lock badges follow it.
     */
    public void refreshVip() {
        boolean tmp = ProStatusChecker.check(this.context, context.getResources().getBoolean(R.bool.h), context.getResources().getString(R.string.as), context.getResources().getString(R.string.au));
        if (isVip != tmp) {
            isVip = tmp;
            notifyDataSetChanged();
        }
    }

    @Override
    public ItemType[] getItemTypes() {
        // The ids must match getItemViewType: 0 is for a null item and 1 is for everything else.
        return new ItemType[]{
                new ItemType(0, R.layout.a8),
                new ItemType(1, R.layout.a7)
        };
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if (obj == null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void bindView(int position, View view, int itemType, Object model) {
        switch (itemType) {
            case 0:
                TextView tvTitle = ViewFinder.find(view, R.id.ml);
                tvTitle.setText(context.getResources().getString(R.string.bn));

                ImageView ivNew = (ImageView) ViewFinder.find(view, R.id.ef);
                // The "new" badge shows only when stickerNewShowTime equals 1.
                if (UserPrefs.stickerNewShowTime == 1) {
                    ivNew.setVisibility(View.VISIBLE);
                } else {
                    ivNew.setVisibility(View.GONE);
                }
                break;
            case 1:
                BelribexPhoto item = (BelribexPhoto) model;
                SimpleDraweeView ivThumb = ViewFinder.find(view, R.id.jt);

                // 100dp converted to pixels, used as the decode size for remote thumbnails.
                int stPhotoSize = DensityUtil.dpToPx(context, 100);
                String path = item.getPhotoPath();

                View ivLock = view.findViewWithTag("ivLockTag");

                // The lock is hidden first so a recycled row cannot keep a badge left over from an
                // earlier pack.
                if (ivLock != null) {
                    ivLock.setVisibility(View.GONE);
                }

                // Whether a pack is remote is judged by getPhotoPath, while the image itself
                // always comes from getThumb.
                if (path.startsWith("http")) {

                    if (ivLock != null) {
                        if (isVip) {
                            ivLock.setVisibility(View.GONE);
                        } else {
                            ivLock.setVisibility(View.VISIBLE);
                        }
                    }
                    ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumb())).setResizeOptions(new ResizeOptions(stPhotoSize, stPhotoSize));
                    ImageRequest request = builder.build();
                    // Passing the old controller lets Fresco reuse it when the row is rebound.
                    ivThumb.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(ivThumb.getController())
                            .setAutoPlayAnimations(true).build());
                } else {
                    if (ivLock != null) {
                        ivLock.setVisibility(View.GONE);
                    }
                    // Local thumbnails are decoded inside bind, on the thread that calls bindView.
                    Bitmap thumbBitmap = StickerBitmapLoader.loadBitmap(context, item.getThumb());
                    ivThumb.setImageBitmap(thumbBitmap);
                }
                break;
        }
    }
}
