package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.StickerConfig;
import com.belribex.lolicam.entity.StickerInfo;
import com.cameras.dreamycam.R;

import org.junit.Test;


/** The sticker tab, the online store from the backend, the Pro gate, and a sticker on the picture. */
public class StickerPanelTest extends EditorHost {

    /** Tab 5, then the strip's "more stickers" entry (position 0), which opens the store. */
    static StickerFragment openStore(CutpasteActivity editor) throws Exception {
        tap(editor, R.id.ku);
        StickerPickerFragment strip = panel(editor, StickerPickerFragment.class);
        assertTrue(strip.isVisible());
        StickerStripAdapter stickers = (StickerStripAdapter) ((RecyclerView) strip.getView().findViewById(R.id.ht)).getAdapter();
        // The built-in stickers are packed .wf assets that this build does not ship, so the strip
        // stays empty and its header row is never drawn; its tap handler is what the header runs.
        assertEquals(0, stickers.getItemCount());
        stickers.itemClickListener.onItemClick(0);
        frame();
        StickerFragment store = panel(editor, StickerFragment.class);
        assertTrue(store.isVisible());
        final RecyclerView grid = (RecyclerView) store.getView().findViewById(R.id.io);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return store;
    }

    static String shownId(RecyclerView grid, int position) {
        return ((StickerInfo.Sticker) ((StickerAdapter) grid.getAdapter()).getItem(position)).getId();
    }

    @Test
    public void addAStickerAndEditItOnThePicture() throws Exception {
        CutpasteActivity editor = openEditor();
        StickerFragment store = openStore(editor);
        RecyclerView tabs = (RecyclerView) store.getView().findViewById(R.id.im);
        RecyclerView grid = (RecyclerView) store.getView().findViewById(R.id.io);
        // the backend's three categories; the first one's enabled stickers
        assertEquals(3, tabs.getAdapter().getItemCount());
        assertEquals("1", ((StickerConfig.ListBean) ((TitleTabAdapter) tabs.getAdapter()).getItem(0)).getLscId());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("101", shownId(grid, 0));

        // unpaid: a sticker opens the Pro screen and nothing is added
        row(grid, 1).performClick();
        Intent pro = shadowOf(editor).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pro.getComponent().getClassName());
        assertTrue(PictureStickers.stickersOnPicture(editor).isEmpty());

        // after a purchase (Pro written by the test, the Pro screen answers OK) the store shows its
        // history tab first and the first category next to it
        ProStatusChecker.setProFlag(editor);
        shadowOf(editor).receiveResult(pro, Activity.RESULT_OK, null);
        idleMain();
        assertEquals(4, tabs.getAdapter().getItemCount());
        row(grid, 1).performClick();
        idleMain();
        assertFalse(store.isVisible());
        await(() -> PictureStickers.stickersOnPicture(editor).size() == 1);
        StickerView sticker = PictureStickers.stickersOnPicture(editor).get(0);
        assertEquals("102", sticker.getStickerId());
        assertEquals("102", HistoryDatabase.getInstance(editor).getStickers().get(0).getId());

        // move: a finger on the sticker's middle drags it by (60, 40); the sticker gets selected
        Point center = new Point(sticker.centerPoint);
        float midX = sticker.getWidth() / 2f;
        float midY = sticker.getHeight() / 2f;
        PictureStickers.touch(sticker, MotionEvent.ACTION_DOWN, midX, midY);
        PictureStickers.touch(sticker, MotionEvent.ACTION_MOVE, midX + 60, midY + 40);
        PictureStickers.touch(sticker, MotionEvent.ACTION_UP, midX + 60, midY + 40);
        frame();
        assertEquals(new Point(center.x + 60, center.y + 40), sticker.centerPoint);
        assertEquals(4, PictureStickers.handles(editor).size());

        // scale and rotate: the bottom-right corner pulled out to 1.5 times the distance, turned 30 degrees
        PictureStickers.pause();
        float scale = sticker.scale;
        int cornerX = Math.max(Math.max(sticker.topLeft.x, sticker.topRight.x), Math.max(sticker.bottomLeft.x, sticker.bottomRight.x));
        int cornerY = Math.max(Math.max(sticker.topLeft.y, sticker.topRight.y), Math.max(sticker.bottomLeft.y, sticker.bottomRight.y));
        double vx = cornerX + sticker.getLeft() - sticker.centerPoint.x;
        double vy = cornerY + sticker.getTop() - sticker.centerPoint.y;
        double a = Math.toRadians(30);
        float toX = (float) (sticker.centerPoint.x + 1.5 * (vx * Math.cos(a) - vy * Math.sin(a)) - sticker.getLeft());
        float toY = (float) (sticker.centerPoint.y + 1.5 * (vx * Math.sin(a) + vy * Math.cos(a)) - sticker.getTop());
        PictureStickers.touch(sticker, MotionEvent.ACTION_DOWN, cornerX, cornerY);
        PictureStickers.touch(sticker, MotionEvent.ACTION_MOVE, toX, toY);
        PictureStickers.touch(sticker, MotionEvent.ACTION_UP, toX, toY);
        frame();
        assertEquals(1.5f * scale, sticker.scale, 0.05f * scale);
        assertEquals(30f, Math.abs(sticker.rotation), 2f);

        // mirror
        assertFalse(sticker.mirrored);
        PictureStickers.handles(editor).get(1).performClick();
        frame();
        assertTrue(sticker.mirrored);

        // opacity: the slider at 50 % fades the sticker, and the tick keeps it
        PictureStickers.handles(editor).get(2).performClick();
        frame();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ae).getVisibility());
        ((SeekBar) editor.findViewById(R.id.af)).setProgress(40);
        assertEquals(0.5f, sticker.getAlpha(), 0.01f);
        editor.findViewById(R.id.c8).performClick();
        frame();
        assertEquals(View.GONE, editor.findViewById(R.id.ae).getVisibility());
        assertEquals(0.5f, sticker.getAlpha(), 0.01f);

        // duplicate: two taps in quick succession
        PictureStickers.pause();
        PictureStickers.touch(sticker, MotionEvent.ACTION_DOWN, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        PictureStickers.touch(sticker, MotionEvent.ACTION_UP, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        PictureStickers.touch(sticker, MotionEvent.ACTION_DOWN, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        PictureStickers.touch(sticker, MotionEvent.ACTION_UP, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        frame();
        assertEquals(2, PictureStickers.stickersOnPicture(editor).size());
        assertEquals("102", PictureStickers.stickersOnPicture(editor).get(1).getStickerId());

        // delete the selected one
        PictureStickers.handles(editor).get(0).performClick();
        frame();
        assertEquals(1, PictureStickers.stickersOnPicture(editor).size());
    }
}
