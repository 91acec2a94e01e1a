/*
 * Checks the album picker through the MainScreen host, with photos seeded by DevicePhotos.
 * openAlbums starts the screen and waits until the album title has text. grid and tapPhoto then
 * read the photo grid and return whatever activity a tap starts, or null. The tests cover the
 * camera tile at position 0, template and sticker extras passed from the entry intent to the
 * editor, a photo deleted after the scan, a device with no media store, and the banner going away
 * for Pro users.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import org.junit.Test;

import java.io.File;

/** The rules the album picker rests on. */
public class AlbumRulesTest extends MainScreen {

    /** Opens the album page and waits for the scan to name the first album. */
    void openAlbums(Intent intent) throws Exception {
        start(intent);
        TextView title = activity.findViewById(R.id.la);
        // A non-empty title is the sign that the first album is shown, and only then is the grid
        // read.
        await(() -> title.getText().length() > 0);
    }

    RecyclerView grid() {
        return activity.findViewById(R.id.iq);
    }

    Intent tapPhoto(int position) {
        // Idling first lets pending layout reach the grid, since findViewHolderForAdapterPosition
        // finds only bound rows.
        idleMain();
        grid().findViewHolderForAdapterPosition(position).itemView.performClick();
        // A null here means the tap started no activity, which the tests read as "not opened".
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theCameraTileComesFirstHidesNoPhotoAndLeadsToTheCamera() throws Exception {
        DevicePhotos.install();
        DevicePhotos.add("Beach", 100);
        String newest = DevicePhotos.add("Beach", 300);
        openAlbums(albumEntry());
        // Two photos plus the camera tile make three items.
        assertEquals(3, grid().getAdapter().getItemCount());
        assertEquals(newest, tapPhoto(1).getStringExtra(CutpasteActivity.photoPathKey));

        // The camera tile starts no activity. Instead, the album fragment is gone or detached and
        // view b1 shows.
        assertNull(tapPhoto(0));
        idleMain();
        Fragment albums = activity.findFragment(HomeFragment.class.getName());
        assertTrue(albums == null || !albums.isAdded());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b1).getVisibility());
    }

    @Test
    public void aTemplateOrAStickerFromTheHomeGoesWithThePickedPhoto() throws Exception {
        DevicePhotos.install();
        String photo = DevicePhotos.add("Beach", 100);
        openAlbums(albumEntry().putExtra(CutpasteActivity.templateIdKey, "t7")
                .putExtra(CutpasteActivity.templateUrlKey, "https://api.camera-backend.example/t7.zip"));
        Intent editor = tapPhoto(1);
        assertEquals(photo, editor.getStringExtra(CutpasteActivity.photoPathKey));
        assertEquals("t7", editor.getStringExtra(CutpasteActivity.templateIdKey));
        close();

        // A sticker needs only its URL.
        openAlbums(albumEntry().putExtra(CutpasteActivity.stickerUrlKey, "https://api.camera-backend.example/s3.png"));
        editor = tapPhoto(1);
        assertEquals("https://api.camera-backend.example/s3.png", editor.getStringExtra(CutpasteActivity.stickerUrlKey));
        // With only a sticker URL given, no template id is added.
        assertNull(editor.getStringExtra(CutpasteActivity.templateIdKey));
    }

    @Test
    public void aPhotoDeletedSinceTheScanIsNotOpened() throws Exception {
        DevicePhotos.install();
        String photo = DevicePhotos.add("Beach", 100);
        openAlbums(albumEntry());
        // The file goes away after the scan but before the tap.
        new File(photo).delete();
        assertNull(tapPhoto(1));
    }

    @Test
    public void withoutPhotosTheAlbumsHoldOneEmptyAllPhotos() throws Exception {
        // No media store answers at all (no permission, no provider).
        openAlbums(albumEntry());
        // The title carries a trailing space after the album name, as in AlbumTest.
        assertEquals("所有照片 ", ((TextView) activity.findViewById(R.id.la)).getText().toString());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.il)).getAdapter().getItemCount());
        // An empty first album leaves the grid as it was: empty, without even the camera tile.
        assertEquals(0, grid().getAdapter().getItemCount());
    }

    @Test
    public void theBannerGoesOnceTheUserIsPro() throws Exception {
        // The start task must first set adPhotoBannerValue to "true", or the banner never shows.
        LoliCamApplication.runTask();
        await(() -> "true".equals(UserPrefs.adPhotoBannerValue));
        openAlbums(albumEntry());
        View banner = activity.findViewById(R.id.a2);
        await(() -> banner.getVisibility() == View.VISIBLE);

        ProStatusChecker.setProFlag(activity);
        idleMain();
        // After setProFlag and a looper idle, view al must be GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.al).getVisibility());
    }
}
