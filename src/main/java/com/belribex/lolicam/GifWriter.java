package com.belribex.lolicam;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes an animated GIF frame by frame: init, set repeat and delay, start(path), addFrame for each
 * picture, finish. The encoding is the gifencoder library's; the screen size is the first frame's.
 */
public class GifWriter {
    /**
     * How often the animation plays again: 0 loops forever.
     */
    public int repeat;
    /**
     * Display time of each frame in hundredths of a second.
     */
    public int delay;

    private OutputStream out;
    private GifEncoder encoder;

    /**
     * Resets the writer for a new file: no delay.
     */
    public void init() {
        repeat = 0;
        delay = 0;
        out = null;
        encoder = null;
    }

    /**
     * Creates the file. False when the file can not be created.
     */
    public boolean start(String path) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            return true;
        } catch (IOException e) {
            out = null;
            return false;
        }
    }

    /**
     * Appends one frame; a null bitmap is skipped. False when nothing could be written.
     */
    public boolean addFrame(Bitmap bitmap) {
        if (out == null || bitmap == null) {
            return false;
        }
        try {
            if (encoder == null) {
                encoder = new GifEncoder(out, bitmap.getWidth(), bitmap.getHeight(), repeat);
            }
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            encoder.addImage(pixels, bitmap.getWidth(),
                    new ImageOptions().setDelay(delay * 10L, TimeUnit.MILLISECONDS));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Finishes the GIF and closes the file. False when it was never started or writing fails.
     */
    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            if (encoder != null) {
                encoder.finishEncoding();
            }
            out.close();
            return encoder != null;
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            return false;
        } finally {
            out = null;
            encoder = null;
        }
    }
}
