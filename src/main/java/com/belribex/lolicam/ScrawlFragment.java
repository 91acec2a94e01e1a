package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.brush.ScrawlView;
import com.belribex.lolicam.brush.entity.ScrawlFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the scrawl (brush drawing) view.
 */
public class ScrawlFragment extends BaseFragment {

    public static com.belribex.lolicam.ScrawlFragment newInstance() {
        return new com.belribex.lolicam.ScrawlFragment();
    }

    /**
     * Forwards the undo and redo enablement reported by the scrawl view.
     */
    public interface OnStateChangeListener {
        void onUndoStateChanged(boolean enabled);

        void onRedoStateChanged(boolean enabled);
    }


    /**
     * Receives the button state changes reported by the scrawl view
     */
    com.belribex.lolicam.ScrawlFragment.OnStateChangeListener stateListener;

    ScrawlView scrawlView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View wrapper = inflater.inflate(R.layout.bh, container, false);

        bindViews(wrapper);
        bindCallback();

        return wrapper;
    }

    private void bindViews(View wrapper) {
        scrawlView = (ScrawlView) wrapper.findViewById(R.id.kf);
        // Every newly inflated view starts with drawing enabled.
        setEraseMode(true);
    }

    private void bindCallback() {
        if (scrawlView != null) {
            scrawlView.setCallback(new ScrawlView.ButtonStateListener() {
                @Override
                public void setRedoEnabled(boolean enabled) {
                    // ScrawlView reports here whether strokes can be taken off, i.e. undo. State
                    // changes reported before a listener is assigned are dropped.
                    if (stateListener != null) {
                        stateListener.onUndoStateChanged(enabled);
                    }
                }

                @Override
                public void setUndoEnabled(boolean enabled) {
                    if (stateListener != null) {
                        stateListener.onRedoStateChanged(enabled);
                    }
                }
            });
        }
    }

    /**
     * Selects the brush width
     *
     * @param position position of the width in the brush's width list
     */
    public final void setPaintSize(int position) {
        scrawlView.setWidthPosition(position);
    }

    /**
     * Applies the parameters of a brush file to the drawing board
     * @param file brush description, may be null
     */
    final public void setScrawlFile(ScrawlFile file) {
        /**
         * Brush parameters
         * widths        ----------Need to multiply by coefficient on import based on scale
         * pathColor     ----------String to int set color
         * dashedSpacing ----------Need to multiply by coefficient on import based on scale
         * dashedWidth   ----------Need to multiply by coefficient on import based on scale
         * shadowRadius  ----------Need to multiply by coefficient on import based on scale
         * shadowColor   ----------String to int set color
         */
        List<Float> modulus = new ArrayList<>();
        List<Integer> widths = new ArrayList<>();
        List<Integer> trokeWidths = new ArrayList<>();
        List<Integer> imageWidths = new ArrayList<>();
        List<Integer> dashedSpacings = new ArrayList<>();
        List<Integer> dashedWidths = new ArrayList<>();
        List<Integer> shadowRadius = new ArrayList<>();
        List<Float> spacings = new ArrayList<>();

        List<String> imageNames = new ArrayList<>();

        String bgImageName = null;

        int pathColor = 0;
        int trokeColor = 0;
        int shadowColor = 0;
        String id = null;
        String name = null;

        boolean randomRotation = false;


        if (file != null) {
            // The scale list must not be null when lines, troke or image is set, because each loop
            // below reads its size.
            modulus = file.getScale();
            id = file.getBrushId();
            name = file.getBrushName();

            if (file.getLines() != null) {
                widths.clear();
                dashedSpacings.clear();
                dashedWidths.clear();
                shadowRadius.clear();

                int w = file.getLines().getWidth();
                int ds = file.getLines().getDashedSpacing();
                int dw = file.getLines().getDashedWidth();
                int sr = file.getLines().getShadowRadius();
                String pc = file.getLines().getColor();
                String sc = file.getLines().getShadowColor();
                bgImageName = file.getLines().getBgImageName();
                //Every base value is multiplied by each scale factor
                for (int i = 0; i < modulus.size(); i++) {
                    widths.add((int) (w * modulus.get(i)));
                    dashedSpacings.add((int) (ds * modulus.get(i)));
                    dashedWidths.add((int) (dw * modulus.get(i)));
                    shadowRadius.add((int) (sr * modulus.get(i)));
                }
                // A null or empty colour string keeps 0, which is transparent. Any other string
                // must be a format Color.parseColor accepts, or it throws
                // IllegalArgumentException.
                if (pc != null && !pc.isEmpty()) {
                    pathColor = Color.parseColor(pc);
                }
                if (sc != null && !sc.isEmpty()) {
                    shadowColor = Color.parseColor(sc);
                }
            }
            if (file.getTroke() != null) {
                trokeWidths.clear();
                int w = file.getTroke().getWidth();
                String pc = file.getTroke().getColor();
                for (int i = 0; i < modulus.size(); i++) {
                    trokeWidths.add((int) (w * modulus.get(i)));
                }
                if (pc != null && !pc.isEmpty()) {
                    trokeColor = Color.parseColor(pc);
                }
            }
            if (file.getImage() != null) {
                imageWidths.clear();
                imageNames.clear();
                int iw = file.getImage().getWidth();
                int s = file.getImage().getSpacing();
                //Every base value is multiplied by each scale factor
                for (int i = 0; i < modulus.size(); i++) {
                    imageWidths.add((int) (iw * modulus.get(i)));
                    // Spacings stay as floats, unlike the widths, which are truncated to int.
                    spacings.add(s * modulus.get(i));
                }
                imageNames.addAll(file.getImage().getName());
                randomRotation = file.getImage().isRotation();
            }
        }

        //This package identifies the brush by its name, others by its id
        String packageName = getHostActivity().getPackageName();
        String bundleIdentifier = "com.cameras.dreamycam".equals(packageName) ? name : id;
        // Called even when file is null, passing empty lists, zero colours and a null identifier.
        scrawlView.restoreState(widths, pathColor, dashedSpacings, dashedWidths, shadowRadius, shadowColor,
                bgImageName, trokeWidths, trokeColor, imageWidths, imageNames, spacings, randomRotation, bundleIdentifier);

    }

    public void setEraseMode(boolean enabled) {
        scrawlView.touchEnabled = enabled;
    }

    public final List<String> getUsedBrushes() {
        scrawlView.syncHistory();
        return scrawlView.getDrawPensType();
    }

    public Bitmap exportBitmap(float ratio) {
        // Returns null when there is no view or nothing has been drawn, so callers must handle a
        // null bitmap.
        if (scrawlView == null || scrawlView.getDrawPensSize() == 0) {
            return null;
        }


        Bitmap capture = LaunchChecker.captureView(scrawlView);
        if (capture == null) {
            return null;
        }
        int captureWidth = capture.getWidth();
        int captureHeight = capture.getHeight();

        float brushRatio = (float) captureWidth / captureHeight;
        int newWidth, newHeight;
        int left, top;
        // Centre-crops the capture to width/height = ratio; ratio must be positive, or a zero
        // width or height reaches createBitmap, which rejects it. For a 1080x1920 capture
        // (brushRatio 0.5625), ratio 1.0 takes the else branch and gives 1080x1080 at top
        // (1920-1080)/2 = 420, while ratio 0.5 gives 960x1920 at left 60.
        if (ratio < brushRatio) {
            newWidth = (int) (captureHeight * ratio);
            newHeight = captureHeight;
            left = (captureWidth - newWidth) / 2;
            top = 0;
        } else {
            newWidth = captureWidth;
            newHeight = (int) (captureWidth / ratio);
            left = 0;
            top = (captureHeight - newHeight) / 2;
        }

        return Bitmap.createBitmap(capture, left, top, newWidth, newHeight);
    }
}
