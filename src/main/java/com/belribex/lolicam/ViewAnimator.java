package com.belribex.lolicam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Small view animations: image animations that start with their drawable, and fades.
 */
public final class ViewAnimator {
    private static final long fadeDuration = 300L;

    /**
     * Shows the drawable and starts it when it is animated (a frame or animated vector drawable);
     * a still image fades in instead.
     */
    public static void animate(ImageView imageView, int drawableRes) {
        imageView.setImageResource(drawableRes);
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        } else {
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(fadeDuration).setListener(null);
        }
    }

    /**
     * Shows a placeholder drawable, started when it is animated.
     */
    public static void setPlaceholder(ImageView imageView, int drawableRes) {
        imageView.setImageResource(drawableRes);
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    /**
     * Stops an animated placeholder and removes it.
     */
    public static void clearPlaceholder(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        imageView.setImageDrawable(null);
    }

    public static void fadeOut(View view) {
        fadeOutThenRun(view, null);
    }

    /**
     * Fades the view out; the listener, if any, runs when the fade has ended.
     */
    public static void fadeOutThenRun(View view, final AnimationCallbacks.EndListener listener) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(fadeDuration).setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onEnd();
                }
            }
        });
    }
}
