package com.belribex.lolicam;

import android.graphics.RectF;

/**
 * The parts of the crop window that a finger can grab: four corners, four edges and the centre.
 * A handle moves the CropEdge positions it controls, keeping the window inside the image and no
 * smaller than the minimum size.
 */
public enum CropHandle {
    TOP_LEFT(CropEdge.LEFT, CropEdge.TOP),
    TOP_RIGHT(CropEdge.RIGHT, CropEdge.TOP),
    BOTTOM_LEFT(CropEdge.LEFT, CropEdge.BOTTOM),
    BOTTOM_RIGHT(CropEdge.RIGHT, CropEdge.BOTTOM),
    LEFT(CropEdge.LEFT, null),
    TOP(null, CropEdge.TOP),
    RIGHT(CropEdge.RIGHT, null),
    BOTTOM(null, CropEdge.BOTTOM),
    CENTER(null, null);

    // the edge moved along x (LEFT or RIGHT) and along y (TOP or BOTTOM)
    private final CropEdge xEdge;
    private final CropEdge yEdge;

    CropHandle(CropEdge xEdge, CropEdge yEdge) {
        this.xEdge = xEdge;
        this.yEdge = yEdge;
    }

    /**
     * Moves the handle to (x, y) with a free aspect ratio.
     */
    public void update(float x, float y, RectF imageRect, float minCropSize) {
        if (this == CENTER) {
            moveWindow(x, y, imageRect);
            return;
        }
        if (xEdge != null) {
            xEdge.position = clampX(xEdge, x, imageRect, minCropSize);
        }
        if (yEdge != null) {
            yEdge.position = clampY(yEdge, y, imageRect, minCropSize);
        }
    }

    /**
     * Moves the handle to (x, y) while keeping width / height equal to aspectRatio. A move that
     * cannot keep the ratio inside the image at the minimum size is ignored.
     */
    public void update(float x, float y, float aspectRatio, RectF imageRect, float minCropSize) {
        if (this == CENTER) {
            moveWindow(x, y, imageRect);
            return;
        }
        float left = CropEdge.LEFT.position;
        float top = CropEdge.TOP.position;
        float right = CropEdge.RIGHT.position;
        float bottom = CropEdge.BOTTOM.position;

        if (xEdge != null && yEdge != null) {
            // corner: the x edge leads, the y edge follows the ratio
            float newX = clampX(xEdge, x, imageRect, minCropSize);
            float width = xEdge == CropEdge.LEFT ? right - newX : newX - left;
            float height = width / aspectRatio;
            float newY = yEdge == CropEdge.TOP ? bottom - height : top + height;
            if (newY < imageRect.top || newY > imageRect.bottom) {
                newY = newY < imageRect.top ? imageRect.top : imageRect.bottom;
                height = yEdge == CropEdge.TOP ? bottom - newY : newY - top;
                width = height * aspectRatio;
                newX = xEdge == CropEdge.LEFT ? right - width : left + width;
            }
            if (width < minCropSize || height < minCropSize) {
                return;
            }
            xEdge.position = newX;
            yEdge.position = newY;
        } else if (xEdge != null) {
            // left or right edge: the height follows, centred on the current window
            float newX = clampX(xEdge, x, imageRect, minCropSize);
            float width = xEdge == CropEdge.LEFT ? right - newX : newX - left;
            float height = width / aspectRatio;
            if (height < minCropSize || height > imageRect.height()) {
                return;
            }
            float newTop = (top + bottom) / 2 - height / 2;
            newTop = Math.max(imageRect.top, Math.min(newTop, imageRect.bottom - height));
            xEdge.position = newX;
            CropEdge.TOP.position = newTop;
            CropEdge.BOTTOM.position = newTop + height;
        } else {
            // top or bottom edge: the width follows, centred on the current window
            float newY = clampY(yEdge, y, imageRect, minCropSize);
            float height = yEdge == CropEdge.TOP ? bottom - newY : newY - top;
            float width = height * aspectRatio;
            if (width < minCropSize || width > imageRect.width()) {
                return;
            }
            float newLeft = (left + right) / 2 - width / 2;
            newLeft = Math.max(imageRect.left, Math.min(newLeft, imageRect.right - width));
            yEdge.position = newY;
            CropEdge.LEFT.position = newLeft;
            CropEdge.RIGHT.position = newLeft + width;
        }
    }

    // Moves the whole window so its centre is at (x, y), kept inside the image.
    private static void moveWindow(float x, float y, RectF imageRect) {
        float width = CropEdge.width();
        float height = CropEdge.height();
        float left = x - width / 2;
        float top = y - height / 2;
        left = Math.max(imageRect.left, Math.min(left, imageRect.right - width));
        top = Math.max(imageRect.top, Math.min(top, imageRect.bottom - height));
        CropEdge.LEFT.position = left;
        CropEdge.TOP.position = top;
        CropEdge.RIGHT.position = left + width;
        CropEdge.BOTTOM.position = top + height;
    }

    private static float clampX(CropEdge edge, float x, RectF imageRect, float minCropSize) {
        if (edge == CropEdge.LEFT) {
            return Math.max(imageRect.left, Math.min(x, CropEdge.RIGHT.position - minCropSize));
        }
        return Math.min(imageRect.right, Math.max(x, CropEdge.LEFT.position + minCropSize));
    }

    private static float clampY(CropEdge edge, float y, RectF imageRect, float minCropSize) {
        if (edge == CropEdge.TOP) {
            return Math.max(imageRect.top, Math.min(y, CropEdge.BOTTOM.position - minCropSize));
        }
        return Math.min(imageRect.bottom, Math.max(y, CropEdge.TOP.position + minCropSize));
    }
}
