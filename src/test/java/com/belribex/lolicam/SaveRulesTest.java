package com.belribex.lolicam;

import static com.belribex.lolicam.SavePictureTest.assertNear;
import static com.belribex.lolicam.SavePictureTest.canvas;
import static com.belribex.lolicam.SavePictureTest.image;
import static com.belribex.lolicam.SavePictureTest.photoLayer;
import static com.belribex.lolicam.SavePictureTest.save;
import static com.belribex.lolicam.SavePictureTest.solid;
import static com.belribex.lolicam.SavePictureTest.stickerLayer;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;
import com.belribex.hd.HdService;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;

/** J13's rules: EXIF orientation, sticker mirror and opacity, and what a save without input gives. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveRulesTest extends RobolectricHost {

    @Test
    public void photoTakenSidewaysIsSavedUpright() throws Exception {
        // stored 40 x 30, left half red; EXIF 6 shows it turned a quarter clockwise: red on top
        String path = image("sideways.jpg", halves(40, 30, Color.RED, Color.BLUE));
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        Bitmap saved = render(canvas(300, 400, 400, photoLayer(300, 400, path)));

        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
        assertNear(Color.RED, saved.getPixel(150, 80));
        assertNear(Color.BLUE, saved.getPixel(150, 320));
    }

    @Test
    public void mirroredHalfTransparentStickerIsFlippedAndBlended() throws Exception {
        SubHdCanvas sticker = stickerLayer(new Rect(100, 100, 200, 200), image("halves.png", halves(50, 50, Color.RED, Color.GREEN)));
        sticker.setMirror(true);
        sticker.setImageAlpha(0.5f);

        Bitmap saved = render(canvas(300, 300, 300,
                photoLayer(300, 300, image("white.jpg", solid(300, 300, Color.WHITE))), sticker));

        // sticker pixels 125..175: its green half is now on the left, half covering the white
        assertNear(Color.rgb(128, 255, 128), saved.getPixel(135, 150));
        assertNear(Color.rgb(255, 128, 128), saved.getPixel(165, 150));
        assertNear(Color.WHITE, saved.getPixel(50, 50));
    }

    @Test
    public void missingPhotoLeavesTheBackgroundAndNoCanvasGivesAnEmptyPath() throws Exception {
        // a photo file that is gone: its layer is skipped, the white background is still saved
        Bitmap saved = render(canvas(200, 100, 200, photoLayer(200, 100, "/sdcard/gone.jpg")));
        assertEquals(200, saved.getWidth());
        assertNear(Color.WHITE, saved.getPixel(100, 50));

        assertEquals("", save(null).getString(HdService.KEY_PATH));
    }

    private static Bitmap render(HdCanvas canvas) throws Exception {
        String path = save(canvas).getString(HdService.KEY_PATH);
        assertEquals(canvas.getOutputPath(), path);
        return BitmapFactory.decodeStream(new FileInputStream(path));
    }

    private static Bitmap halves(int width, int height, int left, int right) {
        Bitmap bitmap = solid(width, height, right);
        Paint paint = new Paint();
        paint.setColor(left);
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, paint);
        return bitmap;
    }
}
