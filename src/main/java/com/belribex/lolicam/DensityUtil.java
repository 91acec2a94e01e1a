package com.belribex.lolicam;

import android.content.Context;

/**
 * Converts dp values to pixels for the current display.
 */
public final class DensityUtil {
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }
}
