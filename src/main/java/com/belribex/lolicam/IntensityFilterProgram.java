package com.belribex.lolicam;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glDisableVertexAttribArray;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glUniform1f;
import static android.opengl.GLES20.glUniform1i;
import static android.opengl.GLES20.glUseProgram;
import static android.opengl.GLES20.glVertexAttribPointer;
import static android.opengl.GLES20.glViewport;

/**
 * Single pass that samples one input texture and passes an intensity uniform to the shader.
 */
public final class IntensityFilterProgram {
    private final int programId;
    private final int textureTarget;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int inputTextureLocation;
    private final int intensityLocation;

    private boolean released;

    /**
     * Defaults to 0. Callers in the package set it before drawing.
     */
    float intensity = 0.0f;

    public IntensityFilterProgram(String vertexShader, String fragmentShader) {
        textureTarget = GLES20.GL_TEXTURE_2D;

        programId = GlUtil.createProgram(vertexShader, fragmentShader);

        positionLocation = glGetAttribLocation(programId, "a_Position");
        texCoordLocation = glGetAttribLocation(programId, "a_TextureCoordinates");

        inputTextureLocation = glGetUniformLocation(programId, "inputImageTexture");

        intensityLocation = glGetUniformLocation(programId, "intensity");
    }

    /**
     * The intensity at which the pass changes nothing: 0, or 1 after init.
     */
    private float neutralIntensity = 0.0f;

    /**
     * For a scaling adjustment (contrast, saturation), whose no-change value is 1: starts the
     * intensity there.
     */
    public final void init() {
        neutralIntensity = 1.0f;
        intensity = 1.0f;
    }

    /**
     * True while the intensity is at its no-change value, so the caller can leave the pass out.
     */
    public final boolean isSkipped() {
        return intensity == neutralIntensity;
    }

    /**
     * Passing -1 for the output draws into the current framebuffer and returns textureId. A zero
     * or negative width or height keeps the current viewport.
     */
    public final int draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, int outputWidth, int outputHeight, int outputTexture, int outputFramebuffer) {
        boolean readFromFbo = true;
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (vertexBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texCoordBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        // Render into the framebuffer only when both output texture and framebuffer are given.
        if (outputTexture == -1 || outputFramebuffer == -1) {
            readFromFbo = false;
        }
        glUseProgram(programId);
        // Rewound because the buffers are shared between passes.
        vertexBuffer.position(0);
        glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        glEnableVertexAttribArray(positionLocation);
        texCoordBuffer.position(0);
        glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        glEnableVertexAttribArray(texCoordLocation);
        // Setup the input texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(textureTarget, textureId);
        glUniform1i(inputTextureLocation, 0);
        // Update the intensity uniform.
        glUniform1f(intensityLocation, intensity);

        if (readFromFbo) {
            // Bind the prepared framebuffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
        }
        if (outputWidth > 0 && outputHeight > 0) {
            glViewport(0, 0, outputWidth, outputHeight);
        }

        // Cleared to transparent so a reused framebuffer shows nothing from its earlier contents.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.readPixels(outputWidth, outputHeight, null);
        // Disable the vertex attributes.
        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);
        // Unbind the input texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(textureTarget, 0);
        if (readFromFbo) {
            // Unbind the framebuffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // Stop using the program.
        glUseProgram(0);

        // Returning the texture that was written lets the caller chain this into the next pass.
        if (readFromFbo) {
            return outputTexture;
        } else {
            // Otherwise, return the input texture ID.
            return textureId;
        }
    }
}
