/*
 * ImageView that, after its normal image drawing, paints a fill color and a bitmap over the view
 * and masks them with a path. onLayout records the view size, and onDraw uses it as the bounds of
 * each offscreen layer and as the target for stretched bitmaps. clipFill chooses whether the color
 * and bitmap appear inside the path or everywhere except inside it, and bitmapMode chooses tiling
 * or stretching. Nothing is drawn on top while clipPath is null.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

@SuppressLint({"NewApi", "AppCompatCustomView"})
public final class MaskImageView extends ImageView {
    private Bitmap bitmap;
    private String bitmapMode;
    private Path clipPath;
    private int fillColor;
    private boolean clipFill;
    private int width;
    private int height;

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached for onDraw, which uses these as layer bounds and as the stretch target instead of
        // measuring again.
        this.width = right - left;
        this.height = bottom - top;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.clipPath != null) {
            int saveLayer;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.clipPath.setFillType(Path.FillType.WINDING);
            RectF bounds = new RectF(0.0f, 0.0f, (float) this.width, (float) this.height);
            // A fillColor of 0 (fully transparent) skips the color step; with clipFill the color
            // is painted only inside the path.
            if (this.fillColor != 0) {
                if (this.clipFill) {
                    paint.setColor(this.fillColor);
                    canvas.drawPath(this.clipPath, paint);
                } else {
                    // Fill everything, then punch the path out
                    saveLayer = canvas.saveLayer(bounds, new Paint(), Canvas.ALL_SAVE_FLAG);
                    canvas.drawColor(this.fillColor);
                    // DST_OUT erases the layer wherever the path is drawn, so when the layer is
                    // restored only the color outside the path reaches the canvas.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    canvas.drawPath(this.clipPath, paint);
                    canvas.restoreToCount(saveLayer);
                    paint.setXfermode(null);
                }
            }
            if (this.bitmap != null) {
                if (this.clipFill) {
                    // Tile mode fills the path directly with a repeating shader; a mode other than
                    // tile or stretch draws no bitmap here.
                    if (this.bitmapMode.equals("tile")) {
                        paint.setShader(new BitmapShader(this.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                        canvas.drawPath(this.clipPath, paint);
                    } else if (this.bitmapMode.equals("stretch")) {
                        // Stretch needs its own layer: the bitmap is scaled to the full view, then
                        // DST_IN keeps only the pixels under the path.
                        saveLayer = canvas.saveLayer(bounds, new Paint(), Canvas.ALL_SAVE_FLAG);
                        canvas.drawBitmap(this.bitmap, null, bounds, paint);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                        canvas.drawPath(this.clipPath, paint);
                        canvas.restoreToCount(saveLayer);
                        paint.setXfermode(null);
                    }
                } else {
                    // For the outside case the whole bitmap goes into a layer and the path is cut
                    // out with DST_OUT, so the path area shows the image underneath.
                    saveLayer = canvas.saveLayer(bounds, new Paint(), Canvas.ALL_SAVE_FLAG);
                    if (this.bitmapMode.equals("tile")) {
                        paint.setShader(new BitmapShader(this.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                        canvas.drawRect(bounds, paint);
                    } else if (this.bitmapMode.equals("stretch")) {
                        canvas.drawBitmap(this.bitmap, null, bounds, paint);
                    }
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    canvas.drawPath(this.clipPath, paint);
                    canvas.restoreToCount(saveLayer);
                    paint.setXfermode(null);
                }
            }
        }
    }

    protected MaskImageView() {
        super(null);
    }
}
