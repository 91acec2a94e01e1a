/*
 * Walks the album picker end to end. Three photos are seeded in two albums, and the config fetch
 * switches the banner on. The test then checks the all-photos grid and the banner's height. It
 * opens the album list, switches to one album, picks a photo into CutpasteActivity and opens
 * settings. names reads the album labels from the list's attached rows.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The album picker that the home screen's album entry opens. */
public class AlbumTest extends MainScreen {

    @Test
    public void pickAPhotoFromAnAlbumIntoTheEditor() throws Exception {
        DevicePhotos.install();
        DevicePhotos.add("Beach", 100);
        String cat = DevicePhotos.add("Pets", 200);
        DevicePhotos.add("Beach", 300);
        // The splash fetches the config, which switches the photo-page banner on.
        LoliCamApplication.runTask();
        await(() -> "true".equals(UserPrefs.adPhotoBannerValue));

        start(albumEntry());
        RecyclerView grid = activity.findViewById(R.id.iq);
        TextView title = activity.findViewById(R.id.la);
        // All photos, after the camera tile.
        await(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals("所有照片 ", title.getText().toString());
        View banner = activity.findViewById(R.id.a2);
        await(() -> banner.getVisibility() == View.VISIBLE);
        // The height is the screen width × 10 / 64 in integer arithmetic: 1080 × 10 / 64 = 168,
        // with the remainder dropped.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 10 / 64, banner.getLayoutParams().height);

        activity.findViewById(R.id.ih).performClick();
        RecyclerView albums = activity.findViewById(R.id.il);
        // Tapping ih shows panel hz, and picking an album hides it again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hz).getVisibility());
        idleMain();
        // The all-photos entry comes first, then Beach and Pets.
        assertEquals(Arrays.asList("所有照片", "Beach", "Pets"), names(albums));

        albums.findViewHolderForAdapterPosition(2).itemView.performClick();
        idleMain();
        assertEquals(View.GONE, activity.findViewById(R.id.hz).getVisibility());
        assertEquals("Pets ", title.getText().toString());
        // Pets holds one photo, plus the camera tile.
        assertEquals(2, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutpasteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(cat, editor.getStringExtra(CutpasteActivity.photoPathKey));

        activity.findViewById(R.id.ic).performClick();
        // View ic opens SettingActivity.
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static List<String> names(RecyclerView albums) {
        List<String> names = new ArrayList<>();
        // getChildCount counts only attached rows, so an album off screen would be missing from
        // the list.
        for (int i = 0; i < albums.getChildCount(); i++) {
            names.add(((TextView) albums.getChildAt(i).findViewById(R.id.mn)).getText().toString());
        }
        return names;
    }
}
