package com.belribex.lolicam;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A headless GL render loop: a pbuffer of setSize's size on its own thread (OffscreenGlRenderer),
 * driving a GlRenderer. Order of use: setSize, init, setup, setRenderer, start; then post,
 * requestRender, pause/resume, stop, release. Renderer callbacks and posted work run one at a time
 * on the GL thread, in the order they were requested.
 */
public final class GlPipeline {

    public interface GlRenderer {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();

        void onDispose();
    }

    private int width;
    private int height;
    private OffscreenGlRenderer pbuffer;
    private GlRenderer renderer;
    private boolean released;

    /**
     * Read and written on the GL thread only.
     */
    private boolean started;
    private boolean paused;
    private boolean framePending;

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Creates the pbuffer at the size given to setSize.
     */
    public final void init() {
        pbuffer = new OffscreenGlRenderer(width, height);
    }

    /**
     * Starts the GL thread and makes the pbuffer's context current on it.
     */
    public final void setup() {
        pbuffer.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public final void onSurfaceChanged(GL10 gl, int w, int h) {
            }

            @Override
            public final void onDrawFrame(GL10 gl) {
                drawFrame();
            }
        });
    }

    public final void setRenderer(GlRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Gives the renderer its surface: onSurfaceCreated then onSurfaceChanged with the pbuffer size.
     * Each call does this again, so a renderer set up after an earlier start is told once more.
     */
    public final void start() {
        post(new Runnable() {
            @Override
            public final void run() {
                renderer.onSurfaceCreated();
                renderer.onSurfaceChanged(width, height);
                started = true;
            }
        });
    }

    /**
     * Draws one frame. While paused the request is kept and drawn on resume; before start or after
     * stop it is dropped.
     */
    public final void requestRender() {
        if (released) {
            return;
        }
        pbuffer.requestRender();
    }

    /**
     * Runs r on the GL thread after everything requested before it.
     */
    public final void post(Runnable r) {
        if (released) {
            return;
        }
        pbuffer.queueEvent(r);
    }

    public final void pause() {
        post(new Runnable() {
            @Override
            public final void run() {
                paused = true;
            }
        });
    }

    public final void resume() {
        post(new Runnable() {
            @Override
            public final void run() {
                paused = false;
                if (framePending) {
                    drawFrame();
                }
            }
        });
    }

    /**
     * The renderer lets go of its surface (onDispose); frames are not drawn until start.
     */
    public final void stop() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispose();
            }
        });
    }

    /**
     * Stops, then tears down the context and its thread. Later calls do nothing.
     */
    public final void release() {
        if (released) {
            return;
        }
        stop();
        pbuffer.destroy();
        released = true;
    }

    private void drawFrame() {
        if (!started) {
            return;
        }
        if (paused) {
            framePending = true;
            return;
        }
        framePending = false;
        renderer.onDrawFrame();
    }

    private void dispose() {
        if (!started) {
            return;
        }
        started = false;
        framePending = false;
        renderer.onDispose();
    }
}
