/*
 * Cycles through a fixed list of bitmaps as animation frames. The constructor loads each name
 * through ScrawlLoader and skips any that do not decode, so there may be fewer frames than names.
 * nextFrame returns the frames in order and wraps back to the first, and getHalfWidth measures the
 * frame that the next call will return.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class FrameAnimator {

    private Context context;
    private List<Bitmap> frames;
    private int index;
    private Bitmap currentBitmap;

    public FrameAnimator(Context context, List<String> list) {
        this.context = context;
        frames = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            if (ScrawlLoader.loadScrawlBitmap(context, list.get(i)) != null) {
                frames.add(ScrawlLoader.loadScrawlBitmap(context, list.get(i)));
            }
        }
        index = 0;
    }

    public Bitmap nextFrame() {
        Bitmap bitmap = null;
        // With no frames it returns null. With 3 frames, successive calls return frames 0, 1, 2, 0
        // and so on. advanceIndex keeps index in range, so the else branch only resets an index
        // that is out of range.
        if (frames != null && frames.size() > 0) {
            if (index < frames.size()) {
                currentBitmap = frames.get(index);
                advanceIndex();
            } else {
                index = 0;
                currentBitmap = frames.get(index);
            }
            bitmap = currentBitmap;
        }
        return bitmap;
    }

    public float getHalfWidth() {
        // The division is done on ints before the cast, so a width of 101 gives 50.0.
        return frames != null && frames.size() > 0 ? (float) (frames.get(index).getWidth() / 2) : 0.0F;
    }

    private void advanceIndex() {
        if (index + 1 < frames.size()) {
            ++index;
        } else {
            index = 0;
        }
    }
}
