package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.FilterInfo;
import com.cameras.dreamycam.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter tab opens first with the strip of the filters that ship; a picked filter gets
 * the frame and its intensity bar, a locked one opens the Pro screen.
 */
public class FilterPanelTest extends EditorHost {

    /** One entry as FilterDataLoader fills it from a filter pack; the packs are hidden content. */
    static FilterInfo filter(int id, String name, boolean free) {
        FilterInfo info = new FilterInfo();
        info.setId(id);
        info.setName(name);
        info.setFilterPath("a/" + id + ".wf");
        info.setUnlockType(free ? "1" : "3");
        info.setFree(free);
        return info;
    }

    @Test
    public void stripShowsThePhotoThenPickAndLockedFilters() throws Exception {
        CutpasteActivity editor = openEditor();
        FilterFragment filters = panel(editor, FilterFragment.class);
        assertTrue(filters.isVisible());
        final RecyclerView strip = (RecyclerView) filters.getView().findViewById(R.id.hv);
        awaitFrames(() -> strip.getAdapter().getItemCount() > 0 && !strip.isLayoutRequested());
        // No filter pack ships in this build, so the strip holds the photo itself.
        assertEquals(1, strip.getAdapter().getItemCount());
        View original = row(strip, 0);
        assertEquals("原图", ((TextView) original.findViewById(R.id.g9)).getText().toString());
        assertNotNull(((ImageView) original.findViewById(R.id.e0)).getDrawable());
        assertEquals(View.VISIBLE, original.findViewById(R.id.e_).getVisibility());

        List<FilterInfo> items = new ArrayList<>(((FilterAdapter) strip.getAdapter()).items);
        items.add(filter(5, "Pink", true));
        items.add(filter(6, "Film", false));
        ((FilterAdapter) strip.getAdapter()).setItems(items, true);
        frame();
        assertEquals(View.INVISIBLE, row(strip, 1).findViewById(R.id.f1).getVisibility());
        assertEquals(View.VISIBLE, row(strip, 2).findViewById(R.id.f1).getVisibility());

        // Picking a filter moves the frame; tapping it again shows its intensity bar.
        row(strip, 1).performClick();
        frame();
        assertEquals(View.VISIBLE, row(strip, 1).findViewById(R.id.e_).getVisibility());
        assertEquals(View.INVISIBLE, row(strip, 0).findViewById(R.id.e_).getVisibility());
        SeekBar intensity = (SeekBar) filters.getView().findViewById(R.id.jc);
        assertEquals(View.GONE, intensity.getVisibility());
        row(strip, 1).performClick();
        frame();
        assertEquals(View.VISIBLE, intensity.getVisibility());
        drag(intensity, intensity.getWidth() * 0.1F, intensity.getWidth() * 0.5F, intensity.getHeight() / 2.0F);
        assertTrue(intensity.getProgress() > 30 && intensity.getProgress() < 70);

        // A locked filter opens the Pro screen and keeps the picked one.
        started(editor, PaymentActivity.class);
        row(strip, 2).performClick();
        frame();
        Intent pro = started(editor, PaymentActivity.class);
        assertNotNull(pro);
        assertEquals("从滤镜", pro.getStringExtra("startActivityFrom"));
        assertEquals(View.VISIBLE, row(strip, 1).findViewById(R.id.e_).getVisibility());
        assertEquals(View.INVISIBLE, row(strip, 2).findViewById(R.id.e_).getVisibility());
    }
}
