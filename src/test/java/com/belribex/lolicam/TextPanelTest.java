package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belribex.lolicam.text.entity.StyleTextBean;
import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The text tab lists the backend's styles, downloads one, adds its text to the picture, edits the words, removes it. */
public class TextPanelTest extends EditorHost {

    static StyleTextFragment openTextPanel(CutpasteActivity editor) throws Exception {
        tap(editor, R.id.l0);
        StyleTextFragment panel = panel(editor, StyleTextFragment.class);
        assertTrue(panel.isVisible());
        final RecyclerView styles = (RecyclerView) panel.getView().findViewById(R.id.in);
        await(() -> ((StyleTextAdapter) styles.getAdapter()).getItem(0) != null);
        return panel;
    }

    /** Picks the style at the position and waits until its text sticker is on the picture. */
    static StickerView addText(CutpasteActivity editor, StyleTextFragment panel, int position) throws Exception {
        final int before = PictureStickers.stickersOnPicture(editor).size();
        RecyclerView styles = (RecyclerView) panel.getView().findViewById(R.id.in);
        row(styles, position).performClick();
        await(() -> PictureStickers.stickersOnPicture(editor).size() > before);
        List<StickerView> stickers = PictureStickers.stickersOnPicture(editor);
        return stickers.get(stickers.size() - 1);
    }

    static void doubleTap(StickerView sticker) {
        PictureStickers.pause();
        for (int i = 0; i < 2; i++) {
            PictureStickers.touch(sticker, MotionEvent.ACTION_DOWN, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
            PictureStickers.touch(sticker, MotionEvent.ACTION_UP, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        }
        frame();
    }

    @Test
    public void addAStyledTextEditItsWordsAndRemoveIt() throws Exception {
        // the styles are stored under a directory that outlives one test: start with none downloaded
        ApkDownloader.deleteDirectory(StickerUtils.textDir);
        CutpasteActivity editor = openEditor();
        StyleTextFragment panel = openTextPanel(editor);
        RecyclerView styles = (RecyclerView) panel.getView().findViewById(R.id.in);
        StyleTextAdapter adapter = (StyleTextAdapter) styles.getAdapter();
        // the two enabled styles; 302 is locked for an unpaid user, 301 is free
        assertEquals(2, adapter.getItemCount());
        assertEquals("301", ((StyleTextBean) adapter.getItem(0)).getTextStyleId());
        assertEquals(View.GONE, row(styles, 0).findViewById(R.id.f2).getVisibility());
        assertEquals(View.VISIBLE, row(styles, 1).findViewById(R.id.f2).getVisibility());
        assertEquals(View.VISIBLE, row(styles, 0).findViewById(R.id.n4).getVisibility());
        row(styles, 1).performClick();
        frame();
        assertTrue(PictureStickers.stickersOnPicture(editor).isEmpty());

        // 301: its image, JSON and font are downloaded, then its text goes on the picture
        StickerView text = addText(editor, panel, 0);
        assertEquals(View.GONE, row(styles, 0).findViewById(R.id.n4).getVisibility());
        assertEquals("text://Hello", text.stickerName);
        assertEquals("301", text.getStickerId());
        Bitmap hello = text.sourceBitmap;

        // a double tap opens the words in the input dialog; new words redraw the sticker
        doubleTap(text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TextInputDialog);
        EditText words = (EditText) dialog.findViewById(R.id.cm);
        assertEquals("Hello", words.getText().toString());
        words.setText("Dreamy");
        dialog.findViewById(R.id.b4).performClick();
        frame();
        assertFalse(dialog.isShowing());
        assertEquals("text://Dreamy", text.stickerName);
        assertNotSame(hello, text.sourceBitmap);

        // removing text whose words were changed asks first; "Delete" removes it
        PictureStickers.handles(editor).get(0).performClick();
        frame();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof TwoButtonDialog);
        assertTrue(PictureStickers.stickersOnPicture(editor).contains(text));
        ask.findViewById(R.id.m9).performClick();
        frame();
        assertTrue(PictureStickers.stickersOnPicture(editor).isEmpty());
    }
}
