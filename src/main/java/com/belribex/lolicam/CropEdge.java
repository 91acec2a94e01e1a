package com.belribex.lolicam;

/**
 * The four edges of the crop window. Each edge holds its current coordinate in view pixels: x for
 * LEFT and RIGHT, y for TOP and BOTTOM. There is one crop window, so the positions are shared.
 */
public enum CropEdge {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    public float position;

    public static float width() {
        return RIGHT.position - LEFT.position;
    }

    public static float height() {
        return BOTTOM.position - TOP.position;
    }
}
