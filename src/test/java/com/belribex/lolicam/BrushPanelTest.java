package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belribex.lolicam.brush.ScrawlView;
import com.belribex.lolicam.brush.entity.ScrawlFile;
import com.cameras.dreamycam.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Pick a brush and a size, draw, undo, redo, clear after the confirm, keep the drawing. */
public class BrushPanelTest extends EditorHost {

    /** One pen as the brush pack lists it; the brush packs are hidden content. */
    static final String PEN = "[{\"brushId\":\"101\",\"brushName\":\"pen\",\"thumb\":\"pen.png\","
            + "\"scale\":[0.5,1.0,1.5,2.0],\"lines\":{\"width\":10,\"color\":\"#FF3366\",\"bgImageName\":\"pen\"}}]";

    /** Opens the brush tab and picks the pen of the list. */
    static BrushFragment openBrush(CutpasteActivity editor) {
        tap(editor, R.id.kr);
        BrushFragment brush = panel(editor, BrushFragment.class);
        RecyclerView list = (RecyclerView) brush.getView().findViewById(R.id.ip);
        List<ScrawlFile> pens = new Gson().fromJson(PEN, new TypeToken<List<ScrawlFile>>() { }.getType());
        ((ScrawlAdapter) list.getAdapter()).setItems(pens, true);
        frame();
        row(list, 0).performClick();
        frame();
        return brush;
    }

    static void stroke(ScrawlView canvas, float y) {
        drag(canvas, canvas.getWidth() * 0.2F, canvas.getWidth() * 0.8F, y);
        shown(canvas);
    }

    /**
     * The frame that shows the drawing: Robolectric renders no frames, so the drawing view is
     * drawn here as the display would after its invalidate.
     */
    static void shown(ScrawlView canvas) {
        frame();
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static boolean enabled(BrushFragment brush, int id) {
        return brush.getView().findViewById(id).isEnabled();
    }

    @Test
    public void drawUndoRedoClearAndKeep() throws Exception {
        CutpasteActivity editor = openEditor();
        BrushFragment brush = openBrush(editor);
        assertTrue(brush.isVisible());
        assertFalse(enabled(brush, R.id.f8));
        assertFalse(enabled(brush, R.id.f7));
        tap(editor, R.id.bt);
        assertTrue(brush.getView().findViewById(R.id.fa).isSelected());

        ScrawlView canvas = (ScrawlView) editor.findViewById(R.id.kf);
        stroke(canvas, 100);
        stroke(canvas, 200);
        assertEquals(2, canvas.getDrawPensSize());
        assertTrue(enabled(brush, R.id.f8));
        assertFalse(enabled(brush, R.id.f7));

        tap(editor, R.id.br);
        shown(canvas);
        assertEquals(1, canvas.getDrawPensSize());
        assertTrue(enabled(brush, R.id.f7));
        tap(editor, R.id.bq);
        shown(canvas);
        assertEquals(2, canvas.getDrawPensSize());
        assertFalse(enabled(brush, R.id.f7));

        // Clear asks first; only its OK button wipes the drawing.
        tap(editor, R.id.bo);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.ms).performClick();
        shown(canvas);
        assertEquals(0, canvas.getDrawPensSize());

        stroke(canvas, 150);
        tap(editor, R.id.bw);
        assertFalse(brush.isVisible());
        assertEquals(1, canvas.getDrawPensSize());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ko).getVisibility());
    }
}
