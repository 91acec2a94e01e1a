/*
 * Implements a touch drawing layer that records each finger stroke as a DoodleView kept in a list,
 * and supports undo, redo, restore and clear. restoreState loads per-brush setting lists.
 * setWidthPosition picks one index into them, and each ACTION_DOWN copies the values at that index
 * into the fields handed to a new stroke. All strokes share two bitmaps created in onMeasure: a
 * stroke layer and a display layer, and onDraw copies only the display layer to the screen. Undo
 * moves the newest stroke into strokeHistory, and redo appends from it again. Each draw reports
 * the enable state of both buttons to the ButtonStateListener.
 */
package com.belribex.lolicam.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.lolicam.DensityUtil;
import com.belribex.lolicam.DoodleView;
import com.belribex.lolicam.OptionItem;
import com.belribex.lolicam.ScrawlLoader;
import com.belribex.lolicam.StrokeHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Draw functions
 */
public class ScrawlView extends View implements View.OnTouchListener {

    /**
     * Offscreen stroke layer, created once in onMeasure at the measured size in ARGB_4444; it
     * stays null until then and is wiped only by clear().
     */
    private Canvas strokeCanvas;
    private Bitmap strokeBitmap;
    /**
     * Layer that onDraw copies to the screen; it is wiped when needsRedraw is set and by clear().
     */
    private Bitmap displayBitmap;
    private Canvas displayCanvas;

    /**
     * Configured as a 30px round stroke in init, but in this class it only paints displayBitmap
     * onto the view canvas.
     */
    private Paint strokePaint;
    /**
     * With the CLEAR mode, drawPaint sets every pixel of the target to transparent.
     */
    private Paint clearPaint;
    /**
     * The per-stroke settings below are refreshed on ACTION_DOWN from the list entry at
     * widthPosition when that index is in range; otherwise they keep their last value.
     */
    private int lineWidth;
    /**
     * Strokes in the order they were started; undo always takes the last element.
     */
    private List<OptionItem> strokes;
    private DoodleView currentStroke;
    private Bitmap patternBitmap;
    private int brushSize;
    /**
     * Set by restoreState only when the lineWidths list it receives is non-empty.
     */
    private boolean hasLineWidths;
    private boolean needsRedraw;
    private int opacity;

    private List<String> penTypes;

    private int pointX;
    private int pointY;

    private boolean isInverted;
    private boolean hasEffect;
    private int imageWidth;
    private int strokeLineWidth;
    private float alpha;

    /**
     * Shared index into every per-brush list below; -1 selects nothing, so the current field
     * values stay in use.
     */
    private int widthPosition;
    /**
     * Parallel per-brush lists filled by restoreState. Their sizes may differ, so each is
     * bounds-checked on its own.
     */
    private List<Integer> lineWidths;
    private List<Integer> imageWidths;
    private List<Integer> strokeLineWidths;
    private List<Integer> pointXs;
    private List<Integer> dashSpacings;
    private List<Integer> dashWidths;
    private List<Float> alphas;
    private int dashSpacing;
    private int dashWidth;
    private DashPathEffect dashEffect;
    private Context context;
    private String brushId;

    // removed strokes that can be restored again
    private StrokeHistory<OptionItem> strokeHistory;
    /**
     * Read by dispatchTouchEvent; it starts false, so the view ignores touches until a caller sets
     * it.
     */
    public boolean touchEnabled;

    /**
     * Index of the last stroke that restore keeps; -1 keeps none. syncHistory sets it and clear
     * resets it.
     */
    private int undoIndex = -1;

    private ButtonStateListener callback;

    /**
     * All three constructors set the same defaults (no width position, touches off, no effects)
     * before init builds the paints and lists.
     */
    public ScrawlView(Context context, Bitmap bitmap) {
        super(context);
        widthPosition = -1;
        hasEffect = false;
        hasLineWidths = false;
        needsRedraw = false;
        touchEnabled = false;
        alpha = 0;
        isInverted = false;
        this.context = context;
        init();
    }

    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        widthPosition = -1;
        isInverted = false;
        hasEffect = false;
        hasLineWidths = false;
        needsRedraw = false;
        touchEnabled = false;
        alpha = 0;
        this.context = context;
        init();
    }

    public ScrawlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        widthPosition = -1;
        hasEffect = false;
        hasLineWidths = false;
        needsRedraw = false;
        isInverted = false;
        touchEnabled = false;
        alpha = 0;
        this.context = context;
        init();
    }

    private void init() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(30);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokes = new ArrayList<>();
        strokeHistory = new StrokeHistory<>();
        penTypes = new ArrayList<>();
        lineWidths = new ArrayList<>();
        imageWidths = new ArrayList<>();
        strokeLineWidths = new ArrayList<>();
        pointXs = new ArrayList<>();
        dashSpacings = new ArrayList<>();
        dashWidths = new ArrayList<>();
        alphas = new ArrayList<>();

        // Registering itself means every event that dispatchTouchEvent lets through reaches
        // onTouch.
        setOnTouchListener(this);
        canRedo();
        canUndo();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bitmaps are made only on the first measure; later measures reuse them even if the
        // view size changes.
        if (strokeBitmap == null || strokeCanvas == null) {
            strokeBitmap =
                Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            strokeCanvas = new Canvas(strokeBitmap);
        }
        if (displayBitmap == null || displayCanvas == null) {
            displayBitmap =
                Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            displayCanvas = new Canvas(displayBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        for (int i = 0; i < strokes.size(); i++) {
            strokes.get(i).setSelected(false);
        }

        // undo, redo and restore set needsRedraw. On that draw the display bitmap is wiped
        // and every remaining stroke gets setSelected(true). On other draws all flags stay false.
        if (needsRedraw) {
            displayCanvas.drawPaint(clearPaint);
            for (int i = 0; i < strokes.size(); i++) {
                strokes.get(i).setSelected(true);
            }

            needsRedraw = false;
        }

        // The screen shows only displayBitmap; strokeBitmap is never drawn here directly.
        canvas.drawBitmap(displayBitmap, 0, 0, strokePaint);
        // Buttons are refreshed after each draw, and undo, redo, restore and clear all invalidate,
        // so the listener is updated on the frame that follows them.
        canRedo();
        canUndo();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When touches are off, the event is reported unhandled and onTouch is never called.
        if (touchEnabled) {
            return super.dispatchTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any other action, such as cancel or a pointer action, matches no case but is still
        // consumed by the final return.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Example: with widthPosition 2 and a two-entry lineWidths list, the check fails
                // and lineWidth keeps its previous value.
                if (widthPosition >= 0 && widthPosition < lineWidths.size()) {
                    lineWidth = lineWidths.get(widthPosition);
                }

                if (widthPosition >= 0 && widthPosition < dashSpacings.size()) {
                    dashSpacing = dashSpacings.get(widthPosition);
                }

                if (widthPosition >= 0 && widthPosition < dashWidths.size()) {
                    dashWidth = dashWidths.get(widthPosition);
                }

                // The dash effect is rebuilt only for a positive dash spacing. Otherwise the
                // previous effect stays, which is null after restoreState.
                if (dashSpacing > 0) {
                    // Intervals are on and off lengths converted from dp to pixels, with phase 0.
                    // Example: dashWidth 4 and dashSpacing 2 give 4dp dashes with 2dp gaps.
                    dashEffect = new DashPathEffect(
                        new float[] { DensityUtil.dpToPx(context, dashWidth), DensityUtil.dpToPx(context, dashSpacing) },
                        0);
                }

                if (widthPosition >= 0 && widthPosition < pointXs.size()) {
                    pointX = pointXs.get(widthPosition);
                }

                if (widthPosition >= 0 && widthPosition < strokeLineWidths.size()) {
                    strokeLineWidth = strokeLineWidths.get(widthPosition);
                }

                if (widthPosition >= 0 && widthPosition < imageWidths.size()) {
                    imageWidth = imageWidths.get(widthPosition);
                }

                if (widthPosition >= 0 && widthPosition < alphas.size()) {
                    alpha = alphas.get(widthPosition);
                }

                // A stroke starts only if some width is positive. After a restore with empty
                // lists, all three are 0, so a touch draws nothing and currentStroke still points
                // at the earlier stroke.
                if (strokeLineWidth > 0 || lineWidth > 0 || imageWidth > 0) {
                    currentStroke =
                        new DoodleView(context, strokeBitmap, strokeCanvas, displayBitmap, displayCanvas, lineWidth,
                            brushSize, hasLineWidths, patternBitmap, dashEffect, pointX, pointY, hasEffect,
                            strokeLineWidth, opacity, penTypes, isInverted, imageWidth, alpha, brushId);

                    strokes.add(currentStroke);
                    // Drawing a new stroke empties the history, so strokes undone before it can no
                    // longer be redone.
                    if (strokeHistory != null) {
                        strokeHistory.clear();
                    }

                    if (currentStroke != null) {
                        currentStroke.onTouchDown(view, motionEvent);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.onTouchMove(view, motionEvent);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    currentStroke.onTouchUp(view, motionEvent);
                }
                break;
        }
        // Consuming every event is what makes the move and up events of a gesture follow its down.
        return true;
    }

    /**
     * Zeroes the brush settings and drops the pattern, the dash effect and the pen types.
     * dashSpacing, dashWidth, widthPosition and the other lists are left as they are.
     */
    private void resetState() {
        lineWidth = 0;
        imageWidth = 0;
        strokeLineWidth = 0;
        brushSize = 0;
        opacity = 0;
        pointX = 0;
        pointY = 0;
        isInverted = false;
        hasEffect = false;
        hasLineWidths = false;
        needsRedraw = false;
        alpha = 0;
        patternBitmap = null;
        dashEffect = null;
        penTypes.clear();
    }

    /**
     * Takes effect on the next ACTION_DOWN. An index outside a list leaves that list's setting
     * unchanged.
     */
    public void setWidthPosition(int value) {
        widthPosition = value;
    }

    /**
     * Overwritten on the next touch down if widthPosition is in range of lineWidths.
     */
    public void setLineWidth(int value) {
        lineWidth = value;
    }

    public void setImageWidth(int value) {
        imageWidth = value;
    }

    public void setStrokeLineWidth(int value) {
        strokeLineWidth = value;
    }

    /**
     * Resets first, then copies each list's contents into the view's own lists, so later changes
     * to the caller's lists do not reach this view. A null list argument makes addAll throw
     * NullPointerException.
     */
    public final void restoreState(List<Integer> lineWidths, int brushSize, List<Integer> dashSpacings,
        List<Integer> dashWidths, List<Integer> pointXs, int pointY, String patternTitle, List<Integer> strokeLineWidths,
        int opacity, List<Integer> imageWidths, List<String> penTypes, List<Float> alphas, boolean inverted,
        String brushId) {
        resetState();

        this.brushId = brushId;
        this.brushSize = brushSize;
        this.pointY = pointY;
        this.patternBitmap = ScrawlLoader.loadScrawlBitmap(context, patternTitle);
        this.opacity = opacity;
        isInverted = inverted;

        this.lineWidths.clear();
        this.lineWidths.addAll(lineWidths);

        this.strokeLineWidths.clear();
        this.strokeLineWidths.addAll(strokeLineWidths);

        this.imageWidths.clear();
        this.imageWidths.addAll(imageWidths);

        this.penTypes.clear();
        this.penTypes.addAll(penTypes);

        this.pointXs.clear();
        this.pointXs.addAll(pointXs);

        this.dashWidths.clear();
        this.dashWidths.addAll(dashWidths);

        this.dashSpacings.clear();
        this.dashSpacings.addAll(dashSpacings);

        this.alphas.clear();
        this.alphas.addAll(alphas);

        if (strokeLineWidths.size() > 0) {
            hasEffect = true;
        }

        if (lineWidths.size() > 0) {
            hasLineWidths = true;
        }
    }

    /**
     * Returns the distinct stroke titles in first-seen order. Example: titles A, B, A give [A, B].
     */
    public List<String> getDrawPensType() {
        List<String> scrawlTitles = new ArrayList<>();

        for (int i = 0; i < strokes.size(); i++) {
            if (!scrawlTitles.contains(strokes.get(i).getTitle())) {
                scrawlTitles.add(strokes.get(i).getTitle());
            }
        }

        return scrawlTitles;
    }

    public int getDrawPensSize() {
        if (strokes == null || strokes.isEmpty()) {
            return 0;
        }

        return strokes.size();
    }

    /**
     * Marks every current stroke as the baseline for restore: with 3 strokes undoIndex becomes 2.
     * With no strokes, undoIndex is left unchanged. The history is emptied.
     */
    public final void syncHistory() {
        if (strokes != null && strokes.size() > 0) {
            undoIndex = strokes.size() - 1;
        }
        if (strokeHistory != null) {
            strokeHistory.clear();
            canUndo();
        }
        canRedo();
    }

    /**
     * Removes strokes from the end down to undoIndex. Example: undoIndex 2 and 5 strokes removes
     * indices 4 and 3, leaving 3. With undoIndex -1 every stroke is removed.
     */
    public final void restore() {
        if (strokes.size() > undoIndex) {
            for (int i = strokes.size() - 1; i > undoIndex; i--) {
                strokes.remove(i);
            }
        }
        if (strokeHistory != null) {
            strokeHistory.clear();
            canUndo();
        }
        needsRedraw = true;
        invalidate();
    }

    /**
     * Runs only when canRedo is true, so strokes at or below undoIndex are never taken back. At
     * most 10 strokes can sit in the history before further undo is refused.
     */
    public final void undo() {

        if (!canRedo()) {
            return;
        }

        if (strokes != null && strokes.size() > 0) {
            if (strokeHistory != null) {
                strokeHistory.push(strokes.get(strokes.size() - 1));
            }
            strokes.remove(strokes.size() - 1);
        }
        canRedo();
        needsRedraw = true;
        invalidate();
    }

    /**
     * Runs only when canUndo finds entries in the history; it appends the entry from next() and
     * then calls advance().
     */
    public final void redo() {

        if (!canUndo()) {
            return;
        }

        if (strokeHistory != null && !strokeHistory.isNextEmpty()) {
            if (strokes != null) {
                strokes.add(strokeHistory.next());
            }
            strokeHistory.advance();
        }

        canUndo();
        needsRedraw = true;
        invalidate();
    }

    /**
     * Drops every stroke, the history and the current stroke, and wipes both layers. The null
     * checks cover a call before the first measure.
     */
    public final void clear() {
        currentStroke = null;
        undoIndex = -1;
        if (strokes != null) {
            strokes.clear();
        }
        if (strokeHistory != null) {
            strokeHistory.clear();
        }
        if (displayCanvas != null) {
            displayCanvas.drawPaint(clearPaint);
        }
        if (strokeCanvas != null) {
            strokeCanvas.drawPaint(clearPaint);
        }
        invalidate();
    }

    /**
     * Reports its result through setRedoEnabled every time it runs. Example: undoIndex 1, 3
     * strokes and an empty history give true.
     */
    private boolean canRedo() {
        // strokes past undoIndex can be taken back while the history holds fewer than 10
        if (strokes != null) {
            if ((strokes.size() > (undoIndex + 1)) && strokeHistory != null && strokeHistory.size() < 10) {
                if (callback != null) {
                    callback.setRedoEnabled(true);
                }
                return true;
            }
        }

        if (callback != null) {
            callback.setRedoEnabled(false);
        }
        return false;
    }

    /**
     * True while the history holds any entry; the result is also sent through setUndoEnabled.
     */
    private boolean canUndo() {
        if (strokeHistory != null && strokeHistory.size() > 0) {
            if (callback != null) {
                callback.setUndoEnabled(true);
            }
            return true;
        }

        if (callback != null) {
            callback.setUndoEnabled(false);
        }
        return false;
    }

    /**
     * The listener is not told the current state here; it hears on the next draw or on the next
     * undo, redo, restore or sync call.
     */
    public void setCallback(ButtonStateListener callback) {
        this.callback = callback;
    }

    /**
     * Receives enable flags each time the state helpers run, including repeats of an unchanged
     * value.
     */
    public interface ButtonStateListener {
        void setUndoEnabled(boolean enabled);

        void setRedoEnabled(boolean enabled);
    }
}
