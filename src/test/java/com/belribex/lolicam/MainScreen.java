package com.belribex.lolicam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.belribex.camera.CameraPreview;
import com.cameras.dreamycam.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedLooper;

import java.lang.reflect.Field;

/**
 * MainActivity (the album page over the camera) as the tests reach it: on a device with a back and
 * a front camera (Robolectric's ShadowCamera), started the way the home screen starts it, and
 * closed after each test so the camera is released.
 */
public abstract class MainScreen extends RobolectricHost {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void twoCameras() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // The filter strip's GL thread dies without EGL, as in the editor (EditorHost.noGpu).
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
    }

    static void addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(facing, info);
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idleMain();
        }
    }

    void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    /** NavigationActivity's album entry. */
    static Intent albumEntry() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /** NavigationActivity's camera entry. */
    static Intent cameraEntry() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.navigationTagKey, MainActivity.cameraTag);
    }

    /** Starts MainActivity, taps the album page's camera button and waits for the camera to open. */
    void openCamera(Intent intent) throws Exception {
        start(intent);
        view(R.id.i3).performClick();
        idleMain();
        // The front lens opens first; it has no flash, so the flash button goes.
        await(() -> view(R.id.b3).getVisibility() == View.GONE);
    }

    /**
     * The frame that the shutter asked the preview for. GL would read it back from the filtered
     * texture; under Robolectric nothing renders, so the test hands over a plain bitmap.
     */
    CameraPreview.FrameCallback pendingCapture() throws Exception {
        Field field = CameraPreview.class.getDeclaredField("captureCallback");
        field.setAccessible(true);
        return (CameraPreview.FrameCallback) field.get(view(R.id.bc));
    }

    /** As the GL thread does for one frame: takes the pending capture off the preview and fills it. */
    void deliverFrame() throws Exception {
        CameraPreview.FrameCallback capture = pendingCapture();
        Field field = CameraPreview.class.getDeclaredField("captureCallback");
        field.setAccessible(true);
        field.set(view(R.id.bc), null);
        capture.onFrame(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        idleMain();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    View tagged(String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    int level(int id) {
        return ((ImageView) view(id)).getDrawable().getLevel();
    }
}
