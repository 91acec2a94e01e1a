/*
 * Clips everything this FrameLayout's children draw to a rectangle with rounded corners. The
 * constructor converts the corner radius from dp to pixels once. onSizeChanged rebuilds the clip
 * path to the view's current size, and dispatchDraw applies that path around the children's
 * drawing, so the clip always follows the latest size.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belribex.lolicam.DensityUtil;

/**
 * FrameLayout whose children are clipped to a rectangle with rounded corners.
 */
public class RoundFrameLayout extends FrameLayout {
    private static final float CORNER_RADIUS_DP = 8.0F;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtil.dpToPx(context, CORNER_RADIUS_DP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        // Without this reset, each size change would add a second outline to the old one, and the
        // clip would keep stale edges.
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Restoring to this saved count removes the clip again once the children are drawn, so the
        // clip does not carry over into the rest of the drawing on this canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
