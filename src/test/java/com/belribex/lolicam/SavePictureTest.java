package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belribex.lolicam.brush.ScrawlView;
import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * The editor's save button hands HdService the photo, stickers and drawing, and gets back a
 * full-resolution JPEG in the app's gallery folder.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class SavePictureTest extends EditorHost {
    static final int PEN = Color.parseColor("#FF3366");

    /** A 400 x 300 photo whose quarters differ: red, green over blue, yellow. */
    static Bitmap quarters() {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 200, 150, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(200, 0, 400, 150, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 150, 200, 300, paint);
        return photo;
    }

    /** Taps save, runs HdService as the editor started it, and decodes the JPEG it saved. */
    static Bitmap save(CutpasteActivity editor) throws Exception {
        SharePreviewTest.saveAndShare(editor);
        String saved = "";
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            if (path.endsWith(".jpg") && path.compareTo(saved) > 0) {
                saved = path;
            }
        }
        assertTrue(saved.startsWith(StorageUtil.getStorageRoot(editor)));
        return BitmapFactory.decodeFile(saved);
    }

    /** The colours along a row of the picture, sampled at the middles of equal parts. */
    static void assertRow(Bitmap saved, int y, int... colors) {
        for (int i = 0; i < colors.length; i++) {
            assertNear(colors[i], saved.getPixel(saved.getWidth() * (2 * i + 1) / (2 * colors.length), y));
        }
    }

    @Test
    public void savePhotoStickerAndDrawingIntoJpeg() throws Exception {
        CutpasteActivity editor = openEditor(CutpasteActivity.class, jpeg("quarters.jpg", quarters()));
        // the store's sticker 101, a plain #ff8fab square, for a Pro user
        ProStatusChecker.setProFlag(editor);
        StickerFragment store = StickerPanelTest.openStore(editor);
        row((RecyclerView) store.getView().findViewById(R.id.io), 0).performClick();
        await(() -> PictureStickers.stickersOnPicture(editor).size() == 1);
        StickerView sticker = PictureStickers.stickersOnPicture(editor).get(0);
        // a stroke across the drawing view a quarter of the way down, kept
        BrushPanelTest.openBrush(editor);
        ScrawlView drawing = (ScrawlView) editor.findViewById(R.id.kf);
        BrushPanelTest.stroke(drawing, drawing.getHeight() / 4f);
        tap(editor, R.id.bw);

        Bitmap saved = save(editor);

        // the 400 x 300 photo, raised to 800 on its longer side
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
        assertRow(saved, 75, Color.RED, Color.GREEN);
        assertRow(saved, 525, Color.BLUE, Color.YELLOW);
        // the picture fills the screen's width and sits centred in the drawing view's height
        int width = editor.findViewById(R.id.ie).getWidth();
        float scale = 800f / width;
        float top = (drawing.getHeight() - width * 3 / 4) / 2;
        assertNear(Color.parseColor("#ff8fab"), saved.getPixel((int) (sticker.centerPoint.x * scale),
                (int) ((sticker.centerPoint.y - top) * scale)));
        assertNear(PEN, saved.getPixel(400, (int) ((drawing.getHeight() / 4f - top) * scale)));
    }

    @Test
    public void mirrorAndFlipAreSavedAsShownAndASecondSaveSharesAgain() throws Exception {
        CutpasteActivity editor = openEditor(CutpasteActivity.class, jpeg("quarters.jpg", quarters()));
        tap(editor, R.id.kl);
        RecyclerView tools = (RecyclerView) panel(editor, CutphotoFragment.class).getView().findViewById(R.id.hs);
        // the photo dragged a quarter of its width to the left, then Mirror: the white background
        // shows on the right, the photo's right half on the left
        View photo = editor.findViewById(R.id.du);
        drag(photo, photo.getWidth() / 2f, photo.getWidth() / 4f, photo.getHeight() / 2f);
        row(tools, 0).performClick();
        frame();
        Bitmap saved = save(editor);
        assertRow(saved, 75, Color.GREEN, Color.RED, Color.RED, Color.WHITE);
        assertRow(saved, 525, Color.YELLOW, Color.BLUE, Color.BLUE, Color.WHITE);

        // leaving the share screen, Mirror again and Flip: the next save shows the share screen again
        panel(editor, SharePreviewFragment.class).getView().findViewById(R.id.jf).performClick();
        frame();
        row(tools, 0).performClick();
        row(tools, 2).performClick();
        frame();
        saved = save(editor);
        assertRow(saved, 75, Color.BLUE, Color.YELLOW, Color.YELLOW, Color.WHITE);
        assertRow(saved, 525, Color.RED, Color.GREEN, Color.GREEN, Color.WHITE);
        assertTrue(panel(editor, SharePreviewFragment.class).isVisible());
        assertTrue(editor.findViewById(R.id.dz).isEnabled());
    }

    static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
}
