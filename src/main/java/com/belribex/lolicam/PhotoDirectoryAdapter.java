/*
 * Binds a list of PhotoDirectory rows, each showing the directory name and a 50 dp thumbnail of
 * its cover file loaded through Fresco. The screen size is captured into fields once, at
 * construction, and bindView reads only the context and the item.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cameras.dreamycam.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belribex.commons.entity.PhotoDirectory;

public final class PhotoDirectoryAdapter extends AdapterCallbacks<PhotoDirectory> {
    private Context context;
    private int screenHeight;
    private int screenWidth;

    /**
     * Reads the display size from the window manager once; the values are not refreshed later, for
     * example after a rotation.
     */
    private void initScreenSize() {
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = wm.getDefaultDisplay().getWidth();
        this.screenHeight = wm.getDefaultDisplay().getHeight();
    }

    public PhotoDirectoryAdapter(Context appContext) {
        super(appContext);
        this.context = appContext;
        initScreenSize();
    }

    @Override
    public final ItemType[] getItemTypes() {
        return new ItemType[]{new ItemType(0, R.layout.bt)};
    }

    @Override
    public final void bindView(int position, View view, int viewType, PhotoDirectory photoDirectory) {
        if (viewType == 0) {
            SimpleDraweeView draweeView = (SimpleDraweeView) ViewFinder.find(view, R.id.ju);
            ViewGroup.LayoutParams lp = draweeView.getLayoutParams();
            // Both sides are set to 50 dp, converted to pixels, on every bind, whatever size the
            // layout declared.
            lp.width = DensityUtil.dpToPx(this.context, 50.0f);
            lp.height = DensityUtil.dpToPx(this.context, 50.0f);
            draweeView.setLayoutParams(lp);
            // Load the cover image resized to the thumbnail size
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + photoDirectory.getCoverPath()));
            // Decoding at the thumbnail's pixel size stops a large photo from being decoded at
            // full resolution.
            requestBuilder.setResizeOptions(new ResizeOptions(DensityUtil.dpToPx(this.context, 50.0f), DensityUtil.dpToPx(this.context, 50.0f)));
            ImageRequest request = requestBuilder.build();
            // Passing the previous controller lets Fresco reuse it when the row view is recycled,
            // instead of building a new one each time.
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(draweeView.getController());
            controllerBuilder.setTapToRetryEnabled(true);
            // Tap-to-retry, enabled above, lets a failed load be restarted by tapping the
            // thumbnail.
            draweeView.setController(controllerBuilder.build());
            ((TextView) ViewFinder.find(view, R.id.mn)).setText(photoDirectory.getName() + "");
        }
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }
}
