package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.HdCanvas;
import com.belribex.entity.SubHdCanvas;
import com.belribex.hd.HdService;
import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J13: the editor's save hands HdService the layers (white background, photo, stickers, drawing)
 * and gets back a full-resolution JPEG in the app's gallery folder.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavePictureTest extends RobolectricHost {

    @Test
    public void saveRendersPhotoStickerAndDrawingIntoJpeg() throws Exception {
        Bitmap drawing = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Paint pen = new Paint();
        pen.setColor(Color.GREEN);
        new Canvas(drawing).drawRect(0, 140, 400, 160, pen);
        // layout units 400 x 300, longer output side 800: every unit becomes 2 pixels
        HdCanvas canvas = canvas(400, 300, 800,
                photoLayer(400, 300, image("photo.jpg", solid(400, 300, Color.BLUE))),
                stickerLayer(new Rect(100, 100, 180, 180), image("sticker.png", solid(50, 50, Color.RED))),
                layer(new Rect(0, 0, 400, 300), new RectF(0, 0, 400, 300), image("scrawl.png", drawing)));

        Bundle reply = save(canvas);

        assertEquals(canvas.getOutputPath(), reply.getString(HdService.KEY_PATH));
        assertTrue(canvas.getOutputPath().startsWith(StorageUtil.getStorageRoot(RuntimeEnvironment.getApplication())));
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(canvas.getOutputPath()));
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
        assertNear(Color.BLUE, saved.getPixel(50, 50));
        // the 50-unit sticker sits centred in its 80-unit box at (100, 100): pixels 230..330
        assertNear(Color.RED, saved.getPixel(280, 250));
        assertNear(Color.BLUE, saved.getPixel(350, 250));
        // the drawing lies on top of photo and sticker
        assertNear(Color.GREEN, saved.getPixel(280, 300));
        assertNear(Color.GREEN, saved.getPixel(700, 300));
        // no GPU here: the adjustments are skipped, and the log says so
        assertEquals(1, ShadowLog.getLogsForTag("ImageFilter").size());
    }

    /** Starts HdService as CutpasteActivity does and waits for its reply. */
    static Bundle save(HdCanvas canvas) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Bundle[] reply = new Bundle[1];
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.getData();
            }
        });
        HdService.startHd(app, messenger, canvas, null, new AdjustmentData(), app.getString(R.string.cd));
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(HdService.class, started).create().startCommand(0, 1);
        await(() -> reply[0] != null);
        return reply[0];
    }

    /** The canvas as StickerEditFragment builds it: no margins, a white background first. */
    static HdCanvas canvas(int width, int height, int maxDimension, SubHdCanvas... layers) {
        HdCanvas canvas = new HdCanvas();
        canvas.setMargins(new Rect(0, 0, 0, 0));
        canvas.setMaxDimension(maxDimension);
        canvas.setWidth(width);
        canvas.setHeight(height);
        canvas.setOutputPath(StorageUtil.getStorageRoot(RuntimeEnvironment.getApplication()) + "/"
                + System.currentTimeMillis() + ".jpg");
        SubHdCanvas background = layer(new Rect(0, 0, width, height), new RectF(0, 0, width, height), null);
        background.setImageBgColor(new int[]{Color.WHITE});
        background.setFullHdCanvas(true);
        List<SubHdCanvas> list = new ArrayList<>();
        list.add(background);
        list.addAll(Arrays.asList(layers));
        canvas.setSubHdList(list);
        return canvas;
    }

    /** The photo, grown by half a unit on every side, filtered (post process 1). */
    static SubHdCanvas photoLayer(int width, int height, String path) {
        SubHdCanvas photo = layer(new Rect(0, 0, width, height), new RectF(-0.5f, -0.5f, width + 0.5f, height + 0.5f), path);
        photo.setImageId(1);
        photo.setPostProcess(1);
        return photo;
    }

    /** A 50 x 50 sticker centred in its box, turning about the box centre. */
    static SubHdCanvas stickerLayer(Rect box, String path) {
        float padX = (box.width() - 50) / 2f;
        float padY = (box.height() - 50) / 2f;
        SubHdCanvas sticker = layer(box, new RectF(padX, padY, padX + 50, padY + 50), path);
        sticker.setRotationPoint(new PointF(box.width() / 2f, box.height() / 2f));
        return sticker;
    }

    static SubHdCanvas layer(Rect box, RectF image, String path) {
        SubHdCanvas layer = new SubHdCanvas();
        layer.setCanvasLTRB(box);
        layer.setCanvasPaddings(new Rect(0, 0, 0, 0));
        layer.setImageLTRB(image);
        layer.setImageAlpha(1f);
        layer.setImagePath(path);
        return layer;
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Writes the bitmap into the app's cache, as JPEG or PNG by the name's ending. */
    static String image(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getAbsolutePath();
    }

    static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
}
