package com.belribex.lolicam;

import android.content.Context;
import android.view.View;

/**
 * The view of a template's SVG mask in the editor. Its tag is the template's
 * TuleEdtData.SvgInfo, which the export reads (shape, size, mode, fill, file); the shape itself is
 * drawn by the save pipeline (CanvasRenderer), not on screen.
 */
public class SvgView extends View {
    public SvgView(Context context) {
        super(context);
    }
}
