/*
 * Gives a GLSurfaceView.Renderer a GL ES 2 context without a view: an EGL pbuffer of fixed size,
 * created and driven on its own HandlerThread. setRenderer must come first. It starts the thread
 * and posts EGL setup, followed by onSurfaceCreated and onSurfaceChanged. queueEvent and
 * requestRender post work to the same handler, so everything runs on one thread, in the order
 * posted, after setup. destroy posts teardown at the end of that queue.
 */
package com.belribex.lolicam;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public final class OffscreenGlRenderer {
    int height;
    int width;
    /**
     * Set only by destroy, and only when a thread exists; once it is true, every public method
     * except destroy throws.
     */
    private boolean destroyed;
    private EglRenderThread glThread;

    public OffscreenGlRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * One renderer per instance; a second call throws even if it passes a different renderer.
     */
    public final void setRenderer(GLSurfaceView.Renderer renderer) {
        if (destroyed) {
            throw new IllegalStateException("Pbuffer has been destroyed");
        } else if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        } else {
            glThread = new EglRenderThread(width, height);
            glThread.setRenderer(renderer);
        }
    }

    public final void queueEvent(Runnable runnable) {
        if (destroyed) {
            throw new IllegalStateException("Pbuffer has been destroyed");
        } else if (glThread == null) {
            throw new IllegalStateException("queueEvent can only be called after setRenderer(Renderer r).");
        } else {
            glThread.queueEvent(runnable);
        }
    }

    public final void requestRender() {
        if (destroyed) {
            throw new IllegalStateException("Pbuffer has been destroyed");
        } else if (glThread == null) {
            throw new IllegalStateException("requestRender can only be called after setRenderer(Renderer r).");
        } else {
            glThread.requestRender();
        }
    }

    /**
     * Without a prior setRenderer nothing happens and destroyed stays false, so later calls report
     * the missing renderer instead.
     */
    public final void destroy() {
        if (destroyed) {
            return;
        }
        if (glThread != null) {
            glThread.destroy();
            destroyed = true;
        }
    }

    /**
     * Tears down the thread if destroy was never called; the teardown still runs later, on the GL
     * thread.
     */
    @Override
    protected final void finalize() throws Throwable {
        try {
            if (!(destroyed || glThread == null)) {
                glThread.destroy();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Owns the looper thread and every EGL object; all EGL calls run on that thread because EGL
     * binds a context to the thread that made it current.
     */
    static final class EglRenderThread {
        HandlerThread handlerThread = new HandlerThread("GLHandlerThread");
        private EGL10 egl;
        private EGLDisplay eglDisplay;
        private EGLConfig[] eglConfigs;
        private EGLContext eglContext;
        private EGLSurface eglSurface;
        EGLConfig eglConfig;
        Handler handler;
        int pbufferHeight;
        int pbufferWidth;
        GL10 gl;
        GLSurfaceView.Renderer renderer;

        /**
         * Starts the thread at once, before any renderer is set; the Handler is bound to its
         * looper, so posts run there in FIFO order.
         */
        private EglRenderThread(int width, int height) {
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            pbufferWidth = width;
            pbufferHeight = height;
        }

        public final void setRenderer(GLSurfaceView.Renderer renderer) {
            if (renderer == null) {
                throw new IllegalStateException("setRenderer renderer can not be null.");
            } else if (this.renderer != null) {
                throw new IllegalStateException("setRenderer has already been called for this instance.");
            } else {
                this.renderer = renderer;
                // Setup is posted, not run inline, so the context is created and made current on
                // the handler thread, where all later draws run.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        initEgl();
                        createPbufferSurface(pbufferWidth, pbufferHeight);
                        makeCurrent();
                        EglRenderThread.this.renderer.onSurfaceCreated(gl, eglConfig);
                        EglRenderThread.this.renderer.onSurfaceChanged(gl, pbufferWidth, pbufferHeight);
                    }
                });
            }
        }

        public final void queueEvent(final Runnable runnable) {
            if (runnable == null) {
                throw new IllegalArgumentException("r must not be null");
            } else if (renderer == null) {
                throw new IllegalStateException("queueEvent can only be called after setRenderer(Renderer r).");
            } else {
                // Always posted behind earlier setup, events and draws, never run at once, even
                // when called from the GL thread itself.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        runnable.run();
                    }
                });
            }
        }

        public final void requestRender() {
            if (renderer == null) {
                throw new IllegalStateException("requestRender can only be called after setRenderer(Renderer r).");
            } else {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Each request posts its own draw; calls are not merged, so n calls run
                        // onDrawFrame n times.
                        EglRenderThread.this.renderer.onDrawFrame(EglRenderThread.this.gl);
                    }
                });
            }
        }

        /**
         * Posted behind pending work, so events and draws already queued run before EGL is
         * released. Anything posted after it is dropped by removeCallbacksAndMessages before the
         * looper quits.
         */
        public final void destroy() {
            if (renderer != null) {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        releaseEgl();
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        if (handlerThread != null) {
                            handlerThread.quit();
                            handlerThread.interrupt();
                        }
                    }
                });
            }
        }

        final void initEgl() {
            egl = (EGL10) EGLContext.getEGL();
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // The array receives the EGL major and minor version, which are not used.
            egl.eglInitialize(eglDisplay, new int[2]);
            eglConfig = chooseEglConfig();
            // The attribute list asks for an ES 2 context, matching the GLES20 calls the renderers
            // make.
            eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
            gl = (GL10) eglContext.getGL();
        }

        final void createPbufferSurface(int width, int height) {
            // Pbuffer sized by the constructor; makeCurrent uses it as both draw and read surface.
            eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        }

        final void makeCurrent() {
            egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        }

        public final void releaseEgl() {
            // Unbinds the context from this thread before the surface and context are destroyed.
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            egl.eglDestroyContext(eglDisplay, eglContext);
            egl.eglTerminate(eglDisplay);
        }

        private EGLConfig chooseEglConfig() {
            // 8-bit RGBA with no depth or stencil, renderable by ES 2.
            int[] attributes = {EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
            int[] configCount = new int[1];
            // The first call passes no array, only to learn how many configs match; the second
            // fills an array of that size. With no match the array is empty and taking element 0
            // throws ArrayIndexOutOfBoundsException.
            egl.eglChooseConfig(eglDisplay, attributes, null, 0, configCount);
            int count = configCount[0];
            eglConfigs = new EGLConfig[count];
            egl.eglChooseConfig(eglDisplay, attributes, eglConfigs, count, configCount);
            return eglConfigs[0];
        }
    }
}
