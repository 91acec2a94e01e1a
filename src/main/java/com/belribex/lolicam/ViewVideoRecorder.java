package com.belribex.lolicam;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders a View region frame by frame onto a MediaCodec input surface and muxes the H.264 output
 * into an MP4 file. Only one recording runs at a time: record() refuses while running, and
 * release() resets every field so the instance can record again.
 */
@TargetApi(18) // MediaCodec.createInputSurface
public class ViewVideoRecorder {
    static final String TAG = "atx";
    private Bitmap watermark;
    private Rect watermarkRect;
    public RecordListener listener;
    private volatile boolean running;
    private int frameRate;
    private MediaCodec encoder;
    private boolean encoderStarted;
    private Surface inputSurface;
    private MediaMuxer muxer;
    private boolean muxerStarted;
    private int trackIndex;
    private MediaCodec.BufferInfo bufferInfo;
    private long ptsUs; // presentation time of the next encoded sample
    private long totalBytes; // bytes written to the muxer so far

    /**
     * Records the content of {@code view} inside {@code crop} into an MP4 file.
     *
     * @param crop   area of the view to record
     * @param outMp4 output file
     */
    public final void record(final View view, final Rect crop, File outMp4) {
        // running is cleared only by release(), which FrameTask calls after the last frame and
        // record() calls when setup fails.
        if (running) {
            throw new IllegalStateException("Can not make when it is running.");
        }
        // The output frame's shorter side is capped at 720, and both sides are multiples of 16.
        float[] params = alignRect(crop.left, crop.top, crop.right, crop.bottom, 720);
        final int left = (int)params[0],
                right = (int)params[2],
                top = (int)params[1],
                bottom = (int)params[3],
                frameWidth = (int)params[4],
                frameHeight = (int)params[5];
        final float scale = params[6];
        // watermarkRect is rewritten in place from view coordinates into output-frame coordinates.
        // release() clears it, so the next recording has no watermark.
        if (watermark != null && watermarkRect != null) {
            int cropWidth = right - left, cropHeight = bottom - top;
            int extraWidth = crop.width() - cropWidth, extraHeight = crop.height() - cropHeight;
            watermarkRect.left = (int)((watermarkRect.left - crop.left - extraWidth) * scale);
            watermarkRect.top = (int)((watermarkRect.top - crop.top - extraHeight) * scale);
            watermarkRect.right = (int)((watermarkRect.right - crop.left - extraWidth) * scale);
            watermarkRect.bottom = (int)((watermarkRect.bottom - crop.top - extraHeight) * scale);
        }
        final FrameTimer timer = new FrameTimer();
        final FrameTask task = new FrameTask(this, view, left, top, frameWidth,
                frameHeight, scale, timer);
        try {
            running = true;
            // frameRate must be set before configureEncoder, because the bitrate and
            // KEY_FRAME_RATE are derived from it and drainEncoder divides by it for timestamps. It
            // matches the 12 fps FrameTimer.
            frameRate = 12;
            configureEncoder(frameWidth, frameHeight, outMp4);
        } catch (Exception e) {
            release();
            throw new RuntimeException(e);
        }
        // Started only after the encoder is configured; the first tick runs on the main thread as
        // soon as the looper reaches it.
        timer.start(task);
    }

    /**
     * Aligns the crop rectangle to multiples of 16 and scales its shorter side down to at most
     * {@code maxWidthOrHeight}.
     *
     * @return {0, 1, 2, 3, 4, 5, 6, 7, 8}:
     * [0] = aligned left
     * [1] = aligned top
     * [2] = aligned right
     * [3] = aligned bottom
     * [4] = output frame width (multiple of 16)
     * [5] = output frame height (multiple of 16)
     * [6] = scale from the aligned rectangle to the output frame
     * [7] = output size of the shorter side
     * [8] = alignment
     */
    private static float[] alignRect(final int left, final int top, final int right,
                                     final int bottom, final int maxWidthOrHeight) {
        // A side shorter than 16 pixels trims to 0, and the division below then throws
        // ArithmeticException.
        int width = right - left, height = bottom - top, ALIGN = 16;
        float[] params = new float[] {left, top, right, bottom, width, height, 1, maxWidthOrHeight, ALIGN};
        int newLeft, newRight, newTop, newBottom;
        // Trims the remainder from both sides, with the odd pixel taken from the right. For
        // example, a width of 1085 at left 0 gives remainder 13, so left becomes 6, right is
        // reduced by 7, and the width becomes 1072.
        final int remainder1 = width % ALIGN;
        final int extra1 = remainder1 / 2;
        newLeft = left + extra1;
        newRight = right - (remainder1 - extra1);
        width -= remainder1;
        final int remainder2 = height % ALIGN;
        final int extra2 = remainder2 / 2;
        newTop = top + extra2;
        newBottom = bottom - (remainder2 - extra2);
        height -= remainder2;
        // longSize is the smaller of the aligned width and height. It is capped at
        // maxWidthOrHeight and rounded down to 16.
        final boolean isWidthLongerThanHeight = width >= height;
        final int longSize = isWidthLongerThanHeight ? height : width, finalLongSize;
        if (longSize >= maxWidthOrHeight) {
            finalLongSize = maxWidthOrHeight;
        } else {
            finalLongSize = longSize;
        }
        final int remainderSize = finalLongSize % ALIGN;
        final int newLongSize = remainderSize == 0 ?
                finalLongSize : finalLongSize - remainderSize;
        // For an aligned 1072x1920: longSize is 1072, newLongSize is 720, and scale is about
        // 0.6716. newHeight = 1920*720/1072 = 1289, rounded down to 1280, so the frame is
        // 720x1280.
        final float scale = newLongSize / (float)longSize;
        int newWidth, newHeight;
        if(isWidthLongerThanHeight) {
            newHeight = newLongSize;
            newWidth = width * newLongSize / height;
            if (newWidth % ALIGN != 0) {
                newWidth = (newWidth / ALIGN) * ALIGN; // round down to a multiple of ALIGN
            }
        } else {
            newWidth = newLongSize;
            newHeight = height * newLongSize / width;
            if(newHeight % ALIGN != 0) {
                newHeight = (newHeight / ALIGN) * ALIGN; // round down to a multiple of ALIGN
            }
        }
        float[] aligned = new float[] {newLeft, newTop, newRight, newBottom, newWidth, newHeight,
                scale, newLongSize, ALIGN};
        return aligned;
    }

    /**
     * Needs at least 9 entries. Index 6, the scale, prints as a float; the others are truncated to
     * int.
     */
    private static String rectToString(float[] f, String s, String e) {
        StringBuilder sb = new StringBuilder();
        sb.append(s);
        for (int i = 0; i < 9; i++) {
            sb.append(i == 6 ? "" + f[i] : "" + (int)f[i]);
            sb.append(i == 8 ? e : ", ");
        }
        return sb.toString();
    }

    /**
     * Draws the view into a bitmap, reusing {@code recycle} when given.
     *
     * @param recycle bitmap to draw into, or null to create one
     * @param left    left of the drawn area in view coordinates
     * @param top     top of the drawn area in view coordinates
     * @param width   <= 0 means the view's width
     */
    static Bitmap drawViewToBitmap(Bitmap recycle, View view, int left, int top,
                                   int width, int height, float scale) {
        if (width <= 0) {
            width = view.getWidth();
        }
        if (height <= 0) {
            height = view.getHeight();
        }
        Bitmap bmp;
        try {
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            // A reused bitmap keeps its own size; width and height only size a newly created one.
            if (recycle != null) {
                bmp = recycle;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                bmp = Bitmap.createBitmap(view.getResources().getDisplayMetrics(), width, height, config);
            } else {
                bmp = Bitmap.createBitmap(width, height, config);
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory yields null instead of an error.
            return null;
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        }
        Canvas canvas = new Canvas(bmp);
        // The scale is applied first, so the translate is in view pixels: view point (left, top)
        // lands at 0,0, and x = left + w lands at w*scale. For example, with left 6 and scale
        // 0.6716, view x 1078 maps to 720.
        canvas.scale(scale, scale);
        canvas.translate(-left, -top);
        view.draw(canvas);
        return bmp;
    }

    private void configureEncoder(int videoWidth, int videoHeight, File outMp4) throws IOException {
        bufferInfo = new MediaCodec.BufferInfo();
        // The Surface color format means frames arrive through createInputSurface, not through
        // input byte buffers.
        MediaFormat frameFormat = MediaFormat.createVideoFormat("video/avc", videoWidth, videoHeight);
        frameFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // For 720x1280 at 12 fps: 0.25*921600*12 = 2,764,800 bit/s. A key frame is requested every
        // second.
        float bppFactor = 0.25f; // bits per pixel
        float bitrate = bppFactor * videoWidth * videoHeight * frameRate;
        frameFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int)bitrate);
        frameFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        frameFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType("video/avc");
        // An encoder whose name marks it as software is swapped for selectEncoder's choice, which
        // only lists encoders that accept surface input.
        if(!isHardwareCodec(encoder.getName())) {
            MediaCodecInfo codecInfo = selectEncoder();
            if (codecInfo != null) {
                MediaCodec defaultEncoder = encoder;
                encoder = MediaCodec.createByCodecName(codecInfo.getName());
                defaultEncoder.release();
            }
        } else {
            selectEncoder();
        }
        encoder.configure(frameFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure() and before start().
        inputSurface = encoder.createInputSurface();
        encoder.start();
        encoderStarted = true;

        // The muxer is created but not started, because addTrack needs the encoder's output
        // format. That format only arrives in drainEncoder with INFO_OUTPUT_FORMAT_CHANGED;
        // trackIndex stays -1 until then.
        muxer = new MediaMuxer(outMp4.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        trackIndex = -1;
        muxerStarted = false;
    }

    /**
     * Can run more than once, since each resource is nulled after release. stop() is guarded
     * because MediaCodec and MediaMuxer throw IllegalStateException when stopped without being
     * started.
     */
    final void release() {
        if (encoder != null) {
            if (encoderStarted) {
                encoder.stop();
            }
            encoder.release();
            encoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxer != null) {
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
        bufferInfo = null;
        trackIndex = -1;
        muxerStarted = false;
        encoderStarted = false;
        running = false;
        ptsUs = 0;
        totalBytes = 0;
        watermark = null;
        watermarkRect = null;
    }

    /**
     * Moves the encoder's output into the muxer.
     *
     * @param endOfStream whether to signal end of input and drain until the end of stream
     */
    void drainEncoder(boolean endOfStream) {
        // Only valid for surface input. Afterwards the loop below keeps draining until a buffer
        // carries END_OF_STREAM.
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {
            // Each dequeue waits up to 10 ms (the timeout is in microseconds), on the main thread.
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Without end of stream, return as soon as no output is ready so the frame tick
                // isn't held up.
                if (!endOfStream) {
                    break; // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = encoder.getOutputFormat();
                // now that we have the output format, start the muxer
                trackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (encoderStatus < 0) {
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }
                // Zeroing the size keeps config data out of the file, but the buffer is still
                // released below.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }
                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);
                    // Timestamps ignore the encoder's values and step by 1000000/12 = 83333 µs per
                    // sample, so playback spacing doesn't depend on timer jitter.
                    bufferInfo.presentationTimeUs = ptsUs;
                    ptsUs += 1000000L / frameRate; // one frame duration
                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    totalBytes += bufferInfo.size;
                }
                // Every dequeued index must be returned, including config and empty buffers, or
                // the encoder runs out of output buffers.
                encoder.releaseOutputBuffer(encoderStatus, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break; // out of while
                }
            }
        } // while
    }

    /**
     * Draws a frame and the watermark onto the encoder's input surface.
     */
    void drawFrame(Bitmap bmp) {
        // Each unlockCanvasAndPost submits one frame to the encoder. The finally block keeps the
        // surface from staying locked if drawing throws.
        Canvas canvas = inputSurface.lockCanvas(null);
        try {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            // The bitmap is stretched over the whole surface; the watermark is drawn on top in
            // frame coordinates.
            canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
            if (watermark != null) {
                canvas.drawBitmap(watermark, null, watermarkRect, paint);
            }
        } finally {
            inputSurface.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Writes the raw pixels of {@code bmp} to {@code path}.
     */
    public static void saveBitmap(String path, Bitmap bmp) {
        // Writes only raw pixels, with no size or config header, so loadBitmap needs the same
        // width and height. Write errors are swallowed.
        ByteBuffer bb = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(bb);
        BufferedOutputStream o = null;
        try {
            o = new BufferedOutputStream(new FileOutputStream(path));
            o.write(bb.array());
        } catch (Exception e) {

        } finally {
            if (o != null) {
                try {
                    o.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Reads raw pixels written by {@link #saveBitmap(String, Bitmap)} into an ARGB_8888 bitmap.
     *
     * @return null if the file is missing or can not be read
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[32 * 1024];
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A file shorter than width*height*4 makes copyPixelsFromBuffer throw, and the catch
            // turns that into null.
            bmp.copyPixelsFromBuffer(ByteBuffer.wrap(out.toByteArray()));
            return bmp;
        } catch (Exception e) {

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Callbacks of a recording.
     */
    public interface RecordListener {
        /**
         * Called after a frame has been drawn to the encoder.
         */
        void onFrameRendered(int frameIndex, Bitmap bmp);

        /**
         * Called when the recording has finished.
         */
        void onRecordingFinished();
    }

    /**
     * Runs a task repeatedly on the main thread at the frame interval.
     */
    static final class FrameTimer {
        /**
         * Single use: after quit(), start() throws.
         */
        boolean running = false;
        boolean quit = false;
        Runnable task;
        long delayMs;
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable tick = new Runnable() {
            @Override
            public final void run() {
                if (running && !quit) {
                    // The next tick is posted before the task runs, so the period is measured
                    // start to start. A task that calls quit() removes this pending tick.
                    handler.postDelayed(tick, delayMs);
                }
                task.run();
            }
        };

        private void checkTask(Runnable task) {
            if (quit) {
                throw new IllegalStateException("Timer has been quit.");
            }
            if (task == null) {
                throw new IllegalArgumentException("Timer task can not be null.");
            }
        }

        private void cancelPending() {
            handler.removeCallbacks(tick);
            running = false;
            // Removes everything posted on this handler, which only this timer uses.
            handler.removeCallbacksAndMessages(null);
        }

        public synchronized final void start(Runnable task) throws IllegalStateException,
                IllegalArgumentException{
            checkTask(task);
            if (running) {
                throw new IllegalStateException("Timer is running. You should stop it before " +
                        "schedule a new one.");
            } else {
                this.task = task;
                int frameRate = 12;
                // 1000/12 gives 83 ms by integer division. Video timing comes from ptsUs, not from
                // this delay.
                delayMs = 1000 / frameRate;
                running = true;
                handler.post(tick);
            }
        }

        public final void quit() {
            cancelPending();
            quit = true;
        }
    }

    // region: select encoder

    private static boolean isHardwareCodec(String name) {
        // Only names starting with OMX.google. count as software; any other name is taken as
        // hardware.
        if (name.startsWith("OMX.google.")) {
            return false;
        } else {
            return true;
        }
    }

    // Prefers a hardware encoder, else the first one found.
    private static MediaCodecInfo selectEncoder() {
        final String mime = "video/avc";
        List<MediaCodecInfo> encoders = findEncoders(mime);
        String encoderList = "";
        for (MediaCodecInfo encoder : encoders) {
            encoderList = encoderList + encoder.getName() + " ";
        }
        for (MediaCodecInfo encoder : encoders) {
            if (isHardwareCodec(encoder.getName())) {
                return encoder;
            }
        }
        // Returns null when no AVC encoder accepts surface input; configureEncoder then keeps its
        // default encoder.
        if (encoders.size() > 0) {
            return encoders.get(0);
        }
        return null;
    }

    // Encoders of the given type that accept surface input.
    private static List<MediaCodecInfo> findEncoders(String mime) {
        List<MediaCodecInfo> result = new ArrayList<>();
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mime)) {
                    MediaCodecInfo.CodecCapabilities capabilities =
                            codecInfo.getCapabilitiesForType(mime);
                    if (capabilities == null || capabilities.colorFormats == null) {
                        continue;
                    }
                    boolean isColorFormatSupportedByEncoder = false;
                    int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
                    for (int format : capabilities.colorFormats) {
                        if (format == colorFormat) {
                            isColorFormatSupportedByEncoder = true;
                            break;
                        }
                    }
                    if (isColorFormatSupportedByEncoder) {
                        result.add(codecInfo);
                        // Stops after adding, so a codec listing the type twice is added once.
                        break;
                    }
                }
            }
        }
        return result;
    }

    // endregion: select encoder
}
