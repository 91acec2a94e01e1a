/*
 * Drives the editor's brush tab through the helpers of BrushPanelTest and EditorHost to pin the
 * edge rules of its stroke history. A new stroke after a step back discards the step forward.
 * Strokes kept with one control become a base that the reopened tab cannot step back over. Clear
 * waits for the dialog's confirming button, and the discard control drops only the strokes drawn
 * since the tab opened. It also checks the stamp angle for a stroke that starts at x 0, and that a
 * locked pen leads to PaymentActivity instead of being picked.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.brush.ScrawlView;
import com.belribex.lolicam.brush.entity.ScrawlFile;
import com.cameras.dreamycam.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The rules the brush tab rests on: what undo, redo, clear and discard may take, and the locked brush. */
public class BrushRulesTest extends EditorHost {

    @Test
    public void newStrokeDropsRedoAndKeptStrokesCannotBeUndone() throws Exception {
        CutpasteActivity editor = openEditor();
        BrushFragment brush = BrushPanelTest.openBrush(editor);
        ScrawlView canvas = (ScrawlView) editor.findViewById(R.id.kf);
        BrushPanelTest.stroke(canvas, 100);
        BrushPanelTest.stroke(canvas, 200);
        // The br tap after two strokes enables f7; the third stroke must disable it again, which
        // is why the later bq tap leaves 2 pens and not 3.
        tap(editor, R.id.br);
        BrushPanelTest.shown(canvas);
        assertTrue(BrushPanelTest.enabled(brush, R.id.f7));
        BrushPanelTest.stroke(canvas, 300);
        assertFalse(BrushPanelTest.enabled(brush, R.id.f7));
        tap(editor, R.id.bq);
        assertEquals(2, canvas.getDrawPensSize());

        // Kept strokes become the base: the brush opened again cannot undo them.
        tap(editor, R.id.bw);
        tap(editor, R.id.kr);
        BrushPanelTest.shown(canvas);
        assertFalse(BrushPanelTest.enabled(brush, R.id.f8));
        tap(editor, R.id.br);
        assertEquals(2, canvas.getDrawPensSize());
    }

    @Test
    public void clearNeedsItsOkAndDiscardDropsOnlyTheNewStrokes() throws Exception {
        CutpasteActivity editor = openEditor();
        BrushPanelTest.openBrush(editor);
        ScrawlView canvas = (ScrawlView) editor.findViewById(R.id.kf);
        BrushPanelTest.stroke(canvas, 100);
        tap(editor, R.id.bo);
        // m9 is the dialog's other button: the single stroke survives and the count stays 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.m9).performClick();
        BrushPanelTest.shown(canvas);
        assertEquals(1, canvas.getDrawPensSize());

        tap(editor, R.id.bw);
        tap(editor, R.id.kr);
        BrushPanelTest.stroke(canvas, 200);
        BrushPanelTest.stroke(canvas, 300);
        assertEquals(3, canvas.getDrawPensSize());
        // Three pens at this point, 1 kept from the earlier session plus 2 new; the bn tap brings
        // the count back to 1 and hides the panel.
        tap(editor, R.id.bn);
        BrushPanelTest.shown(canvas);
        assertEquals(1, canvas.getDrawPensSize());
        assertFalse(panel(editor, BrushFragment.class).isVisible());
    }

    @Test
    public void stampAngleIsRightForAStrokeFromTheLeftEdge() {
        // DoodleView turns each stamp along the stroke; a stroke may start at x 0
        assertEquals(45, AngleCalculator.calculateAngle(0f, 0f, 10f, 10f));
        // dx 10 with dy 10 gives 45, while dx 10 with dy -10 gives -45, reported as 315, so angles
        // come back in the 0 to 360 range.
        assertEquals(315, AngleCalculator.calculateAngle(0f, 100f, 10f, 90f));
    }

    @Test
    public void lockedBrushOpensTheProScreen() throws Exception {
        CutpasteActivity editor = openEditor();
        tap(editor, R.id.kr);
        RecyclerView list = (RecyclerView) panel(editor, BrushFragment.class).getView().findViewById(R.id.ip);
        // Inserts "lock":true ahead of the thumb key so that the same pen parses as locked.
        String locked = BrushPanelTest.PEN.replace("\"thumb\"", "\"lock\":true,\"thumb\"");
        List<ScrawlFile> pens = new Gson().fromJson(locked, new TypeToken<List<ScrawlFile>>() { }.getType());
        ((ScrawlAdapter) list.getAdapter()).setItems(pens, true);
        frame();
        assertTrue(row(list, 0).findViewById(R.id.f1).isShown());
        // Called once before the click and once after; only the Intent read after the click is
        // checked.
        started(editor, PaymentActivity.class);
        row(list, 0).performClick();
        frame();
        Intent pro = started(editor, PaymentActivity.class);
        assertNotNull(pro);
        assertEquals("从画笔", pro.getStringExtra("startActivityFrom"));
        // The locked pen does not take the selection after its click.
        assertFalse(row(list, 0).findViewById(R.id.e2).isSelected());
    }
}
