package com.belribex.lolicam;

import java.nio.FloatBuffer;

/**
 * Quad coordinates for GL_TRIANGLE_STRIP draws, two floats per vertex in the order bottom-left,
 * bottom-right, top-left, top-right.
 */
public final class GlCoords {

    /**
     * The full viewport.
     */
    public static final float[] VERTEX_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    /**
     * The whole texture, t = 0 at the bottom vertices.
     */
    public static final float[] TEX_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    /**
     * The whole texture upside down: for textures whose first row is the image's top (camera
     * frames, bitmaps) and for reading a framebuffer back top row first.
     */
    public static final float[] FLIPPED_TEX_COORDS = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    private static final float[] ROTATED_90_TEX_COORDS = {1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f};
    private static final float[] ROTATED_180_TEX_COORDS = {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
    private static final float[] ROTATED_270_TEX_COORDS = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};

    private GlCoords() {
    }

    /**
     * Writes the vertices that place a width x height image in the middle of a surfaceWidth x
     * surfaceHeight surface: scaled to fit inside it, or, with centerCrop, scaled to cover it
     * (the overflow falls outside the viewport).
     */
    public static void updateVertices(FloatBuffer buffer, int width, int height, int surfaceWidth, int surfaceHeight, boolean centerCrop) {
        float scaleX = (float) surfaceWidth / width;
        float scaleY = (float) surfaceHeight / height;
        float scale = centerCrop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        float x = width * scale / surfaceWidth;
        float y = height * scale / surfaceHeight;
        buffer.position(0);
        buffer.put(new float[]{-x, -y, x, -y, -x, y, x, y});
        buffer.position(0);
    }

    /**
     * Writes the texture coordinates that turn a camera frame upright: rotation is the camera's
     * CameraInfo.orientation (clockwise degrees), and a front camera is mirrored left to right.
     */
    public static void updateTexCoords(FloatBuffer buffer, int rotation, boolean mirror) {
        float[] c;
        switch (rotation) {
            case 90:
                c = ROTATED_90_TEX_COORDS;
                break;
            case 180:
                c = ROTATED_180_TEX_COORDS;
                break;
            case 270:
                c = ROTATED_270_TEX_COORDS;
                break;
            default:
                c = FLIPPED_TEX_COORDS;
                break;
        }
        if (mirror) {
            // Left and right vertices trade their texture coordinates.
            c = new float[]{c[2], c[3], c[0], c[1], c[6], c[7], c[4], c[5]};
        }
        buffer.position(0);
        buffer.put(c);
        buffer.position(0);
    }
}
