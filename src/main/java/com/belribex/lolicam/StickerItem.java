package com.belribex.lolicam;

import android.graphics.Bitmap;

/**
 * One stamp of a brush's sticker trail: where the finger was, the offset that centres the bitmap
 * on that point, the turn toward the direction of travel, and the bitmap drawn.
 */
public final class StickerItem {
    public float x;
    public float y;
    public int offsetX;
    public int offsetY;
    public float rotation;
    public Bitmap bitmap;

    public StickerItem() {
    }

    public StickerItem(float x, float y, int offsetX, int offsetY) {
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
