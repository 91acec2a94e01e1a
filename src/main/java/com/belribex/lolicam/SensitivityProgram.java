/*
 * Renders an input texture through a caller-supplied shader pair with one float uniform,
 * sensitivity, at a fixed 512x512 viewport. The constructor compiles the program and looks up the
 * locations once. draw uploads the current sensitivity field on every call, can target a frame
 * buffer, and unbinds the program and frame buffer afterward.
 */
package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public final class SensitivityProgram {

    private final int program;
    private final int positionAttribute;
    private final int texCoordAttribute;
    private final int inputTextureUniform;
    private final int textureTarget;
    /**
     * Public and read at each draw, so a change takes effect on the next draw without rebuilding
     * the program; defaults to 0.62.
     */
    public float sensitivity = 0.62f;
    private boolean released;
    private final int sensitivityUniform;

    public SensitivityProgram(final String vertexShader, final String fragmentShader) {
        textureTarget = GLES20.GL_TEXTURE_2D;
        program = GlUtil.createProgram(vertexShader, fragmentShader);
        positionAttribute = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordAttribute = GLES20.glGetAttribLocation(program, "a_TextureCoordinates");
        inputTextureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture");

        sensitivityUniform = GLES20.glGetUniformLocation(program, "sensitivity");
    }

    public final int draw(final int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int frameBufferTexture, int frameBuffer) {
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (textureBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }

        // Renders off screen only when both ids differ from -1. Otherwise the draw goes to the
        // currently bound frame buffer, and the input texture id is returned.
        final boolean requireFrameBuffer = (frameBufferTexture != -1) && (frameBuffer != -1);

        final String log = "draw(" + texture + ")";

        GLES20.glUseProgram(program);
        final String useProgramLog = "glUseProgram(" + program + ")";

        // Rewound because glVertexAttribPointer reads from the buffer's current position; each
        // vertex is two tightly packed floats.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttribute, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(texCoordAttribute);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        GLES20.glUniform1i(inputTextureUniform, 0);
        // Set after glUseProgram, since uniforms go to the program in use.
        GLES20.glUniform1f(sensitivityUniform, sensitivity);

        if (requireFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }

        // The viewport is fixed at 512x512 whatever the size of the input or target, and no clear
        // runs before the draw.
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
        GLES20.glUseProgram(0);

        return requireFrameBuffer ? frameBufferTexture : texture;

    }

}
