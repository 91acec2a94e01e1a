/*
 * Applies a chain of OpenGL ES 2.0 image filters to one source bitmap on a GlPipeline render
 * thread and reads the result back as a Bitmap. ImageFilterProcessor builds and starts the
 * pipeline, forwards its surface callbacks to the nested GlRenderer, and posts filter and
 * adjustment changes to the render thread through engine.post. GlRenderer builds only the filter
 * programs whose keyword appears in the filter name, then each frame ping-pongs the image through
 * two view-sized framebuffers, one pass per active filter, in a fixed order. After the last pass
 * the pixels are copied into resultBitmap, which is either handed to a ResultCallback or returned
 * by renderImage, whose caller blocks on a shared lock until the render thread signals that the
 * frame is done.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Owns one GlPipeline and one GlRenderer for a single source bitmap; the pipeline is sized to that
 * bitmap and started before the constructor returns.
 */
public class ImageFilterProcessor {

    private static final String TAG = "aum";

    public GlPipeline engine = new GlPipeline();

    GlRenderer renderer;

    /**
     * Sizes the pipeline to the bitmap, calls init and setup, attaches the renderer adapter and
     * calls start last. A null filter name becomes an empty string, which contains no keyword, so
     * onSurfaceCreated then builds only the pass-through frameWriter and every frame reads back
     * the source unchanged.
     */
    public ImageFilterProcessor(Context context, Bitmap sourceBitmap, String filterName) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        engine.setSize(width, height);
        engine.init();
        engine.setup();
        renderer = new GlRenderer(context, sourceBitmap, filterName == null ? "" : filterName);
        // Adapter from the pipeline's callback interface to GLSurfaceView.Renderer; the GL10 and
        // EGLConfig arguments are passed as null because GlRenderer never reads them.
        engine.setRenderer(new GlPipeline.GlRenderer() {
            @Override
            public final void onSurfaceCreated() {
                renderer.onSurfaceCreated(null, null);
            }

            @Override
            public final void onSurfaceChanged(int width, int height) {
                renderer.onSurfaceChanged(null, width, height);
            }

            @Override
            public final void onDrawFrame() {
                renderer.onDrawFrame(null);
            }

            // Does nothing, so no GL object is released through this callback.
            @Override
            public final void onDispose() {
            }
        });
        engine.start();
    }

    /**
     * Assigned directly rather than posted to the render thread. While set, each frame drawn
     * without a pending synchronous render is read back and delivered to it.
     */
    public final void setResultListener(ResultCallback l) {
        renderer.resultListener = l;
    }

    /**
     * Called at the end of onSurfaceCreated, after every requested filter program has been built.
     */
    public final void setReadyListener(ReadyCallback l) {
        renderer.readyListener = l;
    }


    /**
     * The synchronized lock on this processor lets only one caller at a time install the
     * renderer's wait target, so two waits never overwrite each other's waitLock.
     */
    public final synchronized Bitmap renderImage(
            FilterData filterData, AdjustmentData adjustmentData) {
        return renderImageSync(filterData, adjustmentData);
    }

    /**
     * Posts the new filter and adjustment state, requests a frame, then blocks until onDrawFrame
     * sets done[0] to 1 and notifies buff. The flag is written and read while holding the same
     * monitor and is tested in a loop, so a notify that lands before wait begins is not lost and
     * spurious wakeups only cause another wait.
     */
    private synchronized Bitmap renderImageSync(
            final FilterData filterData, final AdjustmentData adjustmentData) {
        // 直接切换状态，再原地等待绘制完成
        final byte[] buff = new byte[0];
        // The empty array above serves only as the monitor shared with the render thread; done is
        // a one-element array so the render thread can flip its slot from 0 to 1.
        final int[] done = new int[] { 0 };
        runOnRenderer(new Runnable() {
            @Override
            public final void run() {
                // A null FilterData clears the LUT and overlay images and zeroes their shared
                // intensity, so neither pass runs on the next frame.
                if (filterData != null) {
                    renderer.setLutImage(filterData.getLutImage());
                    renderer.setBlendImage(
                            filterData.getBlendImage(),
                            filterData.getBlendMode(),
                            filterData.getBlendScaleType());
                    renderer.setIntensity(filterData.getIntensity());
                } else {
                    renderer.setLutImage(null);
                    renderer.setBlendImage(null, null, null);
                    renderer.setIntensity(0f);
                }
                // Adjustments are applied in the same posted task as the filter state, so the
                // requested frame sees both together.
                applyAdjustmentNow(adjustmentData);
                // Installing the wait target last means the frame that completes it already
                // carries the state set above; false keeps reusing the existing resultBitmap.
                renderer.setSyncTarget(false, buff, done);
            }
        });
        engine.requestRender();
        synchronized (buff) {
            boolean interrupted = false;
            // If the thread is interrupted, it keeps waiting for the requested frame and the
            // interrupt status is restored once the frame has been read back.
            while (done[0] == 0) {
                try {
                    buff.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        Log.e(TAG, "getImage: " + renderer.resultBitmap);
        // This is the renderer's shared resultBitmap; since recreateResult is false here, a later
        // render reuses the same object and overwrites its pixels.
        return renderer.resultBitmap;
    }


    /**
     * Decoding and texture upload happen later on the render thread; null data turns the LUT pass
     * off.
     */
    public final void setLutImage(final byte[] data) {
        runOnRenderer(new Runnable() {
            @Override
            public final void run() {
                renderer.setLutImage(data);
            }
        });
    }

    /**
     * mode and scaleType go to BlendFilter as given; null data turns the overlay pass off.
     */
    public final void setBlendImage(
            final byte[] data, final String mode, final String scaleType) {
        runOnRenderer(new Runnable() {
            @Override
            public final void run() {
                renderer.setBlendImage(data, mode, scaleType);
            }
        });
    }

    /**
     * One value drives both the LUT and the overlay pass.
     */
    public final void setIntensity(final float value) {
        runOnRenderer(new Runnable() {
            @Override
            public final void run() {
                renderer.setIntensity(value);
            }
        });
    }

    /**
     * Posted so that every adjustment field changes on the render thread; a null state leaves all
     * values as they were.
     */
    public final void applyAdjustment(final AdjustmentData state) {
        runOnRenderer(new Runnable() {
            @Override
            public final void run() {
                applyAdjustmentNow(state);
            }
        });
    }

    /**
     * Touches renderer state directly, so it is called only from tasks already running on the
     * render thread. Each setter maps its raw value to a shader range and returns early when its
     * program was not built; setBling and setFantasy only store amounts, and onDrawFrame checks
     * their programs.
     */
    final void applyAdjustmentNow(AdjustmentData state) {
        if (state == null) {
            return;
        }
        renderer.setBrightness(state.getBrightnessIntensity());
        renderer.setContrast(state.getContrastIntensity());
        renderer.setSaturation(state.getSaturationIntensity());
        renderer.setSharpen(state.getSharpenIntensity());
        renderer.setShadow(state.getShadowIntensity());
        renderer.setAberration(state.getAberrationIntensity());
        renderer.setVignette(state.getVignetteIntensity());
        renderer.setBeautify(state.getBeatifyIntensity());
        renderer.setTemperature(state.getTemperatureIntensity());
        renderer.setDream(state.getDreamIntensity());
        renderer.setJam(state.getJamIntensity());
        renderer.setElectricity(state.getElectricityIntensity());
        renderer.setPinkyTemperature(state.getPinkyTemperatureIntensity());
        renderer.setBling(state.getBlingIntensity());
        renderer.setFantasy(state.getFantasyIntensity());
    }


    /**
     * Every filter and adjustment change goes through here so it runs on the GL thread, where
     * texture uploads and program state are valid.
     */
    private void runOnRenderer(Runnable r) {
        engine.post(r);
    }

    public interface ResultCallback {
        void onImageReady(Bitmap result);
    }

    public interface ReadyCallback {
        void onRendererReady();
    }

    /**
     * Holds all GL objects and per-frame filter state. Apart from the constructor, its methods run
     * on the render thread, either as pipeline callbacks or from tasks posted by
     * ImageFilterProcessor.
     */
    static final class GlRenderer implements GLSurfaceView.Renderer {

        ResultCallback resultListener;

        ReadyCallback readyListener;

        private Context context;

        private String filterName;

        private Bitmap sourceBitmap;

        /**
         * Built once from GlCoords and shared by every pass; only the star pass swaps in
         * cornerBuffer as its vertex data.
         */
        private FloatBuffer vertexBuffer;
        private FloatBuffer texCoordBuffer;

        /**
         * Holds the source bitmap, uploaded once in onSurfaceCreated; each frame's chain starts
         * from it, and the dream blend and the star corner detection also read it directly.
         */
        private int inputTexture;
        /**
         * Created only when the filter name contains "filter" and refilled by setLutImage.
         */
        private int lutTexture;

        /**
         * Created together with lutTexture and refilled by setBlendImage.
         */
        private int scaleBlendTexture;

        /**
         * Recorded by onSurfaceChanged and zero before it; they size the pass targets, the overlay
         * fit and the readback buffer.
         */
        private int viewWidth;
        private int viewHeight;

        /**
         * Each program stays null unless its keyword is in the filter name, and every setter and
         * draw step checks for that null.
         */
        private IntensityFilterProgram brightnessFilter;
        private IntensityFilterProgram contrastFilter;
        private IntensityFilterProgram saturationFilter;
        private AberrationFilter sharpenFilter;
        private IntensityFilterProgram shadowFilter;
        private AberrationFilter aberrationFilter;
        private IntensityFilterProgram vignetteFilter;
        private BlendFilter scaleBlendFilter;
        private LutFilterProgram lutFilter;
        private IntensityFilterProgram beautyFilter;
        private IntensityFilterProgram temperatureFilter;
        private DreamBlurFilter dreamBlur1Filter;
        private DreamBlendFilter dreamBlur2Filter;

        private TwoInputIntensityProgram glitchFilter;
        private IntensityFilterProgram electricityFilter;

        private IntensityFilterProgram pinkyTemperatureFilter;

        /**
         * Two view-sized render targets used alternately; passIndex points at the one most
         * recently written, which the final readback reads.
         */
        private int[] passFrameBuffers;
        private int[] passTextures;
        private int passIndex;

        /**
         * Toggles passIndex between 0 and 1 so each pass renders into the other target from the
         * one holding its input.
         */
        private void swapPass() {
            passIndex++;
            if (passIndex >= 2) {
                passIndex = 0;
            }
        }

        /**
         * When true, the next readback allocates a fresh resultBitmap instead of overwriting the
         * old one; cleared after the wait is released.
         */
        private boolean recreateResult;

        /**
         * Plain copy program used to read the corner map, to copy the current image under the
         * stars, and to draw the untouched source when no pass ran.
         */
        private GlProgram frameWriter;

        /**
         * RGBA readback buffer sized viewWidth * viewHeight * 4 on first use and reused
         * afterwards.
         */
        private ByteBuffer readBuffer;

        private Bitmap resultBitmap;

        /**
         * Set by setSyncTarget and cleared in onDrawFrame after notifying, so only the next drawn
         * frame releases a waiting renderImage call.
         */
        private Object waitLock;
        private int[] waitFlag;

        /**
         * Must be called on the render thread before the frame that should release the waiter; buf
         * is the monitor to notify and flag[0] is set to 1.
         */
        public final void setSyncTarget(boolean recreateResult, Object buf, int[] flag) {
            this.recreateResult = recreateResult;
            this.waitLock = buf;
            this.waitFlag = flag;
        }

        /**
         * Keeps the context, bitmap and filter name and prepares the coordinate buffers; programs,
         * textures and framebuffers are created later in onSurfaceCreated.
         */
        public GlRenderer(Context context, Bitmap sourceBitmap, String filterName) {
            this.context = context;
            this.sourceBitmap = sourceBitmap;
            this.filterName = filterName;

            float[] vertexCoords = GlCoords.VERTEX_COORDS;
            float[] texCoords = GlCoords.TEX_COORDS;
            vertexBuffer = GlUtil.createFloatBuffer(vertexCoords);
            texCoordBuffer = GlUtil.createFloatBuffer(texCoords);
        }


        /**
         * Does nothing when the name had no "filter" keyword; null data leaves the uploaded
         * texture but disables the pass, otherwise the bytes are decoded and loaded into
         * lutTexture and the pass is enabled.
         */
        public final void setLutImage(byte[] data) {
            if (lutFilter == null) return;
            if (data == null) {
                lutFilter.enabled = false;
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            GlUtil.loadTexture(lutTexture, bitmap, false);
            lutFilter.enabled = true;
        }

        /**
         * The overlay is told both the view size and the decoded image size, with a scale rect
         * covering the whole view, so BlendFilter can fit the image according to scaleType.
         */
        public final void setBlendImage(byte[] data, String mode, String scaleType) {
            if (scaleBlendFilter == null) return;
            if (data == null) {
                scaleBlendFilter.enabled = false;
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            GlUtil.loadTexture(scaleBlendTexture, bitmap, false);
            scaleBlendFilter.setBlendMode(mode);
            scaleBlendFilter.setBlendScaleType(scaleType);
            scaleBlendFilter.setViewSize(viewWidth, viewHeight);
            scaleBlendFilter.setImageSize(bitmap.getWidth(), bitmap.getHeight());
            scaleBlendFilter.setScaleRect(0f, 0f, viewWidth, viewHeight);
            scaleBlendFilter.enabled = true;
        }

        /**
         * Both programs are built in the same block of onSurfaceCreated, so the check only fails
         * when the name lacked "filter".
         */
        public final void setIntensity(float intensity) {
            if (lutFilter != null && scaleBlendFilter != null) {
                lutFilter.intensity = intensity;
                scaleBlendFilter.intensity = intensity;
            }
        }

        /**
         * Raw adjustments run from -100 to 100 with 0 neutral; mapRange turns them into shader
         * values. For example 50 gives 0 + 0.25 * 50 / 100 = 0.125 and -40 gives 0 + 0.25 * -40 /
         * 100 = -0.1.
         */
        public final void setBrightness(float brightness) {
            if (brightnessFilter == null) return;
            brightness = mapRange(brightness, -0.25f, 0.25f, 0f);
            brightnessFilter.intensity = brightness;
        }

        /**
         * Contrast centres on 1: 100 gives 1.45, -100 gives 0.7, and -50 gives 1 + 0.3 * -50 / 100
         * = 0.85.
         */
        public final void setContrast(float contrast) {
            if (contrastFilter == null) return;
            contrast = mapRange(contrast, 0.7f, 1.45f, 1f);
            contrastFilter.intensity = contrast;
        }

        /**
         * Centred on 1 with -100 giving 0 and 100 giving 2.
         */
        public final void setSaturation(float saturation) {
            if (saturationFilter == null) return;
            saturation = mapRange(saturation, 0f, 2f, 1f);
            saturationFilter.intensity = saturation;
        }

        /**
         * Because min equals mid, any negative input maps to 0, as it does for dream, jam,
         * electricity and fantasy.
         */
        public final void setSharpen(float sharpen) {
            if (sharpenFilter == null) return;
            sharpen = mapRange(sharpen, 0, 1f, 0);
            sharpenFilter.intensity = sharpen;
        }

        /**
         * -100..100 maps linearly to -1..1.
         */
        public final void setShadow(float shadow) {
            if (shadowFilter == null) return;
            shadow = mapRange(shadow, -1f, 1f, 0f);
            shadowFilter.intensity = shadow;
        }

        /**
         * -100..100 maps to -0.5..0.5.
         */
        public final void setAberration(float aberration) {
            if (aberrationFilter == null) return;
            aberration = mapRange(aberration, -0.5f, 0.5f, 0f);
            aberrationFilter.intensity = aberration;
        }

        public final void setVignette(float vignette) {
            if (vignetteFilter == null) return;
            vignette = mapRange(vignette, -1f, 1f, 0f);
            vignetteFilter.intensity = vignette;
        }

        /**
         * Zero turns the star pass off; otherwise it is the non-maximum threshold, between 0.04
         * and 0.5 for inputs 1..100.
         */
        private float blingAmount;

        /**
         * Does not use mapRange: the value is divided by 100 and inverted. For example 30 gives 1
         * - 0.3 = 0.7, 0 stays 0, and exactly 100 gives 0.01 instead of the 0 that 1 - 1 would
         * give.
         */
        public final void setBeautify(float beauty) {
            if (beautyFilter == null) return;
            beauty = beauty / 100f;
            if (beauty == 0) {
                beauty = 0;
            } else if (beauty == 1) {
                beauty = 0.01f;
            } else {
                beauty = 1f - beauty;
            }
            beautyFilter.intensity = beauty;
        }

        /**
         * -100..100 maps to -1..1.
         */
        public final void setTemperature(float temperature) {
            if (temperatureFilter == null) return;
            temperature = mapRange(temperature, -1f, 1f, 0f);
            temperatureFilter.intensity = temperature;
        }

        /**
         * Needs both dream programs, but only the blend program receives an intensity; 60 gives
         * 0.6.
         */
        public final void setDream(float dream) {
            if (dreamBlur1Filter == null || dreamBlur2Filter == null) return;
            dream = mapRange(dream, 0f, 1f, 0f);
            dreamBlur2Filter.intensity = dream;
        }

        /**
         * A zero result skips the glitch pass, since onDrawFrame tests intensity directly.
         */
        public final void setJam(float jam) {
            if (glitchFilter == null) return;
            jam = mapRange(jam, 0f, 1f, 0f);
            glitchFilter.intensity = jam;
        }

        public final void setElectricity(float electricity) {
            if (electricityFilter == null) return;
            electricity = mapRange(electricity, 0f, 1f, 0f);
            electricityFilter.intensity = electricity;
        }

        /**
         * Maps like temperature; a zero result skips this pass.
         */
        public final void setPinkyTemperature(float pinkyTemperature) {
            if (pinkyTemperatureFilter == null) return;
            pinkyTemperature = mapRange(pinkyTemperature, -1f, 1f, 0f);
            pinkyTemperatureFilter.intensity = pinkyTemperature;
        }

        /**
         * Higher input gives a lower threshold: 100 gives 0.04, 50 gives 0.04 + 0.46 * 0.5 = 0.27,
         * and 1 gives 0.04 + 0.46 * 0.99 = 0.4954. Exactly 0 stores 0 and disables the pass.
         */
        public final void setBling(float bling) {
            if (bling == 0) {
                blingAmount = bling;
                return;
            }
            bling = (100 - bling) / 100f;
            blingAmount = 0.04f + 0.46f * bling;
        }

        /**
         * Zero disables the bloom; otherwise used as the lighten blend intensity.
         */
        private float fantasyAmount;

        public final void setFantasy(float fantasy) {
            fantasyAmount = mapRange(fantasy, 0f, 1f, 0f);
        }

        /**
         * Corner-detection chain for the star pass; all six are built together when the name
         * contains "bling".
         */
        private SingleTextureProgram grayScaleFilter;
        private ThresholdEdgeProgram xyDerivativeFilter;
        private BlurFilter blurFilter;
        private SensitivityProgram harrisFilter;
        private ThresholdEdgeProgram nonMaximumFilter;
        private StarFilter starFilter;

        /**
         * A single 128x128 target used only to read the corner map back to the CPU.
         */
        private int[] smallTextures;
        private int[] smallFrameBuffers;

        private void allocateSmallBuffers() {
            smallTextures = new int[1];
            smallFrameBuffers = new int[1];
            GlUtil.createFramebuffers(smallTextures, smallFrameBuffers, 128, 128);
        }

        private int[] blingTextures;
        private int[] blingFrameBuffers;

        /**
         * Two 512x512 targets ping-ponged by blingPassIndex through the corner-detection steps.
         */
        private void allocateBlingBuffers() {
            blingTextures = new int[2];
            blingFrameBuffers = new int[2];
            int w = 512;
            int h = w;
            GlUtil.createFramebuffers(blingTextures, blingFrameBuffers, w, h);
        }

        private int blingPassIndex;

        private void swapBlingPass() {
            blingPassIndex++;
            if (blingPassIndex >= 2) {
                blingPassIndex = 0;
            }
        }

        private GaussianBlurFilter fantasyBlurFilter;
        private BlendIntensityProgram lightenBlendFilter;

        private int[] bloomFrameBuffers;
        private int[] bloomTextures;

        /**
         * Two 1024x1024 targets ping-ponged by fantasyPassIndex for the two bloom blur steps.
         */
        private void allocateBloomBuffers() {
            bloomTextures = new int[2];
            bloomFrameBuffers = new int[2];
            int w = 1024;
            int h = w;
            GlUtil.createFramebuffers(bloomTextures, bloomFrameBuffers, w, h);
        }

        private int fantasyPassIndex;

        private void swapFantasyPass() {
            fantasyPassIndex++;
            if (fantasyPassIndex >= 2) {
                fantasyPassIndex = 0;
            }
        }

        /**
         * Runs with the GL context current; uploads the source and builds each program whose
         * keyword the name contains. Matching is by substring, so "pinky_temperature" also matches
         * "temperature" and builds both temperature programs.
         */
        @Override
        public final void onSurfaceCreated(GL10 g, EGLConfig config) {
            Log.e(TAG, "onSurfaceCreated: " + filterName);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            // Vertex shader shared by the programs that do not load their own; every shader is
            // read from a raw resource and decrypted by loadShaderSource.
            String vertexShader = loadShaderSource(ShaderResources.RawShaderIds.vertex);
            inputTexture = GlUtil.createTexture();
            GlUtil.loadTexture(inputTexture, sourceBitmap, false);

            // The LUT and overlay programs and their textures are built together, so setIntensity
            // can drive both.
            if (filterName.contains("filter")) {
                String lutV = loadShaderSource(ShaderResources.RawShaderIds.lut_v);
                String lutF = loadShaderSource(ShaderResources.RawShaderIds.lut_f);
                lutFilter = new LutFilterProgram(lutV, lutF);
                lutTexture = GlUtil.createTexture();
                lutFilter.lutTextureId = lutTexture;

                String blendV = loadShaderSource(ShaderResources.RawShaderIds.scale_blend_v);
                String blendF = loadShaderSource(ShaderResources.RawShaderIds.scale_blend_f);
                scaleBlendFilter = new BlendFilter(blendV, blendF);
                scaleBlendTexture = GlUtil.createTexture();
                scaleBlendFilter.blendTextureId = scaleBlendTexture;
            }

            if (filterName.contains("contrast")) {
                String contrastF = loadShaderSource(ShaderResources.RawShaderIds.contrast);
                contrastFilter = new IntensityFilterProgram(vertexShader, contrastF);
                contrastFilter.init();
            }

            if (filterName.contains("brightness")) {
                String brightnessF = loadShaderSource(ShaderResources.RawShaderIds.brightness);
                brightnessFilter = new IntensityFilterProgram(vertexShader, brightnessF);
            }

            if (filterName.contains("saturation")) {
                String saturationF = loadShaderSource(ShaderResources.RawShaderIds.saturation);
                saturationFilter = new IntensityFilterProgram(vertexShader, saturationF);
                saturationFilter.init();
            }

            if (filterName.contains("sharpen")) {
                String sharpenV = loadShaderSource(ShaderResources.RawShaderIds.sharpenv);
                String sharpenF = loadShaderSource(ShaderResources.RawShaderIds.sharpenf);
                sharpenFilter = new AberrationFilter(sharpenV, sharpenF);
            }

            if (filterName.contains("shadow")) {
                String shadowV = loadShaderSource(ShaderResources.RawShaderIds.shadow_tone_v);
                String shadowF = loadShaderSource(ShaderResources.RawShaderIds.shadow_tone_f);
                shadowFilter = new IntensityFilterProgram(shadowV, shadowF);
            }

            if (filterName.contains("beauty")) {
                String beautyF = loadShaderSource(ShaderResources.RawShaderIds.beautify);
                beautyFilter = new IntensityFilterProgram(vertexShader, beautyF);
            }

            if (filterName.contains("aberration")) {
                String aberrationF = loadShaderSource(ShaderResources.RawShaderIds.aberration);
                aberrationFilter = new AberrationFilter(vertexShader, aberrationF);
            }

            if (filterName.contains("vignette")) {
                String vignetteF = loadShaderSource(ShaderResources.RawShaderIds.vignette);
                vignetteFilter = new IntensityFilterProgram(vertexShader, vignetteF);
            }

            if (filterName.contains("temperature")) {
                String temperatureF = loadShaderSource(ShaderResources.RawShaderIds.temperature);
                temperatureFilter = new IntensityFilterProgram(vertexShader, temperatureF);
            }

            if (filterName.contains("dream")) {
                String b1f = loadShaderSource(ShaderResources.RawShaderIds.blur1);
                dreamBlur1Filter = new DreamBlurFilter(vertexShader, b1f);
                String b2f = loadShaderSource(ShaderResources.RawShaderIds.blur2);
                dreamBlur2Filter = new DreamBlendFilter(vertexShader, b2f);
            }

            if (filterName.contains("jam")) {
                String glitchV = loadShaderSource(ShaderResources.RawShaderIds.grid_glitch_v);
                String glitchF = loadShaderSource(ShaderResources.RawShaderIds.grid_glitch_f);
                glitchFilter = new TwoInputIntensityProgram(glitchV, glitchF);
                int glitchMapTexture = GlUtil.createTexture();
                // The raw image is decrypted, decoded and bound as the glitch program's second
                // input texture.
                byte[] tex_data = GlUtil.readRawResource(context, ShaderResources.RawShaderIds.glitch_picture);
                tex_data = decryptAes(tex_data);
                Bitmap glitchBm = BitmapFactory.decodeByteArray(tex_data, 0, tex_data.length);
                GlUtil.loadTexture(glitchMapTexture, glitchBm, true);
                glitchFilter.texture1Handle = glitchMapTexture;
            }

            if (filterName.contains("electricity")) {
                String elecV = loadShaderSource(ShaderResources.RawShaderIds.line_jitter_v);
                String elecF = loadShaderSource(ShaderResources.RawShaderIds.line_jitter_f);
                electricityFilter = new IntensityFilterProgram(elecV, elecF);
            }

            if (filterName.contains("pinky_temperature")) {
                String pinkyV = loadShaderSource(ShaderResources.RawShaderIds.pinky_temperature_v);
                String pinkyF = loadShaderSource(ShaderResources.RawShaderIds.pinky_temperature_f);
                pinkyTemperatureFilter = new IntensityFilterProgram(pinkyV, pinkyF);
            }

            // Builds the six corner-detection and star programs plus the star pattern texture
            // loaded from an encrypted raw image.
            if (filterName.contains("bling")) {
                String grayV = loadShaderSource(ShaderResources.RawShaderIds.gray_scale_v);
                String grayF = loadShaderSource(ShaderResources.RawShaderIds.gray_scale_f);
                grayScaleFilter = new SingleTextureProgram(grayV, grayF);
                String xyDerivativeV = loadShaderSource(ShaderResources.RawShaderIds.xy_derivative_v);
                String xyDerivativeF = loadShaderSource(ShaderResources.RawShaderIds.xy_derivative_f);
                xyDerivativeFilter = new ThresholdEdgeProgram(xyDerivativeV, xyDerivativeF);
                String blurV = loadShaderSource(ShaderResources.RawShaderIds.blur_v);
                String blurF = loadShaderSource(ShaderResources.RawShaderIds.blur_f);
                blurFilter = new BlurFilter(blurV, blurF);
                String harrisV = loadShaderSource(ShaderResources.RawShaderIds.harris_v);
                String harrisF = loadShaderSource(ShaderResources.RawShaderIds.harris_f);
                harrisFilter = new SensitivityProgram(harrisV, harrisF);
                String nonMaxV = loadShaderSource(ShaderResources.RawShaderIds.non_maximum_v);
                String nonMaxF = loadShaderSource(ShaderResources.RawShaderIds.non_maximum_f);
                nonMaximumFilter = new ThresholdEdgeProgram(nonMaxV, nonMaxF);
                String starV = loadShaderSource(ShaderResources.RawShaderIds.star_v);
                String starF = loadShaderSource(ShaderResources.RawShaderIds.star_f);
                starFilter = new StarFilter(starV, starF);
                int starPattern = GlUtil.createTexture();
                byte[] starData = GlUtil.readRawResource(context, ShaderResources.RawShaderIds.star);
                starData = decryptAes(starData);
                Bitmap starBmp = BitmapFactory.decodeByteArray(starData, 0, starData.length);
                GlUtil.loadTexture(starPattern, starBmp, true);
                starFilter.starTextureId = starPattern;
            }

            if (filterName.contains("fantasy")) {
                String blendV = loadShaderSource(ShaderResources.RawShaderIds.lighten_blend_v);
                String blendF = loadShaderSource(ShaderResources.RawShaderIds.lighten_blend_f);
                lightenBlendFilter = new BlendIntensityProgram(blendV, blendF);
                // GaussianBlurFilter is built without shader sources passed from here.
                fantasyBlurFilter = new GaussianBlurFilter();
            }

            // Built for every name, since readback and the star pass both need it.
            frameWriter = new GlProgram(true);

            // Fires only after all programs exist, so a listener may post state that relies on
            // them.
            if (readyListener != null) {
                readyListener.onRendererReady();
            }
        }

        /**
         * Records the view size and creates the two ping-pong targets at that size on each call;
         * size-dependent filters get the size, and the star and bloom targets are allocated only
         * when their programs exist.
         */
        @Override
        public final void onSurfaceChanged(GL10 g, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            viewWidth = width;
            viewHeight = height;
            passTextures = new int[2];
            passFrameBuffers = new int[2];

            GlUtil.createFramebuffers(passTextures, passFrameBuffers, viewWidth, viewHeight);
            if (sharpenFilter != null) {
                sharpenFilter.setSize(width, height);
            }
            if (aberrationFilter != null) {
                aberrationFilter.setSize(width, height);
            }
            if (dreamBlur1Filter != null && dreamBlur2Filter != null) {
                dreamBlur1Filter.setSize(width, height);
                dreamBlur2Filter.setSize(width, height);
            }
            if (starFilter != null) {
                // Scales the star size with view width: 1024 gives 1024 / 512 * 100 = 200, and 720
                // gives 140.625.
                starFilter.size = (float) width / 512 * 100;
                allocateSmallBuffers();
                allocateBlingBuffers();
            }
            if (fantasyBlurFilter != null) {
                allocateBloomBuffers();
            }
        }

        /**
         * Runs the active passes in this fixed order: beauty, temperature, pinky temperature,
         * dream, brightness, contrast, saturation, fantasy, shadow, sharpen, LUT, overlay,
         * aberration, glitch, electricity, stars, vignette. Each reads currentTexture and writes
         * the other ping-pong target. Afterwards it reads the result back when a listener or
         * waiter needs it, then either calls the listener or releases the waiter.
         */
        @Override
        public final void onDrawFrame(GL10 g) {
            Log.e(TAG, "onDrawFrame: " + waitLock);

            // 清理缓冲框
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // Stays equal to inputTexture when no pass runs; readback and the listener use that to
            // tell an untouched frame.
            int currentTexture = inputTexture;
            // 美颜
            if (beautyFilter != null && !beautyFilter.isSkipped()) {
                // Swap first so this pass writes into the target not holding its input, then adopt
                // its output as the new current texture.
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = beautyFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }
            // 色温
            if (temperatureFilter != null && !temperatureFilter.isSkipped()) {
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = temperatureFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }
            // 粉色色温
            if (pinkyTemperatureFilter != null && pinkyTemperatureFilter.intensity != 0) {
                // Pinky temperature, shadow, glitch and electricity test intensity != 0 instead of
                // isSkipped.
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = pinkyTemperatureFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }
            // 梦幻
            if (dreamBlur1Filter != null && dreamBlur2Filter != null && !dreamBlur2Filter.isSkipped()) {
                // Two passes: the first renders the current image into one target, the second
                // takes that output as input and the original source through sourceTexture,
                // writing into the other target.
                swapPass();
                int targetBuffer1 = passFrameBuffers[passIndex];
                int targetTexture1 = passTextures[passIndex];
                int blurTextureId = dreamBlur1Filter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture1, targetBuffer1);
                swapPass();
                int targetBuffer2 = passFrameBuffers[passIndex];
                int targetTexture2 = passTextures[passIndex];
                dreamBlur2Filter.sourceTexture = inputTexture;
                currentTexture = dreamBlur2Filter.draw(
                        blurTextureId, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture2, targetBuffer2);
            }
            // 亮度
            if (brightnessFilter != null && !brightnessFilter.isSkipped()) {
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = brightnessFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }
            // 对比度
            if (contrastFilter != null && !contrastFilter.isSkipped()) {
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = contrastFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }
            // 饱和度
            if (saturationFilter != null && !saturationFilter.isSkipped()) {
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = saturationFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer
                );
            }
            // 幻想
            if (fantasyAmount != 0 && fantasyBlurFilter != null && lightenBlendFilter != null) {
                // Bloom: two blur steps in the 1024 targets with texel size arguments (1024, 0)
                // then (0, 1024), then a lighten blend of that result over the current image into
                // the main ping-pong target.
                swapFantasyPass();
                fantasyBlurFilter.setTexelSize(1024, 0);
                int hBlurTexture = fantasyBlurFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        bloomTextures[fantasyPassIndex], bloomFrameBuffers[fantasyPassIndex]);

                swapFantasyPass();
                fantasyBlurFilter.setTexelSize(0, 1024);
                int bloomVBlurTexture = fantasyBlurFilter.draw(
                        hBlurTexture, vertexBuffer, texCoordBuffer,
                        bloomTextures[fantasyPassIndex], bloomFrameBuffers[fantasyPassIndex]);

                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                lightenBlendFilter.intensity = fantasyAmount;
                lightenBlendFilter.blendTextureHandle = bloomVBlurTexture;
                currentTexture = lightenBlendFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer
                );
            }
            // 阴影
            if (shadowFilter != null && shadowFilter.intensity != 0) {
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = shadowFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }

            // 锐化
            if (sharpenFilter != null && !sharpenFilter.isSkipped()) {
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = sharpenFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }
            // 画面滤镜
            if (lutFilter != null && lutFilter.intensity != 0 && lutFilter.enabled) {
                // Runs only once a LUT image is loaded and the shared intensity is nonzero.
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = lutFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }
            // 叠加模式的滤镜画面图片
            if (scaleBlendFilter != null && scaleBlendFilter.intensity != 0 && scaleBlendFilter.enabled) {
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = scaleBlendFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }
            // 色差
            if (aberrationFilter != null && !aberrationFilter.isSkipped()) {
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = aberrationFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }
            // 卡顿
            if (glitchFilter != null && glitchFilter.intensity != 0) {
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = glitchFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }
            // 电流
            if (electricityFilter != null && electricityFilter.intensity != 0) {
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = electricityFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }

            // 星光
            if (blingAmount != 0 && grayScaleFilter != null && xyDerivativeFilter != null
                    && blurFilter != null && harrisFilter != null && nonMaximumFilter != null
                    && starFilter != null) {

                // Corner detection starts from inputTexture, so star positions come from the
                // source image, not the filtered one.
                swapBlingPass();
                int grayTexture = grayScaleFilter.draw(
                        inputTexture, vertexBuffer, texCoordBuffer,
                        blingTextures[blingPassIndex], blingFrameBuffers[blingPassIndex]);

                swapBlingPass();
                xyDerivativeFilter.resetTexelSize();
                int derivativeTexture = xyDerivativeFilter.draw(
                        grayTexture, vertexBuffer, texCoordBuffer,
                        blingTextures[blingPassIndex], blingFrameBuffers[blingPassIndex]);

                swapBlingPass();
                blurFilter.setTexelSize(512, 0);
                int hBlurTexture = blurFilter.draw(
                        derivativeTexture, vertexBuffer, texCoordBuffer,
                        blingTextures[blingPassIndex], blingFrameBuffers[blingPassIndex]);
                swapBlingPass();
                blurFilter.setTexelSize(0, 512);
                int vBlurTexture = blurFilter.draw(
                        hBlurTexture, vertexBuffer, texCoordBuffer,
                        blingTextures[blingPassIndex], blingFrameBuffers[blingPassIndex]);

                swapBlingPass();
                // Fixed Harris sensitivity; only the later threshold follows the user's bling
                // value.
                harrisFilter.sensitivity = 3.0f;
                int harrisTexture = harrisFilter.draw(
                        vBlurTexture, vertexBuffer, texCoordBuffer,
                        blingTextures[blingPassIndex], blingFrameBuffers[blingPassIndex]);

                swapBlingPass();
                nonMaximumFilter.resetTexelSize();
                // The threshold comes from setBling, so larger bling inputs lower it.
                nonMaximumFilter.threshold = blingAmount;
                int nonMaxTexture = nonMaximumFilter.draw(
                        harrisTexture, vertexBuffer, texCoordBuffer,
                        blingTextures[blingPassIndex], blingFrameBuffers[blingPassIndex]);

                // 读取像素
                if (blingPixelBuffer == null) {
                    // 128 * 128 pixels * 4 RGBA bytes = 65536 bytes, allocated once and rewound
                    // for each frame.
                    blingPixelBuffer = ByteBuffer.allocate(128*128*4);
                }
                ((Buffer) blingPixelBuffer).rewind();

                // Draws the corner map into the 128x128 target and reads its pixels into
                // blingPixelBuffer.
                frameWriter.draw(nonMaxTexture, vertexBuffer, texCoordBuffer,
                        128, 128, smallTextures[0], smallFrameBuffers[0],
                        blingPixelBuffer, null, null);

                byte[] buffer = blingPixelBuffer.array();

                if (cornerCoords == null) {
                    // 512 points with an x and y float each.
                    cornerCoords = new float[512 * 2];
                }

                int index = 0;
                int pointCount = 0;

                // 收集 128x128 RGBA 图中的角点坐标，最多 512 个
                for (int i = 0; i < buffer.length; i += 4) {
                    // A nonzero red byte marks a corner; the other three channels are not read.
                    int p = buffer[i] & 0xFF;
                    if (p > 0) {
                        // Each 128-pixel row spans 512 bytes. For i = 1028: 1028 % 512 = 4, so x =
                        // 4 / 4 / 128 = 0.0078125; 1028 / 512 = 2, so y = 2 / 128 = 0.015625.
                        int row  = i % 512;
                        int col  = i / 512;
                        float x = row / 4 / 128f;
                        float y = col / 128f;
                        cornerCoords[index++] = x;
                        cornerCoords[index++] = y;
                        pointCount++;
                        // Stops at 512 points so the writes stay within cornerCoords.
                        if (pointCount >= 512) {
                            break;
                        }
                    }
                }

                // The stars go onto a fresh main target, which first receives a copy of the
                // current image.
                swapPass();

                // 先绘制当前画面
                frameWriter.draw(currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, passTextures[passIndex], passFrameBuffers[passIndex],
                        null, null, null);

                // Additive blending adds the star colour, weighted by its alpha, onto that copy;
                // it is turned off afterwards so later passes overwrite normally.
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);

                // Tells the star program how many pairs to use; entries past pointCount may remain
                // from earlier frames.
                starFilter.pointCount = pointCount;
                if (cornerBuffer == null) {
                    // The first frame wraps the array in a new buffer; later frames rewind it and
                    // overwrite the values in place.
                    cornerBuffer = GlUtil.createFloatBuffer(cornerCoords);
                } else {
                    ((Buffer) cornerBuffer).rewind();
                    cornerBuffer.put(cornerCoords);
                }

                // cornerBuffer is passed as vertex data, so each corner becomes a star position.
                currentTexture = starFilter.draw(
                        currentTexture, cornerBuffer, texCoordBuffer,
                        viewWidth, viewHeight, passTextures[passIndex], passFrameBuffers[passIndex]);

                GLES20.glDisable(GLES20.GL_BLEND);
            }

            // 暗角
            if (vignetteFilter != null && !vignetteFilter.isSkipped()) {
                swapPass();
                int targetBuffer = passFrameBuffers[passIndex];
                int targetTexture = passTextures[passIndex];
                currentTexture = vignetteFilter.draw(
                        currentTexture, vertexBuffer, texCoordBuffer,
                        viewWidth, viewHeight, targetTexture, targetBuffer);
            }

            // 获取当前绘制的结果
            if (resultListener != null || waitLock != null) {
                if (readBuffer == null) {
                    // Sized from the view on first use and reused on every later frame.
                    readBuffer = ByteBuffer.allocate(viewWidth * viewHeight * 4);
                }
                ((Buffer) readBuffer).rewind();
                // When no pass ran there is no pass target holding the image, so frameWriter draws
                // the source with -1 targets and reads it; otherwise the target written last is
                // bound and read directly.
                if (inputTexture == currentTexture) {
                    frameWriter.draw(currentTexture, vertexBuffer, texCoordBuffer,
                            viewWidth, viewHeight, -1, -1,
                            readBuffer, null, null);
                } else {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, passFrameBuffers[passIndex]);
                    GLES20.glReadPixels(0, 0, viewWidth, viewHeight,
                            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, readBuffer);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }

                // 从buffer回调获取的图片
                if (resultBitmap == null || recreateResult) {
                    resultBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                }
                // readBuffer was rewound above, so the copy starts from its first byte.
                resultBitmap.copyPixelsFromBuffer(readBuffer);
            }

            // The listener runs only when no synchronous wait is pending, and gets sourceBitmap
            // itself when no pass changed the image.
            if (waitLock == null && resultListener != null) {
                resultListener.onImageReady(currentTexture == inputTexture ?
                        sourceBitmap : resultBitmap);
            }

            // Sets the flag and notifies under the waiter's own monitor, then clears the target so
            // later frames do not signal again and resets recreateResult.
            if (waitLock != null) {
                synchronized (waitLock) {
                    waitFlag[0] = 1;
                    waitLock.notify();
                }
                waitLock = null;
                waitFlag = null;
                recreateResult = false;
            }
        }

        /**
         * Scratch buffers for the star pass, created on first use and reused across frames.
         */
        private ByteBuffer blingPixelBuffer;
        private float[] cornerCoords;
        private FloatBuffer cornerBuffer;


        /**
         * Reads the raw resource, decrypts it and builds a String with the platform default
         * charset.
         */
        private String loadShaderSource(int rawId) {
            byte[] shader = GlUtil.readRawResource(context, rawId);
            shader = decryptAes(shader);
            return new String(shader);
        }

        /**
         * The parameter holds the encrypted bytes, decrypted as AES in ECB mode with PKCS5 padding
         * and no IV; any exception is swallowed and null is returned.
         */
        private static byte[] decryptAes(byte[] context) {
            try {
                final String key = "AES_KEY_16_BYTES";
                byte[] keyBytes = key.getBytes();
                return CryptoUtils.decrypt(
                        "AES", "ECB", "PKCS5Padding",
                        keyBytes, null, context);
            } catch (Exception ignore) { }
            return null;
        }

        /**
         * Zero returns mid unchanged; other values are clamped to -100..100, and positives scale
         * from mid toward max while negatives scale from mid toward min. For example 150 is
         * clamped to 100 and returns max, and -100 returns min.
         */
        private static float mapRange(float value, float min, float max, float mid) {
            if (value == 0) {
                return mid;
            }
            if (value < -100) {
                value = -100;
            } else if (value > 100) {
                value = 100;
            }
            if (value >= 0) {
                return mid + (max - mid) * value / 100f;
            } else {
                return mid + (mid - min) * value / 100f;
            }
        }
    }

}
