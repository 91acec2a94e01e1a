package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.widget.FrameLayout;

/**
 * Plays an animated (GIF or APNG) sticker in the editor. The StickerView it wraps stays its child,
 * so touches, selection and the handles work as for any sticker, but that view is drawn
 * see-through (the editor sets its transparent flag first); this view draws the animation's
 * frames in its place, at the centre, size, angle and alpha last given to syncWith. GIF frames
 * come from android.graphics.Movie; a file that Movie cannot read (APNG) shows its first image.
 */
public final class RtimeStickerView extends FrameLayout {
    public final StickerView sticker;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Movie movie;
    private Bitmap firstFrame;
    private long startTime;
    private float centerX;
    private float centerY;
    private float angle;
    private float width;
    private float height;
    /**
     * 0 to 100, like StickerView.alpha.
     */
    private float alpha;

    /**
     * type is the caller's sticker type code ("4" for the editor's realtime stickers); how the
     * frames are read follows the file itself.
     */
    public RtimeStickerView(Context context, StickerView sticker, String path, String type) {
        super(context);
        this.sticker = sticker;
        setWillNotDraw(false);
        try {
            movie = Movie.decodeFile(path);
        } catch (Throwable e) {
            movie = null;
        }
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            movie = null;
            firstFrame = BitmapFactory.decodeFile(path);
        }
        addView(sticker);
        // With the transparent flag set this makes the wrapped view invisible but still touchable.
        sticker.setViewAlpha(sticker.alpha);
        centerX = sticker.centerPoint.x;
        centerY = sticker.centerPoint.y;
        angle = sticker.rotation;
        width = sticker.getReallyViewWith();
        height = sticker.getReallyViewHight();
        alpha = sticker.alpha;
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * The opacity of the drawn frames, 0 to 100.
     */
    public final void setSimVAlph(float alpha) {
        this.alpha = alpha;
        invalidate();
    }

    public final void setTouchEnable(boolean enabled) {
        sticker.setTouchEnable(enabled);
    }

    /**
     * Starts the animation again from its first frame.
     */
    public final void play() {
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    /**
     * Takes the wrapped sticker's place: the top and left of its box, its angle in degrees, the
     * content's width and height, its alpha (0 to 100) and its centre, which the frame is drawn
     * around.
     */
    public final void syncWith(Float top, Float left, Float angle, Float width, Float height, Float alpha,
                               Float pivotX, Float pivotY) {
        this.angle = angle;
        this.width = width;
        this.height = height;
        this.alpha = alpha;
        this.centerX = pivotX;
        this.centerY = pivotY;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int frameWidth;
        int frameHeight;
        if (movie != null) {
            frameWidth = movie.width();
            frameHeight = movie.height();
        } else if (firstFrame != null) {
            frameWidth = firstFrame.getWidth();
            frameHeight = firstFrame.getHeight();
        } else {
            return;
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        paint.setAlpha((int) (alpha * 255.0F / 100.0F));
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        if (sticker.mirrored) {
            canvas.scale(-1.0F, 1.0F);
        }
        canvas.scale(width / frameWidth, height / frameHeight);
        canvas.translate(-frameWidth / 2.0F, -frameHeight / 2.0F);
        if (movie != null) {
            int duration = movie.duration() > 0 ? movie.duration() : 1000;
            movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % duration));
            movie.draw(canvas, 0.0F, 0.0F, paint);
        } else {
            canvas.drawBitmap(firstFrame, 0.0F, 0.0F, paint);
        }
        canvas.restore();
        if (movie != null) {
            postInvalidateOnAnimation();
        }
    }
}
