package com.belribex.lolicam;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated GIF (GIF89a) frame by frame: init, set repeat and delay, start(path),
 * addFrame for each picture, finish. The screen size is the first frame's size; every frame is
 * mapped onto one fixed 252-colour palette (6 red x 7 green x 6 blue levels), and pixels less than
 * half opaque become transparent.
 */
public class GifWriter {

    private static final int RED_LEVELS = 6;
    private static final int GREEN_LEVELS = 7;
    private static final int BLUE_LEVELS = 6;
    private static final int TRANSPARENT_INDEX = RED_LEVELS * GREEN_LEVELS * BLUE_LEVELS;

    /**
     * How often the animation plays again: 0 loops forever, a negative value plays it once.
     */
    public int repeat;
    /**
     * Display time of each frame in hundredths of a second.
     */
    public int delay;

    private OutputStream out;
    private int width;
    private int height;
    private boolean firstFrame;

    /**
     * Resets the writer for a new file: no loop, no delay.
     */
    public void init() {
        repeat = -1;
        delay = 0;
        out = null;
        width = 0;
        height = 0;
        firstFrame = true;
    }

    /**
     * Creates the file and writes the GIF header. False when the file can not be created.
     */
    public boolean start(String path) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            writeString("GIF89a");
            return true;
        } catch (IOException e) {
            out = null;
            return false;
        }
    }

    /**
     * Appends one frame. A null bitmap is skipped; a frame of another size is drawn at the top-left
     * of the first frame's area. False when nothing could be written.
     */
    public boolean addFrame(Bitmap bitmap) {
        if (out == null || bitmap == null) {
            return false;
        }
        try {
            if (firstFrame) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                writeScreenDescriptor();
                writePalette();
                if (repeat >= 0) {
                    writeLoopExtension();
                }
                firstFrame = false;
            }
            int frameWidth = Math.min(width, bitmap.getWidth());
            int frameHeight = Math.min(height, bitmap.getHeight());
            int[] pixels = new int[frameWidth * frameHeight];
            bitmap.getPixels(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
            byte[] indices = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                indices[i] = (byte) paletteIndex(pixels[i]);
            }
            writeGraphicControl();
            writeImageDescriptor(frameWidth, frameHeight);
            writeLzw(indices);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the trailer and closes the file. False when it was never started or writing fails.
     */
    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            out.write(0x3b);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
        }
    }

    private static int paletteIndex(int argb) {
        if ((argb >>> 24) < 0x80) {
            return TRANSPARENT_INDEX;
        }
        int r = ((argb >> 16) & 0xff) * (RED_LEVELS - 1) + 127;
        int g = ((argb >> 8) & 0xff) * (GREEN_LEVELS - 1) + 127;
        int b = (argb & 0xff) * (BLUE_LEVELS - 1) + 127;
        return ((r / 255) * GREEN_LEVELS + g / 255) * BLUE_LEVELS + b / 255;
    }

    private void writeScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        // global colour table of 256 entries, 8 bits per primary
        out.write(0x80 | 0x70 | 0x07);
        out.write(TRANSPARENT_INDEX);
        out.write(0);
    }

    private void writePalette() throws IOException {
        for (int i = 0; i < 256; i++) {
            if (i >= TRANSPARENT_INDEX) {
                out.write(0);
                out.write(0);
                out.write(0);
                continue;
            }
            int r = i / (GREEN_LEVELS * BLUE_LEVELS);
            int g = (i / BLUE_LEVELS) % GREEN_LEVELS;
            int b = i % BLUE_LEVELS;
            out.write(r * 255 / (RED_LEVELS - 1));
            out.write(g * 255 / (GREEN_LEVELS - 1));
            out.write(b * 255 / (BLUE_LEVELS - 1));
        }
    }

    private void writeLoopExtension() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControl() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        // disposal 2 (restore to background) so a frame's transparent pixels don't show the last
        // one; transparency on
        out.write((2 << 2) | 1);
        writeShort(delay);
        out.write(TRANSPARENT_INDEX);
        out.write(0);
    }

    private void writeImageDescriptor(int frameWidth, int frameHeight) throws IOException {
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(frameWidth);
        writeShort(frameHeight);
        out.write(0);
    }

    /**
     * Variable-length LZW as GIF wants it: 8-bit minimum code size, codes up to 12 bits, a clear
     * code when the table is full, packed LSB first into sub-blocks of at most 255 bytes.
     */
    private void writeLzw(byte[] indices) throws IOException {
        final int minCodeSize = 8;
        final int clearCode = 1 << minCodeSize;
        final int endCode = clearCode + 1;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        BitPacker packer = new BitPacker(data);
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = minCodeSize + 1;
        int nextCode = endCode + 1;
        packer.write(clearCode, codeSize);
        int prefix = -1;
        for (byte value : indices) {
            int k = value & 0xff;
            if (prefix < 0) {
                prefix = k;
                continue;
            }
            int key = (prefix << 8) | k;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            packer.write(prefix, codeSize);
            if (nextCode < 4096) {
                table.put(key, nextCode);
                if (nextCode == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
                nextCode++;
            } else {
                packer.write(clearCode, codeSize);
                table.clear();
                codeSize = minCodeSize + 1;
                nextCode = endCode + 1;
            }
            prefix = k;
        }
        if (prefix >= 0) {
            packer.write(prefix, codeSize);
        }
        packer.write(endCode, codeSize);
        packer.flush();

        out.write(minCodeSize);
        byte[] bytes = data.toByteArray();
        for (int offset = 0; offset < bytes.length; offset += 255) {
            int length = Math.min(255, bytes.length - offset);
            out.write(length);
            out.write(bytes, offset, length);
        }
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    private static final class BitPacker {
        private final OutputStream out;
        private int buffer;
        private int bits;

        BitPacker(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            buffer |= code << bits;
            bits += size;
            while (bits >= 8) {
                out.write(buffer & 0xff);
                buffer >>>= 8;
                bits -= 8;
            }
        }

        void flush() throws IOException {
            if (bits > 0) {
                out.write(buffer & 0xff);
            }
            buffer = 0;
            bits = 0;
        }
    }
}
