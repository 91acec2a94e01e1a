/*
 * Shows the camera feed through GL and runs each frame texture through a CameraFilter when a
 * filter or adjustment is set, returning the texture to display. Filter, adjustment and layer
 * settings are kept in fields and pushed to the renderer only once the surface is ready, and
 * onSurfaceReady applies whatever was stored before it, so the setters may be called at any time.
 * The view's tag picks the mode in onPrepare: "video_record" installs an EGL factory that keeps
 * its context and surfaces, plus encoder objects, and "center_crop" turns on flipping. A capture
 * callback is served once, on the next processed frame, as a Bitmap of either the filtered or the
 * raw texture.
 */
package com.belribex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.lolicam.CameraFilter;
import com.belribex.lolicam.BaseCameraPreview;
import com.belribex.lolicam.FrameRenderer;
import com.belribex.lolicam.RecordTracker;
import com.belribex.lolicam.VideoEncoder;
import com.belribex.lolicam.GlUtil;

import java.io.File;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class CameraPreview extends BaseCameraPreview implements BaseCameraPreview.PreviewCallback {

    /**
     * Built in the constructor from the view's tag; processTexture sets its inputTexture, calls
     * onDrawFrame and reads back outputTexture.
     */
    private CameraFilter renderer;

    /**
     * Set by onSurfaceReady or onSizeChanged; while false the setters only store their values, and
     * onSurfaceReady applies them later.
     */
    private boolean surfaceReady;

    private FilterData filterData;
    private AdjustmentData adjustmentData;

    /**
     * The caller's arrays are kept as given and passed unchanged to setBlendTransform.
     */
    private int[] layerPixels;
    private int[] layerIndices;
    private int[] layerOffsets;

    /**
     * One-shot: processTexture clears it before drawing, so each setCaptureCallback call yields at
     * most one Bitmap.
     */
    private FrameCallback captureCallback;
    private boolean captureFiltered;
    /**
     * Reused between captures and reallocated only when a frame needs more than its capacity.
     */
    private ByteBuffer capturePixelBuffer;
    private RecordTracker recordTracker;

    private VideoEncoder videoEncoder;
    private FrameRenderer frameRenderer;
    private EglController eglController;

    /**
     * Set only in record mode; it gates the last branch of processTexture, where encoding draws to
     * the secondary surface and releasePending restores the window surface once.
     */
    private boolean recording;
    private boolean releasePending;
    private boolean encoding;

    private boolean centerCrop;

    /**
     * The camera's NV21 frame callback, handed to CameraEngine when the camera opens. Frames reach
     * this view as a texture instead, so none is set.
     */
    public Camera.PreviewCallback previewCallback;

    public CameraPreview(Context context) {
        super(context);
        initView();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The tag, possibly null at this point, is passed to CameraFilter as it stands.
        renderer = new CameraFilter(this, (String) getTag());
    }

    @Override
    public final void onPrepare() {
        setSurfaceTextureCallback(this);
        Object tag = getTag();
        Log.e("CameraEngine", "CameraPreview tag: " + tag);
        // With no tag or a non-String tag, nothing here sets up EGL, recording stays off and
        // shouldFlip returns false.
        if (tag != null && tag instanceof String) {
            String tag1 = (String) tag;
            if (tag1.contains("video_record")) {
                recording = true;
                // Record mode installs SimpleEglFactory for contexts and window surfaces, so the
                // EGL handles are kept for the encoder branch of processTexture.
                openCameraAsync();
                videoEncoder = new VideoEncoder();
                recordTracker = new RecordTracker();
            } else {
                // GLES 2 with an RGBA 8888 config, 16-bit depth and no stencil; GLSurfaceView
                // accepts these setters only before a renderer is set.
                setEGLContextClientVersion(2);
                setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            }
            // Read independently of record mode, so both words may appear in one tag.
            centerCrop = tag1.contains("center_crop");
        }
    }

    @Override
    public final boolean shouldFlip() {
        return centerCrop;
    }

    /**
     * 设置滤镜和调整相关的配置
     *
     * @param data       滤镜配置
     * @param adjustment 调整的配置
     */
    public final void setFilterAndAdjustment(FilterData data, AdjustmentData adjustment) {
        filterData = data;
        adjustmentData = adjustment;
        if (surfaceReady) {
            renderer.setFilter(filterData, adjustmentData);
        }
    }

    /**
     * 设置滤镜强度
     *
     * @param intensity intensity
     */
    public void setFilterIntensity(float intensity) {
        // Without filter data the intensity is dropped rather than stored.
        if (filterData == null) {
            return;
        }
        filterData.setIntensity(intensity);
        if (surfaceReady) {
            renderer.setIntensity(intensity);
        }
    }

    /**
     * 设置调整数据
     *
     * @param adjustment 调整的配置
     */
    public void setAdjustment(AdjustmentData adjustment) {
        this.adjustmentData = adjustment;
        if (surfaceReady) {
            renderer.setAdjustment(adjustmentData);
        }
    }

    /**
     * 设置图像叠加数据
     */
    public final void setLayerData(int[] pixels, int[] indices, int[] transforms) {
        layerPixels = pixels;
        layerIndices = indices;
        layerOffsets = transforms;
        if (surfaceReady) {
            renderer.setBlendTransform(layerPixels, layerIndices, layerOffsets);
        }
    }

    @Override
    public final void onSurfaceReady() {
        renderer.onSurfaceCreated();
        surfaceReady = true;
        // Pushes the stored values after onSurfaceCreated; they may still be null if no setter ran
        // first.
        renderer.setFilter(filterData, adjustmentData);
        renderer.setBlendTransform(layerPixels, layerIndices, layerOffsets);
    }

    @Override
    public final void onSizeChanged(int width, int height) {
        Log.e("CameraEngine", "CameraPreview onSurfaceChanged(" + width + ", " + height + ").");
        renderer.onSurfaceChanged(width, height);
        // A size change alone also marks the surface ready, so later setters push straight to the
        // renderer.
        surfaceReady = true;
    }

    @Override
    public final void onPreviewSizeChanged(int width, int height, boolean isFront, int rotation) {
        String msg = String.format("%s, %s, %s, %s", width, height, isFront, rotation);
        Log.e("CameraEngine", "CameraPreview onPreviewSizeChanged(" + msg + ").");
    }

    @Override
    public final int processTexture(int input, int height, int width) {
        int output = input;
        if (filterData != null || adjustmentData != null) {
            renderer.inputTexture = input;
            renderer.onDrawFrame();
            output = renderer.outputTexture;
        }
        if (captureCallback != null) {
            FrameCallback callback = captureCallback;
            // Cleared before drawing, so this callback fires once even if onFrame registers
            // another; a new one waits for the next frame.
            captureCallback = null;

            // << binds looser than *, so the size is (width * height) * 4.
            if (capturePixelBuffer == null || capturePixelBuffer.capacity() < width * height << 2) {
                // Four bytes per RGBA pixel, e.g. 720 x 1280 gives 3,686,400 bytes. The buffer is
                // allocated on the first capture, again when the frame grows, and reused otherwise.
                capturePixelBuffer = ByteBuffer.allocate(width * height << 2);
            }
            // Rewinds so writing starts at position 0 of a reused buffer.
            capturePixelBuffer.rewind();
            // captureFiltered true captures the filtered output, false the raw camera input.
            drawFrame(captureFiltered ? output : input, width, height, capturePixelBuffer);
            Bitmap bitmap = GlUtil.bufferToBitmap(capturePixelBuffer, width, height);
            callback.onFrame(bitmap);
        }
        if (recording) {
            if (encoding) {
                // Draws the output into the secondary surface with the same context, renders
                // frameRenderer and swaps that surface, then switches back so the view's own
                // drawing targets the window surface again.
                eglController.makeCurrentSecondary();
                drawFrame(output, width, height, null);
                frameRenderer.render();
                eglController.swapBuffers();
                eglController.makeCurrentWindow();
            } else if (releasePending) {
                eglController.makeCurrentWindow();
                releasePending = false;
                Log.e("AVEncoder", " mEGL10.eglMakeCurrent()");
            }
        }
        return output;
    }

    @Override
    public final void onPaused() {
        Log.e("CameraEngine", "CameraPreview surfaceDestroyed().");
    }

    public final void setCaptureCallback(FrameCallback callback, boolean captureFiltered) {
        this.captureCallback = callback;
        this.captureFiltered = captureFiltered;
    }

    /**
     * Creates the directories for subPath and saves the bitmap as a JPEG named by
     * System.nanoTime(); the path is returned whatever the outcome of the save.
     */
    public static String saveBitmap(String subPath, Bitmap bitmap) {
        File file = new File(subPath);
        file.mkdirs();
        String path = file.getAbsolutePath() + "/" + System.nanoTime() + ".jpg";
        GlUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
        return path;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void releaseCameraThread() {
        super.releaseCameraThread();
    }

    public RecordTracker getRecordTracker() {
        return recordTracker;
    }

    private void openCameraAsync() {
        // createContext and createWindowSurface on this object record the EGL handles that
        // makeCurrentWindow and makeCurrentSecondary reuse.
        eglController = new SimpleEglFactory();
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setEGLContextFactory(eglController);
        setEGLWindowSurfaceFactory(eglController);
    }

    /**
     * Creates the GL context and window surface for GLSurfaceView and keeps the handles from those
     * calls, so one context can be switched between the window surface and secondarySurface.
     */
    static final class SimpleEglFactory implements EglController {

        private EGL10 egl;
        private EGLDisplay display;
        private int contextVersion = 2;
        private int contextVersionKey = EGL14.EGL_CONTEXT_CLIENT_VERSION;
        private EGLConfig config;
        private EGLContext context;

        private EGLSurface windowSurface;
        private EGLSurface secondarySurface;

        @Override
        public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // Not used for config selection: openCameraAsync installs the 8,8,8,8,16,0 chooser and
            // passes this object only as context and window surface factory.
            throw new UnsupportedOperationException("SimpleEGLFactory doesn't support: chooseConfig");
        }

        @Override
        public final EGLContext createContext(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig config1) {
            egl = egl10;
            display = eglDisplay;
            config = config1;
            // Requests ES 2 through EGL_CONTEXT_CLIENT_VERSION; with contextVersion 0 no attribute
            // list is passed.
            int[] attributes = new int[]{contextVersionKey, contextVersion, EGL10.EGL_NONE};
            context = egl10.eglCreateContext(eglDisplay, config1, EGL10.EGL_NO_CONTEXT, contextVersion == 0 ? null : attributes);
            Log.e("OpenGLES", "createContext: " + context);
            return context;
        }

        @Override
        public final void destroyContext(EGL10 egl10, EGLDisplay eglDisplay, EGLContext eglContext) {
            Log.e("OpenGLES", "destroyContext: " + eglContext);
            egl10.eglDestroyContext(eglDisplay, eglContext);
        }

        @Override
        public final EGLSurface createWindowSurface(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig eglConfig, Object nativeWindow) {
            // A bad native window throws IllegalArgumentException; it is logged and null is
            // returned, which GLSurfaceView treats as a failed surface.
            try {
                int[] attributes = new int[]{EGL10.EGL_NONE};
                windowSurface = egl10.eglCreateWindowSurface(eglDisplay, eglConfig, nativeWindow, attributes);
            } catch (IllegalArgumentException ex) {
                windowSurface = null;
                Log.e("OpenGLES", "eglCreateWindowSurface (native)", ex);
            }
            Log.e("OpenGLES", "createWindowSurface: " + windowSurface);
            return windowSurface;
        }

        @Override
        public final void destroySurface(EGL10 egl10, EGLDisplay eglDisplay, EGLSurface eglSurface) {
            Log.e("OpenGLES", "destroySurface: " + eglSurface);
            egl10.eglDestroySurface(eglDisplay, eglSurface);
        }

        @Override
        public final void makeCurrentWindow() {
            // Needs createContext and createWindowSurface to have run first, since egl, display
            // and context are null until then.
            egl.eglMakeCurrent(display, windowSurface, windowSurface, context);
        }

        @Override
        public final void makeCurrentSecondary() {
            egl.eglMakeCurrent(display, secondarySurface, secondarySurface, context);
        }

        @Override
        public final void swapBuffers() {
            // Presents only the secondary surface; GLSurfaceView swaps the window surface itself.
            egl.eglSwapBuffers(display, secondarySurface);
        }

    }

    /**
     * Joins the three GLSurfaceView factory roles with the surface switching that processTexture
     * uses while recording.
     */
    interface EglController extends GLSurfaceView.EGLConfigChooser, GLSurfaceView.EGLContextFactory,
            GLSurfaceView.EGLWindowSurfaceFactory {
        void makeCurrentWindow();

        void makeCurrentSecondary();

        void swapBuffers();
    }

    /**
     * Receives the captured frame as a Bitmap, called from processTexture on the thread that draws
     * it.
     */
    public interface FrameCallback {
        void onFrame(Bitmap bitmap);
    }

}
