/*
 * Records a fixed run of frames from a view region into the recorder, once per tick of the frame
 * timer on the main thread. Each run drains pending encoder output, redraws the view into a reused
 * bitmap, draws it onto the encoder and notifies the listener. The run after the last frame stops
 * the timer, drains to end of stream, releases the recorder and reports completion.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 添加帧到编码器的任务。
 */
final class FrameTask implements Runnable {
    final int frameCount;
    // 帧序号（从0开始）。
    private int frameIndex;
    // 为减少内存抖动，绘制view得到bitmap时，重用该bitmap。
    private Bitmap frameBitmap;
    final float scale;
    final ViewVideoRecorder.FrameTimer timer;
    final ViewVideoRecorder recorder;
    final View view;
    final int left, top, width, height;

    FrameTask(ViewVideoRecorder recorder, final View view, final int left, final int top,
              final int width, final int height, final float scale,
              final ViewVideoRecorder.FrameTimer timer) {
        this.recorder = recorder;
        // At the timer's 12 frames per second, 72 frames last about 6 seconds.
        this.frameCount = 72;
        this.view = view;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.timer = timer;
    }

    @Override
    public void run() {
        if (frameIndex < frameCount) {
            // Copied before the increment, so the listener gets the 0-based index of the frame
            // just drawn.
            int frameIndex = this.frameIndex;
            this.frameIndex++;
            recorder.drainEncoder(false);
            frameBitmap = ViewVideoRecorder.drawViewToBitmap(frameBitmap, view, left, top,
                            width, height, scale);
            recorder.drawFrame(frameBitmap);
            if (recorder.listener != null) {
                recorder.listener.onFrameRendered(frameIndex, frameBitmap);
            }
        } else {
            // The tick has already posted the next run before calling this task, so quitting
            // removes it.
            timer.quit();
            try {
                // 等待最后一帧编码完成，从编码器取出剩余的所有数据。
                recorder.drainEncoder(true);
            } finally {
                // Released in finally so the encoder and muxer are freed even if the final drain
                // throws.
                recorder.release();
                if (recorder.listener != null) {
                    recorder.listener.onRecordingFinished();
                }
            }
        }
    }
}
