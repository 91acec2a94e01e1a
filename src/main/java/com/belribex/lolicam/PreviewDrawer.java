/*
 * Draws camera and 2D textures through two GlPrograms, one OES and one 2D, into two framebuffers
 * sized by setSize or onto the current target. drawExternalTexture renders the camera texture into
 * framebuffer 0 with rotated or mirrored coordinates, drawTexture2D renders a 2D texture into
 * framebuffer 1, and drawToTarget draws to the bound target with fitted vertices. setSize must
 * come before any draw, and release frees all GL objects and clears dirty.
 */
package com.belribex.lolicam;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Texture绘制器
 *
 * @hide
 */
public final class PreviewDrawer {
    /**
     * 纹理坐标系校正
     */
    private FloatBuffer fboTexCoordBuffer = GlUtil.createFloatBuffer(GlCoords.FLIPPED_TEX_COORDS);
    /**
     * 位置坐标系校正
     */
    private FloatBuffer fboPositionBuffer = GlUtil.createFloatBuffer(GlCoords.VERTEX_COORDS);
    /**
     * 位置坐标
     */
    private FloatBuffer positionBuffer = GlUtil.createFloatBuffer(GlCoords.VERTEX_COORDS);
    /**
     * 纹理坐标
     */
    private FloatBuffer texCoordBuffer = GlUtil.createFloatBuffer(GlCoords.TEX_COORDS);
    /**
     * 纹理坐标系校正
     */
    private FloatBuffer flippedTexCoordBuffer = GlUtil.createFloatBuffer(GlCoords.FLIPPED_TEX_COORDS);


    /**
     * Framebuffer size; zero after release, so the next setSize always rebuilds.
     */
    private int width, height;

    private int[] frameBufferTextures;
    private int[] frameBuffers;

    private GlProgram oesProgram;
    private GlProgram texProgram;

    /**
     * Set by setSize, cleared by release; BaseCameraPreview recomputes geometry while it is false.
     */
    boolean dirty;

    /**
     * @hide
     */
    public final void setSize(int width, int height) {
        // An unchanged size keeps the programs and framebuffers and leaves dirty as it was.
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
        if (oesProgram != null) {
            oesProgram.release();
        }
        if (texProgram != null) {
            texProgram.release();
        }
        // Fresh programs are created only after the old ones are released; this needs the GL
        // thread.
        this.oesProgram = new GlProgram(false);
        this.texProgram = new GlProgram(true);
        allocateFramebuffers(this.width, this.height);
        dirty = true;
    }

    /**
     * @hide
     */
    public final void updateVertices(int width, int height, int surfaceWidth, int surfaceHeight, boolean shouldFlip) {
        GlCoords.updateVertices(fboPositionBuffer, width, height, surfaceWidth, surfaceHeight, shouldFlip);
    }

    /**
     * @hide
     */
    public final void updateTexCoords(int rotation, boolean isFrontCamera) {
        GlCoords.updateTexCoords(fboTexCoordBuffer, rotation, isFrontCamera);
    }

    /**
     * @hide
     */
    public final int drawExternalTexture(int textureId, ByteBuffer pixelBuffer) {
        if (oesProgram == null) {
            throw new IllegalStateException("#0 Plz call init(w, h) before draw.");
        }
        return oesProgram.draw(textureId, positionBuffer, fboTexCoordBuffer, width, height, frameBufferTextures[0], frameBuffers[0], pixelBuffer, null, null);
    }

    /**
     * @hide
     */
    public final int drawToTarget(int textureId, int screenWidth, int screenHeight, boolean isGlTexture, float[] mvpMatrix, float[] stMatrix) {
        // isGlTexture chooses the OES program; passing -1 for both targets draws to the bound
        // framebuffer and returns the input id.
        if (isGlTexture) {
            if (oesProgram == null) {
                throw new IllegalStateException("#1 Plz call init(w, h) before draw.");
            }
            return oesProgram.draw(textureId, fboPositionBuffer, texCoordBuffer, screenWidth, screenHeight, -1, -1, null, mvpMatrix, stMatrix);
        } else {
            if (texProgram == null) {
                throw new IllegalStateException("#2 Plz call init(w, h) before draw.");
            }
            return texProgram.draw(textureId, fboPositionBuffer, texCoordBuffer, screenWidth, screenHeight, -1, -1, null, mvpMatrix, stMatrix);
        }
    }

    /**
     * @hide
     */
    public final int drawTexture2D(int textureId, ByteBuffer pixelBuffer) {
        if (texProgram == null) {
            throw new IllegalStateException("#3 Plz call init(w, h) before draw.");
        }
        // Uses framebuffer 1, so it does not overwrite the camera frame in framebuffer 0.
        return texProgram.draw(textureId, positionBuffer, flippedTexCoordBuffer, width, height, frameBufferTextures[1], frameBuffers[1], pixelBuffer, null, null);
    }

    /**
     * 申请FrameBuffer
     */
    private void allocateFramebuffers(int width, int height) {
        // releaseFramebuffers nulls both arrays first, so the null check always passes and two new
        // framebuffers are made at the new size.
        releaseFramebuffers();
        if (frameBufferTextures == null) {
            frameBufferTextures = new int[2];
            frameBuffers = new int[2];
            GlUtil.createFramebuffers(frameBufferTextures, frameBuffers, width, height);
        }
    }

    /**
     * 释放FrameBuffer
     */
    private void releaseFramebuffers() {
        GlUtil.deleteFramebuffers(frameBufferTextures, frameBuffers);
        frameBufferTextures = null;
        frameBuffers = null;
    }

    /**
     * @hide
     */
    public final void release() {
        width = 0;
        height = 0;
        releaseFramebuffers();
        if (oesProgram != null) {
            oesProgram.release();
            oesProgram = null;
        }
        if (texProgram != null) {
            texProgram.release();
            texProgram = null;
        }
        // Cleared so BaseCameraPreview resizes the drawer on its next frame.
        dirty = false;
    }
}
