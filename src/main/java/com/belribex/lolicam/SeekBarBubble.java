/*
 * Floating label that shows a seek bar's progress in its own window, placed above the thumb. show
 * creates the window parameters and a rounded TextView on first use, positions the label, and
 * grows and fades it in. updateProgress moves it and updates its text while the thumb is dragged.
 * hideAnimated shrinks and fades it after a delay and then removes it, so the next show builds a
 * new view while the cached vertical position is kept.
 */
package com.belribex.lolicam;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarBubble {
    private TextView bubbleView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Seek bar's position in the window; once non-null, layoutParams already holds the height and
     * y.
     */
    private int[] location = null;
    /**
     * Kept so that a later show can cancel a pending hide before the hide removes the bubble.
     */
    private AnimatorSet hideAnimator;

    public final void updateProgress(SeekBar seekBar, int progress) {
        // No-op until show has created the bubble, and again after removeBubble clears it.
        if (this.bubbleView != null) {
            updateLayoutParams(seekBar, progress);
            this.windowManager.updateViewLayout(this.bubbleView, this.layoutParams);
            this.bubbleView.setText(String.valueOf(progress));
        }
    }

    public final void show(SeekBar seekBar) {
        Context context = seekBar.getContext();
        int progress = seekBar.getProgress();
        // The window manager and layout params are created once per instance and reused by every
        // later show.
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            this.layoutParams = new WindowManager.LayoutParams();
            this.layoutParams.flags = 40;
            this.layoutParams.gravity = 8388659;
            this.layoutParams.format = -3;
            this.layoutParams.windowAnimations = 0;
        }
        updateLayoutParams(seekBar, progress);
        if (this.bubbleView == null) {
            this.bubbleView = new TextView(context);
            this.bubbleView.setTextColor(Color.parseColor("#4b4e5e"));
            this.bubbleView.setTextSize(13.0f);
            this.bubbleView.setGravity(Gravity.CENTER);
            this.bubbleView.setScaleX(0.5f);
            this.bubbleView.setScaleY(0.5f);
            this.bubbleView.setAlpha(0.0f);
            DrawableBuilders.GradientShapeBuilder builder = DrawableBuilders.shape().solidFromHex("#f2ffffff");
            builder.cornerRadius = dpToPx(context, 16.0f);
            builder.hairlineStroke(context, "#f2eaeaea").applyTo(this.bubbleView);
            this.windowManager.addView(this.bubbleView, this.layoutParams);
        }
        this.bubbleView.setText(String.valueOf(progress));
        showAnimated();
    }

    // Centers the bubble over the thumb; the vertical position is computed only once
    private void updateLayoutParams(SeekBar seekBar, int progress) {
        int bubbleWidth = getBubbleWidth(seekBar);
        // The thumb's x is the padded track width scaled by progress/max, plus the left padding,
        // minus half the bubble width so the bubble is centered. Multiplying before dividing keeps
        // integer precision. Example: width 500, paddings 25, max 100, progress 50 and a 64 px
        // bubble give 450*50/100+25-32 = 218.
        int x =  (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * progress / seekBar.getMax() + seekBar.getPaddingLeft() - (bubbleWidth / 2);
        this.layoutParams.width = bubbleWidth;
        this.layoutParams.x = x;
        if (this.location == null) {
            // The bubble is 32 dp tall and its top sits 37 dp above the seek bar's top, leaving a
            // 5 dp gap.
            this.layoutParams.height = dpToPx(seekBar.getContext(), 32.0f);
            this.location = new int[2];
            seekBar.getLocationInWindow(this.location);
            this.layoutParams.y = this.location[1] - dpToPx(seekBar.getContext(), 37.0f);
        }
    }

    /**
     * Width grows with the digit count: progress under 10 gives 27 dp, under 100 gives 32 dp, and
     * anything larger gives 37 dp.
     */
    private static int getBubbleWidth(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (progress < 10) {
            return dpToPx(seekBar.getContext(), 27.0f);
        }
        if (progress < 100) {
            return dpToPx(seekBar.getContext(), 32.0f);
        }
        return dpToPx(seekBar.getContext(), 37.0f);
    }

    private static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 27 dp at density
        // 1.5 is 40.5 + 0.5, which gives 41.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    final void removeBubble() {
        if (this.bubbleView != null) {
            this.bubbleView.setVisibility(View.INVISIBLE);
            // A failed removal is ignored, so the reference is still cleared and the next show
            // starts afresh.
            try {
                this.windowManager.removeView(this.bubbleView);
            } catch (Exception e) {
            }
            this.bubbleView = null;
        }
    }

    private void showAnimated() {
        if (this.bubbleView != null) {
            // Cancelling marks the pending hide's listener as cancelled, so its end callback does
            // not remove the bubble being shown.
            if (this.hideAnimator != null) {
                this.hideAnimator.cancel();
            }
            // Each animation starts from the current values, so a show that interrupts a hide
            // part-way continues from there instead of jumping.
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this.bubbleView, "alpha", new float[]{this.bubbleView.getAlpha(), 0.95f});
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this.bubbleView, "scaleX", new float[]{this.bubbleView.getScaleX(), 1.0f});
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this.bubbleView, "scaleY", new float[]{this.bubbleView.getScaleY(), 1.0f});
            AnimatorSet set = new AnimatorSet();
            set.setDuration(100);
            set.play(alphaAnim).with(scaleXAnim).with(scaleYAnim);
            set.start();
        }
    }

    public final void hideAnimated() {
        if (this.bubbleView != null) {
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this.bubbleView, "alpha", new float[]{this.bubbleView.getAlpha(), 0.0f});
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this.bubbleView, "scaleX", new float[]{this.bubbleView.getScaleX(), 0.5f});
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this.bubbleView, "scaleY", new float[]{this.bubbleView.getScaleY(), 0.5f});
            this.hideAnimator = new AnimatorSet();
            this.hideAnimator.setDuration(200);
            this.hideAnimator.playTogether(new Animator[]{alphaAnim, scaleXAnim, scaleYAnim});
            // The 400 ms delay before the 200 ms shrink gives a show made in that window time to
            // cancel the hide before anything changes.
            this.hideAnimator.setStartDelay(400);
            this.hideAnimator.addListener(new Animator.AnimatorListener() {
                // onAnimationEnd also fires after a cancel, and this flag tells a finished hide
                // apart from an interrupted one.
                private boolean cancelled;

                @Override
                public final void onAnimationRepeat(Animator animator) {
                }

                @Override
                public final void onAnimationStart(Animator animator) {
                    this.cancelled = false;
                }

                @Override
                public final void onAnimationEnd(Animator animator) {
                    if (!this.cancelled) {
                        SeekBarBubble.this.removeBubble();
                    }
                }

                @Override
                public final void onAnimationCancel(Animator animator) {
                    this.cancelled = true;
                }
            });
            this.hideAnimator.start();
        }
    }
}
