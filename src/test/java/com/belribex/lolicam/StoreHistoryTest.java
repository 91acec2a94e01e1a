/*
 * Fills the history with one entry the backend still offers and one it has withdrawn, sets Pro,
 * opens the store or template browser, and taps the history tab. Tapping the withdrawn entry makes
 * the backend check fail: the entry leaves both the grid and the database with the ep toast, and
 * the store stays open. Tapping the offered entry adds the sticker or applies the template and
 * closes the store. clearHistory runs first, so counts depend only on what each test saves.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.belribex.lolicam.entity.StickerInfo;
import com.belribex.lolicam.entity.TemplateInfo;
import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The stores' history tabs (Pro only): before an item from history is used, the backend is asked
 * whether it is still available; one that was withdrawn leaves the history with a notice.
 */
public class StoreHistoryTest extends EditorHost {

    /** The history as these tests need it: only what each test puts there. */
    private static void clearHistory(Context context) {
        // Deletes by id each entry the database returns, for stickers and then templates.
        for (StickerInfo.Sticker sticker : HistoryDatabase.getInstance(context).getStickers()) {
            HistoryDatabase.getInstance(context).deleteSticker(sticker.getId());
        }
        for (TemplateInfo.Template template : HistoryDatabase.getInstance(context).getTemplates()) {
            HistoryDatabase.getInstance(context).deleteTemplate(template.getId());
        }
    }

    @Test
    public void stickerHistoryChecksEachStickerWithTheBackend() throws Exception {
        CutpasteActivity editor = openEditor();
        ProStatusChecker.setProFlag(editor);
        clearHistory(editor);
        // used earlier: 105 is still offered, 109 has been withdrawn since
        HistoryDatabase.getInstance(editor);
        // 109 is saved before 105; the grid then shows 105 at position 0 and 109 at position 1, so
        // history lists the newest first.
        HistoryDatabase.saveSticker("109", "https://x/109-thumb.png", "https://x/109.png", "png");
        HistoryDatabase.getInstance(editor);
        HistoryDatabase.saveSticker("105", "https://x/105-thumb.png",
                "https://api.camera-backend.example/files/img/320x320/9bf6ff/sticker-105.png", "png");

        StickerFragment store = StickerPanelTest.openStore(editor);
        RecyclerView tabs = (RecyclerView) store.getView().findViewById(R.id.im);
        final RecyclerView grid = (RecyclerView) store.getView().findViewById(R.id.io);
        // Tab 0 is the history tab, which only Pro users get.
        row(tabs, 0).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("109", StickerPanelTest.shownId(grid, 1));

        row(grid, 1).performClick();
        // The availability check is a backend request, so the test polls until the withdrawn row
        // is gone.
        await(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(editor.getString(R.string.ep), ShadowToast.getTextOfLatestToast());
        assertEquals("105", StickerPanelTest.shownId(grid, 0));
        HistoryDatabase.getInstance(editor);
        // The withdrawn sticker is deleted from the database as well, not only from the grid.
        assertEquals(1, HistoryDatabase.getStickers().size());
        // A withdrawn sticker adds nothing to the picture and leaves the store open.
        assertTrue(PictureStickers.stickersOnPicture(editor).isEmpty());
        assertTrue(store.isVisible());

        // The remaining sticker passes the check and is added, which closes the store.
        row(grid, 0).performClick();
        await(() -> PictureStickers.stickersOnPicture(editor).size() == 1);
        assertEquals("105", PictureStickers.stickersOnPicture(editor).get(0).getStickerId());
        assertFalse(store.isVisible());
    }

    @Test
    public void templateHistoryChecksEachTemplateWithTheBackend() throws Exception {
        CutpasteActivity editor = openEditor();
        ProStatusChecker.setProFlag(editor);
        clearHistory(editor);
        TemplateInfo.Template withdrawn = new TemplateInfo.Template();
        withdrawn.setId("206");
        withdrawn.setImage("https://api.camera-backend.example/files/img/600x800/dddddd/template-206.png");
        // The scale is the width over the height in the image path: 600 / 800 = 0.75, and for 203
        // it is 800 / 600.
        withdrawn.setScale(0.75f);
        withdrawn.setZipurl("https://api.camera-backend.example/files/tpl/template-206.zip");
        HistoryDatabase.getInstance(editor).saveTemplate(withdrawn);
        TemplateInfo.Template offered = new TemplateInfo.Template();
        offered.setId("203");
        offered.setImage("https://api.camera-backend.example/files/img/800x600/a0c4ff/template-203.png");
        offered.setScale(800f / 600f);
        offered.setZipurl("https://api.camera-backend.example/files/tpl/template-203.zip");
        HistoryDatabase.getInstance(editor).saveTemplate(offered);

        OnlineTemplateFragment browser = TemplatePanelTest.openBrowser(editor);
        RecyclerView tabs = (RecyclerView) browser.getView().findViewById(R.id.im);
        final RecyclerView grid = (RecyclerView) browser.getView().findViewById(R.id.io);
        row(tabs, 0).performClick();
        // Both saved templates are listed: 203, saved last, first and 206 at position 1.
        assertEquals(2, grid.getAdapter().getItemCount());

        row(grid, 1).performClick();
        await(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(editor.getString(R.string.ep), ShadowToast.getTextOfLatestToast());
        assertEquals("203", ((TemplateInfo.Template) ((TemplateAdapter) grid.getAdapter()).getItem(0)).getId());

        // an available history template is applied at once, without the preview
        ShadowDialog.reset();
        row(grid, 0).performClick();
        // buildZipPath gives the local file for the pack's URL; once it exists, the download is
        // done.
        final File pack = new File(StickerUtils.buildZipPath(offered.getZipurl()));
        await(pack::exists);
        // A history template skips the TemplateDialog preview that a template from a category
        // opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof TemplateDialog);
        assertFalse(browser.isVisible());
    }
}
