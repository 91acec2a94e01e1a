/*
 * Checks the editor's filter strip through the editor that EditorHost opens. strip() waits until
 * the filter panel's RecyclerView has items and no pending layout, appends the given filters after
 * the existing items and returns the strip. framed() reads whether a row's R.id.e_ view is
 * visible. One test taps a filter that opens PaymentActivity, sets the Pro flag and calls
 * onPermissionGranted, then taps it again. The other test calls updateFilter with filter ids to
 * see which row stays framed.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.FilterInfo;
import com.cameras.dreamycam.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rules the filter tab rests on: paid filters after a purchase, and a template's filter against a pick. */
public class FilterRulesTest extends EditorHost {

    private RecyclerView strip(CutpasteActivity editor, FilterInfo... extra) throws Exception {
        final RecyclerView strip = (RecyclerView) panel(editor, FilterFragment.class).getView().findViewById(R.id.hv);
        // Both conditions are needed: items alone can still be unbound while a layout is pending,
        // so rows read right after could be missing.
        awaitFrames(() -> strip.getAdapter().getItemCount() > 0 && !strip.isLayoutRequested());
        FilterAdapter adapter = (FilterAdapter) strip.getAdapter();
        // The adapter's items are copied into a new list before the extras are appended, so
        // setItems receives a separate list. The tests tap row 1 as the first extra filter, so
        // they rely on the strip holding one item before the extras.
        List<FilterInfo> items = new ArrayList<>(adapter.items);
        for (FilterInfo info : extra) {
            items.add(info);
        }
        adapter.setItems(items, true);
        frame();
        return strip;
    }

    private static boolean framed(RecyclerView strip, int position) {
        return row(strip, position).findViewById(R.id.e_).getVisibility() == View.VISIBLE;
    }

    @Test
    public void paidFilterIsPickedOnceThePurchaseIsReported() throws Exception {
        CutpasteActivity editor = openEditor();
        RecyclerView strip = strip(editor, FilterPanelTest.filter(6, "Film", false));
        // This call comes before the tap and its result is dropped, so the assertion after the tap
        // looks at what that tap starts.
        started(editor, PaymentActivity.class);
        row(strip, 1).performClick();
        frame();
        assertNotNull(started(editor, PaymentActivity.class));

        // The billing result reaches the editor, which refreshes its panels.
        ProStatusChecker.setProFlag(editor);
        // After the flag is set, this call is what makes the editor refresh, so the row's R.id.f1
        // view below turns INVISIBLE.
        editor.onPermissionGranted();
        frame();
        assertEquals(View.INVISIBLE, row(strip, 1).findViewById(R.id.f1).getVisibility());
        row(strip, 1).performClick();
        frame();
        // With the flag set, the same tap opens no payment screen and frames the row instead.
        assertNull(started(editor, PaymentActivity.class));
        assertTrue(framed(strip, 1));
    }

    @Test
    public void templateWithoutFilterKeepsTheUsersPickButNotItsOwn() throws Exception {
        CutpasteActivity editor = openEditor();
        FilterFragment filters = panel(editor, FilterFragment.class);
        RecyclerView strip = strip(editor, FilterPanelTest.filter(5, "Pink", true), FilterPanelTest.filter(7, "Sky", true));
        row(strip, 1).performClick();
        frame();
        // Pink (row 1) was picked by the user, so a template whose filter is "0" leaves that pick
        // framed.
        filters.updateFilter("0");
        frame();
        assertTrue(framed(strip, 1));

        // A filter set by a template is dropped by the next template that has none.
        filters.updateFilter("7");
        frame();
        assertTrue(framed(strip, 2));
        // Sky (id 7, row 2) came from a template rather than the user, so "0" moves the frame back
        // to row 0 instead of keeping it.
        filters.updateFilter("0");
        frame();
        assertTrue(framed(strip, 0));
        assertFalse(framed(strip, 2));
    }
}
