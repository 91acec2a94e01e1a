/*
 * Binds template previews into two columns, since each column is half the screen width. Each bind
 * sets the image width from that half minus spacing and derives its height from the template's
 * scale. It then requests the image at exactly that size through Fresco with rounded-bitmap
 * corners, and gives the cell a grey rounded background once.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.entity.TemplateInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;

public final class TemplateAdapter extends AdapterCallbacks {

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[]{
                new ItemType(0, R.layout.c4)
        };
    }

    /**
     * Half the screen width in pixels, computed once in the constructor.
     */
    private int itemWidth;
    private int spacing;
    private Context context;

    public TemplateAdapter(Context context) {
        super(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        itemWidth = wm.getDefaultDisplay().getWidth() / 2;
        // The spacing is an integer resource in dp, converted to pixels.
        spacing = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.b9));
        this.context = context;
    }

    @Override
    public final void bindView(int position, View view, int itemType, Object model) {
        bindTemplate(view, (TemplateInfo.Template) model);
    }

    private void bindTemplate(View view, TemplateInfo.Template item) {
        SimpleDraweeView ivTemplate = ViewFinder.find(view, R.id.er);
        ViewGroup.LayoutParams params = ivTemplate.getLayoutParams();
        // The width is the column minus three spacings, and the height is width divided by scale.
        // For example, a 1080px screen gives 540, and a spacing of 24px gives 540 - 72 = 468. A
        // scale of 0.75 then gives a height of 624.
        params.width = itemWidth - (spacing << 1) - spacing;
        params.height = (int) (params.width / item.getScale());
        ivTemplate.setLayoutParams(params);

        // Decoding at the view's own size keeps the bitmap no larger than needed.
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getImage())).setResizeOptions(new ResizeOptions(params.width, params.height));
        ImageRequest request = requestBuilder.build();

        // A new hierarchy is built on every bind, replacing any hierarchy the layout or an earlier
        // bind set.
        GenericDraweeHierarchy hierarchy =
                new GenericDraweeHierarchyBuilder(context.getResources()).build();

        int photoCornerR = (int) context.getResources().getDimension(R.dimen.ed);
        RoundingParams mScaleConfig = new RoundingParams();
        // BITMAP_ONLY rounds the decoded bitmap itself rather than drawing a corner overlay.
        mScaleConfig.setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
        mScaleConfig.setRoundAsCircle(false);
        mScaleConfig.setCornersRadius(photoCornerR);
        hierarchy.setRoundingParams(mScaleConfig);
        ivTemplate.setHierarchy(hierarchy);


        ivTemplate.setController(
                Fresco.newDraweeControllerBuilder().setImageRequest(request)
                        .setOldController(ivTemplate.getController())
                        .setAutoPlayAnimations(true)
                        .build());

        // The background is applied only once per view, so recycled cells keep the one they
        // already have.
        if (view.getBackground() == null) {
            DrawableBuilders.shape()
                    .shape(GradientDrawable.RECTANGLE)
                    .cornerRadius(photoCornerR)
                    .solidFromHex("#d9dadc")
                    .applyTo(view);
        }
    }
}
