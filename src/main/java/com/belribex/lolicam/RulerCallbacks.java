package com.belribex.lolicam;

/**
 * Callbacks of the rotation ruler (widget.RotateAngleRuler).
 */
public interface RulerCallbacks {

    /**
     * Told the ruler's value, in degrees, each time a drag changes it.
     */
    interface ScaleChangeListener {
        void onScaleChanged(float currentScale);
    }
}
