/*
 * Shows brush thumbnails from app assets, sizing each to a fixed height at its image's aspect
 * ratio and marking locked brushes until pro is unlocked. Controllers are cached per position in a
 * SparseArray so that a rebound view keeps its loaded image. selectScrawl re-reads the pro status
 * on each tap, then either starts the payment flow for a locked brush or hands the file to
 * BrushFragment and moves the highlight. Only the row at selectedPosition is drawn selected.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.brush.entity.ScrawlFile;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

public final class ScrawlAdapter extends AdapterCallbacks {
    private BrushFragment listener;
    private SparseArray<DraweeController> controllers;
    /**
     * -1 means nothing is selected yet, so no row starts highlighted.
     */
    private int selectedPosition = -1;
    Context context;

    /**
     * Cached pro status read by each bind; refreshProStatus and every tap update it.
     */
    private boolean proUnlocked;

    @Override
    public void bindView(int position, View view, int viewType, Object o) {
        bindScrawlItem(position, view, viewType, (ScrawlFile) o);
    }

    public ScrawlAdapter(BrushFragment fragment, Context context) {
        super(context);
        this.context = context;
        this.listener = fragment;

        this.proUnlocked = ProStatusChecker.check(this.context, this.context.getResources().getBoolean(R.bool.h),
                this.context.getResources().getString(R.string.as), this.context.getResources().getString(R.string.au));

        this.controllers = new SparseArray<>();
    }

    /**
     * Rebinds all rows only when the pro status actually changed.
     */
    public void refreshProStatus() {
        boolean nowPro = ProStatusChecker.check(this.context, this.context.getResources().getBoolean(R.bool.h),
                this.context.getResources().getString(R.string.as), this.context.getResources().getString(R.string.au));

        if (this.proUnlocked != nowPro) {
            this.proUnlocked = nowPro;
            notifyDataSetChanged();
        }
    }

    @Override
    public ItemType[] getItemTypes() {
        ItemType[] types = new ItemType[1];
        types[0] = new ItemType(0, R.layout.a6);
        return types;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private void bindScrawlItem(final int position, View view, int viewType, final ScrawlFile scrawlFile) {
        switch (viewType) {
            default:
                return;
            case 0:
                // One corner radius shared by the background, the lock overlay and both frames.
                float radius = LoliCamApplication.instance.getResources().getInteger(R.integer.ai);

                SimpleDraweeView draweeView = (SimpleDraweeView) ViewFinder.find(view, R.id.js);

                // Rounded background behind the drawee, visible until the image arrives.
                DrawableBuilders.shape()
                        .solid(this.context.getResources().getColor(R.color.g0))
                        .cornerRadiusFromDp(this.context, radius)
                        .applyTo(draweeView);

                ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();

                BaseControllerListener imageLoadListener = new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        setSize((ImageInfo) imageInfo);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                    }

                    // Fixes the height at R.integer.ah dp and scales the width by the image's
                    // aspect ratio; for example a 120 px height and a 200 x 100 image give 120 *
                    // 200 / 100 = 240 px wide. A null info leaves the size unchanged.
                    private void setSize(ImageInfo info) {
                        if (info == null) {
                            return;
                        }
                        int height = info.getHeight();
                        int width = info.getWidth();
                        float scaledWidth = (float) (DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.ah)) * width) / height;
                        layoutParams.width = (int) scaledWidth;
                        layoutParams.height = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.ah));
                        draweeView.setLayoutParams(layoutParams);
                    }

                    @Override
                    public final void onIntermediateImageSet(String id, Object imageInfo) {
                    }
                };

                // Built per position and reused while still attached to this view, so the listener
                // always resizes the current view. The cache is keyed by position, not by file.
                if (this.controllers.get(position) == null || draweeView.getController() != this.controllers.get(position)) {
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                    controllerBuilder.setControllerListener(imageLoadListener);
                    // Thumbnails come from assets under b/, named by getThumb().
                    DraweeController controller = controllerBuilder.setUri(Uri.parse("asset://assets/b/" + scrawlFile.getThumb())).build();
                    this.controllers.put(position, controller);
                }

                // Sets the controller only when the view holds a different one, so a rebind with
                // the cached controller does not restart the load.
                if (draweeView.getController() != this.controllers.get(position)) {
                    draweeView.setController(this.controllers.get(position));
                }

                ImageView imageView = (ImageView) ViewFinder.find(view, R.id.e2);
                // The overlay gets the drawee's own LayoutParams object, so it starts at the same
                // size.
                imageView.setLayoutParams(layoutParams);

                // Locked brushes get only a translucent dark layer with no selected state, so
                // setSelected below shows no frame for them. Other brushes get distinct selected
                // and default frames.
                if ((scrawlFile.isLock()) && (!this.proUnlocked)) {
                    DrawableBuilders.StateListBuilder builder = DrawableBuilders.stateList();
                    builder.defaultDrawable = DrawableBuilders.shape()
                            .solidFromHex("#33000000")
                            .cornerRadiusFromDp(this.context, radius)
                            .build();
                    builder.applyTo(imageView);
                } else {
                    DrawableBuilders.StateListBuilder builder = DrawableBuilders.stateList()
                            .addSelected(DrawableBuilders.shape()
                                    .solid(this.context.getResources().getColor(R.color.fw))
                                    .cornerRadiusFromDp(this.context, radius)
                                    .strokeDp(this.context, this.context.getResources().getInteger(R.integer.ag), this.context.getResources().getColor(R.color.fx))
                                    .build());
                    builder.defaultDrawable = DrawableBuilders.shape()
                            .solid(this.context.getResources().getColor(R.color.fy))
                            .cornerRadiusFromDp(this.context, radius)
                            .strokeDp(this.context, this.context.getResources().getInteger(R.integer.ag), this.context.getResources().getColor(R.color.fz))
                            .build();
                    builder.applyTo(imageView);
                }

                imageView.setSelected(this.selectedPosition == position);

                // The lock badge shows only for locked brushes while pro is locked; INVISIBLE
                // keeps the row's layout.
                ViewFinder.find(view, R.id.f1).setVisibility((!scrawlFile.isLock() || this.proUnlocked) ? View.INVISIBLE : View.VISIBLE);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View paramView) {
                        selectScrawl(position, scrawlFile);
                    }
                });
                break;
        }
    }

    /**
     * Re-checks the pro status first, so an unlock made elsewhere applies to this tap and redraws
     * the rows when it changed.
     */
    void selectScrawl(int position, ScrawlFile file) {
        boolean nowPro = ProStatusChecker.check(this.context, this.context.getResources().getBoolean(R.bool.h),
                this.context.getResources().getString(R.string.as), this.context.getResources().getString(R.string.au));

        if (this.proUnlocked != nowPro) {
            this.proUnlocked = nowPro;
            notifyDataSetChanged();
        }

        // A locked brush shows the notice and starts PaymentActivity, leaving the selection
        // unchanged and never reaching selectBrush.
        if (file != null && file.isLock() && !this.proUnlocked) {
            if (PackageChecker.isLoliCamPackage(this.context)) {
                NoticeHelper.showMessageSafely(this.context, "pro_new_introduction", "从本地画笔");
                PaymentActivity.start((Activity)this.context, "从本地画笔");
            } else {
                NoticeHelper.showMessageSafely(this.context, "pro_introduction", "从画笔");
                PaymentActivity.start((Activity)this.context, "从画笔");
            }
        } else {
            // Tapping the selected brush again does nothing. Otherwise the old row is refreshed
            // before selectedPosition moves and the new row afterwards.
            if (this.selectedPosition == position) {
                return;
            }
            this.listener.selectBrush(file);
            notifyItemChanged(this.selectedPosition);
            this.selectedPosition = position;
            notifyItemChanged(this.selectedPosition);
        }
    }
}
