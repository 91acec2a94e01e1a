/*
 * Renders one input texture through a caller-supplied shader pair onto a quad at a fixed 512x512
 * viewport. The constructor compiles the program and caches the a_Position, a_TextureCoordinates
 * and inputImageTexture locations. draw binds them, can redirect output to a frame buffer, and
 * draws. It then unbinds the texture, frame buffer and program it bound and returns the id of the
 * texture holding the result.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Provide a standard way to do drawing parameters binding and effects application.
 */
public final class SingleTextureProgram {

    private final int program;
    private final int positionAttribute;
    private final int texCoordAttribute;
    private final int inputTextureUniform;
    private final int textureTarget;
    private boolean released;

    public SingleTextureProgram(final String vertexShader, final String fragmentShader) {
        // Used both to bind the input texture and to unbind it after the draw.
        textureTarget = 3553;
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionAttribute = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordAttribute = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    /**
     * Draws the texture, into the given frame buffer when both target ids are set.
     */
    public final int draw(final int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int frameBufferTexture, int frameBuffer) {
        // draw refuses to run once released is true, before touching any GL state.
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (textureBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }

        // For example, (tex, -1) leaves the output in the currently bound frame buffer, and the
        // input texture id is returned.
        final boolean requireFrameBuffer = (frameBufferTexture != -1) && (frameBuffer != -1);

        final String log = "draw(" + texture + ")";

        GLES20.glUseProgram(program);
        final String useProgramLog = "glUseProgram(" + program + ")";

        // Each buffer holds two floats per vertex, tightly packed. It is rewound because the
        // pointer call reads from its current position.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttribute);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glUniform1i(inputTextureUniform, 0);

        if (requireFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }

        // Fixed at 512x512. There is no clear, so pixels the quad misses keep their earlier
        // contents.
        GLES20.glViewport(0, 0, 512, 512);
        // Four strip vertices make one quad, so each buffer needs at least eight floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.readPixels(512, 512, null);

        GLES20.glDisableVertexAttribArray(positionAttribute);
        GLES20.glDisableVertexAttribArray(texCoordAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);
        if (requireFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // No program stays bound, so the next drawing code must call glUseProgram itself.
        GLES20.glUseProgram(0);

        return requireFrameBuffer ? frameBufferTexture : texture;

    }
}
