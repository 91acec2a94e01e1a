/*
 * Runs the camera screen opened from the home screen's camera entry and checks the rules the
 * shutter keeps. With the bling slider raised, the shutter leads to PaymentActivity until
 * ProStatusChecker's pro flag is set. Auto save writes into the capture folder and hands the file
 * to the media scanner without leaving the camera. In the countdown's last second the lens switch
 * is ignored. A template's id and URL passed to MainActivity reach the editor's Intent.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.belribex.anycam.binding.PaymentActivity;
import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

/** The rules the camera's shutter rests on. */
public class CameraRulesTest extends MainScreen {

    @Test
    public void blingOpensTheProScreenInsteadOfShootingUntilPaid() throws Exception {
        openCamera(cameraEntry());
        tagged("btn_bling").performClick();
        ((SeekBar) tagged("seekbar_bling")).setProgress(40);
        view(R.id.b1).performClick();
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(pendingCapture());

        ProStatusChecker.setProFlag(activity);
        view(R.id.b1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(pendingCapture());
    }

    @Test
    public void autoSaveKeepsOnlyTheLatestShotScansItAndStaysInTheCamera() throws Exception {
        openCamera(cameraEntry());
        tagged("btn_more").performClick();
        tagged("auto_save_layout").performClick();
        // The folder that auto save writes into; listFiles on it gives the shots that are kept.
        File captures = new File(StorageUtil.getStorageDir(activity), "capture");

        view(R.id.b1).performClick();
        deliverFrame();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, tagged("toast_save_done").getVisibility());
        File first = captures.listFiles()[0];
        // The scanner must have been given exactly the one path that was just saved.
        assertEquals(Collections.singleton(first.getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());

        // A second tap within 2 s is dropped; a later one replaces the first shot.
        view(R.id.b1).performClick();
        assertNull(pendingCapture());
        // Sleeping the full 2 s in real time gets past the drop window; the single file left
        // afterwards, unequal to first, shows that the new shot replaced the earlier one instead
        // of adding to it.
        Thread.sleep(2000);
        view(R.id.b1).performClick();
        deliverFrame();
        File[] left = captures.listFiles();
        assertEquals(1, left.length);
        assertNotEquals(first, left[0]);
    }

    @Test
    public void theLensStaysPutInTheCountdownsLastSecond() throws Exception {
        openCamera(cameraEntry());
        tagged("btn_more").performClick();
        tagged("auto_count_layout").performClick();
        view(R.id.b1).performClick();
        idleMain();
        // The countdown starts at 3, so after 1 s two seconds remain and the switch from camera 1
        // to 0 is allowed; await polls until the reopened camera's b3 shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two seconds left: the lens switches.
        view(R.id.b9).performClick();
        await(() -> ShadowCamera.getLastOpenedCameraId() == 0 && view(R.id.b3).getVisibility() == View.VISIBLE);

        // One more second leaves 1 s, so the second b9 click must have no effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(R.id.b9).performClick();
        // The sleep and idle give a late reopen time to happen, so a switch still under way cannot
        // slip past the checks on camera 0 and the visible b3.
        Thread.sleep(300);
        idleMain();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, view(R.id.b3).getVisibility());
    }

    @Test
    public void aTemplateChosenOnTheHomeGoesWithThePhoto() throws Exception {
        // NavigationActivity's template click: MainActivity with the template's id and URL.
        openCamera(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(CutpasteActivity.templateIdKey, "t7")
                .putExtra(CutpasteActivity.templateUrlKey, "https://api.camera-backend.example/t7.zip"));
        view(R.id.b1).performClick();
        deliverFrame();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutpasteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("t7", editor.getStringExtra(CutpasteActivity.templateIdKey));
        assertEquals("https://api.camera-backend.example/t7.zip", editor.getStringExtra(CutpasteActivity.templateUrlKey));
    }
}
