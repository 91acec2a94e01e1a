/*
 * Runs a bitmap through up to two GPU passes on an offscreen GL thread and returns the result as a
 * new bitmap: first a colour lookup-table pass, then a texture blend pass. The constructor sizes
 * an OffscreenGlRenderer to the source bitmap, installs FilterRenderer and queues the upload of
 * the source. process queues the filter settings, a draw and a marker event, then waits for the
 * marker. The GL thread runs its queue in order, so when the marker fires the frame is drawn and
 * FilterRenderer.pixelBuffer holds its RGBA pixels, which process turns into the returned bitmap.
 */
package com.belribex.lolicam;

import android.content.Context;
import com.belribex.lolicam.ShaderResources.RawShaderIds;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class BitmapFilterProcessor {
    /**
     * Offscreen surface sized to the source bitmap; its width and height also give the size of the
     * returned bitmap.
     */
    public OffscreenGlRenderer pipeline;

    /**
     * Owns every GL object used here; its methods must run on the pipeline's GL thread, so this
     * class reaches them only through queueEvent.
     */
    FilterRenderer renderer;

    public BitmapFilterProcessor(Context context, Bitmap bitmap) {
        pipeline = new OffscreenGlRenderer(bitmap.getWidth(), bitmap.getHeight());
        renderer = new FilterRenderer(context);
        pipeline.setRenderer(renderer);
        // Queued after the setup that setRenderer posts, so onSurfaceCreated has already made
        // inputTexture by the time this upload runs.
        pipeline.queueEvent(new Runnable() {
            @Override
            public final void run() {
                renderer.uploadInput(bitmap);
            }
        });
    }

    /**
     * Synchronized so two callers cannot interleave their queued events or read pixelBuffer while
     * another frame is drawn. The same intensity feeds both passes, so 0 turns both off; a null
     * lutBitmap or scaleBitmap turns off just that pass.
     */
    public final synchronized Bitmap process(final Bitmap lutBitmap, final Bitmap scaleBitmap, final String scaleBlendVertexShader, final String scaleBlendFragmentShader, final float intensity) {
        pipeline.queueEvent(new Runnable() {
            @Override
            public final void run() {
                BitmapFilterProcessor.this.renderer.uploadLut(lutBitmap);
                BitmapFilterProcessor.this.renderer.setLutIntensity(intensity);
                BitmapFilterProcessor.this.renderer.configureScaleBlend(scaleBitmap, scaleBlendVertexShader, scaleBlendFragmentShader);
                BitmapFilterProcessor.this.renderer.setScaleIntensity(intensity);
            }
        });
        // Posted after the settings event, so onDrawFrame sees the new textures, enabled flags and
        // intensities.
        pipeline.requestRender();
        // Block until the GL thread has run every event queued before this one.
        final byte[] LOCK = new byte[0];
        // If the marker runs before this thread reaches wait, the flag is already 1 and the loop
        // is skipped, so the notify cannot be lost; the loop also covers spurious wakeups.
        final int[] FINISH_FLAG = {0};
        pipeline.queueEvent(new Runnable() {
            @Override
            public final void run() {
                synchronized (LOCK) {
                    LOCK.notify();
                    FINISH_FLAG[0] = 1;
                }
            }
        });
        synchronized (LOCK) {
            try {
                while (FINISH_FLAG[0] != 1) {
                    LOCK.wait();
                }
            } catch (InterruptedException e) {
            }
        }
        // pixelBuffer is allocated on the first frame and then reused, so it is null only if no
        // frame has been drawn.
        ByteBuffer pixels = renderer.pixelBuffer;
        if (pixels != null) {
            return GlUtil.bufferToBitmap(pixels, pipeline.width, pipeline.height);
        }
        return null;
    }

    /**
     * Draws the input texture through the enabled passes into two alternating framebuffers and
     * reads the final image back into pixelBuffer.
     */
    static final class FilterRenderer implements GLSurfaceView.Renderer {
        /**
         * Full-screen quad as a triangle strip, two floats per vertex; each texture corner matches
         * the clip-space corner at the same index.
         */
        public static final float[] VERTEX_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
        public static final float[] TEXTURE_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

        /**
         * Written on the GL thread and read by process on the caller's thread after the marker
         * event; holds width * height * 4 bytes of RGBA.
         */
        ByteBuffer pixelBuffer;
        private Context context;
        private FloatBuffer vertexBuffer;
        private FloatBuffer texCoordBuffer;
        private BlendFilter scaleBlendFilter;
        private LutFilterProgram lutFilter;
        private GlProgram screenFilter;
        private int height;
        private int width;

        private int[] textures;
        private int[] framebuffers;
        /**
         * Index of the framebuffer drawn into most recently; it carries over between frames, which
         * does not matter because each frame reads back the slot it last wrote.
         */
        private int pingPongIndex;

        private int inputTexture;
        private int lutTexture;
        private int scaleTexture;

        private FilterRenderer(Context context) {
            this.context = context;
            vertexBuffer = GlUtil.createFloatBuffer(VERTEX_COORDS);
            texCoordBuffer = GlUtil.createFloatBuffer(TEXTURE_COORDS);
        }

        /**
         * Runs on the GL thread before any queued event; builds both filter programs from
         * decrypted shader resources and creates the input, LUT and blend textures, attaching the
         * last two to their filters.
         */
        @Override
        public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0.0f, 0.0f, 1.0f, 1.0f);
            inputTexture = GlUtil.createTexture();
            String lutVertexShaderSrc = loadShader(RawShaderIds.lut_v);
            String lutFragmentShaderSrc = loadShader(RawShaderIds.lut_f);
            lutFilter = new LutFilterProgram(lutVertexShaderSrc, lutFragmentShaderSrc);
            lutTexture = GlUtil.createTexture();
            lutFilter.lutTextureId = lutTexture;
            String scaleBlendVertexShader = loadShader(RawShaderIds.scale_blend_v);
            String scaleBlendFragmentShader = loadShader(RawShaderIds.scale_blend_f);
            scaleBlendFilter = new BlendFilter(scaleBlendVertexShader, scaleBlendFragmentShader);
            scaleTexture = GlUtil.createTexture();
            scaleBlendFilter.blendTextureId = scaleTexture;
            screenFilter = new GlProgram(true);
        }

        @Override
        public final void onSurfaceChanged(GL10 gl, int surfaceWidth, int surfaceHeight) {
            width = surfaceWidth;
            height = surfaceHeight;
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
            // Two texture-backed framebuffers of the surface size, which successive passes
            // alternate between.
            textures = new int[2];
            framebuffers = new int[2];
            GlUtil.createFramebuffers(textures, framebuffers, width, height);
        }

        /**
         * Example with both passes on and pingPongIndex at 0: the LUT pass moves to 1 and writes
         * textures[1]; the blend pass moves to 0, reads textures[1] and writes textures[0];
         * framebuffer 0 is then read back.
         */
        @Override
        public final void onDrawFrame(GL10 gl) {
            int texture = inputTexture;
            // A pass runs only when it has an image and a non-zero intensity; otherwise texture is
            // left as it was.
            if (lutFilter.intensity != 0 && lutFilter.enabled) {
                swapFramebuffer();
                texture = lutFilter.draw(texture, vertexBuffer, texCoordBuffer, width, height, textures[pingPongIndex], framebuffers[pingPongIndex]);
            }
            if (scaleBlendFilter.intensity != 0 && scaleBlendFilter.enabled) {
                swapFramebuffer();
                texture = scaleBlendFilter.draw(texture, vertexBuffer, texCoordBuffer, width, height, textures[pingPongIndex], framebuffers[pingPongIndex]);
            }

            // Sized from the onSurfaceChanged dimensions at 4 bytes per pixel; for example 100x50
            // gives 20000 bytes.
            if (pixelBuffer == null) {
                pixelBuffer = ByteBuffer.allocate(width * height << 2);
            }
            pixelBuffer.rewind();
            // No pass ran, so no framebuffer holds a result; the input is drawn with -1 as output
            // texture and framebuffer, and pixelBuffer is handed to screenFilter.draw.
            if (texture == inputTexture) {
                screenFilter.draw(texture, vertexBuffer, texCoordBuffer, width, height, -1, -1, pixelBuffer, null, null);
            } else {
                // The last pass left its result in framebuffers[pingPongIndex], so that
                // framebuffer is bound for the read and unbound afterwards.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[pingPongIndex]);
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }

        public final void uploadInput(Bitmap bitmap) {
            GlUtil.loadTexture(inputTexture, bitmap, false);
        }

        /**
         * A null image disables the pass but leaves the earlier LUT texture contents in place.
         */
        public final void uploadLut(Bitmap bitmapLut) {
            if (bitmapLut == null) {
                lutFilter.enabled = false;
                return;
            }
            GlUtil.loadTexture(lutTexture, bitmapLut, false);
            lutFilter.enabled = true;
        }

        public final void setLutIntensity(float percent) {
            lutFilter.intensity = percent;
        }

        /**
         * Uses the surface width and height as both view size and scale rectangle, so the blend
         * image is fitted to the whole output. The two strings go to setBlendMode and
         * setBlendScaleType.
         */
        public final void configureScaleBlend(Bitmap bitmapScale, String scaleBlendVertexShader, String scaleBlendFragmentShader) {
            if (bitmapScale == null) {
                scaleBlendFilter.enabled = false;
                return;
            }
            GlUtil.loadTexture(scaleTexture, bitmapScale, false);
            scaleBlendFilter.setBlendMode(scaleBlendVertexShader);
            scaleBlendFilter.setBlendScaleType(scaleBlendFragmentShader);
            scaleBlendFilter.setViewSize(width, height);
            scaleBlendFilter.setImageSize(bitmapScale.getWidth(), bitmapScale.getHeight());
            scaleBlendFilter.setScaleRect(0, 0, width, height);
            scaleBlendFilter.enabled = true;
        }

        public final void setScaleIntensity(float percent) {
            scaleBlendFilter.intensity = percent;
        }

        /**
         * Raw shader resources are stored encrypted and decoded with AES before compiling; the
         * bytes become a String in the platform default charset.
         */
        private String loadShader(int id) {
            byte[] bytes = GlUtil.readRawResource(context, id);
            byte[] bytes2 = decrypt(bytes);
            return new String(bytes2);
        }

        private static byte[] decrypt(byte[] bArr) {
            try {
                return CryptoUtils.decrypt("AES", "ECB", "PKCS5Padding", "REPLACE_WITH_KEY".getBytes(), null, bArr);
            } catch (Exception e2) {
                return null;
            }
        }

        /**
         * Toggles between 0 and 1.
         */
        private void swapFramebuffer() {
            pingPongIndex++;
            if (pingPongIndex >= 2) {
                pingPongIndex = 0;
            }
        }
    }
}
