/*
 * Opens the camera through MainScreen's helpers and walks its controls in order: the lens switch
 * from camera 1 to 0, the flash cycle, the ratio panel and the layout it yields, the 3 s
 * countdown, the photo handed to CutpasteActivity, and the filter strip. A second test installs
 * DevicePhotos and adds one album photo. It then checks that closing the camera reached from the
 * album's camera tile brings HomeFragment and its grid back.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;

/** The camera that the home screen's camera entry opens. */
public class CameraTest extends MainScreen {

    @Test
    public void switchLensFlashRatioAndTakeAPhotoAfterTheCountdown() throws Exception {
        openCamera(cameraEntry());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, view(R.id.b1).getVisibility());

        view(R.id.b9).performClick();
        await(() -> view(R.id.b3).getVisibility() == View.VISIBLE);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Flash: off, then torch, then auto (icon levels 2, 0, 1 in full screen).
        assertEquals(2, level(R.id.b3));
        view(R.id.b3).performClick();
        assertEquals(0, level(R.id.b3));
        view(R.id.b3).performClick();
        assertEquals(1, level(R.id.b3));

        view(R.id.b8).performClick();
        assertEquals(View.VISIBLE, view(R.id.fr).getVisibility());
        view(R.id.hm).performClick();
        assertEquals(View.INVISIBLE, view(R.id.fr).getVisibility());
        View preview = view(R.id.bc);
        // The top bar is 42 dp, and the bottom bar takes what the top bar and the 4:3 area leave:
        // at density 1 on a 480 by 800 preview, 42 on top, 640 for 480 * 4 / 3, and 118 below.
        int top = Math.round(42 * activity.getResources().getDisplayMetrics().density);
        assertEquals(top, view(R.id.lg).getLayoutParams().height);
        assertEquals(preview.getHeight() - top - preview.getWidth() * 4 / 3, view(R.id.aw).getLayoutParams().height);

        // The 3 s countdown from the "more" panel, then the shutter.
        tagged("btn_more").performClick();
        tagged("auto_count_layout").performClick();
        view(R.id.b1).performClick();
        // idleMain runs the click's posted work, so the hint already reads 3 before any time
        // passes; each idled second of the main looper steps it down by one.
        idleMain();
        TextView hint = (TextView) tagged("tv_delay_capture_hint");
        assertEquals(View.INVISIBLE, view(R.id.b1).getVisibility());
        assertEquals("3", hint.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", hint.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", hint.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the third second the hint hides and the shutter is visible again.
        assertEquals(View.INVISIBLE, hint.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.b1).getVisibility());

        deliverFrame();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutpasteActivity.class.getName(), editor.getComponent().getClassName());
        File photo = new File(editor.getStringExtra(CutpasteActivity.photoPathKey));
        assertTrue(photo.length() > 0);
        assertEquals(new File(StorageUtil.getStorageDir(activity), "capture"), photo.getParentFile());

        // The filter strip opens with the original picture (asset 原图.png) as its entry.
        view(R.id.b2).performClick();
        idleMain();
        RecyclerView strip = (RecyclerView) view(R.id.hv);
        await(() -> strip.getAdapter().getItemCount() == 1);
    }

    @Test
    public void closeAfterTheAlbumsCameraTileShowsTheAlbumAgain() throws Exception {
        DevicePhotos.install();
        DevicePhotos.add("Beach", 100);
        start(albumEntry());
        RecyclerView grid = activity.findViewById(R.id.iq);
        // the camera tile, then the photo
        await(() -> grid.getAdapter().getItemCount() == 2);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // One idled second lets the fragment change finish, after which HomeFragment is no longer
        // found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(activity.findFragment(HomeFragment.class.getName()));

        // The b0 click, followed by a second of idling, must leave HomeFragment visible and the iq
        // grid shown.
        view(R.id.b0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFragmentVisible(activity.findFragment(HomeFragment.class.getName())));
        assertTrue(view(R.id.iq).isShown());
    }
}
