/*
 * Opens the editor's crop tab and checks its tools by reading the photo's image matrix and the
 * crop frame's fields. Mirroring negates the x scale, dragging the ruler turns the photo one
 * degree per tick, and a ratio item fixes the frame's aspect ratio. The free window sits a tenth
 * inside the picture, and a second after a touch a fit zooms the photo and widens the window to
 * the whole picture. The last test repeats the fit on a 4:5 photo to check that it keeps that
 * shape.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belribex.lolicam.widget.cropper.BgImageView;
import com.belribex.lolicam.widget.cropper.CropImageView;
import com.cameras.dreamycam.R;

import org.junit.Test;

import java.time.Duration;

/** The crop tab's tools (mirror, rotate on the ruler, flip, ratios) act on the photo. */
public class CropPanelTest extends EditorHost {

    /**
     * Reads the rotation from the matrix: for scale s and angle t, MSCALE_X holds s cos t and
     * MSKEW_Y holds s sin t, so atan2 gives t in degrees whatever s is. A mirrored matrix would
     * read 180 degrees off, which is why the first test mirrors twice before using it.
     */
    static float angle(BgImageView image) {
        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    @Test
    public void rotateOnTheRulerThenPickSquareRatio() throws Exception {
        CutpasteActivity editor = openEditor();
        tap(editor, R.id.kl);
        CutphotoFragment crop = panel(editor, CutphotoFragment.class);
        assertTrue(crop.isVisible());
        RecyclerView tools = (RecyclerView) crop.getView().findViewById(R.id.hs);
        assertEquals(9, tools.getAdapter().getItemCount());
        assertEquals("自由", ((TextView) row(tools, 3).findViewById(R.id.mn)).getText().toString());
        // Index 3 holds the initial selection; a click on the mirror item at index 0 must not move
        // it.
        assertTrue(row(tools, 3).isSelected());

        // Mirror flips the photo left to right and leaves the ratio selection as it was.
        BgImageView photo = (BgImageView) editor.findViewById(R.id.du);
        float[] v = new float[9];
        photo.getImageMatrix().getValues(v);
        float scaleX = v[Matrix.MSCALE_X];
        row(tools, 0).performClick();
        frame();
        photo.getImageMatrix().getValues(v);
        assertEquals(-scaleX, v[Matrix.MSCALE_X], 0.001F);
        assertTrue(row(tools, 3).isSelected());
        row(tools, 0).performClick();
        frame();

        float before = angle(photo);
        row(tools, 1).performClick();
        frame();
        RulerFragment ruler = panel(editor, RulerFragment.class);
        assertNotNull(ruler);
        assertTrue(ruler.isVisible());
        // Dragging the ruler 5 ticks to the left turns the photo by 5 degrees.
        float tick = DensityUtil.dpToPx(editor, 8.0F);
        // Going from 10 ticks to 5 ticks at y 10 moves the scale 5 ticks left, which the lp label
        // reads back as 5.0 degrees.
        drag(ruler.getView().findViewById(R.id.ik), 10 * tick, 5 * tick, 10);
        assertEquals("5.0°", ((TextView) ruler.getView().findViewById(R.id.lp)).getText().toString());
        assertEquals(before + 5.0F, angle(photo), 0.01F);
        tap(editor, R.id.bw);
        assertFalse(ruler.isVisible());

        // The 1:1 item takes the selection and locks the crop frame to its ratio.
        CropImageView frame = (CropImageView) editor.findViewById(R.id.c);
        // The free selection leaves the aspect unfixed until a ratio item is chosen.
        assertFalse(frame.fixAspectRatio);
        row(tools, 4).performClick();
        frame();
        assertTrue(row(tools, 4).isSelected());
        assertFalse(row(tools, 3).isSelected());
        assertTrue(frame.fixAspectRatio);
    }

    @Test
    public void cropWindowSpansThePictureAndATouchZoomsThePhotoToIt() throws Exception {
        CutpasteActivity editor = openEditor();
        tap(editor, R.id.kl);
        RecyclerView tools = (RecyclerView) panel(editor, CutphotoFragment.class).getView().findViewById(R.id.hs);
        BgImageView photo = (BgImageView) editor.findViewById(R.id.du);
        CropImageView frame = (CropImageView) editor.findViewById(R.id.c);
        RectF picture = new RectF(0, 0, 400, 300);
        // Maps a 400 by 300 rectangle through the photo's matrix to get the picture's rectangle on
        // screen, in the same coordinates as the frame's crop fields.
        photo.getImageMatrix().mapRect(picture);

        // "Free" reads the window: the picture on screen less a tenth on each side.
        row(tools, 3).performClick();
        frame();
        // For a 400 by 300 picture at the screen origin, the window runs from 40 to 360 across and
        // 30 to 270 down, each within 1 pixel.
        assertEquals(picture.left + picture.width() / 10, frame.cropLeft, 1);
        assertEquals(picture.top + picture.height() / 10, frame.cropTop, 1);
        assertEquals(picture.right - picture.width() / 10, frame.cropRight, 1);
        assertEquals(picture.bottom - picture.height() / 10, frame.cropBottom, 1);

        // A second after a touch, the window takes the whole picture and the photo zooms so that
        // what was inside the window fills it.
        float[] v = new float[9];
        photo.getImageMatrix().getValues(v);
        float scale = v[Matrix.MSCALE_X];
        // A short drag inside the window counts as the touch, and 1100 ms of idling passes the
        // one-second delay.
        drag(frame, 150, 170, 130);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        photo.getImageMatrix().getValues(v);
        // The window covered 80% of the picture each way, so making it fill the picture scales by
        // 1 / 0.8 = 1.25; the window's size then rounds to the picture's size on screen.
        assertEquals(scale * 1.25F, v[Matrix.MSCALE_X], 0.001F);
        assertEquals(Math.round(picture.width()), frame.cropWidth);
        assertEquals(Math.round(picture.height()), frame.cropHeight);
    }

    @Test
    public void aPortraitCropKeepsItsRatioAfterTheFit() throws Exception {
        // A 4:5 photo: "Free" gives a 4:5 window, and the fit a second after a touch keeps 4:5.
        Bitmap portrait = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(Color.rgb(120, 160, 200));
        CutpasteActivity editor = openEditor(CutpasteActivity.class, jpeg("portrait.jpg", portrait));
        tap(editor, R.id.kl);
        RecyclerView tools = (RecyclerView) panel(editor, CutphotoFragment.class).getView().findViewById(R.id.hs);
        BgImageView photo = (BgImageView) editor.findViewById(R.id.du);
        CropImageView frame = (CropImageView) editor.findViewById(R.id.c);
        RectF picture = new RectF(0, 0, 320, 400);
        photo.getImageMatrix().mapRect(picture);
        row(tools, 3).performClick();
        frame();

        // A 20-pixel drag from the centre serves as the touch; the fitted window must match the
        // picture's width and height on screen, so a 4:5 frame stays 4:5.
        drag(frame, picture.centerX(), picture.centerX() + 20, picture.centerY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(Math.round(picture.width()), frame.cropWidth);
        assertEquals(Math.round(picture.height()), frame.cropHeight);
    }
}
