package com.belribex.lolicam;

import android.graphics.PointF;

/**
 * Finds which crop handle a touch grabs, and how far the touch is from that handle.
 */
public final class CropHandleHelper {

    /**
     * Corners win over edges, edges over the centre. A touch outside the window and away from its
     * edges grabs nothing and gives null.
     */
    public static CropHandle getHandle(float x, float y, float left, float top, float right, float bottom,
            float tolerance) {
        if (near(x, y, left, top, tolerance)) {
            return CropHandle.TOP_LEFT;
        }
        if (near(x, y, right, top, tolerance)) {
            return CropHandle.TOP_RIGHT;
        }
        if (near(x, y, left, bottom, tolerance)) {
            return CropHandle.BOTTOM_LEFT;
        }
        if (near(x, y, right, bottom, tolerance)) {
            return CropHandle.BOTTOM_RIGHT;
        }
        if (Math.abs(x - left) <= tolerance && y > top && y < bottom) {
            return CropHandle.LEFT;
        }
        if (Math.abs(x - right) <= tolerance && y > top && y < bottom) {
            return CropHandle.RIGHT;
        }
        if (Math.abs(y - top) <= tolerance && x > left && x < right) {
            return CropHandle.TOP;
        }
        if (Math.abs(y - bottom) <= tolerance && x > left && x < right) {
            return CropHandle.BOTTOM;
        }
        if (x > left && x < right && y > top && y < bottom) {
            return CropHandle.CENTER;
        }
        return null;
    }

    /**
     * Stores in offset the distance from the touch to the point the handle controls, so that
     * touch + offset is where the handle should go.
     */
    public static void computeTouchOffset(CropHandle handle, float x, float y, float left, float top,
            float right, float bottom, PointF offset) {
        float handleX = x;
        float handleY = y;
        switch (handle) {
            case TOP_LEFT:
                handleX = left;
                handleY = top;
                break;
            case TOP_RIGHT:
                handleX = right;
                handleY = top;
                break;
            case BOTTOM_LEFT:
                handleX = left;
                handleY = bottom;
                break;
            case BOTTOM_RIGHT:
                handleX = right;
                handleY = bottom;
                break;
            case LEFT:
                handleX = left;
                break;
            case RIGHT:
                handleX = right;
                break;
            case TOP:
                handleY = top;
                break;
            case BOTTOM:
                handleY = bottom;
                break;
            case CENTER:
                handleX = (left + right) / 2;
                handleY = (top + bottom) / 2;
                break;
        }
        offset.x = handleX - x;
        offset.y = handleY - y;
    }

    private static boolean near(float x, float y, float handleX, float handleY, float tolerance) {
        return Math.abs(x - handleX) <= tolerance && Math.abs(y - handleY) <= tolerance;
    }
}
