package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.lolicam.widget.cropper.BgImageView;
import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The editor as the album picker opens it (EditorHost: a JPEG the test wrote, startWithPhoto). */
public class EditorTest extends EditorHost {

    /** The picked photo, once the editor decoded it off the main thread and shows it. */
    static Bitmap background(CutpasteActivity editor) throws Exception {
        final BgImageView background = (BgImageView) editor.findViewById(R.id.du);
        await(() -> background.getDrawable() != null);
        return ((BitmapDrawable) background.getDrawable()).getBitmap();
    }

    static boolean shown(FragmentManager manager, Class<?> panel) {
        Fragment fragment = manager.findFragmentByTag(panel.getName());
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    @Test
    public void photoOpensTabsSwitchBackClosesThePanelAndExitShowsTheAd() throws Exception {
        LoliCamApplication.runTask();
        await(() -> "true".equals(UserPrefs.adQuitPicEditValue));
        CutpasteActivity editor = openEditor();
        FragmentManager panels = editor.getSupportFragmentManager();

        // the photo the picker handed over (400x300) is what the background shows
        Bitmap shown = background(editor);
        assertEquals(400, shown.getWidth());
        assertEquals(300, shown.getHeight());
        // it opens on the filter tab
        assertTrue(editor.findViewById(R.id.ko).isSelected());
        assertTrue(shown(panels, FilterFragment.class));

        // adjust tab
        editor.findViewById(R.id.ki).performClick();
        idleMain();
        assertTrue(editor.findViewById(R.id.ki).isSelected());
        assertFalse(editor.findViewById(R.id.ko).isSelected());
        assertTrue(shown(panels, IntensityFragment.class));
        assertFalse(shown(panels, FilterFragment.class));

        // crop tab: the crop frame shows, the hold-to-compare button goes
        editor.findViewById(R.id.kl).performClick();
        idleMain();
        assertTrue(shown(panels, CutphotoFragment.class));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fk).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.b6).getVisibility());

        // the brush opens over the tabs; back closes it and the editor stays
        editor.findViewById(R.id.kr).performClick();
        idleMain();
        assertTrue(shown(panels, BrushFragment.class));
        editor.onBackPressed();
        idleMain();
        assertFalse(shown(panels, BrushFragment.class));
        assertFalse(editor.isFinishing());

        // nothing open: back shows the exit ad the backend serves to a non-Pro user; Exit leaves
        await(() -> RetrofitManager.getClient().dispatcher().runningCallsCount() == 0);
        editor.onBackPressed();
        idleMain();
        assertNotNull(panels.findFragmentByTag(PreviewDialog.class.getName()));
        ShadowDialog.getLatestDialog().findViewById(R.id.ci).performClick();
        assertTrue(editor.isFinishing());
    }

    /** The home page hands a sticker along with the photo; its file comes from the backend. */
    static CutpasteActivity openWithSticker(String url) throws Exception {
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(picker.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CutpasteActivity.startWithSticker(picker, photo.getPath(), url, "png");
        Intent launch = shadowOf(picker).getNextStartedActivity();
        CutpasteActivity editor = Robolectric.buildActivity(CutpasteActivity.class, launch).setup().get();
        background(editor);
        return editor;
    }

    @Test
    public void aStickerSentWithThePhotoIsPlacedAndAFailedDownloadSaysSo() throws Exception {
        CutpasteActivity editor = openWithSticker(
                "https://api.camera-backend.example/files/img/200x120/ff6f91/sticker-with-photo.png");
        final ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.ie);
        await(() -> stickers.getChildCount() == 1);
        StickerView sticker = (StickerView) stickers.getChildAt(0);
        assertEquals("onlinesticker", sticker.getStickerType());
        assertTrue(sticker.stickerName.endsWith("/sticker-with-photo.png"));

        // a 404 reaches the download's error path (HttpHelper: status 400 and up is an IOException)
        editor = openWithSticker("https://api.camera-backend.example/files/none/missing-sticker.png");
        final String failed = editor.getString(R.string.db);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.ie)).getChildCount());
    }

    @Test
    public void aProUserLeavesThroughThePlainPromptAndCancelStays() throws Exception {
        CutpasteActivity editor = openEditor();
        ProStatusChecker.setProFlag(editor);
        editor.onBackPressed();
        idleMain();
        assertNull(editor.getSupportFragmentManager().findFragmentByTag(PreviewDialog.class.getName()));
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.class.getName()));
        ShadowDialog.getLatestDialog().findViewById(R.id.md).performClick();
        idleMain();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        idleMain();
        ShadowDialog.getLatestDialog().findViewById(R.id.mc).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theExitAdsLinkWithNoAppToOpenItLeavesTheEditorOpen() throws Exception {
        LoliCamApplication.runTask();
        await(() -> "true".equals(UserPrefs.adQuitPicEditValue));
        CutpasteActivity editor = openEditor();
        // no app on this device opens the exit ad's link (link type 2, an outside view intent)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        await(() -> RetrofitManager.getClient().dispatcher().runningCallsCount() == 0);
        editor.onBackPressed();
        idleMain();
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(PreviewDialog.class.getName()));
        ShadowDialog.getLatestDialog().findViewById(R.id.ch).performClick();
        idleMain();
        assertFalse(editor.isFinishing());
    }
}
