/*
 * Wraps one GLSL program that samples an input texture, with a threshold and a texel step as
 * uniforms, and draws it on a full-screen quad in a fixed 512 by 512 viewport. The texel step is
 * zero until resetTexelSize sets it to one pixel of that 512 output; threshold can be changed
 * between draws. draw renders into a given framebuffer or the one already bound, and returns the
 * texture that holds the result.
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

public final class ThresholdEdgeProgram {

    private final int programId;
    private final int textureTarget;
    private final int positionLocation;
    private final int texCoordLocation;
    private final int inputTextureLocation;
    private final int texelWidthLocation;
    private final int texelHeightLocation;
    private final int thresholdLocation;

    /**
     * Both stay 0 until resetTexelSize is called, so before that the shader receives a zero step.
     */
    private float texelWidth;
    private float texelHeight;

    /**
     * Sent as the threshold uniform on each draw; starts at 0.06.
     */
    public float threshold = 0.06f;

    private boolean released;

    public ThresholdEdgeProgram(String vertexShader, String fragmentShader) {
        textureTarget = GLES20.GL_TEXTURE_2D;

        programId = GlUtil.createProgram(vertexShader, fragmentShader);

        // Its attribute names differ from those of the other filter programs, so the shaders
        // paired with this class must declare position and inputTextureCoordinate.
        positionLocation = glGetAttribLocation(programId, "position");

        texCoordLocation = glGetAttribLocation(programId, "inputTextureCoordinate");
        // Locate the input texture in the shader.
        inputTextureLocation = glGetUniformLocation(programId, "inputImageTexture");
        // Locate the threshold in the shader.
        thresholdLocation = glGetUniformLocation(programId, "threshold");
        // Locate the texture's texel width and height in the shader.
        texelWidthLocation = glGetUniformLocation(programId, "texelWidth");
        texelHeightLocation = glGetUniformLocation(programId, "texelHeight");
    }

    /**
     * 1/512 is about 0.00195, the texture-coordinate width of one pixel in the 512 by 512 output
     * that draw uses.
     */
    public final void resetTexelSize() {
        texelWidth = 1.0f / 512;
        texelHeight = 1.0f / 512;
    }

    /**
     * Unlike the other programs it takes no output size and does not clear first, so outside the
     * 512 by 512 viewport the target keeps its earlier contents.
     */
    public final int draw(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, int outputTexture, int outputFbo) {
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
        // Render into the framebuffer only when both output texture and fbo are given.
        if (outputTexture == -1 || outputFbo == -1) {
            readFromFbo = false;
        }

        glUseProgram(programId);
        vertexBuffer.position(0);
        // Two tightly packed floats per vertex (stride 0), read from position 0 of each buffer.
        glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        glEnableVertexAttribArray(positionLocation);
        texCoordBuffer.position(0);
        glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        glEnableVertexAttribArray(texCoordLocation);

        // Setup the input texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(textureTarget, textureId);
        glUniform1i(inputTextureLocation, 0);
        // Update the threshold and texel size uniforms.
        glUniform1f(thresholdLocation, threshold);
        glUniform1f(texelWidthLocation, texelWidth);
        glUniform1f(texelHeightLocation, texelHeight);

        if (readFromFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFbo);
        }
        // Render at a fixed 512x512 size.
        int outputWidth = 512;
        int outputHeight = 512;
        // Always 512 by 512, whatever the size of the input or the target: a larger target is only
        // partly drawn and a smaller one is clipped.
        GLES20.glViewport(0, 0, outputWidth, outputHeight);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.readPixels(outputWidth, outputHeight, null);
        // Disable the vertex attributes.
        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);
        // Unbind the input texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(textureTarget, 0);
        if (readFromFbo) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // Stop using the program.
        glUseProgram(0);

        // Returning outputTexture lets a caller pass the result straight on as the next pass's
        // input.
        if (readFromFbo) {
            return outputTexture;
        } else {
            // Otherwise, return the input texture ID.
            return textureId;
        }
    }
}
