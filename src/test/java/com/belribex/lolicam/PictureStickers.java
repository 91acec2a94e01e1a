package com.belribex.lolicam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.dreamycam.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The stickers on the editor's picture and the handles around the selected one, for the sticker and text tests. */
final class PictureStickers {
    private PictureStickers() {
    }

    static List<StickerView> stickersOnPicture(CutpasteActivity editor) {
        List<StickerView> found = new ArrayList<>();
        ViewGroup layer = (ViewGroup) editor.findViewById(R.id.ie);
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof StickerView) {
                found.add((StickerView) layer.getChildAt(i));
            }
        }
        return found;
    }

    /** Half a second without touching (two touch-downs within 200 ms are a double tap). */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The handle buttons around the selected sticker: delete, mirror, opacity, scale. */
    static List<View> handles(CutpasteActivity editor) {
        List<View> found = new ArrayList<>();
        ViewGroup layer = (ViewGroup) editor.findViewById(R.id.sticker_layer);
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof ImageView) {
                found.add(layer.getChildAt(i));
            }
        }
        return found;
    }
}
