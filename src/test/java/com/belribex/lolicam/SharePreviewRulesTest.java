/*
 * Checks two rules of the share screen reached through SharePreviewTest.saveAndShare. The first is
 * that the interstitial ad view follows the Pro flag. The second is that, for an mp4 path, the
 * save-GIF control turns the raw frames in gifImg into one GIF in the storage root and then
 * removes them. A missing or empty frame directory closes the loading dialog without recording a
 * GIF. Results are read from Robolectric's shadows of the media scanner, toasts and dialogs.
 */
package com.belribex.lolicam;

import static com.belribex.lolicam.SharePreviewTest.saveAndShare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** The share screen's rules: the interstitial ad only for non-Pro users, and a saved video's GIF. */
public class SharePreviewRulesTest extends EditorHost {

    @Test
    public void interstitialAdShowsOnlyWithoutPro() throws Exception {
        CutpasteActivity editor = openEditor();
        // Written before saveAndShare, so the preference is already stored when the share screen
        // is created.
        UserPrefs.saveString(editor, UserPrefs.adInterstitialKey, "true");
        SharePreviewFragment share = saveAndShare(editor);
        View ad = share.getView().findViewById(R.id.a2);
        // The ad becomes visible asynchronously, so the test polls instead of asserting at once.
        await(() -> ad.getVisibility() == View.VISIBLE);

        // the same picture shown again once the user is Pro: the ad is hidden and not fetched again
        ProStatusChecker.setProFlag(editor);
        // The first path the media scanner recorded is the picture saved by saveAndShare, so
        // setMediaPath runs again on the same picture, now with Pro set.
        share.setMediaPath(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // The real sleep lets background work started by setMediaPath finish, and idleMain then
        // runs whatever it posted to the main looper, so a late ad callback has already run when
        // visibility is checked.
        Thread.sleep(1500);
        idleMain();
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void savedVideoIsSavedAsGifOnce() throws Exception {
        CutpasteActivity editor = openEditor();
        SharePreviewFragment share = saveAndShare(editor);
        // the video export leaves small raw frames <index>_<w>_<h>.raw in gifImg, then reports its mp4
        File frames = new File(StorageUtil.getStorageDir(editor), "gifImg");
        frames.mkdirs();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // The frames are written in reverse index order, so the GIF's frame order must come from
        // the index in each file name; frame i is later checked against colors[i].
        for (int i = colors.length - 1; i >= 0; i--) {
            Bitmap frame = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            ViewVideoRecorder.saveBitmap(new File(frames, i + "_24_16.raw").getPath(), frame);
        }
        // An .mp4 path switches the screen to its video form: title fr instead of the picture's
        // fz, plus the save-GIF control.
        share.setMediaPath(StorageUtil.getStorageRoot(editor) + "/1234.mp4");
        View screen = share.getView();
        assertEquals(editor.getString(R.string.fr), ((TextView) screen.findViewById(R.id.jm)).getText().toString());
        View saveGif = screen.findViewWithTag("saveGifLayoutTag");
        assertEquals(View.VISIBLE, saveGif.getVisibility());

        saveGif.performClick();
        // The cb toast marks the end of the GIF save, which runs off the main thread.
        await(() -> editor.getString(R.string.cb).equals(ShadowToast.getTextOfLatestToast()));
        File gif = null;
        // The loop keeps the last .gif path; if none was recorded, gif stays null and the next
        // assertion throws.
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            if (path.endsWith(".gif")) {
                gif = new File(path);
            }
        }
        assertTrue(gif.getParent().equals(StorageUtil.getStorageRoot(editor)));
        // The frame directory is deleted once the GIF is written.
        assertFalse(frames.exists());
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            // getNumImages(true) scans the whole stream; three frames means one per raw file.
            assertEquals(3, reader.getNumImages(true));
            for (int i = 0; i < colors.length; i++) {
                BufferedImage image = reader.read(i);
                assertEquals(24, image.getWidth());
                // Only the low 24 bits are compared, dropping alpha; (12, 8) is the middle of a
                // 24x16 frame, e.g. Color.RED & 0xffffff gives 0xFF0000.
                assertEquals(colors[i] & 0xffffff, image.getRGB(12, 8) & 0xffffff);
            }
        }

        // a second tap only repeats that the GIF is saved
        int toasts = ShadowToast.shownToastCount();
        saveGif.performClick();
        idleMain();
        // The second tap adds exactly one toast and writes no second GIF, as the next line checks.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().stream().filter(p -> p.endsWith(".gif")).count());
    }

    @Test
    public void savingAGifWithoutFramesEndsTheWait() throws Exception {
        CutpasteActivity editor = openEditor();
        SharePreviewFragment share = saveAndShare(editor);
        // this video's frames are gone, as after leaving its share screen once
        File frames = new File(StorageUtil.getStorageDir(editor), "gifImg");
        // Removes gifImg and its contents, so the export finds no frames at all.
        ApkDownloader.deleteDirectory(frames.getPath());
        share.setMediaPath(StorageUtil.getStorageRoot(editor) + "/1234.mp4");
        share.getView().findViewWithTag("saveGifLayoutTag").performClick();
        // The click shows the loading dialog synchronously, so it is the latest dialog right away.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the wait ends, and no GIF is reported as saved
        await(() -> !loading.isShowing());
        assertEquals(0, ShadowMediaScannerConnection.getSavedPaths().stream().filter(p -> p.endsWith(".gif")).count());

        // an empty frame directory ends the wait the same way
        frames.mkdirs();
        share.getView().findViewWithTag("saveGifLayoutTag").performClick();
        // The same dialog object is shown again by the second click.
        assertTrue(loading.isShowing());
        await(() -> !loading.isShowing());
        assertEquals(0, ShadowMediaScannerConnection.getSavedPaths().stream().filter(p -> p.endsWith(".gif")).count());
    }
}
