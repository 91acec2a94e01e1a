/*
 * Checks two rules of the adjust panel. In LoliCamEditor, the tool whose ij marker shows starts
 * PaymentActivity instead of being selected, until ProStatusChecker.setProFlag marks the user as
 * paid. On the start-point slider, the bubble's left margin follows the thumb, but at -100 it is
 * held at 8% of the track, and the bubble hides a fixed time after the last change.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.cameras.dreamycam.R;

import org.junit.Test;

import java.time.Duration;

/** The rules the adjust tab rests on: the Pro lock of paid tools, and where and how long the bubble shows. */
public class AdjustRulesTest extends EditorHost {

    @Test
    public void lockedToolOpensTheProScreenUntilPaid() throws Exception {
        CutpasteActivity editor = openEditor(LoliCamEditor.class);
        tap(editor, R.id.ki);
        View view = panel(editor, IntensityFragment.class).getView();
        RecyclerView tools = (RecyclerView) view.findViewById(R.id.hr);
        assertEquals(View.VISIBLE, row(tools, 0).findViewById(R.id.ij).getVisibility());
        assertEquals(View.GONE, row(tools, 1).findViewById(R.id.ij).getVisibility());

        // The result is dropped here, so the check after the click only looks at what the click
        // itself started.
        started(editor, PaymentActivity.class);
        row(tools, 0).performClick();
        frame();
        Intent pro = started(editor, PaymentActivity.class);
        assertNotNull(pro);
        // The extra names where the payment screen was opened from, and its exact value is
        // checked.
        assertEquals("从编辑Bling", pro.getStringExtra("startActivityFrom"));
        // A locked tool that led to the payment screen must stay unselected.
        assertFalse(row(tools, 0).findViewById(R.id.a8).isSelected());

        // A free tool opens no Pro screen; once Pro is paid the locked tool is picked too.
        row(tools, 1).performClick();
        frame();
        assertNull(started(editor, PaymentActivity.class));
        // Once the flag is set, the same tool is selected, and the plain slider jc shows.
        ProStatusChecker.setProFlag(editor);
        row(tools, 0).performClick();
        frame();
        assertNull(started(editor, PaymentActivity.class));
        assertTrue(row(tools, 0).findViewById(R.id.a8).isSelected());
        assertEquals(View.VISIBLE, view.findViewById(R.id.jc).getVisibility());
    }

    @Test
    public void bubbleShowsTheSignedValueAtTheThumbAndHidesAfterTheLastChange() throws Exception {
        CutpasteActivity editor = openEditor();
        tap(editor, R.id.ki);
        View view = panel(editor, IntensityFragment.class).getView();
        RecyclerView tools = (RecyclerView) view.findViewById(R.id.hr);
        row(tools, 1).performClick();
        frame();
        View both = view.findViewById(R.id.kb);
        View bubble = view.findViewById(R.id.ib);
        TextView text = (TextView) view.findViewById(R.id.mq);
        // The expected margins below come from these two values: the track is the screen width
        // minus 36 dp, and half is half of a 48 dp bubble.
        int track = editor.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(editor, 36.0F);
        int half = DensityUtil.dpToPx(editor, 48.0F) / 2;

        // -100 sits at the left end; the bubble stops at 8% of the track to stay on screen.
        drag(both, both.getWidth() / 2.0F, 0, both.getHeight() / 2.0F);
        assertEquals("-100%", text.getText().toString());
        // Worked example: at 1080 px width and density 3, track = 1080 - 108 = 972 and half = 72,
        // so the margin is (int)(77.76 - 72) = 5.
        assertEquals((int) (0.08F * track - half), ((RelativeLayout.LayoutParams) bubble.getLayoutParams()).leftMargin);
        // +50 of -100..100 is 75% along the track.
        drag(both, 0, both.getWidth() * 0.75F, both.getHeight() / 2.0F);
        String value = text.getText().toString();
        int shown = Integer.parseInt(value.replace("%", ""));
        // The position fraction is (shown + 100) / 2 / 100. Shown 50 gives 0.75, and since the
        // halving is integer division, 51 also gives 0.75.
        assertEquals((int) ((shown + 100) / 2 / 100.0F * track - half),
                ((RelativeLayout.LayoutParams) bubble.getLayoutParams()).leftMargin);

        // These waits show that the hide timer restarts with each change. After the second drag,
        // the bubble is still visible at 1000 ms and gone by 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        drag(both, both.getWidth() * 0.75F, both.getWidth() * 0.6F, both.getHeight() / 2.0F);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, bubble.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, bubble.getVisibility());
    }
}
