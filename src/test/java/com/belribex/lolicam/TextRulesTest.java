/*
 * Checks three rules of the editor's text tab, using TextPanelTest's helpers. The tab refuses to
 * open once five texts are on the picture. The delete handle removes unedited text at once but
 * asks about edited text. A style whose download failed can be tapped again. addHello chains
 * openTextPanel and addText, which waits for the sticker count to grow, then taps R.id.f4. The
 * download test swaps the Retrofit client for one whose interceptor fails font requests, and
 * restores it in a finally block.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belribex.lolicam.text.entity.StyleTextBean;

import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.OkHttpClient;

/** The text tab's rules: at most five texts on a picture; removing a text asks first only when its words were changed. */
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
        // Earlier toasts are cleared, so a count of 1 means the refused tap showed exactly one.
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
        // One down-up pair at the centre, where doubleTap sends two, leaves the words as they
        // were.
        PictureStickers.touch(hello, android.view.MotionEvent.ACTION_DOWN, hello.getWidth() / 2f, hello.getHeight() / 2f);
        PictureStickers.touch(hello, android.view.MotionEvent.ACTION_UP, hello.getWidth() / 2f, hello.getHeight() / 2f);
        frame();
        // Forgets earlier dialogs; if the handle shows none, getLatestDialog gives null and the
        // instanceof check below is false, which passes.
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
        // The first sticker was removed above, so the edited one is the only text on the picture.
        PictureStickers.handles(editor).get(0).performClick();
        frame();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof TwoButtonDialog);
        // R.id.ms, not the m9 button TextPanelTest uses to delete, dismisses the question and
        // keeps the sticker with its new words.
        ask.findViewById(R.id.ms).performClick();
        frame();
        assertFalse(ask.isShowing());
        assertEquals(1, PictureStickers.stickersOnPicture(editor).size());
        assertEquals("text://Dreamy", edited.stickerName);
    }

    @Test
    public void aFailedDownloadLetsTheStyleBeTappedAgain() throws Exception {
        // start with no style downloaded
        ApkDownloader.deleteDirectory(StickerUtils.textDir);
        CutpasteActivity editor = openEditor();
        StyleTextFragment panel = TextPanelTest.openTextPanel(editor);
        RecyclerView styles = (RecyclerView) panel.getView().findViewById(R.id.in);
        StyleTextBean style = (StyleTextBean) ((StyleTextAdapter) styles.getAdapter()).getItem(0);
        // the network drops the font at once, while the image and the JSON are still on their way
        OkHttpClient client = RetrofitManager.getClient();
        // OkHttp's newBuilder keeps the original client's dispatcher, so calls made through the
        // intercepting client are counted by client.dispatcher() below.
        RetrofitManager.setClient(client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().toString().contains("/files/font/")) {
                throw new IOException("network lost");
            }
            // Other requests wait 300 ms, so the image and JSON are still running when the font
            // fails; InterruptedException is wrapped because an interceptor may only throw
            // IOException.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            row(styles, 0).performClick();
            await(() -> !style.isDownloading());
            // the image and the JSON still on their way finish before the next download starts
            await(() -> client.dispatcher().runningCallsCount() == 0);
        } finally {
            // The original client is restored even when a wait fails, so the second tap and later
            // tests download normally.
            RetrofitManager.setClient(client);
        }
        assertFalse(style.isDownloaded());
        assertEquals(View.GONE, row(styles, 0).findViewById(R.id.n8).getVisibility());
        assertTrue(PictureStickers.stickersOnPicture(editor).isEmpty());

        // a second tap downloads the style and puts its text on the picture
        TextPanelTest.addText(editor, panel, 0);
    }
}
