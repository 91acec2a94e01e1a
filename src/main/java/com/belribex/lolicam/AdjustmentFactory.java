package com.belribex.lolicam;

import android.content.Context;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.entity.Adjustment;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds Adjustment entries from mode numbers. Each entry gets its mode, label string, selected
 * and normal icons, and a doubleEndIntensity of 0 or 1.
 */
public final class AdjustmentFactory {
    /**
     * With no modes, a fixed default list is returned. Otherwise each recognized mode adds one new
     * entry, in argument order. Repeated modes give repeated entries and unknown modes are
     * skipped. A null array throws on modes.length. The result is never null, and it is empty only
     * when every given mode is unknown.
     */
    public static List<Adjustment> createAdjustments(Context context, int... modes) {
        final List<Adjustment> adjustments = new ArrayList<>();

        if (modes.length == 0) {
            // The soften entry leads the default list only when this string resource contains
            // "dream", matched case-sensitively.
            final String label = context.getResources().getString(R.string.cd);
            if (label != null && label.contains("dream")) {
                final Adjustment ADJUSTMENT_SOFTEN = new Adjustment();
                ADJUSTMENT_SOFTEN.setMode(12);
                ADJUSTMENT_SOFTEN.setResId(R.string.ag);
                ADJUSTMENT_SOFTEN.setSelectedDrawableId(R.drawable.d9);
                ADJUSTMENT_SOFTEN.setNormalDrawableId(R.drawable.d8);
                // doubleEndIntensity is 0 for soften, temperature and tint, and 1 for brightness,
                // contrast, saturation and sharpen. The explicit-mode cases below use the same
                // values.
                ADJUSTMENT_SOFTEN.setDoubleEndIntensity(0);
                adjustments.add(ADJUSTMENT_SOFTEN);
            }

            // After the optional soften entry, the default order is brightness, contrast,
            // saturation, sharpen, temperature, tint. Modes 5, 16, 19, 20, 21, 17, 18 and 15
            // appear only when asked for.
            final Adjustment ADJUSTMENT_BRIGHTNESS = new Adjustment();
            ADJUSTMENT_BRIGHTNESS.setMode(2);
            ADJUSTMENT_BRIGHTNESS.setResId(R.string.ab);
            ADJUSTMENT_BRIGHTNESS.setSelectedDrawableId(R.drawable.d3);
            ADJUSTMENT_BRIGHTNESS.setNormalDrawableId(R.drawable.d2);
            ADJUSTMENT_BRIGHTNESS.setDoubleEndIntensity(1);
            adjustments.add(ADJUSTMENT_BRIGHTNESS);

            final Adjustment ADJUSTMENT_CONTRAST = new Adjustment();
            ADJUSTMENT_CONTRAST.setMode(3);
            ADJUSTMENT_CONTRAST.setResId(R.string.ad);
            ADJUSTMENT_CONTRAST.setSelectedDrawableId(R.drawable.d5);
            ADJUSTMENT_CONTRAST.setNormalDrawableId(R.drawable.d4);
            ADJUSTMENT_CONTRAST.setDoubleEndIntensity(1);
            adjustments.add(ADJUSTMENT_CONTRAST);

            final Adjustment ADJUSTMENT_SATURATION = new Adjustment();
            ADJUSTMENT_SATURATION.setMode(6);
            ADJUSTMENT_SATURATION.setResId(R.string.aj);
            ADJUSTMENT_SATURATION.setSelectedDrawableId(R.drawable.dg);
            ADJUSTMENT_SATURATION.setNormalDrawableId(R.drawable.df);
            ADJUSTMENT_SATURATION.setDoubleEndIntensity(1);
            adjustments.add(ADJUSTMENT_SATURATION);

            final Adjustment ADJUSTMENT_SHARPEN = new Adjustment();
            ADJUSTMENT_SHARPEN.setMode(8);
            ADJUSTMENT_SHARPEN.setResId(R.string.ak);
            ADJUSTMENT_SHARPEN.setSelectedDrawableId(R.drawable.di);
            ADJUSTMENT_SHARPEN.setNormalDrawableId(R.drawable.dh);
            ADJUSTMENT_SHARPEN.setDoubleEndIntensity(1);
            adjustments.add(ADJUSTMENT_SHARPEN);

            final Adjustment ADJUSTMENT_TEMPERATURE = new Adjustment();
            ADJUSTMENT_TEMPERATURE.setMode(9);
            ADJUSTMENT_TEMPERATURE.setResId(R.string.am);
            ADJUSTMENT_TEMPERATURE.setSelectedDrawableId(R.drawable.dm);
            ADJUSTMENT_TEMPERATURE.setNormalDrawableId(R.drawable.dl);
            ADJUSTMENT_TEMPERATURE.setDoubleEndIntensity(0);
            adjustments.add(ADJUSTMENT_TEMPERATURE);

            final Adjustment ADJUSTMENT_TINT = new Adjustment();
            ADJUSTMENT_TINT.setMode(7);
            ADJUSTMENT_TINT.setResId(R.string.al);
            ADJUSTMENT_TINT.setSelectedDrawableId(R.drawable.dk);
            ADJUSTMENT_TINT.setNormalDrawableId(R.drawable.dj);
            ADJUSTMENT_TINT.setDoubleEndIntensity(0);
            adjustments.add(ADJUSTMENT_TINT);
        } else {
            for (int mode : modes) {
                switch (mode) {
                    // Each case repeats its default-list counterpart field for field, so a change
                    // to one entry must be made in both places.
                    case 12:
                        final Adjustment ADJUSTMENT_SOFTEN = new Adjustment();
                        ADJUSTMENT_SOFTEN.setMode(12);
                        ADJUSTMENT_SOFTEN.setResId(R.string.ag);
                        ADJUSTMENT_SOFTEN.setSelectedDrawableId(R.drawable.d9);
                        ADJUSTMENT_SOFTEN.setNormalDrawableId(R.drawable.d8);
                        ADJUSTMENT_SOFTEN.setDoubleEndIntensity(0);
                        adjustments.add(ADJUSTMENT_SOFTEN);
                        break;

                    case 2:
                        final Adjustment ADJUSTMENT_BRIGHTNESS = new Adjustment();
                        ADJUSTMENT_BRIGHTNESS.setMode(2);
                        ADJUSTMENT_BRIGHTNESS.setResId(R.string.ab);
                        ADJUSTMENT_BRIGHTNESS.setSelectedDrawableId(R.drawable.d3);
                        ADJUSTMENT_BRIGHTNESS.setNormalDrawableId(R.drawable.d2);
                        ADJUSTMENT_BRIGHTNESS.setDoubleEndIntensity(1);
                        adjustments.add(ADJUSTMENT_BRIGHTNESS);
                        break;

                    case 3:
                        final Adjustment ADJUSTMENT_CONTRAST = new Adjustment();
                        ADJUSTMENT_CONTRAST.setMode(3);
                        ADJUSTMENT_CONTRAST.setResId(R.string.ad);
                        ADJUSTMENT_CONTRAST.setSelectedDrawableId(R.drawable.d5);
                        ADJUSTMENT_CONTRAST.setNormalDrawableId(R.drawable.d4);
                        ADJUSTMENT_CONTRAST.setDoubleEndIntensity(1);
                        adjustments.add(ADJUSTMENT_CONTRAST);
                        break;

                    // Modes 5 and 16 build entries that differ only in mode; they share the label
                    // and both icons.
                    case 5:
                        final Adjustment ADJUSTMENT_WHITE_BALANCE = new Adjustment();
                        ADJUSTMENT_WHITE_BALANCE.setMode(5);
                        ADJUSTMENT_WHITE_BALANCE.setResId(R.string.ac);
                        ADJUSTMENT_WHITE_BALANCE.setSelectedDrawableId(2131230836);
                        ADJUSTMENT_WHITE_BALANCE.setNormalDrawableId(R.drawable.dn);
                        ADJUSTMENT_WHITE_BALANCE.setDoubleEndIntensity(1);
                        adjustments.add(ADJUSTMENT_WHITE_BALANCE);
                        break;

                    case 16:
                        final Adjustment ADJUSTMENT_WHITE_BALANCE_2 = new Adjustment();
                        ADJUSTMENT_WHITE_BALANCE_2.setMode(16);
                        ADJUSTMENT_WHITE_BALANCE_2.setResId(R.string.ac);
                        ADJUSTMENT_WHITE_BALANCE_2.setSelectedDrawableId(2131230836);
                        ADJUSTMENT_WHITE_BALANCE_2.setNormalDrawableId(R.drawable.dn);
                        ADJUSTMENT_WHITE_BALANCE_2.setDoubleEndIntensity(1);
                        adjustments.add(ADJUSTMENT_WHITE_BALANCE_2);
                        break;

                    case 6:
                        final Adjustment ADJUSTMENT_SATURATION = new Adjustment();
                        ADJUSTMENT_SATURATION.setMode(6);
                        ADJUSTMENT_SATURATION.setResId(R.string.aj);
                        ADJUSTMENT_SATURATION.setSelectedDrawableId(R.drawable.dg);
                        ADJUSTMENT_SATURATION.setNormalDrawableId(R.drawable.df);
                        ADJUSTMENT_SATURATION.setDoubleEndIntensity(1);
                        adjustments.add(ADJUSTMENT_SATURATION);
                        break;

                    case 8:
                        final Adjustment ADJUSTMENT_SHARPEN = new Adjustment();
                        ADJUSTMENT_SHARPEN.setMode(8);
                        ADJUSTMENT_SHARPEN.setResId(R.string.ak);
                        ADJUSTMENT_SHARPEN.setSelectedDrawableId(R.drawable.di);
                        ADJUSTMENT_SHARPEN.setNormalDrawableId(R.drawable.dh);
                        ADJUSTMENT_SHARPEN.setDoubleEndIntensity(1);
                        adjustments.add(ADJUSTMENT_SHARPEN);
                        break;

                    case 9:
                        final Adjustment ADJUSTMENT_TEMPERATURE = new Adjustment();
                        ADJUSTMENT_TEMPERATURE.setMode(9);
                        ADJUSTMENT_TEMPERATURE.setResId(R.string.am);
                        ADJUSTMENT_TEMPERATURE.setSelectedDrawableId(R.drawable.dm);
                        ADJUSTMENT_TEMPERATURE.setNormalDrawableId(R.drawable.dl);
                        ADJUSTMENT_TEMPERATURE.setDoubleEndIntensity(0);
                        adjustments.add(ADJUSTMENT_TEMPERATURE);
                        break;

                    case 7:
                        final Adjustment ADJUSTMENT_TINT = new Adjustment();
                        ADJUSTMENT_TINT.setMode(7);
                        ADJUSTMENT_TINT.setResId(R.string.al);
                        ADJUSTMENT_TINT.setSelectedDrawableId(R.drawable.dk);
                        ADJUSTMENT_TINT.setNormalDrawableId(R.drawable.dj);
                        ADJUSTMENT_TINT.setDoubleEndIntensity(0);
                        adjustments.add(ADJUSTMENT_TINT);
                        break;

                    case 19:
                        final Adjustment ADJUSTMENT_GAUSSIAN_BLUR = new Adjustment();
                        ADJUSTMENT_GAUSSIAN_BLUR.setMode(19);
                        ADJUSTMENT_GAUSSIAN_BLUR.setResId(R.string.af);
                        // Only modes 19, 17, 18 and 15 call setFree(false). All other entries keep
                        // Adjustment's own default.
                        ADJUSTMENT_GAUSSIAN_BLUR.setFree(false);
                        ADJUSTMENT_GAUSSIAN_BLUR.setSelectedDrawableId(R.drawable.d6);
                        ADJUSTMENT_GAUSSIAN_BLUR.setNormalDrawableId(R.drawable.d7);
                        ADJUSTMENT_GAUSSIAN_BLUR.setDoubleEndIntensity(0);
                        adjustments.add(ADJUSTMENT_GAUSSIAN_BLUR);
                        break;

                    case 20:
                        final Adjustment ADJUSTMENT_GRAINY = new Adjustment();
                        ADJUSTMENT_GRAINY.setMode(20);
                        ADJUSTMENT_GRAINY.setResId(R.string.ae);
                        ADJUSTMENT_GRAINY.setSelectedDrawableId(R.drawable.dd);
                        ADJUSTMENT_GRAINY.setNormalDrawableId(R.drawable.de);
                        ADJUSTMENT_GRAINY.setDoubleEndIntensity(0);
                        adjustments.add(ADJUSTMENT_GRAINY);
                        break;

                    // Mode 21 copies mode 12's label, icons and intensity; only the mode differs.
                    case 21:
                        final Adjustment ADJUSTMENT_SOFTEN_2 = new Adjustment();
                        ADJUSTMENT_SOFTEN_2.setMode(21);
                        ADJUSTMENT_SOFTEN_2.setResId(R.string.ag);
                        ADJUSTMENT_SOFTEN_2.setSelectedDrawableId(R.drawable.d9);
                        ADJUSTMENT_SOFTEN_2.setNormalDrawableId(R.drawable.d8);
                        ADJUSTMENT_SOFTEN_2.setDoubleEndIntensity(0);
                        adjustments.add(ADJUSTMENT_SOFTEN_2);
                        break;

                    case 17:
                        final Adjustment ADJUSTMENT_3DLUT = new Adjustment();
                        ADJUSTMENT_3DLUT.setMode(17);
                        ADJUSTMENT_3DLUT.setResId(R.string.aa);
                        ADJUSTMENT_3DLUT.setFree(false);
                        ADJUSTMENT_3DLUT.setSelectedDrawableId(R.drawable.d1);
                        ADJUSTMENT_3DLUT.setNormalDrawableId(R.drawable.d0);
                        ADJUSTMENT_3DLUT.setDoubleEndIntensity(0);
                        adjustments.add(ADJUSTMENT_3DLUT);
                        break;

                    case 18:
                        final Adjustment ADJUSTMENT_VIGNETTE = new Adjustment();
                        ADJUSTMENT_VIGNETTE.setMode(18);
                        ADJUSTMENT_VIGNETTE.setResId(R.string.ah);
                        ADJUSTMENT_VIGNETTE.setFree(false);
                        ADJUSTMENT_VIGNETTE.setSelectedDrawableId(R.drawable.db);
                        ADJUSTMENT_VIGNETTE.setNormalDrawableId(R.drawable.dc);
                        ADJUSTMENT_VIGNETTE.setDoubleEndIntensity(1);
                        adjustments.add(ADJUSTMENT_VIGNETTE);
                        break;

                    case 15:
                        final Adjustment ADJUSTMENT_GRAYSCALE = new Adjustment();
                        ADJUSTMENT_GRAYSCALE.setMode(15);
                        ADJUSTMENT_GRAYSCALE.setResId(R.string.ai);
                        ADJUSTMENT_GRAYSCALE.setFree(false);
                        ADJUSTMENT_GRAYSCALE.setSelectedDrawableId(R.drawable.da);
                        ADJUSTMENT_GRAYSCALE.setNormalDrawableId(R.drawable.d_);
                        ADJUSTMENT_GRAYSCALE.setDoubleEndIntensity(1);
                        adjustments.add(ADJUSTMENT_GRAYSCALE);
                        break;

                    // An unrecognized mode adds nothing and raises no error.
                    default:
                        break;
                }
            }
        }

        return adjustments;
    }
}
