/*
 * Stepped selector that draws dotCount dots joined by line segments and lets the user pick one by
 * touching or dragging along it. initViews reads the sizes and count from resources, derives the
 * spacing, adds the lines and then the dots as left-offset ConstraintLayout children, and selects
 * dot 0. onTouch maps the touch x to the nearest dot, and selectPosition swaps the selected state
 * and notifies the listener.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.DensityUtil;
import com.belribex.lolicam.DrawableBuilders;

import java.util.ArrayList;
import java.util.List;

public class BlingSeekBar extends ConstraintLayout implements View.OnTouchListener {

    private Context context;
    private List<ImageView> imageDots;
    private List<View> lineDots;
    private OnSeekBtnClickListener listener;

    private int totalWidth;
    private int lineHeight;
    private int dotSize;
    private int selectedIndex = 0;

    private int dotCount;
    private int dotStep;
    private int dotGap;

    public BlingSeekBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BlingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public BlingSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    private void initViews() {
        imageDots = new ArrayList<>();
        lineDots = new ArrayList<>();
        // Width, line height and dot size are dp values from integer resources converted to
        // pixels; dotCount is a plain count.
        totalWidth = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.au));
        lineHeight = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.at));
        dotSize = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.as));
        dotCount = context.getResources().getInteger(R.integer.ar);

        // dotStep is the centre-to-centre distance and dotGap the empty space between dots; with
        // width 300, dot 30 and count 4 they are 90 and 60. dotCount must be at least 2, otherwise
        // the integer division by zero throws.
        dotStep = (totalWidth - dotSize) / (dotCount - 1);
        dotGap = (totalWidth - dotSize * dotCount) / (dotCount - 1);

        // one line between each pair of neighbouring dots
        for (int i = 0; i < dotCount; i++) {
            if (i != dotCount - 1) {
                addLineDot(i);
            }
        }

        // Dots are added after the lines so they draw over the line ends.
        for (int i = 0; i < dotCount; i++) {
            addImageDot(i);
        }

        if (imageDots.size() > 0 && imageDots.get(0) != null) {
            imageDots.get(0).setSelected(true);
            // The listener can only be set after construction, so this initial selection is never
            // reported.
            if (listener != null)
                listener.onPositionSelected(0);
        }

        setOnTouchListener(this);
    }

    private void addImageDot(int position) {
        ImageView imgDot = new ImageView(context);
        LayoutParams params = new LayoutParams(dotSize, dotSize);
        // Only positions 0 to 3 get a drawable pair; further dots stay without an image.
        switch (position) {
            case 0:
                setDotDrawables(imgDot, R.drawable.fk, R.drawable.fj);
                break;
            case 1:
                setDotDrawables(imgDot, R.drawable.fe, R.drawable.fd);
                break;
            case 2:
                setDotDrawables(imgDot, R.drawable.fg, R.drawable.ff);
                break;
            case 3:
                setDotDrawables(imgDot, R.drawable.fi, R.drawable.fh);
                break;
            default:
                break;
        }


        // Before layout, getLeft, getTop and getBottom return 0, which is ConstraintLayout's
        // parent id, so each dot is pinned to the parent's left and centred vertically.
        params.leftToLeft = this.getLeft();
        params.topToTop = this.getTop();
        params.bottomToBottom = this.getBottom();
        // The offset (dotGap + dotSize) * position equals dotStep * position: with the numbers
        // above it is 0, 90, 180 and 270, so the last dot ends at 300.
        params.setMargins((dotGap + dotSize) * position, 0, 0, 0);

        imgDot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imgDot, params);
        imageDots.add(imgDot);
    }

    private void addLineDot(int position) {
        View lineDot = new View(context);
        LayoutParams params = new LayoutParams(dotStep, lineHeight);
        DrawableBuilders.StateListBuilder builder = DrawableBuilders.stateList()
                .addSelected(DrawableBuilders.shape().solidFromHex("#FFFF8FBB").build());
        builder.defaultDrawable = DrawableBuilders.shape().solidFromHex("#FFE8E9F1").build();
        builder.applyTo(lineDot);

        params.leftToLeft = this.getLeft();
        params.topToTop = this.getTop();
        params.bottomToBottom = this.getBottom();
        // Starting half a dot in and spanning dotStep, each line runs from one dot's centre to the
        // next: 15 to 105, 105 to 195, 195 to 285.
        params.setMargins(dotSize / 2 + dotStep * position, 0, 0, 0);

        addView(lineDot, params);
        lineDots.add(lineDot);
    }

    /**
     * The first drawable shows while the view is selected, the second otherwise.
     */
    private static void setDotDrawables(ImageView v, int sourceIDSelected, int sourceIDDefault) {
        DrawableBuilders.StateListBuilder builder = DrawableBuilders.stateList()
                .addSelected(v.getContext().getResources().getDrawable(sourceIDSelected));
        builder.defaultDrawable = v.getContext().getResources().getDrawable(sourceIDDefault);
        builder.applyTo(v);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spacing was fixed in initViews, so this measured width does not move dots or lines
        // already placed.
        totalWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                x = (int) event.getX(); //相对于自己
                for (int i = 0; i < lineDots.size(); i++) {
                    // A touch left of the first line selects dot 0.
                    if (x < lineDots.get(0).getLeft()) {
                        selectPosition(0);
                        break;
                    }
                    // Each threshold is the midpoint between dot i and dot i+1; with lines at 15,
                    // 105 and 195 the cuts are 60, 150 and 240, so x = 100 selects dot 1.
                    if (x < (lineDots.get(i).getLeft() + dotStep / 2)) {
                        selectPosition(i);
                        break;
                    }

                    // A touch past the last midpoint selects the final dot; x = 250 reaches this
                    // on the first pass.
                    if (x > (lineDots.get(lineDots.size() - 1).getLeft() + dotStep / 2)) {
                        selectPosition(imageDots.size() - 1);
                        break;
                    }
                }
                break;
        }
        // Consuming every event, DOWN included, is what keeps MOVE and UP arriving.
        return true;
    }


    private void selectPosition(int position) {
        // Repeated touches on the same dot do not notify the listener again.
        if (selectedIndex == position) {
            return;
        }

        // Touch handling only passes indices 0 to dotCount-1, the range get() accepts.
        if (imageDots.size() > 0 && imageDots.get(position) != null) {
            imageDots.get(selectedIndex).setSelected(false);
            selectedIndex = position;

            imageDots.get(position).setSelected(true);
            if (listener != null)
                listener.onPositionSelected(position);
        }
    }

    /**
     * Receives the index of the newly selected dot.
     */
    public interface OnSeekBtnClickListener {
        void onPositionSelected(int position);
    }

    public void setOnSeekBtnClick(OnSeekBtnClickListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
    }
}
