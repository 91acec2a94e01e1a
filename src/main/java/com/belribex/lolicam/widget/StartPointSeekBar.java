/*
 * Draws and drives a horizontal slider that holds a whole value from -100 to 100, with progress
 * starting at 0, the centre. The track is inset by the thumb radius at both ends, and the fill
 * runs from the track's midpoint to the thumb, so negative values fill to the left. A touch maps
 * the finger's x onto that inset track and rounds it to a whole value. Only when the value changes
 * does the touch store it through setProgress and then notify the listener. Calling setProgress
 * directly only clamps, stores and redraws.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.lolicam.DensityUtil;

/**
 * Double-ended slider from -100 to 100 that starts at its centre: the bar is filled from the
 * centre to the thumb. Drags are reported to the listener; setProgress moves the thumb silently.
 */
public class StartPointSeekBar extends View {
    private static final float MIN = -100.0F;
    private static final float MAX = 100.0F;

    public interface OnSeekBarChangeListener {
        void onStartPointChanged(float point);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also the inset of the track at each end, so the thumb circle stays inside the view at -100
     * and at 100.
     */
    private final float thumbRadius;
    private OnSeekBarChangeListener listener;
    private float progress;

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = DensityUtil.dpToPx(context, 8.0F);
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(DensityUtil.dpToPx(context, 2.0F));
        fillPaint.setColor(Color.DKGRAY);
        fillPaint.setStrokeWidth(DensityUtil.dpToPx(context, 2.0F));
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb to the value, clamped to -100..100; the listener is not told.
     */
    public void setProgress(float value) {
        progress = Math.max(MIN, Math.min(MAX, value));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the event unconsumed while the bar is disabled.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Worked example: a 216 px wide view with an 8 px thumb radius gives a 200 px
                // track. A touch at x 58 gives fraction (58 - 8) / 200 = 0.25, and the value is
                // -100 + 0.25 × 200 = -50.
                float trackWidth = getWidth() - 2 * thumbRadius;
                // A view that is not laid out yet, or is no wider than two thumb radii, has no
                // track, so the touch is consumed without changing anything.
                if (trackWidth <= 0) {
                    return true;
                }
                float fraction = (event.getX() - thumbRadius) / trackWidth;
                float value = Math.round(MIN + fraction * (MAX - MIN));
                // A touch left of the track or past its right end gives a fraction below 0 or
                // above 1; clamping pins it to -100 or 100.
                value = Math.max(MIN, Math.min(MAX, value));
                // Repeated MOVE events that round to the same value report nothing, so the
                // listener sees only real changes.
                if (value != progress) {
                    setProgress(value);
                    if (listener != null) {
                        listener.onStartPointChanged(progress);
                    }
                }
                return true;
            // UP, CANCEL and other actions are consumed but never change the value.
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2.0F;
        float left = thumbRadius;
        float right = getWidth() - thumbRadius;
        float middle = (left + right) / 2.0F;
        // This is the touch mapping run in reverse: progress -100 lands on left, 0 on middle and
        // 100 on right.
        float thumbX = left + (progress - MIN) / (MAX - MIN) * (right - left);
        canvas.drawLine(left, centerY, right, centerY, trackPaint);
        canvas.drawLine(middle, centerY, thumbX, centerY, fillPaint);
        canvas.drawCircle(thumbX, centerY, thumbRadius, fillPaint);
    }
}
