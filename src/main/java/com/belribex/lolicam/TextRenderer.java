package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

/**
 * Draws the texts of an export layer. Each text is one of the app's text drawers
 * (TransformableItem, e.g. StickerTextDrawable), laid out in layout units.
 */
public final class TextRenderer {

    /**
     * Draws the texts in list order, scaled from layout units to output pixels. Entries that are
     * not text drawers are skipped.
     */
    public static void drawTexts(Context context, Canvas canvas, List<?> textInfos, float scale) {
        for (Object info : textInfos) {
            if (!(info instanceof TransformableItem)) {
                continue;
            }
            canvas.save();
            canvas.scale(scale, scale);
            ((TransformableItem) info).draw(canvas);
            canvas.restore();
        }
    }
}
