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

    private int itemWidth;
    private int spacing;
    private Context context;

    public TemplateAdapter(Context context) {
        super(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Two columns, so each slot is half the screen width.
        itemWidth = wm.getDefaultDisplay().getWidth() / 2;
        spacing = DensityUtil2.dpToPx(context, context.getResources().getInteger(R.integer.b9));
        this.context = context;
    }

    @Override
    public final void bindView(int position, View view, int itemType, Object model) {
        bindTemplate(view, (TemplateInfo.Template) model);
    }

    private void bindTemplate(View view, TemplateInfo.Template item) {
        SimpleDraweeView ivTemplate = ViewFinder.findView(view, R.id.er);
        ViewGroup.LayoutParams params = ivTemplate.getLayoutParams();
        // The image loses three spacing units from its half-screen slot. For example, a 540px slot
        // with 12px spacing gives 540 - 24 - 12 = 504.
        params.width = itemWidth - (spacing << 1) - spacing;
        // Height follows the template's width-to-height scale, so a scale of 0.75 turns 504 into
        // 672.
        params.height = (int) (params.width / item.getScale());
        ivTemplate.setLayoutParams(params);

        // The request is resized to the laid-out size, so the decoded bitmap matches the cell.
        PipelineRequestBuilder requestBuilder = PipelineRequestBuilder.of(Uri.parse(item.getImage())).setResizeOptions(new ResizeOptions(params.width, params.height));
        ImageRequest request = requestBuilder.build();

        ImageHierarchy hierarchy =
                new HierarchyBuilder(context.getResources()).build();

        // The same radius rounds both the bitmap and the grey background drawn behind it.
        int photoCornerR = (int) context.getResources().getDimension(R.dimen.ed);
        ScaleConfig mScaleConfig = new ScaleConfig();
        mScaleConfig.setMode(ScaleConfig.Mode.BITMAP_ONLY);
        mScaleConfig.setEnabled(false);
        mScaleConfig.setRadius(photoCornerR);
        hierarchy.apply(mScaleConfig);
        ivTemplate.setHierarchy(hierarchy);


        ivTemplate.setController(
                ControllerFactory.getInstance().newBuilder(request)
                        .setOldController(ivTemplate.getController())
                        .setAutoPlayAnimations(true)
                        .build());

        // The background is built only when the view has none, so recycled views keep the first
        // one.
        if (view.getBackground() == null) {
            DrawableBuilders.shape()
                    .shape(GradientDrawable.RECTANGLE)
                    .cornerRadius(photoCornerR)
                    .solidFromHex("#d9dadc")
                    .applyTo(view);
        }
    }
}
