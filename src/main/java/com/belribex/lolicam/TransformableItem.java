/*
 * Base for items drawn on a canvas with a TextStyle and a scale factor; subclasses supply draw and
 * getWidth. The value, matrix, point, rectangle and Matrix fields are allocated once per item
 * rather than per call.
 */
package com.belribex.lolicam;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public abstract class TransformableItem {
    protected TextStyle style;
    private final float[] matrixValues = new float[9];
    private final float[] mvpMatrix = new float[16];
    private final float[] touchPoint = new float[2];
    private final float[] modelMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final RectF bounds = new RectF();
    private final Matrix transform = new Matrix();

    public final TextStyle getStyle() {
        return this.style;
    }

    public final void setStyle(TextStyle textStyle) {
        this.style = textStyle;
    }

    public float scale = 1.0f;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();
    float[] tempMatrixA = new float[16];
    float[] tempMatrixB = new float[16];
    Matrix tempTransform = new Matrix();
}
