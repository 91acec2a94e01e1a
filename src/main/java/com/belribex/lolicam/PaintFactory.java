/*
 * Builds the Paint objects for drawing the crop window. Each call returns a new Paint, and the
 * three stroke paints share one helper that sets the colour, width, stroke style and
 * anti-aliasing.
 */
package com.belribex.lolicam;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Paints of the crop window: its border, the rule-of-thirds grid, the shade outside it and the
 * thick corner marks.
 */
public final class PaintFactory {

    public static Paint createBorderPaint(Resources resources) {
        // The width scales with screen density, so the border keeps the same physical thickness on
        // any screen.
        return createStrokePaint(Color.parseColor("#AAFFFFFF"), dpToPx(resources, 3.0F));
    }

    public static Paint createGridPaint(Resources resources) {
        // Unlike the border and corners, the grid line is one raw pixel wide and is not scaled by
        // density.
        return createStrokePaint(Color.parseColor("#AAFFFFFF"), 1.0F);
    }

    public static Paint createShadePaint(Resources resources) {
        // This paint keeps the default fill style, so a rectangle drawn with it darkens its whole
        // area.
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#B0000000"));
        return paint;
    }

    public static Paint createCornerPaint(Resources resources) {
        return createStrokePaint(Color.WHITE, dpToPx(resources, 5.0F));
    }

    private static Paint createStrokePaint(int color, float width) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        return paint;
    }

    private static float dpToPx(Resources resources, float dp) {
        // Converts density-independent pixels to pixels: at a display density of 2.0, 3 dp gives 6
        // px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
