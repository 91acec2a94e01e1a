package com.belribex.lolicam;

import static com.belribex.lolicam.SavePictureTest.assertNear;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;

/** The save's rule for photos stored sideways: the saved picture stands as the EXIF orientation shows it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveRulesTest extends EditorHost {

    /** A blue JPEG of width x height with red in the given part, stored with EXIF orientation 6. */
    static File sideways(String name, int width, int height, Rect redPart) throws Exception {
        Bitmap stored = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        stored.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(stored).drawRect(redPart, red);
        File photo = jpeg(name, stored);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        return photo;
    }

    @Test
    public void photoTakenSidewaysIsSavedUpright() throws Exception {
        // stored 400 x 300, left half red; EXIF 6 shows it turned a quarter clockwise: red on top
        File photo = sideways("sideways.jpg", 400, 300, new Rect(0, 0, 200, 300));

        Bitmap saved = SavePictureTest.save(openEditor(CutpasteActivity.class, photo));

        // the screen fits the 3:4 picture in whole pixels
        assertEquals(600, saved.getWidth(), 1);
        assertEquals(800, saved.getHeight());
        assertNear(Color.RED, saved.getPixel(300, 200));
        assertNear(Color.BLUE, saved.getPixel(300, 600));
    }

    /** A 400 x 300 picture with one layer, rendered as HdService renders it, then decoded. */
    static Bitmap render(SubHdCanvas layer) {
        layer.setCanvasLTRB(new Rect(0, 0, 400, 300));
        layer.setCanvasPaddings(new Rect(0, 0, 0, 0));
        layer.setImageAlpha(1.0F);
        HdCanvas canvas = new HdCanvas();
        canvas.setMargins(new Rect(0, 0, 0, 0));
        canvas.setMaxDimension(400);
        canvas.setWidth(400);
        canvas.setHeight(300);
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rendered.jpg");
        canvas.setOutputPath(out.getPath());
        canvas.setSubHdList(Collections.singletonList(layer));
        new CanvasRenderer(RuntimeEnvironment.getApplication(), canvas, null, null, null).process();
        return BitmapFactory.decodeFile(out.getPath());
    }

    @Test
    public void aLayerWithOnlyABackgroundIsSaved() {
        SubHdCanvas background = new SubHdCanvas();
        background.setImageBgColor(new int[]{Color.GREEN});

        assertNear(Color.GREEN, render(background).getPixel(200, 150));
    }

    @Test
    public void aPhotoGivenAsAFileUriIsSavedUpright() throws Exception {
        // stored 300 x 400, top half red; EXIF 6 shows it as 400 x 300 with red on the right
        File photo = sideways("sideways-uri.jpg", 300, 400, new Rect(0, 0, 300, 200));
        SubHdCanvas layer = new SubHdCanvas();
        layer.setImageLTRB(new RectF(0, 0, 400, 300));
        layer.setImagePath("file://" + photo.getPath());

        Bitmap saved = render(layer);

        assertNear(Color.BLUE, saved.getPixel(100, 150));
        assertNear(Color.RED, saved.getPixel(300, 150));
    }
}
