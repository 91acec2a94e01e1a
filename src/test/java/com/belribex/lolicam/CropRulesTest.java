/*
 * Checks the crop tab's selection rules and ruler rules through the tool list and the photo's
 * angle, read with CropPanelTest.angle. Items 3 to 8 each take the single selection, and item 2
 * leaves it where it was. The ruler's cancel restores the angle from before the ruler opened,
 * while reset restores the angle from its latest opening.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belribex.lolicam.widget.cropper.BgImageView;
import com.cameras.dreamycam.R;

import org.junit.Test;

/** The rules the crop tab rests on: which item holds the selection, and what cancel and reset undo. */
public class CropRulesTest extends EditorHost {

    private RecyclerView openCropTools(CutpasteActivity editor) {
        tap(editor, R.id.kl);
        return (RecyclerView) panel(editor, CutphotoFragment.class).getView().findViewById(R.id.hs);
    }

    /**
     * Returns the index of the only selected row, or -1 if none is selected; a second selected row
     * fails the test at once.
     */
    private static int selected(RecyclerView tools) {
        int found = -1;
        for (int i = 0; i < tools.getAdapter().getItemCount(); i++) {
            if (row(tools, i).isSelected()) {
                assertEquals("one item selected", -1, found);
                found = i;
            }
        }
        return found;
    }

    @Test
    public void ratioItemsTakeTheSelectionAndToolItemsLeaveIt() throws Exception {
        CutpasteActivity editor = openEditor();
        RecyclerView tools = openCropTools(editor);
        assertEquals(3, selected(tools));
        for (int i = 4; i <= 8; i++) {
            row(tools, i).performClick();
            frame();
            assertEquals(i, selected(tools));
        }
        // Item 2 is a tool, not a ratio, so after it the selection stays on 8, the last ratio
        // clicked.
        row(tools, 2).performClick();
        frame();
        assertEquals(8, selected(tools));
        row(tools, 3).performClick();
        frame();
        assertEquals(3, selected(tools));
    }

    @Test
    public void cancelAndResetOnTheRulerUndoTheWholeTurn() throws Exception {
        CutpasteActivity editor = openEditor();
        RecyclerView tools = openCropTools(editor);
        BgImageView photo = (BgImageView) editor.findViewById(R.id.du);
        float start = CropPanelTest.angle(photo);
        float tick = DensityUtil.dpToPx(editor, 8.0F);

        row(tools, 1).performClick();
        frame();
        RulerFragment ruler = panel(editor, RulerFragment.class);
        View scale = ruler.getView().findViewById(R.id.ik);
        // +5 then -2: the photo follows the ruler's total, 3 degrees.
        drag(scale, 10 * tick, 5 * tick, 10);
        drag(scale, 10 * tick, 12 * tick, 10);
        assertEquals(start + 3.0F, CropPanelTest.angle(photo), 0.01F);
        tap(editor, R.id.bn);
        assertFalse(ruler.isVisible());
        assertEquals(start, CropPanelTest.angle(photo), 0.01F);

        // Opened again, the ruler starts from 0; reset turns back what was dragged since.
        row(tools, 1).performClick();
        frame();
        assertTrue(ruler.isVisible());
        // Dragging from 10 to 6 ticks gives 4 degrees above start, because cancel brought the
        // photo back and the ruler reads 0 again; f6 then returns to that start and leaves the
        // ruler open.
        drag(scale, 10 * tick, 6 * tick, 10);
        assertEquals(start + 4.0F, CropPanelTest.angle(photo), 0.01F);
        tap(editor, R.id.f6);
        assertEquals(start, CropPanelTest.angle(photo), 0.01F);
        assertTrue(ruler.isVisible());
    }
}
