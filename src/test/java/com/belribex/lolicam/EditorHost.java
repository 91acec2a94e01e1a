package com.belribex.lolicam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The editor as the album picker opens it: a photo file on the device, CutpasteActivity started
 * through startWithPhoto from the picker, then the panel's tab tapped.
 */
public abstract class EditorHost extends RobolectricHost {
    protected ActivityController<? extends CutpasteActivity> controller;

    /**
     * Robolectric has no EGL, so the GL threads of the filter pipelines die while they set up.
     * Later posts to them are dropped, as on a stopped thread, instead of failing the test.
     */
    @Before
    public void noGpu() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
    }

    protected CutpasteActivity openEditor() throws Exception {
        return openEditor(CutpasteActivity.class);
    }

    /** The editor as a build whose screens differ by package name (see LoliCamEditor) opens it. */
    protected CutpasteActivity openEditor(Class<? extends CutpasteActivity> build) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(120, 160, 200));
        return openEditor(build, jpeg("photo.jpg", bitmap));
    }

    /** The bitmap written as a JPEG file into the app's cache, as a photo on the device. */
    protected static File jpeg(String name, Bitmap bitmap) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    protected CutpasteActivity openEditor(Class<? extends CutpasteActivity> build, File photo) throws Exception {
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        CutpasteActivity.startWithPhoto(picker, photo.getAbsolutePath());
        Intent intent = shadowOf(picker).getNextStartedActivity().setClass(picker, build);
        controller = Robolectric.buildActivity(build, intent).setup();
        idleMain();
        return controller.get();
    }

    /** The LoliCam build of the editor: its panels pick their tools and paywall by package name. */
    public static class LoliCamEditor extends CutpasteActivity {
        @Override
        public String getPackageName() {
            return "com.belribex.lolicam";
        }
    }

    /** The last activity of this type that the screen started since the previous call, or null. */
    protected static Intent started(Activity activity, Class<?> type) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    /** Taps a view by id, then lets the fragment transactions, posts and the next frame run. */
    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        frame();
    }

    /** Waits for background work, letting the main looper's clock run meanwhile. */
    protected static void awaitFrames(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            frame();
        }
    }

    /** Runs the main looper through the next drawn frame (layout and draw passes). */
    protected static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T panel(CutpasteActivity activity, Class<T> type) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /** The row view at the position of a panel's list, laid out wide enough to hold every row. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 2000, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger pressed at (x1, y), moved to (x2, y) and lifted. */
    protected static void drag(View view, float x1, float x2, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y, 0));
        idleMain();
    }
}
