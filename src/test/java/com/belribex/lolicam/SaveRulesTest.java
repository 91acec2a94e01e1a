package com.belribex.lolicam;

import static com.belribex.lolicam.SavePictureTest.assertNear;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** J13's rule for photos stored sideways: the saved picture stands as the EXIF orientation shows it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveRulesTest extends EditorHost {

    @Test
    public void photoTakenSidewaysIsSavedUpright() throws Exception {
        // stored 400 x 300, left half red; EXIF 6 shows it turned a quarter clockwise: red on top
        Bitmap stored = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        stored.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(stored).drawRect(0, 0, 200, 300, red);
        File photo = jpeg("sideways.jpg", stored);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        Bitmap saved = SavePictureTest.save(openEditor(CutpasteActivity.class, photo));

        // the screen fits the 3:4 picture in whole pixels
        assertEquals(600, saved.getWidth(), 1);
        assertEquals(800, saved.getHeight());
        assertNear(Color.RED, saved.getPixel(300, 200));
        assertNear(Color.BLUE, saved.getPixel(300, 600));
    }
}
