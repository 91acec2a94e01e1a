/*
 * Shows a camera preview on an OpenGL ES 2 surface. On the GL thread, onSurfaceCreated makes an
 * OES texture wrapped in a SurfaceTexture, and each onFrameAvailable requests a render.
 * onDrawFrame latches the frame, sets up PreviewDrawer geometry from the camera preview size,
 * optionally routes the frame through an offscreen pass and the PreviewCallback, then draws to the
 * screen. startPreview, switchCamera and openCameraAsync open cameras through CameraEngine on a
 * dedicated HandlerThread, and updatePreview attaches the SurfaceTexture there. startPreview must
 * run before switchCamera, and again after surfaceDestroyed, which releases the camera.
 */
package com.belribex.lolicam;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own Renderer and frame listener, so the GL callbacks run on the GLSurfaceView render
 * thread, camera work runs on cameraThread, and the public methods run on the caller's thread.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BaseCameraPreview extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {
    /**
     * Set only by updatePreview and cleared by stopPreview; while it is null onDrawFrame draws
     * nothing, and a surface create or resize does not reopen a camera.
     */
    private Camera camera;
    private Surface surface;
    /**
     * Replaced on every onSurfaceCreated and nulled by surfaceDestroyed, so holders must not keep
     * it across surface lifetimes.
     */
    public SurfaceTexture surfaceTexture;

    /**
     * Raw camera preview size as reported by the parameters; zero makes the next onDrawFrame
     * re-query it and rebuild geometry, which is why switchCamera and surfaceDestroyed reset it.
     */
    private int previewWidth, previewHeight;
    private int surfaceWidth, surfaceHeight;
    private PreviewDrawer previewDrawer;
    private int renderMode;
    /**
     * -1 until startPreview; updatePreview later overwrites it with the opened camera's facing
     * value.
     */
    private int cameraId = -1;

    private PreviewCallback callback;
    private CameraEngine.CameraListener cameraListener;

    /**
     * Only gates a single log on the first frame.
     */
    private boolean frameAvailable;

    /**
     * Target aspect for onMeasure; zero leaves measuring to GLSurfaceView.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    private HandlerThread cameraThread;
    private Handler cameraHandler;
    /**
     * Stays identity; textureMatrix is refilled from the SurfaceTexture on every frame.
     */
    private float[] mvpMatrix;
    private float[] textureMatrix;
    /**
     * -1 means no texture; a drawFrame id equal to this selects the OES program.
     */
    private int textureId = -1;
    private final byte[] frameLock = new byte[0];
    private ByteBuffer pixelBuffer = null;

    public BaseCameraPreview(Context context) {
        super(context);
        initView();
    }

    public BaseCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * setEGLContextClientVersion must precede setRenderer and setRenderMode must follow it, as
     * GLSurfaceView requires; onPrepare runs before the renderer is set so subclasses can still
     * configure EGL.
     */
    private void initView() {
        setEGLContextClientVersion(2);
        onPrepare();
        setRenderer(this);
        renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
        setRenderMode(renderMode);
        previewDrawer = new PreviewDrawer();
        mvpMatrix = new float[16];
        android.opengl.Matrix.setIdentityM(mvpMatrix, 0);
        textureMatrix = new float[16];
        // Each view starts its own thread here, and it runs until releaseCameraThread quits it.
        cameraThread = new HandlerThread("CameraHandlerThread");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        textureId = GlUtil.createOesTexture();

        // The old pair is released because the texture it fed belongs to the previous EGL context.
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        if (callback != null) {
            callback.onSurfaceReady();
        }
        // A held camera means the surface was recreated under a running preview, so the camera is
        // reopened to attach the new SurfaceTexture.
        if (camera == null) {
            return;
        }
        openCameraAsync();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        if (callback != null) {
            callback.onSizeChanged(surfaceWidth, surfaceHeight);
        }
        if (camera == null) {
            return;
        }
        openCameraAsync();
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (surfaceTexture == null) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onDrawFrame() : SurfaceTexture is null.");
            return;
        }
        // Latches the newest frame before the other checks, so frames are taken even when the draw
        // below is skipped.
        surfaceTexture.updateTexImage();

        if (camera == null) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onDrawFrame() : camera is null.");
            return;
        }

        if (surfaceWidth == 0 || surfaceHeight == 0) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onDrawFrame() : surface size is 0.");
            return;
        }

        if (!CameraEngine.isSizeApplied()) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onDrawFrame() : camera preview size is not ready.");
            return;
        }

        // Geometry is rebuilt while the size is unknown or the drawer is not dirty, meaning it was
        // never sized or was released in onPause; until setSize succeeds this query repeats every
        // frame.
        if (previewWidth == 0 || previewHeight == 0 || !previewDrawer.dirty) {
            final Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;

            // Cross-multiplied check that treats the preview as rotated: a 720x1280 surface
            // matches a 1280x720 preview because 720*1280 == 1280*720. A mismatch is only logged.
            boolean match = surfaceWidth * previewWidth == surfaceHeight * previewHeight;
            if (!match) {
                Log.e("CameraEngine", "CameraPreview[GLSurfaceView] getPreviewSize() not match aspect ratio: "
                        + String.format("%s x %s VS %s x %s", surfaceWidth, surfaceHeight, previewHeight, previewWidth));
            }

            boolean isFrontCamera = CameraEngine.isFrontFacing();
            Camera.CameraInfo cameraInfo = CameraEngine.getCameraInfo();
            int rotation = cameraInfo.orientation;

            // Width and height are swapped so the offscreen target is upright: a 1280x720 preview
            // gives a 720x1280 framebuffer.
            previewDrawer.setSize(previewHeight, previewWidth);
            previewDrawer.updateVertices(previewHeight, previewWidth, surfaceWidth, surfaceHeight, shouldFlip());
            previewDrawer.updateTexCoords(rotation, isFrontCamera);
            if (callback != null) {
                callback.onPreviewSizeChanged(previewWidth, previewHeight, isFrontCamera, rotation);
            }
        }

        int outputTexture = textureId;
        surfaceTexture.getTransformMatrix(textureMatrix);
        // With a callback, the OES frame is first drawn into framebuffer 0 with rotation and
        // mirroring applied, and the callback's returned texture is shown; without one, the OES
        // texture goes straight to the screen.
        if (callback != null) {
            // 经过FBO处理
            final int inputTexture = previewDrawer.drawExternalTexture(textureId, pixelBuffer);
            if (pixelBuffer != null) {
                pixelBuffer.array();
            }
            outputTexture = callback.processTexture(inputTexture, previewWidth, previewHeight);
        }

        // 绘制到屏幕
        drawFrame(outputTexture, surfaceWidth, surfaceHeight, null);
    }

    /**
     * Picks the OES program when handed the camera texture and the 2D program otherwise; a
     * non-null pixelBuffer draws into framebuffer 1 at the drawer size and ignores the screen
     * size.
     */
    protected final void drawFrame(final int textureId, final int screenWidth, final int screenHeight, final ByteBuffer pixelBuffer) {
        if (textureId == this.textureId) {
            if (pixelBuffer == null) {
                previewDrawer.drawToTarget(textureId, screenWidth, screenHeight, true, mvpMatrix, textureMatrix);
            } else {
                previewDrawer.drawTexture2D(textureId, pixelBuffer);
            }
        } else {
            if (pixelBuffer == null) {
                previewDrawer.drawToTarget(textureId, screenWidth, screenHeight, false, mvpMatrix, textureMatrix);
            } else {
                previewDrawer.drawTexture2D(textureId, pixelBuffer);
            }
        }
    }

    /**
     * Subclass hook, passed to the vertex update whenever geometry is rebuilt.
     */
    public boolean shouldFlip() {
        return false;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (!frameAvailable) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] onFrameAvailable().");
            frameAvailable = true;
        }
        if (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
            requestRender();
        }
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // Fields are nulled and sizes zeroed before release, so a later draw sees a missing
        // texture rather than a released one.
        final SurfaceTexture oldSurfaceTexture = surfaceTexture;
        final Surface oldSurface = surface;
        surfaceTexture = null;
        surface = null;
        surfaceWidth = 0;
        surfaceHeight = 0;
        previewWidth = 0;
        previewHeight = 0;
        // Releases the camera and nulls it, so the next onSurfaceCreated does not reopen it;
        // startPreview is needed again.
        stopPreview(false);
        if (oldSurface != null) {
            oldSurface.release();
        }
        if (oldSurfaceTexture != null) {
            oldSurfaceTexture.release();
        }
    }

    public void setSurfaceTextureCallback(PreviewCallback callback) {
        this.callback = callback;
    }

    public void onPrepare() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The id is cleared at once so later comparisons cannot match a texture that is about to
        // be deleted; deletion and drawer release are queued because GL calls need the render
        // thread's context.
        final int oldTextureId = textureId;
        textureId = -1;
        queueEvent(new Runnable() {
            @Override
            public final void run() {
                if (oldTextureId != -1) {
                    GlUtil.deleteTexture(oldTextureId);
                }
                if (previewDrawer != null) {
                    previewDrawer.release();
                }
                if (callback != null) {
                    callback.onPaused();
                }
            }
        });
        super.onPause();
    }

    /**
     * Drops pending open and switch tasks, then quits the looper; camera tasks posted after this
     * do not run.
     */
    public void releaseCameraThread() {
        if (cameraHandler != null) {
            cameraHandler.removeCallbacksAndMessages(null);
        }
        if (cameraThread != null) {
            cameraThread.quit();
            cameraThread.interrupt();
        }
    }

    /**
     * Fixes a 720:1280 aspect and requests layout only when it changes.
     */
    public final void setPreviewRatio() {
        if (viewWidth != 720 || viewHeight != 1280) {
            viewWidth = 720;
            viewHeight = 1280;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest box of the target aspect inside the offered sizes. Example at 720:1280
        // with 1080x2000 offered: 2000*720/1280 = 1125 > 1080, so the result is 1080 x
        // 1280*1080/720 = 1920. Multiplication comes first to limit integer truncation.
        if (viewWidth > 0 && viewHeight > 0) {
            int viewPlanWidth = MeasureSpec.getSize(widthMeasureSpec);
            int viewPlanHeight = MeasureSpec.getSize(heightMeasureSpec);

            if (viewPlanWidth < viewPlanHeight * viewWidth / viewHeight) {
                setMeasuredDimension(viewPlanWidth, viewHeight * viewPlanWidth / viewWidth);
            } else {
                setMeasuredDimension(viewWidth * viewPlanHeight / viewHeight, viewPlanHeight);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public final void startPreview(final int cameraId, final CameraEngine.CameraListener cameraListener) {
        onWindowVisibilityChanged(VISIBLE);
        // Accepts only the back and front facing constants as ids; anything else throws before any
        // work is posted.
        if (cameraId != Camera.CameraInfo.CAMERA_FACING_BACK && cameraId != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            throw new IllegalArgumentException("Camera id is not correct : " + cameraId);
        }
        cameraHandler.post(new Runnable() {
            @Override
            public final void run() {
                // Id and listener are stored on the camera thread so they are written in the same
                // order as the open that uses them.
                BaseCameraPreview.this.cameraId = cameraId;
                BaseCameraPreview.this.cameraListener = cameraListener;
                Camera camera = CameraEngine.open(BaseCameraPreview.this.cameraId, BaseCameraPreview.this.cameraListener, null);
                updatePreview(camera);
            }
        });
    }

    private void openCameraAsync() {
        onWindowVisibilityChanged(VISIBLE);
        // Reopens only a camera that was already started, reusing the stored id and listener.
        if (camera == null || cameraId == -1) {
            return;
        }
        cameraHandler.post(new Runnable() {
            @Override
            public final void run() {
                Camera camera = CameraEngine.open(cameraId, cameraListener, null);
                updatePreview(camera);
            }
        });
    }

    public final void switchCamera() {
        if (camera == null) {
            Log.e("CameraEngine", "Plz call startPreview(int, CameraEngineListener) before switching camera.");
            return;
        }

        if (CameraEngine.getCameraCount() <= 0) {
            Log.e("CameraEngine", "Fail to switch preview because there is no camera.");
            return;
        }

        if (CameraEngine.getCameraCount() == 1) {
            Log.e("CameraEngine", "Fail to switch preview because there is only one camera.");
            return;
        }

        cameraHandler.post(new Runnable() {
            @Override
            public final void run() {
                Camera camera = CameraEngine.switchCamera();
                // Zeroed so the next frame re-reads the new camera's preview size and orientation.
                previewWidth = 0;
                previewHeight = 0;
                updatePreview(camera);
            }
        });
    }

    /**
     * Runs on the camera thread; a null camera or null camera info leaves all state unchanged.
     */
    private void updatePreview(Camera camera) {
        if (camera == null) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] updatePreview() null.");
            return;
        }
        Camera.CameraInfo cameraInfo = CameraEngine.getCameraInfo();
        if (cameraInfo == null) {
            return;
        }

        this.camera = camera;
        this.cameraId = cameraInfo.facing;

        // Attached even when the texture is null (then only logged); preview starts only once
        // CameraEngine reports its size applied, the same gate onDrawFrame waits on.
        CameraEngine.setPreviewTexture(surfaceTexture);
        if (surfaceTexture == null) {
            Log.e("CameraEngine", "CameraPreview[GLSurfaceView] setPreview() null.");
        }
        if (CameraEngine.isSizeApplied()) {
            CameraEngine.startPreview();
        }
    }

    /**
     * Runs on the caller's thread, not the camera thread; with no camera held it only changes
     * visibility when asked.
     */
    public final void stopPreview(boolean clearLastFrame) {
        if (clearLastFrame) {
            onWindowVisibilityChanged(INVISIBLE);
        }
        if (camera == null) {
            return;
        }
        CameraEngine.release();
        camera = null;
    }

    public Surface getSurface() {
        return surface;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Falls back to the front facing value before any camera is started.
     */
    public final int getCameraIdOrDefault() {
        return (cameraId == -1) ? Camera.CameraInfo.CAMERA_FACING_FRONT : cameraId;
    }


    /**
     * processTexture runs on the GL thread, receives the offscreen texture with previewWidth and
     * previewHeight as read from the camera, and returns the texture to show; returning the OES id
     * draws it with the OES program.
     */
    public interface PreviewCallback {
        int processTexture(int texture, int width, int height);

        void onSurfaceReady();

        void onSizeChanged(int surfaceWidth, int surfaceHeight);

        void onPaused();

        void onPreviewSizeChanged(int width, int height, boolean isFront, int rotation);
    }
}
