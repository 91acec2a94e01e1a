package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws pointCount star sprites (GL_POINTS textured with starTextureId) over what the target
 * already holds, without clearing it; the caller sets the blending. Each point is two floats, the
 * star's centre in 0..1 picture coordinates. The shaders must use a_Position, inputImageTexture
 * (the star image) and pointSize.
 */
public final class StarFilter {

    private final int program;
    private final int positionAttribute;
    private final int starTextureUniform;
    private final int pointSizeUniform;

    int starTextureId;

    /**
     * Sprite size in pixels.
     */
    float size;

    /**
     * How many points of the buffer are drawn.
     */
    int pointCount;

    public StarFilter(String vertexShader, String fragmentShader) {
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionAttribute = GLES20.glGetAttribLocation(program, "a_Position");
        starTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        pointSizeUniform = GLES20.glGetUniformLocation(program, "pointSize");
    }

    /**
     * texture is only handed back when no target is given; the sprites need no texture
     * coordinates, so textureBuffer is not read. Draws into frameBuffer when both target ids are
     * set (returning frameBufferTexture). Non-positive sizes keep the viewport.
     */
    public final int draw(int texture, FloatBuffer pointBuffer, FloatBuffer textureBuffer, int targetWidth, int targetHeight, int frameBufferTexture, int frameBuffer) {
        if (pointBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        final boolean requireFrameBuffer = (frameBufferTexture != -1) && (frameBuffer != -1);

        GLES20.glUseProgram(program);
        pointBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, pointBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, starTextureId);
        GLES20.glUniform1i(starTextureUniform, 0);
        GLES20.glUniform1f(pointSizeUniform, size);

        if (requireFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }
        if (targetWidth > 0 && targetHeight > 0) {
            GLES20.glViewport(0, 0, targetWidth, targetHeight);
        }
        if (pointCount > 0) {
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, pointCount);
        }

        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (requireFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        return requireFrameBuffer ? frameBufferTexture : texture;
    }
}
