package com.belribex.lolicam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.lolicam.DensityUtil;
import com.belribex.lolicam.RulerCallbacks;

/**
 * Horizontal angle ruler for fine rotation: dragging moves the tick marks under a fixed centre
 * cursor, one tick per degree, from -45 to 45 degrees in tenth-degree steps. Each change of the
 * value is reported to the callback.
 */
public class RotateAngleRuler extends View {
    private static final float MAX_SCALE = 45.0F;

    /**
     * The tick marks for the current value, built on draw; reset() drops them so they are built
     * again.
     */
    public final Path ticks = new Path();

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float tickSpacing;
    private Drawable cursorDrawable;
    private RulerCallbacks.ScaleChangeListener callback;
    private float currentScale;
    private float lastX;

    public RotateAngleRuler(Context context) {
        this(context, null);
    }

    public RotateAngleRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickSpacing = DensityUtil.dpToPx(context, 8.0F);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1.0F));
        tickPaint.setColor(Color.GRAY);
    }

    public void setCallback(RulerCallbacks.ScaleChangeListener callback) {
        this.callback = callback;
    }

    public void setCursorDrawable(Drawable drawable) {
        cursorDrawable = drawable;
        invalidate();
    }

    /**
     * Moves the ruler to the value, clamped to -45..45, without telling the callback.
     */
    public void setCurrentScale(float scale) {
        currentScale = Math.max(-MAX_SCALE, Math.min(MAX_SCALE, scale));
        ticks.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left brings higher values under the cursor.
                float raw = currentScale + (lastX - event.getX()) / tickSpacing;
                float scale = Math.round(Math.max(-MAX_SCALE, Math.min(MAX_SCALE, raw)) * 10.0F) / 10.0F;
                lastX = event.getX() + (Math.max(-MAX_SCALE, Math.min(MAX_SCALE, raw)) - scale) * tickSpacing;
                if (scale != currentScale) {
                    setCurrentScale(scale);
                    if (callback != null) {
                        callback.onScaleChanged(currentScale);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2.0F;
        int height = getHeight();
        if (ticks.isEmpty()) {
            for (int degree = (int) -MAX_SCALE; degree <= MAX_SCALE; degree++) {
                float x = centerX + (degree - currentScale) * tickSpacing;
                if (x < 0 || x > getWidth()) {
                    continue;
                }
                // Every fifth degree gets a long tick.
                float tickHeight = degree % 5 == 0 ? height / 2.0F : height / 4.0F;
                ticks.moveTo(x, (height - tickHeight) / 2.0F);
                ticks.lineTo(x, (height + tickHeight) / 2.0F);
            }
        }
        canvas.drawPath(ticks, tickPaint);
        if (cursorDrawable != null) {
            int cursorWidth = DensityUtil.dpToPx(getContext(), 3.0F);
            cursorDrawable.setBounds((int) centerX - cursorWidth / 2, 0, (int) centerX + cursorWidth / 2, height);
            cursorDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ticks.reset();
    }
}
