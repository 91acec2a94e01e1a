package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belribex.hd.HdService;
import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** After the save, the share screen shows the saved picture and shares it. */
public class SharePreviewTest extends EditorHost {

    @Test
    public void savedPictureIsShownAndEachTileSharesToItsPlatform() throws Exception {
        CutpasteActivity editor = openEditor();
        SharePreviewFragment share = saveAndShare(editor);
        View screen = share.getView();

        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(saved.endsWith(".jpg") && new File(saved).length() > 0);
        assertEquals(editor.getString(R.string.fz), ((TextView) screen.findViewById(R.id.jm)).getText().toString());

        // the stand-in has no platform client installed, so each share reports a failure
        List<String> platforms = Arrays.asList("QQ", "QZONE", "SINA", "WEIXIN", "WEIXIN_CIRCLE");
        GridView grid = (GridView) screen.findViewById(R.id.jg);
        for (int i = 0; i < platforms.size(); i++) {
            tile(grid, i).performClick();
            idleMain();
            assertEquals(platforms.get(i) + editor.getString(R.string.fu), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Taps save, runs HdService on the Intent the editor started, and returns the share screen. */
    static SharePreviewFragment saveAndShare(CutpasteActivity editor) throws Exception {
        editor.findViewById(R.id.dz).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // the editor binds HdService first, then starts it with the canvas
        shadowOf(editor).getNextStartedService();
        Intent hd = shadowOf(editor).getNextStartedService();
        assertEquals(HdService.class.getName(), hd.getComponent().getClassName());
        Robolectric.buildService(HdService.class, hd).create().startCommand(0, 1);
        await(() -> panel(editor, SharePreviewFragment.class) != null
                && panel(editor, SharePreviewFragment.class).getView() != null);
        frame();
        return panel(editor, SharePreviewFragment.class);
    }

    /** The grid's tile at the position, after a layout pass. */
    static View tile(GridView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1000, grid.getMeasuredHeight());
        return grid.getChildAt(position).findViewById(R.id.ad);
    }
}
