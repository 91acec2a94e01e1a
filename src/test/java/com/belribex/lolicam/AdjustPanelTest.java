/*
 * Checks the editor's adjust panel through the EditorHost helpers. The test opens the editor and
 * taps the adjust tab, then checks three things: the tool list, which of the two sliders each tool
 * shows, and the text of the value bubble after simulated drags. Brightness uses the start-point
 * slider with signed values, and the first tool uses the plain slider.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import org.junit.Test;

/** The adjust tab lists its tools; each tool shows its own slider and the value bubble. */
public class AdjustPanelTest extends EditorHost {

    static String label(RecyclerView tools, int position) {
        // Reads the label view a_ of the row at that position, so the row must already be bound.
        return ((TextView) row(tools, position).findViewById(R.id.a_)).getText().toString();
    }

    @Test
    public void pickToolsAndSlideTheirValues() throws Exception {
        CutpasteActivity editor = openEditor();
        tap(editor, R.id.ki);
        IntensityFragment adjust = panel(editor, IntensityFragment.class);
        assertTrue(adjust.isVisible());
        View view = adjust.getView();
        RecyclerView tools = (RecyclerView) view.findViewById(R.id.hr);
        // The loop below relies on exactly seven rows.
        assertEquals(7, tools.getAdapter().getItemCount());
        assertEquals("梦幻", label(tools, 0));
        assertEquals("亮度", label(tools, 1));
        // This build locks no adjust tool.
        for (int i = 0; i < 7; i++) {
            // View ij is the marker AdjustRulesTest sees on a locked tool; here it must be GONE on
            // every row.
            assertEquals(View.GONE, row(tools, i).findViewById(R.id.ij).getVisibility());
        }

        // Brightness runs both ways from 0 on the start-point slider.
        row(tools, 1).performClick();
        frame();
        assertTrue(row(tools, 1).findViewById(R.id.a8).isSelected());
        View both = view.findViewById(R.id.kb);
        assertEquals(View.VISIBLE, both.getVisibility());
        // Only one slider shows at a time, and the hidden one is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.jc).getVisibility());
        // The drag runs from the centre to a quarter of the width, which lies left of 0 on a
        // -100..100 slider, so the text must be a minus sign, digits and a percent sign.
        drag(both, both.getWidth() / 2.0F, both.getWidth() * 0.25F, both.getHeight() / 2.0F);
        View bubble = view.findViewById(R.id.ib);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        String text = ((TextView) view.findViewById(R.id.mq)).getText().toString();
        assertTrue(text, text.matches("-\\d+%"));

        // Dreamy runs from 0 to 100 on the plain slider.
        row(tools, 0).performClick();
        frame();
        View plain = view.findViewById(R.id.jc);
        assertEquals(View.VISIBLE, plain.getVisibility());
        assertEquals(View.INVISIBLE, both.getVisibility());
        // The drag runs from 10% to 60% of the plain slider's width and must end on a two-digit
        // value from 10 to 99.
        drag(plain, plain.getWidth() * 0.1F, plain.getWidth() * 0.6F, plain.getHeight() / 2.0F);
        text = ((TextView) view.findViewById(R.id.mq)).getText().toString();
        assertTrue(text, text.matches("[1-9]\\d%"));
        // The number shown must equal the first adjustment's stored intensity exactly (delta 0).
        assertEquals(Integer.parseInt(text.replace("%", "")), adjust.adjustments.get(0).getIntensity(), 0.0F);
    }
}
