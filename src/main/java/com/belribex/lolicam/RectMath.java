package com.belribex.lolicam;

import android.graphics.RectF;

/**
 * Rectangle helpers for the crop window.
 */
public final class RectMath {
    /**
     * Width divided by height.
     */
    public static float aspectRatio(RectF rect) {
        return rect.width() / rect.height();
    }
}
