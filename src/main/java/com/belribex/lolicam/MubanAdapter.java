/*
 * Feeds a template grid that mixes a header row, local image paths and BelribexMuban templates,
 * and keeps at most one selected position. Pro status is read once in the constructor and re-read
 * only by refreshVip, which redraws every row when it changes. A template whose file path starts
 * with "http" shows a lock badge unless the user is pro, and toggleSelection refuses to select it
 * without pro. Selection changes redraw only the rows affected through refreshItem.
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
import com.belribex.lolicam.entity.BelribexMuban;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * There are three view types. A null item is the header (0), a BelribexMuban is a template (2), and
 * anything else must be a String path (1), because bindView casts it.
 */
public final class MubanAdapter extends AdapterCallbacks<Object> {

    /**
     * -1 means no row is selected. Both selectPosition and toggleSelection skip redrawing the old
     * row when it is -1.
     */
    private int selectedPosition = -1;
    private Context context;
    /**
     * This is a cached value. bindView and toggleSelection read it, and only the constructor and
     * refreshVip write it.
     */
    private boolean isVip;

    public MubanAdapter(Context context) {
        super(context);
        this.context = context;
        isVip = ProStatusChecker.check(this.context, context.getResources().getBoolean(R.bool.h), context.getResources().getString(R.string.as), context.getResources().getString(R.string.au));
    }

    public void refreshVip() {
        boolean tmp = ProStatusChecker.check(this.context, context.getResources().getBoolean(R.bool.h), context.getResources().getString(R.string.as), context.getResources().getString(R.string.au));
        if (isVip != tmp) {
            isVip = tmp;
            notifyDataSetChanged();
        }
    }


    @Override
    public ItemType[] getItemTypes() {
        // The ids here must match the values returned by getItemViewType, since bindView switches
        // on them.
        return new ItemType[]{
                new ItemType(0, R.layout.a_),
                new ItemType(1, R.layout.aa),
                new ItemType(2, R.layout.a9)};
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if (obj == null) {
            return 0;
        } else if (getItem(position).getClass().getSimpleName().equals(BelribexMuban.class.getSimpleName())) {
            return 2;
        } else {
            return 1;
        }

    }

    @Override
    public void bindView(int position, View view, int itemType, Object model) {
        switch (itemType) {
            case 0:
                TextView tvTitle = ViewFinder.find(view, R.id.ml);
                tvTitle.setText(context.getResources().getString(R.string.bm));

                ImageView ivNew = (ImageView) ViewFinder.find(view, R.id.eh);
                // The "new" badge shows only when templatNewShowTime equals 1.
                if (UserPrefs.templatNewShowTime == 1) {
                    ivNew.setVisibility(View.VISIBLE);
                } else {
                    ivNew.setVisibility(View.GONE);
                }
                break;
            default:
                ImageView ivSelect = ViewFinder.find(view, R.id.e2);
                // The two-state frame is built only when the selector view has no background yet,
                // so a recycled view keeps the one it already has. The selected state draws a 2dp
                // stroke, and the default state keeps the same corners with a transparent fill.
                if (ivSelect.getBackground() == null) {
                    float cornerR = LoliCamApplication.instance.getResources().getInteger(R.integer.be);
                    DrawableBuilders.stateList()
                            .addSelected(DrawableBuilders.shape()
                                    .solidFromHex("#00000000")
                                    .cornerRadiusFromDp(context, cornerR)
                                    .strokeDp(context, 2, context.getResources().getColor(R.color.dt)).build()
                            )
                            .defaultDraw(DrawableBuilders.shape()
                                    .solidFromHex("#00000000")
                                    .cornerRadiusFromDp(context, cornerR).build()
                            ).applyTo(ivSelect);
                }

                ivSelect.setSelected(selectedPosition == position);

                SimpleDraweeView ivTemplate = ViewFinder.find(view, R.id.jt);

                switch (itemType) {
                    case 1:
                        String path = (String) model;
                        int photoSize = DensityUtil.dpToPx(context, 70);
                        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path)).setRotationOptions(RotationOptions.disableRotation());
                        requestBuilder.setPostprocessor(new LocalImageController(path)).setResizeOptions(new ResizeOptions(photoSize, photoSize));
                        ImageRequest request = requestBuilder.build();
                        ivTemplate.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(ivTemplate.getController())
                                .setAutoPlayAnimations(true).build());
                        break;
                    case 2:
                        // The lock is hidden first so a recycled row cannot keep a badge left over
                        // from an earlier item.
                        View ivLock = view.findViewWithTag("ivLockTag");
                        if (ivLock != null) {
                            ivLock.setVisibility(View.GONE);
                        }

                        BelribexMuban item = (BelribexMuban) model;

                        // A file path starting with "http" marks a remote template, whose preview
                        // comes from getPhotoPath. Any other path is decoded by TuleResourceLoader
                        // directly inside bind, and its lock is always hidden.
                        if (item.getFilePath().startsWith("http")) {
                            if (ivLock != null && !isVip) {
                                ivLock.setVisibility(View.VISIBLE);
                            } else {
                                if (ivLock != null && isVip) {
                                    ivLock.setVisibility(View.GONE);
                                }
                            }
                            ivTemplate.setImageURI(item.getPhotoPath());
                        } else {
                            if (ivLock != null) {
                                ivLock.setVisibility(View.GONE);
                            }
                            Bitmap mubanBitmap = TuleResourceLoader.loadBitmap(context, item.getFilePath());
                            ivTemplate.setImageBitmap(mubanBitmap);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Selects without any pro check. It returns true and redraws the old row (if any) and the new
     * row when the selection changes. It returns false when the position is already selected.
     */
    public boolean selectPosition(int position) {
        if (selectedPosition != position) {
            int oldIndex = selectedPosition;
            selectedPosition = position;
            if (oldIndex != -1) {
                refreshItem(oldIndex);
            }
            refreshItem(selectedPosition);
            return true;
        }
        return false;
    }

    /**
     * The position must hold a BelribexMuban. A remote template without pro status returns true but
     * leaves the selection unchanged. Tapping the selected item clears the selection and returns
     * false.
     */
    public boolean toggleSelection(int position) {
        BelribexMuban item = (BelribexMuban) getItem(position);
        if ((!isVip) && item.getFilePath().startsWith("http")) {
            return true;
        }
        if (selectedPosition != position) {
            int oldIndex = selectedPosition;
            selectedPosition = position;
            if (oldIndex != -1) {
                refreshItem(oldIndex);
            }
            refreshItem(selectedPosition);
            return true;
        } else {
            selectedPosition = -1;
            refreshItem(position);
            return false;
        }
    }

    /**
     * Gaining pro changes nothing here. Losing pro clears the selection and redraws the row that
     * was selected, and with no prior selection it passes -1 to refreshItem. The cached isVip
     * field is not updated here.
     */
    public void onVipStateChanged(boolean isVip) {
        if (isVip) {
            return;
        }
        int oldIndex = selectedPosition;
        selectedPosition = -1;
        refreshItem(oldIndex);
    }
}
