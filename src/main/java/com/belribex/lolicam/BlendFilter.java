package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Scale-blend pass: lays the filter's blend image (blendTextureId, unit 1) over the input (unit 0)
 * inside a rectangle of the view, at intensity. The blend mode and scale type come from the filter
 * definition and go to the shader as numbers, with the view size, the blend image size and the
 * rectangle, for the shader to place and mix the image. The shaders must use a_Position,
 * a_TextureCoordinates, inputImageTexture, blendTexture, intensity, blendMode, scaleType,
 * viewSize, imageSize and scaleRect.
 */
public final class BlendFilter {

    private final int program;
    private final int positionAttribute;
    private final int texCoordAttribute;
    private final int inputTextureUniform;
    private final int blendTextureUniform;
    private final int intensityUniform;
    private final int blendModeUniform;
    private final int scaleTypeUniform;
    private final int viewSizeUniform;
    private final int imageSizeUniform;
    private final int scaleRectUniform;

    /**
     * The pass runs only while a blend image is loaded.
     */
    boolean enabled;
    float intensity = 0.0f;
    int blendTextureId;

    private int blendMode;
    private int scaleType;
    private float viewWidth;
    private float viewHeight;
    private float imageWidth;
    private float imageHeight;
    private float left;
    private float top;
    private float right;
    private float bottom;

    public BlendFilter(String vertexShader, String fragmentShader) {
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionAttribute = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordAttribute = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        blendTextureUniform = GLES20.glGetUniformLocation(program, "blendTexture");
        intensityUniform = GLES20.glGetUniformLocation(program, "intensity");
        blendModeUniform = GLES20.glGetUniformLocation(program, "blendMode");
        scaleTypeUniform = GLES20.glGetUniformLocation(program, "scaleType");
        viewSizeUniform = GLES20.glGetUniformLocation(program, "viewSize");
        imageSizeUniform = GLES20.glGetUniformLocation(program, "imageSize");
        scaleRectUniform = GLES20.glGetUniformLocation(program, "scaleRect");
    }

    /**
     * The definition's blend mode, a number in text like its other numbers; null or not a number
     * gives 0.
     */
    public final void setBlendMode(String mode) {
        blendMode = parseNumber(mode);
    }

    /**
     * The definition's scale type, read like setBlendMode.
     */
    public final void setBlendScaleType(String type) {
        scaleType = parseNumber(type);
    }

    public final void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public final void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * The rectangle of the view, in view pixels from the top-left, that the blend image covers.
     */
    public final void setScaleRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Draws into frameBuffer when both target ids are set (returning frameBufferTexture), else into
     * the bound framebuffer (returning texture). Non-positive sizes keep the viewport.
     */
    public final int draw(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int targetWidth, int targetHeight, int frameBufferTexture, int frameBuffer) {
        if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (textureBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        final boolean requireFrameBuffer = (frameBufferTexture != -1) && (frameBuffer != -1);

        GLES20.glUseProgram(program);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttribute);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(inputTextureUniform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTextureId);
        GLES20.glUniform1i(blendTextureUniform, 1);
        GLES20.glUniform1f(intensityUniform, intensity);
        GLES20.glUniform1i(blendModeUniform, blendMode);
        GLES20.glUniform1i(scaleTypeUniform, scaleType);
        GLES20.glUniform2f(viewSizeUniform, viewWidth, viewHeight);
        GLES20.glUniform2f(imageSizeUniform, imageWidth, imageHeight);
        GLES20.glUniform4f(scaleRectUniform, left, top, right, bottom);

        if (requireFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }
        if (targetWidth > 0 && targetHeight > 0) {
            GLES20.glViewport(0, 0, targetWidth, targetHeight);
        }
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(texCoordAttribute);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (requireFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        return requireFrameBuffer ? frameBufferTexture : texture;
    }

    private static int parseNumber(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
