package com.belribex.lolicam;

/**
 * Callbacks of the animations run by ViewAnimator.
 */
public final class AnimationCallbacks {

    public interface EndListener {
        void onEnd();
    }
}
