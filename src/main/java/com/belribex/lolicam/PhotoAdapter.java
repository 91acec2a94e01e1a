/*
 * Lays out a three-column grid of photo thumbnails loaded through Fresco, with an optional extra
 * tile switched on by a boolean resource. computeSizes fixes the cell size once, from the screen
 * width, at construction. getItemViewType gives position 0 type 0 when the tile is on and every
 * other position type 1. bindPhoto loads a drawable resource for type 0 and the photo's file for
 * type 1.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.commons.entity.Photo;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

public final class PhotoAdapter extends AdapterCallbacks {
    private int padding;
    private int screenHeight;
    private int itemSize;
    private int screenWidth;
    private Context context;

    public boolean showCameraTile;

    public PhotoAdapter(Context context) {
        super(context);

        this.context = context;
        computeSizes();
    }

    private void computeSizes() {
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = windowManager.getDefaultDisplay().getHeight();
        this.padding = DensityUtil.dpToPx(this.context, this.context.getResources().getInteger(R.integer.aw));
        // Three equal cells across the width, minus padding on both sides; for example 1080 px
        // wide with 12 px padding gives (1080 - 24) / 3 = 352 px.
        this.itemSize = ((windowManager.getDefaultDisplay().getWidth() - (this.padding << 1)) / 3);

        this.showCameraTile = this.context.getResources().getBoolean(R.bool.k);
    }

    @Override
    public void setItems(List items, boolean refresh) {
        super.setItems(items, refresh);

        // Adds an empty Photo through addItem whenever the tile is enabled, so the item count is
        // one more than the list passed in.
        if (this.showCameraTile) addItem(new Photo());
    }

    @Override
    public void bindView(int position, View view, int viewType, Object obj) {
        Photo photo = (Photo)obj;
        bindPhoto(view, viewType, photo);
    }

    @Override
    public ItemType[] getItemTypes() {
        ItemType[] types = new ItemType[2];
        types[0] = new ItemType(0, R.layout.bu);
        types[1] = new ItemType(1, R.layout.bu);
        return types;
    }

    private void bindPhoto(View view, int viewType, Photo photo) {
        switch (viewType) {
            case 0:
            case 1:
                SimpleDraweeView thumbView = (SimpleDraweeView) ViewFinder.find(view, R.id.ju);
                ViewGroup.LayoutParams params = thumbView.getLayoutParams();
                // Square image of the cell size minus padding on both sides; with the numbers
                // above, 352 - 24 = 328 px.
                int imageSize = params.width = this.itemSize - (this.padding << 1);
                params.height = imageSize;
                thumbView.setLayoutParams(params);
                // Decoding is capped at about 100 dp square, whatever size is displayed, so large
                // photos are downsampled for the grid.
                int decodeSize = DensityUtil.dpToPx(this.context, 100.0F);
                Uri uri;
                ImageRequestBuilder requestBuilder;
                if (viewType == 1) {
                    uri = Uri.parse("file://" + photo.getPath());
                    requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
                    // File photos keep their stored orientation and have their path passed to
                    // LocalImageController as a postprocessor.
                    requestBuilder.setRotationOptions(RotationOptions.disableRotation());
                    requestBuilder.setPostprocessor(new LocalImageController(photo.getPath()));
                    requestBuilder.setResizeOptions(new ResizeOptions(decodeSize, decodeSize));
                } else {
                    uri = UriUtil.getUriForResourceId(R.drawable.g7);
                    requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
                    requestBuilder.setRotationOptions(RotationOptions.disableRotation());
                    requestBuilder.setResizeOptions(new ResizeOptions(decodeSize, decodeSize));
                }
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(requestBuilder.build()).setOldController(thumbView.getController());
                // Keeps the last shown image in the cell if a reload fails.
                controllerBuilder.setRetainImageOnFailure(true);
                thumbView.setController(controllerBuilder.build());
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With the tile off every position is type 1, so each bound Photo is loaded from its file
        // path.
        if (this.showCameraTile) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }
        return 1;
    }
}
