/*
 * Interpolates between two packed ARGB integers for Android animations and returns the blended
 * colour as a boxed Integer, shared through one static instance.
 */
package com.belribex.lolicam;

import android.animation.TypeEvaluator;

public final class ArgbEvaluator implements TypeEvaluator {
    private static final ArgbEvaluator sInstance;

    static {
        sInstance = new ArgbEvaluator();
    }

    public static ArgbEvaluator getInstance() {
        return sInstance;
    }

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        // The casts throw ClassCastException if the animator supplies anything but Integer values.
        int startInt = (Integer) startValue;
        float startA = (startInt >>> 24) / 255.0f;
        int endInt = (Integer) endValue;
        // color channels are blended in linear space (gamma 2.2), alpha is blended directly
        float startR = (float) Math.pow((startInt >> 16 & 0xff) / 255.0f, 2.2);
        float startG = (float) Math.pow((startInt >> 8 & 0xff) / 255.0f, 2.2);
        float startB = (float) Math.pow((startInt & 0xff) / 255.0f, 2.2);
        float endR = (float) Math.pow((endInt >> 16 & 0xff) / 255.0f, 2.2);
        float endG = (float) Math.pow((endInt >> 8 & 0xff) / 255.0f, 2.2);
        float endB = (float) Math.pow((endInt & 0xff) / 255.0f, 2.2);
        // 0.4545… is 1/2.2, which undoes the expansion before scaling back to 0..255. For example,
        // fraction 0.5 from red 0 to red 255 gives 0.5^(1/2.2)·255 ≈ 186, not 128.
        float red = (float) Math.pow(startR + (endR - startR) * fraction, 0.45454545454545453) * 255.0f;
        float green = (float) Math.pow(startG + (endG - startG) * fraction, 0.45454545454545453) * 255.0f;
        float blue = (float) Math.pow(startB + fraction * (endB - startB), 0.45454545454545453) * 255.0f;
        // Alpha is rounded to 0..255 and shifted into bits 24–31, so the OR with the rounded
        // colour channels below does not overlap.
        int alpha = Math.round((startA + ((endInt >>> 24) / 255.0f - startA) * fraction) * 255.0f) << 24;
        return Math.round(red) << 16 | alpha | Math.round(green) << 8 | Math.round(blue);
    }
}
