/*
 * Reports whether a touch lands on a bitmap that is drawn through a transform matrix. onTouch
 * first passes every event to the subclass's handleEvent. It then inverts the matrix to map the
 * view-space point into bitmap space, and claims the event when the point falls within the
 * bitmap's width and height or when consumed is set.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

public abstract class BitmapTouchListener implements View.OnTouchListener {
    /**
     * When true, onTouch claims the event even when the point misses the bitmap.
     */
    boolean consumed = false;
    Matrix matrix;
    private Bitmap bitmap;

    public BitmapTouchListener(Bitmap bitmap, Matrix matrix) {
        this.matrix = matrix;
        this.bitmap = bitmap;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        handleEvent(motionEvent);
        return hitTestMapped(this.matrix, motionEvent.getX(), motionEvent.getY()) || this.consumed;
    }

    // Maps the touch point back into bitmap coordinates through the inverse matrix
    private boolean hitTestMapped(Matrix matrix, float x, float y) {
        float[] fArr = new float[2];
        float[] fArr2 = new float[]{x, y};
        Matrix matrix2 = new Matrix();
        if (matrix.invert(matrix2)) {
            matrix2.mapPoints(fArr, fArr2);
        }
        return isPointInBounds(fArr[0], fArr[1]);
    }

    private boolean isPointInBounds(float x, float y) {
        return x >= 0.0f && x <= ((float) this.bitmap.getWidth()) && y >= 0.0f && y <= ((float) this.bitmap.getHeight());
    }

    protected abstract boolean handleEvent(MotionEvent motionEvent);
}
