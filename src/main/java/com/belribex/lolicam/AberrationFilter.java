/*
 * Runs one full-screen shader pass over a single texture, with an intensity and a one-texel step
 * as uniforms. The constructor compiles the program and looks up every attribute and uniform
 * location once, so it needs a current GL context on the calling thread. The same holds for draw.
 * setSize must run before draw, because draw only reads the stored texel size. draw binds the
 * input, draws a quad either into the given framebuffer or into the one already bound, then
 * unbinds its state and returns the texture that holds the result, so passes can be chained.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Single-input pass with an intensity and the size of one texel (1/width, 1/height of the target)
 * for the shader's offsets: the colour-channel offsets of the aberration pass, the neighbour samples
 * of the sharpen pass. The shaders must use a_Position, a_TextureCoordinates,
 * inputImageTexture, intensity, texelWidth and texelHeight.
 */
public final class AberrationFilter {

    /**
     * Made active at the start of draw and released with glUseProgram(0) at its end.
     */
    private final int program;
    /**
     * Queried once in the constructor. A name the shader does not use as an active variable gives
     * -1, and GL ignores uniform updates at location -1.
     */
    private final int positionAttribute;
    private final int texCoordAttribute;
    private final int inputTextureUniform;
    private final int intensityUniform;
    private final int texelWidthUniform;
    private final int texelHeightUniform;

    /**
     * 0 leaves the picture unchanged.
     */
    float intensity = 0.0f;
    /**
     * Zero until setSize runs, so a draw before it passes zero offsets to the shader.
     */
    private float texelWidth;
    private float texelHeight;

    public AberrationFilter(String vertexShader, String fragmentShader) {
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionAttribute = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordAttribute = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
        intensityUniform = GLES20.glGetUniformLocation(program, "intensity");
        texelWidthUniform = GLES20.glGetUniformLocation(program, "texelWidth");
        texelHeightUniform = GLES20.glGetUniformLocation(program, "texelHeight");
    }

    public final void setSize(int width, int height) {
        // Float division, e.g. width 1080 gives about 0.000926, one pixel in texture coordinates;
        // a width of 0 gives infinity, not an exception.
        texelWidth = 1.0f / width;
        texelHeight = 1.0f / height;
    }

    public final boolean isSkipped() {
        // Exact comparison: any non-zero value, however small, makes the pass run.
        return intensity == 0.0f;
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
        // -1 marks "no target"; both ids must be set, and with only one of them set the pass draws
        // into whatever framebuffer is bound.
        final boolean requireFrameBuffer = (frameBufferTexture != -1) && (frameBuffer != -1);

        GLES20.glUseProgram(program);
        // glVertexAttribPointer reads from the buffer's current position, so a buffer left
        // advanced elsewhere would feed vertices from mid-array.
        vertexBuffer.position(0);
        // Two floats per vertex, tightly packed (stride 0); the buffer needs at least the four
        // vertices drawn below.
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttribute);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The sampler takes the texture unit index 0 chosen above, not the texture id.
        GLES20.glUniform1i(inputTextureUniform, 0);
        GLES20.glUniform1f(intensityUniform, intensity);
        GLES20.glUniform1f(texelWidthUniform, texelWidth);
        GLES20.glUniform1f(texelHeightUniform, texelHeight);

        if (requireFrameBuffer) {
            // Bound before the clear and the draw, so both of them hit the target texture.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }
        if (targetWidth > 0 && targetHeight > 0) {
            GLES20.glViewport(0, 0, targetWidth, targetHeight);
        }
        // Clears to transparent black, so a partly transparent result has nothing from an earlier
        // frame beneath it.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Four vertices as a triangle strip make the two triangles of one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(texCoordAttribute);
        // Unbinding returns to texture 0 and, below, framebuffer 0, the default one, not to
        // whatever was bound before the call.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (requireFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        // With a framebuffer target the result lives in frameBufferTexture; otherwise the input
        // texture id is handed back unchanged.
        return requireFrameBuffer ? frameBufferTexture : texture;
    }
}
