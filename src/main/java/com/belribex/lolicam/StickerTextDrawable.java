package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A drawable with text centered inside.
 *
 */
public final class StickerTextDrawable extends TransformableItem {
    private final Context context;
    // bounds of the underlying drawable
    private final Rect drawableBounds;
    // the bounds of the text
    private final Rect textBounds;
    // painter for the text
    private final TextPaint textPaint;
    public String text; // the text to display
    public boolean visible = true; // if false, does not draw anything
    public float scale2 = 1f;
    private Drawable drawable;
    private StaticLayout textLayout; // the text box measurement
    private Point sizeOverride; // override the size of the drawable (if any)
    private int cachedMaxLines = -1; // cached maximum number of lines for the text
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * The drawable must not be null here, since both bounds take its intrinsic width and height
     * when no size override is set.
     */
    public StickerTextDrawable(Context context, Drawable drawable) {
        this.context = context;
        this.drawable = drawable;
        style = new TextStyle(context);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        // Both rectangles are fixed at construction. Later setWidth or setHeight calls only take
        // effect when setDrawable recomputes them.
        drawableBounds = new Rect(0, 0, getWidth(), getHeight());
        textBounds = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public final void draw(Canvas canvas) {
        if (drawable == null) {
            return;
        }
        if (!visible) {
            return;
        }
        canvas.save();
        canvas.scale(scale2, scale2);
        // The angle is read from strokeSize, and the canvas turns about the center given by
        // getWidth and getHeight.
        canvas.rotate(getStyle().strokeSize, getWidth() / 2, getHeight() / 2);

        // draw image
        if (drawable != null) {
            drawable.setBounds(drawableBounds);
            drawable.setFilterBitmap(true);
            drawable.draw(canvas);
        }

        // draw text
        if (textLayout == null) {
            canvas.restore();
            return;
        }
        canvas.save();

        canvas.rotate(getStyle().lineSpacingMultiplier, getWidth() / 2, getHeight() / 2);
        // Centers the layout vertically in the text box. A 100px-high box with a 60px layout
        // shifts down by 20px.
        canvas.translate(textBounds.left, textBounds.top + (textBounds.height() - textLayout.getHeight()) / 2);

        // At least one pass runs, even when the shadow list is null or empty.
        final int numberOfShadows = style.shadows == null ? 1 : Math.max(1, style.shadows.size());

        // Outline passes draw before the fill passes so the fill lies on top of the stroke.
        if (style.strokeWidth > 0f) {
            for (int i = 0; i < numberOfShadows; ++i) {
                style.applyShadow(textPaint, true, i);
                style.applyGradient(textLayout, textPaint, false);
                textPaint.setColor(style.strokeColor);
                textPaint.setAlpha(style.alpha);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setStrokeWidth(style.strokeWidth);
                textLayout.draw(canvas);
            }
        }

        // without a stroke, one fill pass per shadow plus a final pass; with a stroke, a single fill pass
        int lastFillPass = style.strokeWidth > 0f ? 0 : numberOfShadows;
        for (int i = 0; i < lastFillPass + 1; ++i) {
            textPaint.setStyle(Paint.Style.FILL);
            // Only the last fill pass calls applyGradient with true.
            style.applyGradient(textLayout, textPaint, i == lastFillPass);
            style.applyShadow(textPaint, style.strokeWidth <= 0f, i);
            textPaint.setColor(style.color);
            textPaint.setAlpha(style.alpha);
            // Clears the stroke width left behind by the outline passes.
            textPaint.setStrokeWidth(0);
            textLayout.draw(canvas);
        }

        canvas.restore();
        canvas.restore();
    }

    /**
     * The bounds of the drawable (and its containing text). Note that the text bounds may be smaller than
     * drawable bounds.
     */
    @Override
    public final int getWidth() {
        if (sizeOverride == null) {
            return drawable.getIntrinsicWidth();
        } else {
            // Override sizes are multiplied by scale2. Setting only one of width or height leaves
            // the other at 0.
            return (int) (sizeOverride.x * scale2);
        }
    }

    private int getHeight() {
        if (sizeOverride == null) {
            return drawable.getIntrinsicHeight();
        } else {
            return (int) (sizeOverride.y * scale2);
        }
    }

    public final StickerTextDrawable setHeight(int newHeight) {
        if (sizeOverride == null) {
            sizeOverride = new Point();
        }
        sizeOverride.y = newHeight;

        return this;
    }

    public final StickerTextDrawable setWidth(int newWidth) {
        if (sizeOverride == null) {
            sizeOverride = new Point();
        }
        sizeOverride.x = newWidth;

        return this;
    }

    private StickerTextDrawable applyPaintStyle() {
        style.applyTo(textPaint);
        return this;
    }

    public final StickerTextDrawable setDrawable(Drawable asset, Rect padding) {
        this.drawable = asset;
        // Uses the override size when one is set, otherwise the new asset's intrinsic size.
        drawableBounds.set(0, 0, getWidth(), getHeight());

        // The four fields of padding become the edges of the text box; they are not insets.
        textBounds.set(padding.left, padding.top, padding.right, padding.bottom);
        return this;
    }

    /**
     * Computes the text layout. Call before drawing. Size of the text area is by default the size of the background
     * image.
     */
    public final StickerTextDrawable layoutText() {
        final int textHeight = textBounds.height();
        final int textWidth = textBounds.width();

        // On this early return textLayout is cleared, so draw skips the text.
        if (text == null || text.length() < 0 || textHeight <= 0 || textWidth <= 0 || style.defaultShadowSize <= 0f){
            textLayout = null;
            return this;
        }

        // The style goes onto the paint first, and the fitting afterwards overwrites only the text
        // size.
        applyPaintStyle();
        cachedMaxLines = -1;
        fitTextLayout(); // that mutates paint

        return this;
    }

    /**
     * Fits the text layout to the bounds of the text. If the text is too long (too tall, has too many lines), cuts
     * it to the lines that fit; if there is room left, grows the text size while it still fits.
     */
    private void fitTextLayout() {
        // trim the text for purposes of text size computation
        final String text = trim(this.text);

        // Fitting starts at the smaller size and may grow one step at a time up to the larger.
        final float maxTextSize = Math.max(style.spacing, style.defaultShadowSize);
        final float minTextSize = Math.min(style.defaultStrokeSize, style.defaultShadowSize);

        float textSize = minTextSize;

        // find optimal text size for (vertical) overflow
        final int textHeight = textBounds.height();
        textPaint.setTextSize(textSize);
        // fontScale and shadowAngle / 2 are passed as StaticLayout's line-spacing multiplier and
        // extra spacing.
        StaticLayout layout = new StaticLayout(text, textPaint, textBounds.width(), style.alignment, style.fontScale, style.shadowAngle / 2.0F, true);
        if (layout.getHeight() > textHeight) {
            // too large even for default text size
            // compute number of lines that fit
            final int lines = computeMaxLines(textSize);

            // fit to max lines
            final int maxLineEnd = layout.getLineEnd(Math.min(layout.getLineCount() - 1, Math.max(0, lines - 1)));

            // Keeps only the lines that fit. With 3 lines fitting and 5 laid out, the cut falls at
            // the end of line 3. A newline ending that line is dropped so no empty last line is
            // drawn. With 0 lines fitting, the first line is still kept.
            final int clampedLineEnd = (maxLineEnd <= text.length() && maxLineEnd > 0
                    && text.charAt(maxLineEnd - 1) == '\n') ? maxLineEnd - 1 : maxLineEnd;
            textPaint.setTextSize(textSize);
            textLayout = new StaticLayout(text.substring(0, Math.min(text.length(), clampedLineEnd)),
                    textPaint, textBounds.width(), style.alignment,
                    style.fontScale, style.shadowAngle / 2.0F, true);
            return;
        } else if (layout.getHeight() < textHeight) {
            // too small to fill all
            final String[] lines = text.split("\n");
            // the largest text size whose layout still fits the text bounds
            float lastFittingSize = textSize;
            // lastFittingSize holds the last size whose layout height fit. For example, with min
            // 12 and max 20, an overflow at 17 leaves 16.
            while (layout.getHeight() <= textHeight) {
                lastFittingSize = textSize;
                // Stops before the next step would pass maxTextSize.
                if (!(textSize >= minTextSize && textSize + 1f <= maxTextSize)) {
                    break;
                }
                // increase text size while there is space for such
                textSize += 1f;
                textPaint.setTextSize(textSize);

                float maxWidth = 0f;
                for (String line : lines) {
                    maxWidth = Math.max(maxWidth, textPaint.measureText(line));
                }
                // Each explicit line is measured unwrapped, so growth stops before StaticLayout
                // would have to wrap one of them.
                if (maxWidth > textBounds.width()) {
                    // one of the new lines would be too wide, go back to last working size
                    break; // okay, we have found a too large text size
                }

                layout = new StaticLayout(text, textPaint, textBounds.width(), style.alignment,
                        style.fontScale, style.shadowAngle / 2.0F, true);
            }
            textSize = Math.max(0f, lastFittingSize);
            textPaint.setTextSize(textSize);
            textLayout = new StaticLayout(text, textPaint, textBounds.width(), style.alignment,
                    style.fontScale, style.shadowAngle / 2.0F, true);
            return;
        }

        // exact fit, just use the minimum text size
        textPaint.setTextSize(textSize);
        textLayout = new StaticLayout(text, textPaint, textBounds.width(), style.alignment, style.fontScale, style.shadowAngle / 2.0F, true);
    }

    // trim the text for purposes of text size computation
    private static String trim(String text) {
        // Characters at or below a space count as whitespace. The trimmed string is also the one
        // laid out and drawn.
        int end = text.length();
        int start = 0;

        // trim at start
        while (start < end && text.charAt(start) <= ' ') {
            ++start;
        }

        // trim at end
        while (start < end && text.charAt(end - 1) <= ' ') {
            --end;
        }

        // Returns the same instance when nothing was trimmed. All-whitespace input gives an empty
        // string.
        return (start <= 0 && end >= text.length()) ? text : text.substring(start, end);
    }

    /**
     * Computes the maximum number of lines that can fit in the text area given the specified text size.
     */
    private int computeMaxLines(float textSize) {
        // The cached count is reused for any textSize passed until layoutText clears it.
        if (cachedMaxLines != -1) {
            return cachedMaxLines;
        }

        // Works on a copy so the main paint's text size is left untouched.
        final TextPaint textPaint2 = new TextPaint(textPaint);
        textPaint2.setTextSize(textSize);

        final StringBuilder testLine = new StringBuilder();
        testLine.append('M');

        StaticLayout testLayout;

        // Adds "M" lines until the layout overflows the box; the line count minus one is what
        // fits. A box holding 4 lines overflows at 5 and yields 4. If even one line overflows, the
        // result is 0.
        while (true) {
            testLayout = new StaticLayout(testLine.toString(), textPaint2, textBounds.width(), style.alignment,
                    style.fontScale, style.shadowAngle / 2.0F, true);

            if (testLayout.getHeight() > textBounds.height()) {
                // too many lines
                break;
            }

            testLine.append('\n').append('M');
        }

        cachedMaxLines = Math.max(0, testLayout.getLineCount() - 1);
        return cachedMaxLines;
    }
}
