/*
 * Wraps one GLSL program that draws a base texture through a lookup-table texture onto a
 * full-screen quad, mixed by an intensity. The owner sets lutTextureId, intensity and enabled.
 * draw reads only lutTextureId and intensity, binds the base to unit 0 and the table to unit 1,
 * and renders either into a given framebuffer or into whichever one is already bound.
 */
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

public final class LutFilterProgram {
    private final int programId;
    private final int textureTarget;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int baseTextureLocation;
    private final int lutTextureLocation;
    private final int lutIntensityLocation;

    /**
     * Sent as the lutIntensity uniform on every draw; FilterRenderer skips the pass when it is 0.
     */
    public float intensity = 0.0f;
    /**
     * Not read here; FilterRenderer uses it to decide whether to call draw.
     */
    public boolean enabled;
    /**
     * Texture bound to unit 1 as the table; it must be set before the first draw.
     */
    public int lutTextureId;

    private boolean released;

    public LutFilterProgram(String vertexShader, String fragmentShader) {
        textureTarget = GLES20.GL_TEXTURE_2D;

        programId = GlUtil.createProgram(vertexShader, fragmentShader);

        positionLocation = glGetAttribLocation(programId, "a_Position");
        texCoordLocation = glGetAttribLocation(programId, "a_TextureCoordinates");

        baseTextureLocation = glGetUniformLocation(programId, "baseTexture");
        lutTextureLocation = glGetUniformLocation(programId, "lutTexture");
        lutIntensityLocation = glGetUniformLocation(programId, "lutIntensity");
    }

    /**
     * Returns the texture that holds the result: outputTexture when rendering to a framebuffer,
     * otherwise textureId. Callers can therefore chain passes by feeding the return value to the
     * next pass.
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
        // If either value is -1 there is no offscreen target: the draw goes to the framebuffer
        // already bound and the input id is returned.
        if (outputTexture == -1 || outputFramebuffer == -1) {
            readFromFbo = false;
        }

        glUseProgram(programId);
        vertexBuffer.position(0);
        glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        glEnableVertexAttribArray(positionLocation);
        texCoordBuffer.position(0);
        glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        glEnableVertexAttribArray(texCoordLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(textureTarget, textureId);
        // Sampler uniforms take texture unit numbers, not texture ids: baseTexture reads unit 0
        // and lutTexture reads unit 1.
        glUniform1i(baseTextureLocation, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        glBindTexture(textureTarget, lutTextureId);
        glUniform1i(lutTextureLocation, 1);
        glUniform1f(lutIntensityLocation, intensity);

        if (readFromFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
        }
        // A zero or negative size leaves the current viewport as it is.
        if (outputWidth > 0 && outputHeight > 0) {
            glViewport(0, 0, outputWidth, outputHeight);
        }
        // Clears to transparent black first, so nothing from an earlier frame in this framebuffer
        // shows through.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Four vertices of two floats each, taken from the 8-float buffers, form the two triangles
        // of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.readPixels(outputWidth, outputHeight, null);
        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(textureTarget, 0);
        if (readFromFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        glUseProgram(0);
        if (readFromFbo) {
            return outputTexture;
        }
        return textureId;
    }
}
