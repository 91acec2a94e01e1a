package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a sticker. It keeps the sticker bitmap and its current transform, and tells
 * whether a gesture is in progress; the subclass handles the events.
 */
public abstract class StickerTouchListener implements View.OnTouchListener {
    protected Bitmap bitmap;
    protected Matrix matrix;
    protected boolean dragging;

    public StickerTouchListener(Bitmap bitmap, Matrix matrix) {
        this.bitmap = bitmap;
        this.matrix = matrix;
    }

    protected abstract boolean handleTouch(MotionEvent event);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return handleTouch(event);
    }
}
