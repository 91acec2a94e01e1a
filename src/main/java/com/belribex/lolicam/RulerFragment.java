/*
 * Runs a ruler panel whose RotateAngleRuler reports an absolute scale, which is turned here into
 * deltas for RulerListener. lastScale keeps the last absolute value, so the deltas sent since the
 * last reset add up to it: moving to 3 and then to 5 sends 3 and then 2. Cancel sends minus that
 * total, and reset sends it through onScaleChanged and zeroes the ruler. Showing the panel again
 * zeroes the ruler and lastScale without any callback.
 */
package com.belribex.lolicam;

import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.widget.RotateAngleRuler;

public class RulerFragment extends BaseFragment implements View.OnClickListener {

    public interface RulerListener {
        void onConfirm();
        void onCancel(float deltaScale);
        void onScaleChanged(float deltaScale);
    }

    private RotateAngleRuler ruler;
    private ConstraintLayout cancelButton;
    private ConstraintLayout confirmButton;
    private RelativeLayout rulerContainer;
    private TextView scaleText;
    private ImageView resetButton;

    RulerListener listener;

    /**
     * Zeroed on reset and whenever the panel is shown again; cancel leaves it unchanged.
     */
    private float lastScale;

    public static RulerFragment newInstance() {
        return new RulerFragment();
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container) {
        final View view = inflater.inflate(R.layout.bf, container, false);
        initViews(view);
        initListeners();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs on each show. lastScale is cleared before setCurrentScale, so if the ruler reports
        // the new value, the computed delta is 0.
        if (!hidden) {
            ruler.ticks.reset();
            lastScale = 0f;
            ruler.setCurrentScale(0f);
        }
    }

    private void initViews(View view) {
        ruler = (RotateAngleRuler) view.findViewById(R.id.ik);
        cancelButton = (ConstraintLayout) view.findViewById(R.id.bn);
        confirmButton = (ConstraintLayout) view.findViewById(R.id.bw);
        rulerContainer = (RelativeLayout) view.findViewById(R.id.i1);
        scaleText = (TextView) view.findViewById(R.id.lp);
        resetButton = (ImageView) view.findViewById(R.id.f6);

        DrawableBuilders.GradientShapeBuilder containerBuilder = DrawableBuilders.shape().solid(
                getHostActivity().getResources().getColor(R.color.fn));
        // The corner radius and stroke width come straight from integer resources, with no dp
        // conversion here.
        containerBuilder.cornerRadius = getHostActivity().getResources().getInteger(R.integer.ac);
        containerBuilder.stroke(getHostActivity().getResources().getInteger(R.integer.ad),
                getHostActivity().getResources().getColor(R.color.fo)).applyTo(rulerContainer);

        DrawableBuilders.GradientShapeBuilder resetBuilder = DrawableBuilders.shape().solid(
                getHostActivity().getResources().getColor(R.color.fr));
        resetBuilder.cornerRadius = getHostActivity().getResources().getInteger(R.integer.ac);
        resetBuilder.applyTo(resetButton);

        DrawableBuilders.GradientShapeBuilder cursorBuilder = DrawableBuilders.shape().gradient(GradientDrawable.Orientation.TL_BR,
                getHostActivity().getResources().getColor(R.color.fq),
                getHostActivity().getResources().getColor(R.color.fp));
        cursorBuilder.cornerRadius = getHostActivity().getResources().getInteger(R.integer.ae);
        final GradientDrawable cursorDrawable = cursorBuilder.build();
        ruler.setCursorDrawable(cursorDrawable);

    }

    private void initListeners() {
        ruler.setCallback(new RulerCallbacks.ScaleChangeListener() {
            @Override
            public void onScaleChanged(float currentScale) {
                // The delta is taken against the previous value before lastScale is updated; for
                // example, moving from 2.5 to 4 sends 1.5.
                final float deltaScale = currentScale - lastScale;
                // The label shows the absolute scale, not the delta.
                scaleText.setText(String.format(getContext().getString(R.string.ap), String.valueOf(currentScale)));
                if (listener != null) {
                    listener.onScaleChanged(deltaScale);
                }
                lastScale = currentScale;
            }
        });
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bn:
                hideFragment(this);
                if (listener != null) {
                    // Sends the negated total of everything applied since the last reset.
                    // lastScale keeps its value until the panel is shown again.
                    listener.onCancel(-lastScale);
                }
                break;
            case R.id.bw:
                hideFragment(this);
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.f6:
                // The whole reset runs only when a listener is set; without one, the ruler keeps
                // its position.
                if (listener != null) {
                    ruler.ticks.reset();
                    // undo the whole accumulated rotation
                    listener.onScaleChanged(-lastScale);
                    // Zeroed before setCurrentScale, so any callback from the ruler reports a
                    // delta of 0 rather than repeating the undo.
                    lastScale = 0f;
                    ruler.setCurrentScale(0f);
                }
                break;
            default:
                break;
        }
    }
}
