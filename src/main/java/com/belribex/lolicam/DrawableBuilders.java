/*
 * Fluent builders that create Android drawables and color state lists in code. Each static factory
 * returns a new builder; its setters only record values in fields, and build assembles the
 * drawable from them in one pass. applyTo-style methods call build and attach the result to a
 * view, using setBackgroundCompat for backgrounds. Sizes given in dp pass through the shared
 * dpToPx helper, which reads the display density from the passed Context. A builder keeps its
 * recorded values after build, so calling build again creates a new drawable from the same
 * settings.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import java.util.ArrayList;
import java.util.List;

public final class DrawableBuilders {

    /*************************************
     ****     Gradient Shape Builder   ****
     ************************************/

    public static GradientShapeBuilder shape() {
        return new GradientShapeBuilder();
    }

    public static final class GradientShapeBuilder {

        /**
         * Public and defaulting to a rectangle, so it can be set directly or through shape(int).
         */
        public int shape = GradientDrawable.RECTANGLE;
        public float cornerRadius;
        /**
         * When set, these eight radii take precedence over the single cornerRadius in build.
         */
        private float[] cornerRadii;
        /**
         * Used only while gradientColors is null; it defaults to opaque black.
         */
        private int solidColor = Color.BLACK;
        private int strokeWidth;
        private int strokeColor;
        /**
         * width and height are applied in build only when both are positive.
         */
        private int width;
        private int height;
        /**
         * Null means solid fill; the solid setters clear it and the gradient setters replace it,
         * so whichever kind is set last wins.
         */
        private int[] gradientColors;
        private Orientation orientation = Orientation.TOP_BOTTOM;

        private GradientShapeBuilder() {
        }

        public GradientShapeBuilder shape(int shape) {
            this.shape = shape;
            return this;
        }

        /**
         * The radius in pixels, used as given.
         */
        public GradientShapeBuilder cornerRadius(float radius) {
            cornerRadius = radius;
            return this;
        }

        public GradientShapeBuilder solid(int color) {
            solidColor = color;
            gradientColors = null;
            return this;
        }

        public GradientShapeBuilder solidFromHex(String color) {
            solidColor = Color.parseColor(color);
            gradientColors = null;
            return this;
        }

        public GradientShapeBuilder solidFromRes(Context context, int colorRes) {
            solidColor = context.getResources().getColor(colorRes);
            gradientColors = null;
            return this;
        }

        /**
         * dp must hold at least eight values, ordered as x and y radius pairs for top-left,
         * top-right, bottom-right, then bottom-left corners; each is converted to pixels
         * separately.
         */
        public GradientShapeBuilder cornerRadiiFromDp(Context context, float[] dp) {
            float[] radii = new float[8];
            for (int i = 0; i < 8; i++) {
                radii[i] = dpToPx(context, dp[i]);
            }
            cornerRadii = radii;
            return this;
        }

        public GradientShapeBuilder cornerRadiusFromDp(Context context, float dp) {
            cornerRadius = dpToPx(context, dp);
            return this;
        }

        public GradientShapeBuilder stroke(int width, int color) {
            strokeWidth = width;
            strokeColor = color;
            return this;
        }

        public GradientShapeBuilder strokeDp(Context context, float dp, int color) {
            strokeWidth = dpToPx(context, dp);
            strokeColor = color;
            return this;
        }

        public GradientShapeBuilder hairlineStroke(Context context, String color) {
            // 0.2 dp rounds to 0 px at density 2.0 (0.4 + 0.5 truncates to 0), so build then skips
            // the stroke; at density 3.0 it gives 1 px.
            strokeWidth = dpToPx(context, 0.2f);
            strokeColor = Color.parseColor(color);
            return this;
        }

        public GradientShapeBuilder gradient(Orientation orientation, int startColor,
                int endColor) {
            this.orientation = orientation;
            gradientColors = new int[]{startColor, endColor};
            return this;
        }

        public GradientShapeBuilder gradientThreeColors(Orientation orientation,
                int startColor, int centerColor, int endColor) {
            this.orientation = orientation;
            gradientColors = new int[]{startColor, centerColor, endColor};
            return this;
        }

        public GradientDrawable build() {
            // The constructor accepts null colors; the solid color is set just below in that case.
            GradientDrawable drawable = new GradientDrawable(orientation, gradientColors);
            drawable.setShape(shape);
            if (gradientColors == null) {
                drawable.setColor(solidColor);
            }
            if (cornerRadii != null) {
                drawable.setCornerRadii(cornerRadii);
            } else {
                drawable.setCornerRadius(cornerRadius);
            }
            // A zero or negative width means no stroke is drawn at all.
            if (strokeWidth > 0) {
                drawable.setStroke(strokeWidth, strokeColor);
            }
            if (width > 0 && height > 0) {
                drawable.setSize(width, height);
            }
            // Linear is always forced, so the orientation set with the gradient colors decides the
            // direction.
            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            return drawable;
        }

        public GradientDrawable applyTo(View view) {
            GradientDrawable drawable = build();
            setBackgroundCompat(view, drawable);
            return drawable;
        }

    }

    /*************************************
     ****       State List Builder     ****
     ************************************/

    public static StateListBuilder stateList() {
        return new StateListBuilder();
    }

    public static final class StateListBuilder {

        public Drawable defaultDrawable;
        /**
         * stateSets and stateDrawables are parallel lists; entry i of one pairs with entry i of
         * the other.
         */
        private List<int[]> stateSets;
        private List<Drawable> stateDrawables;

        private StateListBuilder() {
            stateSets = new ArrayList<>();
            stateDrawables = new ArrayList<>();
        }

        private StateListBuilder addPressed(Drawable drawable) {
            stateSets.add(new int[]{android.R.attr.state_pressed});
            stateDrawables.add(drawable);
            return this;
        }

        public StateListBuilder addPressedRes(Context context) {
            // Always loads R.drawable.eq; there is no parameter for choosing a different drawable.
            return addPressed(context.getResources().getDrawable(R.drawable.eq));
        }

        public StateListBuilder addSelected(Drawable drawable) {
            stateSets.add(new int[]{android.R.attr.state_selected});
            stateDrawables.add(drawable);
            return this;
        }

        public StateListBuilder addSelectedRes(Context context, int drawableRes) {
            return addSelected(context.getResources().getDrawable(drawableRes));
        }

        public StateListBuilder defaultDraw(Drawable drawable) {
            defaultDrawable = drawable;
            return this;
        }

        public StateListBuilder setDefaultRes(Context context, int drawableRes) {
            defaultDrawable = context.getResources().getDrawable(drawableRes);
            return this;
        }

        public StateListDrawable build() {
            StateListDrawable stateList = new StateListDrawable();
            // States are added in call order, and a StateListDrawable shows the first entry that
            // matches, so earlier additions take priority.
            for (int i = 0, size = stateDrawables.size(); i < size; i++) {
                stateList.addState(stateSets.get(i), stateDrawables.get(i));
            }
            // The wildcard matches every state, so it goes last and the default drawable shows
            // only when no earlier entry matches.
            stateList.addState(StateSet.WILD_CARD, defaultDrawable);
            return stateList;
        }

        public StateListDrawable applyTo(View view) {
            StateListDrawable stateList = build();
            setBackgroundCompat(view, stateList);
            return stateList;
        }

        public StateListDrawable applyToImageView(ImageView imageView) {
            StateListDrawable stateList = build();
            imageView.setImageDrawable(stateList);
            return stateList;
        }

    }

    /*************************************
     ****     Color State List Builder ****
     ************************************/

    public static ColorStateListBuilder colorStateList() {
        return new ColorStateListBuilder();
    }

    public static final class ColorStateListBuilder {

        /**
         * Public and never set by a method here, so it stays 0 (fully transparent) unless assigned
         * directly.
         */
        public int normalColor;
        private List<int[]> stateSets;
        private List<Integer> stateColors;
        private ColorStateListBuilder() {
            stateSets = new ArrayList<>();
            stateColors = new ArrayList<>();
        }

        public ColorStateListBuilder addSelected(int color) {
            stateSets.add(new int[]{android.R.attr.state_selected});
            stateColors.add(color);
            return this;

        }

        public ColorStateList build() {
            // One slot per added state plus one for the fallback, e.g. two addSelected calls give
            // three entries.
            int stateLength = stateColors.size() + 1;
            int[][] states = new int[stateLength][1];
            int[] colors = new int[stateLength];
            // j equals the number of added states, so the loop fills every slot except the last
            // one.
            for (int i = 0, j = stateLength - 1; i < j; i++) {
                states[i] = stateSets.get(i);
                colors[i] = stateColors.get(i);
            }
            // The wildcard entry comes last so the colors added before it win whenever their state
            // applies.
            states[stateLength - 1] = StateSet.WILD_CARD;
            colors[stateLength - 1] = normalColor;
            return new ColorStateList(states, colors);
        }

        public ColorStateList applyToTextView(TextView textView) {
            ColorStateList colorStateList = build();
            textView.setTextColor(colorStateList);
            return colorStateList;
        }

    }

    /*************************************
     ****        Level List Builder    ****
     ************************************/

    public static LevelListBuilder levelList() {
        return new LevelListBuilder();
    }

    public static final class LevelListBuilder {

        private List<Integer> minLevels;
        private List<Integer> maxLevels;
        private List<Drawable> levelDrawables;

        private LevelListBuilder() {
            minLevels = new ArrayList<>();
            maxLevels = new ArrayList<>();
            levelDrawables = new ArrayList<>();
        }

        private LevelListBuilder addDrawable(Drawable drawable) {
            levelDrawables.add(drawable);
            int size = minLevels.size();
            // Each drawable's level range is its own index, e.g. the third drawable added responds
            // only to level 2.
            minLevels.add(size);
            maxLevels.add(size);
            return this;
        }

        public LevelListBuilder addDrawableRes(Context context, int drawableRes) {
            return addDrawable(context.getResources().getDrawable(drawableRes));
        }

        private LevelListDrawable build() {
            LevelListDrawable listDrawable = new LevelListDrawable();
            for (int i = 0, size = levelDrawables.size(); i < size; i++) {
                // Levels with no matching range, such as one past the last index, select no
                // drawable.
                listDrawable.addLevel(minLevels.get(i), maxLevels.get(i), levelDrawables.get(i));
            }
            return listDrawable;
        }

        public LevelListDrawable applyToImageView(ImageView imageView) {
            LevelListDrawable listDrawable = build();
            imageView.setImageDrawable(listDrawable);
            return listDrawable;
        }

    }

    /*************************************
     ****    Layer List Builder ****
     ************************************/

    public static LayerDrawableBuilder layers() {
        return new LayerDrawableBuilder();
    }

    public static final class LayerDrawableBuilder {

        private List<Drawable> drawables = new ArrayList<>();
        /**
         * insets lines up with drawables by index and supplies the layer insets in build.
         */
        private List<Rect> insets = new ArrayList<>();

        private LayerDrawableBuilder() {
        }

        private LayerDrawableBuilder addLayer(Drawable drawable, int left, int top, int right,
                int bottom) {
            drawables.add(drawable);
            insets.add(new Rect(left, top, right, bottom));
            return this;
        }

        public LayerDrawableBuilder addWithInset(Drawable drawable, Context context,
                float secondOffsetBottomDp) {
            // Only the bottom edge gets an offset; dpToPx returns 0 for the other three without
            // touching resources.
            return addLayer(drawable, dpToPx(context, 0), dpToPx(context, 0), dpToPx(context, 0),
                    dpToPx(context, secondOffsetBottomDp));
        }

        public LayerDrawable build() {
            int size = drawables.size();
            Drawable[] drawablesArray = new Drawable[size];
            for (int i = 0; i < size; i++) {
                drawablesArray[i] = drawables.get(i);
            }
            // Layers draw in insertion order, so the first drawable added sits at the bottom.
            LayerDrawable layerDrawable = new LayerDrawable(drawablesArray);
            for (int i = 0; i < size; i++) {
                Rect rect = insets.get(i);
                // Index i matches the array order above, so each inset lands on the drawable it
                // was added with.
                layerDrawable.setLayerInset(i, rect.left, rect.top, rect.right, rect.bottom);
            }
            return layerDrawable;
        }

    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(View view, Drawable drawable) {
        // setBackground exists from API 16 (Jelly Bean); older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    static int dpToPx(Context context, float dp) {
        // Zero returns at once without reading resources.
        if (dp == 0) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results half up, e.g. 0.75 dp at density
        // 2.0 gives 1.5 + 0.5 = 2 px; negative inputs truncate toward zero instead.
        return (int) (dp * scale + 0.5f);
    }

}
