/*
 * Builds a GL shader program that samples either an external OES texture or a 2D texture, chosen
 * once at construction. draw binds the position and texture-coordinate buffers and the texture,
 * optionally targets a framebuffer, draws one four-vertex strip, reads pixels, then unbinds
 * everything and returns the texture holding the result. All calls need a current GL context, and
 * draw throws once release has run.
 */
package com.belribex.lolicam;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * 组装GlShader
 *
 * @hide
 */
public final class GlProgram {
    /**
     * OES或2D
     */
    private final int textureTarget;

    /**
     * 句柄
     */
    private final int programId;

    /**
     * 句柄
     */
    private final int positionLocation;
    private final int texCoordLocation;
    private final int textureLocation;

    /**
     * 句柄
     */
    private final int matrixLocation;
    private final int textureMatrixLocation;

    /**
     * Once set, draw throws.
     */
    private boolean released;

    /**
     * OES纹理
     */
    private static final String OES_FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 v_TextureCoordinates;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, v_TextureCoordinates);\n" +
            "}";

    /**
     * 2D纹理
     */
    private static final String TEXTURE_2D_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 v_TextureCoordinates;\n" +
            "uniform sampler2D uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, v_TextureCoordinates);\n" +
            "}";

    /**
     * Passes positions through unchanged and forwards only the xy texture coordinate; it declares
     * no matrix uniform.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 a_Position;\n" +
            "attribute vec4 a_TextureCoordinates;\n" +
            "varying vec2 v_TextureCoordinates;\n" +
            "void main() {\n" +
            "    v_TextureCoordinates = a_TextureCoordinates.xy;\n" +
            "    gl_Position = a_Position;\n" +
            "}";

    /**
     * 根据参数选择 纹理类型
     */
    public GlProgram(boolean usingTexture2D) {
        if (usingTexture2D) {
            this.textureTarget = GLES20.GL_TEXTURE_2D;
            this.programId = GlUtil.createProgram(VERTEX_SHADER, TEXTURE_2D_FRAGMENT_SHADER);
        } else {
            this.textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            this.programId = GlUtil.createProgram(VERTEX_SHADER, OES_FRAGMENT_SHADER);
        }
        // Locations are looked up once, so the attribute and uniform names must stay in step with
        // the shader strings.
        this.positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        this.texCoordLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
        this.textureLocation = GLES20.glGetUniformLocation(programId, "uTexture");
        // Both matrix locations are fixed at -1, so draw never uploads the mvpMatrix or stMatrix
        // it is given.
        this.matrixLocation = -1;
        this.textureMatrixLocation = -1;
    }

    /**
     * 开始绘制
     */
    public final int draw(int textureId, FloatBuffer positionBuffer, FloatBuffer texCoordBuffer, int width, int height, int outputTexture, int frameBuffer, ByteBuffer pixelBuffer, float[] mvpMatrix, float[] stMatrix) {
        // Position and texCoord buffers need at least 8 floats: 4 vertices of 2 for a triangle
        // strip. Only when outputTexture and frameBuffer are both not -1 is frameBuffer bound as the
        // target and outputTexture returned; otherwise textureId is returned.
        if (released) {
            throw new IllegalStateException("GL program has been released.");
        }
        if (positionBuffer == null) {
            throw new IllegalArgumentException("GL program position vertex buffer can not be null.");
        }
        if (texCoordBuffer == null) {
            throw new IllegalArgumentException("GL program texture vertex buffer can not be null.");
        }
        // Both ids must be set; if either is -1, drawing goes to whatever framebuffer is already
        // bound.
        final boolean passDataToFramebuffer = outputTexture != -1 && frameBuffer != -1;
        // 使用Program
        GLES20.glUseProgram(programId);
        // OpenGL矩阵转换 不是空的话 就传递进去进行变换
        if (matrixLocation != -1 && mvpMatrix != null) {
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
        }
        if (textureMatrixLocation != -1 && stMatrix != null) {
            GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, stMatrix, 0);
        }
        // 第1个 属性
        positionBuffer.position(0);
        // Two tightly packed floats per vertex, stride 0, so each buffer is read as x,y pairs from
        // its start.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // 第2个 属性
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // 纹理加载
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture sits on unit 0 and the sampler uniform is set to 0 to match.
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        if (passDataToFramebuffer) {
            // 选择FBO
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }
        // A zero or negative size keeps the current viewport.
        if (width > 0 && height > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        // 4个点绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // 读像素到缓冲区
        GlUtil.readPixels(width, height, pixelBuffer);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // State is unbound afterwards so a following pass, such as the screen draw, is not left
        // targeting this program's framebuffer or texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);
        if (passDataToFramebuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glUseProgram(0);
        if (passDataToFramebuffer) {
            return outputTexture;
        } else {
            return textureId;
        }
    }

    public final void release() {
        // Marks the program released before deletion; draw throws afterwards.
        released = true;
        GlUtil.deleteProgram(programId);
    }
}
