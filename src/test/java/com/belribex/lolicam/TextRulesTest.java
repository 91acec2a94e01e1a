package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11's rules: at most five texts on a picture; removing a text asks first only when its words were changed. */
public class TextRulesTest extends EditorHost {

    /** Tab 7, the free style 301, then the panel's tick. */
    private static StickerView addHello(CutpasteActivity editor) throws Exception {
        StyleTextFragment panel = TextPanelTest.openTextPanel(editor);
        StickerView text = TextPanelTest.addText(editor, panel, 0);
        tap(editor, R.id.f4);
        return text;
    }

    @Test
    public void aSixthTextIsRefused() throws Exception {
        CutpasteActivity editor = openEditor();
        for (int i = 0; i < 5; i++) {
            addHello(editor);
        }
        assertEquals(5, PictureStickers.stickersOnPicture(editor).size());
        ShadowToast.reset();
        tap(editor, R.id.l0);
        assertFalse(panel(editor, StyleTextFragment.class).isVisible());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(5, PictureStickers.stickersOnPicture(editor).size());
    }

    @Test
    public void unchangedTextGoesAtOnceChangedTextAsksFirst() throws Exception {
        CutpasteActivity editor = openEditor();
        StickerView hello = addHello(editor);
        PictureStickers.touch(hello, android.view.MotionEvent.ACTION_DOWN, hello.getWidth() / 2f, hello.getHeight() / 2f);
        PictureStickers.touch(hello, android.view.MotionEvent.ACTION_UP, hello.getWidth() / 2f, hello.getHeight() / 2f);
        frame();
        ShadowDialog.reset();
        PictureStickers.handles(editor).get(0).performClick();
        frame();
        assertFalse(ShadowDialog.getLatestDialog() instanceof TwoButtonDialog);
        assertTrue(PictureStickers.stickersOnPicture(editor).isEmpty());

        StickerView edited = addHello(editor);
        TextPanelTest.doubleTap(edited);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.cm)).setText("Dreamy");
        input.findViewById(R.id.b4).performClick();
        frame();
        PictureStickers.handles(editor).get(0).performClick();
        frame();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof TwoButtonDialog);
        ask.findViewById(R.id.ms).performClick();
        frame();
        assertFalse(ask.isShowing());
        assertEquals(1, PictureStickers.stickersOnPicture(editor).size());
        assertEquals("text://Dreamy", edited.stickerName);
    }
}
