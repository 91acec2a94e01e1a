/*
 * Draws a quad that combines an input texture on unit 0 with a second texture on unit 1, weighted
 * by an intensity uniform, through a shader pair supplied by the caller. The constructor compiles
 * the program and looks up the attribute and uniform locations once. The caller sets
 * blendTextureHandle and intensity, then calls draw, which reads both fields on every call. draw
 * can render into a frame buffer, and afterward it unbinds the frame buffer and the program.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public final class BlendIntensityProgram {

    private final int program;
    private final int positionAttribute;
    private final int texCoordAttribute;
    private final int inputTextureUniform;
    private final int textureTarget;
    /**
     * Read at each draw and uploaded to the intensity uniform; it starts at 0 until the caller
     * changes it.
     */
    float intensity = 0.0f;
    private boolean released;
    private final int blendTextureUniform;
    private final int intensityUniform;

    /**
     * Texture id bound to unit 1 for the blendTexture sampler. It must be set before draw,
     * otherwise texture 0 is bound there.
     */
    int blendTextureHandle;

    public BlendIntensityProgram(final String vertexShader, final String fragmentShader) {
        textureTarget = GLES20.GL_TEXTURE_2D;
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionAttribute = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordAttribute = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputTexture");

        blendTextureUniform = GLES20.glGetUniformLocation(program, "blendTexture");
        intensityUniform = GLES20.glGetUniformLocation(program, "intensity");
    }

    public final int draw(final int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int targetWidth, int targetHeight, int frameBufferTexture, int frameBuffer) {
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (textureBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }

        // Both ids must differ from -1 to render off screen. For example, (-1, fb) draws into
        // whatever frame buffer is already bound, and draw then returns the input texture id.
        final boolean requireFrameBuffer = (frameBufferTexture != -1) && (frameBuffer != -1);

        GLES20.glUseProgram(program);
        // glVertexAttribPointer reads from the buffer's current position, so each buffer is
        // rewound first. Each vertex is two floats, tightly packed.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttribute);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glUniform1i(inputTextureUniform, 0);

        // The second texture goes on unit 1 so that the shader's two samplers read different
        // images.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(textureTarget, blendTextureHandle);
        GLES20.glUniform1i(blendTextureUniform, 1);

        GLES20.glUniform1f(intensityUniform, intensity);

        if (requireFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }
        // A zero or negative size keeps whatever viewport is already in effect.
        if (targetWidth > 0 && targetHeight > 0) {
            GLES20.glViewport(0, 0, targetWidth, targetHeight);
        }

        // Clearing to transparent black means areas the strip does not cover end up empty instead
        // of keeping old contents.
        GLES20.glClearColor(0f, 0f, 0f, 0f);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Four vertices drawn as a triangle strip form one quad, so each buffer needs at least
        // eight floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.readPixels(targetWidth, targetHeight, null);

        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(texCoordAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);
        if (requireFrameBuffer) {
            // Binding 0 sends later drawing back to the default frame buffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);

        return requireFrameBuffer ? frameBufferTexture : texture;

    }

}
