/*
 * Holds the fill, stroke, shadow, gradient and spacing settings of a text sticker and copies them
 * onto a Paint for each drawing pass. applyTo sets the base paint. applyShadow and applyGradient
 * then decide per pass whether it gets a shadow or a gradient; both are given only when isLastLine
 * is true, and the gradient only when gradient colors are set. The setters return this so calls
 * can be chained. setShadowColor resets the alpha percent and the color, so setAlpha must come
 * after it to take effect. The typeface is transient and is not kept through serialization.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;

import java.io.Serializable;
import java.util.List;

public final class TextStyle implements Serializable {
    private static final long serialVersionUID = 3576262112619320430L;
    int alpha;
    public int color;
    public int strokeColor;
    private Bitmap texture;
    public float textSize;
    public float strokeWidth;
    // rotation of the whole sticker in degrees; StickerTextDrawable turns the canvas by it
    public float strokeSize;
    public Layout.Alignment alignment;
    public float defaultShadowSize;
    public float defaultStrokeSize;
    float fontScale;
    public float lineSpacingMultiplier;
    public transient Typeface typeface;
    private int shadowColor;
    public float shadowAngle;
    public float shadowDx;
    public float shadowDy;
    private float shadowRadius;
    public List<ShadowLayer> shadows;
    public float spacing;
    private Shader.TileMode tileModeX;
    private Shader.TileMode tileModeY;
    public int outlineLevel;
    private float letterSpacing;
    private int alphaPercent;
    public String gradientType;
    public int[] gradientColors;
    private Shader gradientShader;

    public TextStyle(Context context) {
        this.fontScale = 1.0f;
        this.alpha = 255;
        // Opaque black is used for both fill and stroke.
        this.color = Color.BLACK;
        this.strokeWidth = 0.0f;
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        this.strokeColor = Color.BLACK;
        this.shadowAngle = 0.0f;
        this.shadowColor = 0;
        this.shadowDx = 0.0f;
        this.shadowDy = 0.0f;
        this.tileModeX = Shader.TileMode.CLAMP;
        this.tileModeY = Shader.TileMode.CLAMP;
        this.outlineLevel = 10;
        // Sizes are given in sp and scaled by scaledDensity. At a scaledDensity of 3.0, the
        // defaults are 18 px for the stroke and 90 px for the shadow.
        this.defaultStrokeSize = spToPx(context, 6.0f);
        this.defaultShadowSize = spToPx(context, 30.0f);
    }

    private static float spToPx(Context context, float sp) {
        return context.getResources().getDisplayMetrics().scaledDensity * sp;
    }

    /**
     * A zero radius with a non-zero offset becomes 1, because Paint.setShadowLayer removes the
     * shadow when the radius is 0. Set the offsets first, since the check reads them now.
     */
    public final TextStyle setShadowRadius(float r) {
        if (r == 0.0f && (this.shadowDx != 0.0f || this.shadowDy != 0.0f)) {
            this.shadowRadius = 1.0f;
        } else {
            this.shadowRadius = r;
        }
        return this;
    }

    /**
     * Replaces the whole color, alpha included, and resets the percent to 100.
     */
    public final TextStyle setShadowColor(int color) {
        this.shadowColor = color;
        this.alphaPercent = 100;
        return this;
    }

    public final void applyTo(Paint paint) {
        paint.setStrokeWidth(this.strokeWidth);
        paint.setColor(this.color);
        // Runs after setColor, so this alpha replaces whatever alpha the color carried.
        paint.setAlpha(this.alpha);
        paint.setTypeface(this.typeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(this.letterSpacing);
        }
        if (this.texture != null) {
            BitmapShader bitmapShader = new BitmapShader(this.texture, this.tileModeX, this.tileModeY);
            paint.setShader(bitmapShader);
        }
    }

    /**
     * With a shadows list, shadowsIndex selects the layer: with two layers, index 0 and 1 use them
     * and index 2 clears the shadow. A null entry, or a null or empty list, uses the single
     * shadowRadius, shadowDx, shadowDy and shadowColor.
     */
    public final void applyShadow(Paint paint, boolean isLastLine, int shadowsIndex) {
        if (isLastLine) {
            if (this.shadows != null && this.shadows.size() > 0) {
                if (shadowsIndex >= this.shadows.size()) {
                    paint.clearShadowLayer();
                    return;
                }
                ShadowLayer layer = this.shadows.get(shadowsIndex);
                if (layer != null) {
                    paint.setShadowLayer(layer.radius, layer.offsetX, layer.offsetY, layer.color);
                    return;
                } else {
                    paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);
                    return;
                }
            }
            paint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);
            return;
        }
        paint.clearShadowLayer();
    }

    /**
     * The shader is built on the first call that reaches this point and reused afterwards, so its
     * size comes from the layout passed then. Height runs from the top of the first line to the
     * bottom of the last, and width is the widest line.
     */
    public final void applyGradient(StaticLayout staticLayout, Paint paint, boolean isLastLine) {
        if (this.gradientColors == null) {
            return;
        }
        if (!isLastLine) {
            paint.setShader(null);
            return;
        }
        if (this.gradientShader == null) {
            int lineCount = staticLayout.getLineCount();
            float verticalRange = staticLayout.getLineBottom(lineCount - 1) - staticLayout.getLineTop(0);
            float horizontalRange = 0.0f;
            for (int i = 0; i < lineCount; i++) {
                horizontalRange = Math.max(horizontalRange, staticLayout.getLineRight(i) - staticLayout.getLineLeft(i));
            }
            int gradientIndex = -1;
            // Matches gradientType against "1" to "5" by hash code, then by equals. Any other
            // value leaves the index at -1 and returns without a shader, so the build is tried
            // again on the next call.
            switch (this.gradientType.hashCode()) {
                case 49:
                    if (this.gradientType.equals("1")) {
                        gradientIndex = 0;
                    }
                    break;
                case 50:
                    if (this.gradientType.equals("2")) {
                        gradientIndex = 1;
                    }
                    break;
                case 51:
                    if (this.gradientType.equals("3")) {
                        gradientIndex = 2;
                    }
                    break;
                case 52:
                    if (this.gradientType.equals("4")) {
                        gradientIndex = 3;
                    }
                    break;
                case 53:
                    if (this.gradientType.equals("5")) {
                        gradientIndex = 4;
                    }
                    break;
            }
            // Type 1 runs left to right, 2 top to bottom, 3 and 4 along the two diagonals, and 5
            // radially; MIRROR reflects the colors past the ends. For a widest line of 300 and a
            // height of 120, type 5 centers at (150, 60) with radius 300.
            switch (gradientIndex) {
                case 0:
                    this.gradientShader = new LinearGradient(0.0f, 0.0f, horizontalRange, 0.0f, this.gradientColors, null, Shader.TileMode.MIRROR);
                    break;
                case 1:
                    this.gradientShader = new LinearGradient(0.0f, 0.0f, 0.0f, verticalRange, this.gradientColors, null, Shader.TileMode.MIRROR);
                    break;
                case 2:
                    this.gradientShader = new LinearGradient(0.0f, 0.0f, horizontalRange, verticalRange, this.gradientColors, null, Shader.TileMode.MIRROR);
                    break;
                case 3:
                    this.gradientShader = new LinearGradient(horizontalRange, 0.0f, 0.0f, verticalRange, this.gradientColors, null, Shader.TileMode.MIRROR);
                    break;
                case 4:
                    this.gradientShader = new RadialGradient(horizontalRange / 2.0f, verticalRange / 2.0f, Math.max(horizontalRange, verticalRange), this.gradientColors, null, Shader.TileMode.MIRROR);
                    break;
                default:
                    return;
            }
        }
        paint.setShader(this.gradientShader);
    }

    public final TextStyle setAlpha(int alpha) {
        this.alphaPercent = alpha;
        // Maps a percent to an alpha byte on the shadow color only, keeping its red, green and
        // blue; 50 gives (int) 127.5 = 127.
        this.shadowColor = Color.argb((int) ((((float) this.alphaPercent) / 100.0f) * 255.0f), (this.shadowColor >> 16) & 255, (this.shadowColor >> 8) & 255, this.shadowColor & 255);
        return this;
    }

    public final TextStyle setLetterSpacing(float letterSpacing) {
        // Converts the input to ems for Paint: 16 gives 0.05 em, and 32 gives 0.1 em.
        this.letterSpacing = (letterSpacing / 16.0f) * 0.05f;
        return this;
    }

    public static final class ShadowLayer {
        public int color;
        float radius;
        public float spread;
        public float offsetX;
        public float offsetY;

        /**
         * Follows the same zero-radius rule as setShadowRadius and reads offsetX and offsetY, so
         * set them before the radius.
         */
        public final void setRadius(float r) {
            if (r == 0.0f && (this.offsetX != 0.0f || this.offsetY != 0.0f)) {
                this.radius = 1.0f;
            } else {
                this.radius = r;
            }
        }
    }
}
