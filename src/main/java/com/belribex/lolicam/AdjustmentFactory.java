/*
 * Builds the list of Adjustment entries for a caller: each entry carries a mode, a label string
 * id, selected and normal drawable ids, a doubleEndIntensity value and, for some modes, a free
 * flag. Calling with no modes yields a fixed default list, and the Context is read only there, to
 * decide whether the dreamy entry leads it. Calling with modes yields one entry per recognised
 * mode, in argument order, and silently skips values that match no case. Every call allocates new
 * Adjustment objects and a new list, so callers may change what they get without affecting other
 * callers.
 */
package com.belribex.lolicam;

import android.content.Context;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.entity.Adjustment;

import java.util.ArrayList;
import java.util.List;

public final class AdjustmentFactory {
    /**
     * The modes argument is varargs, so createAdjustments(context) takes the default path with an
     * empty array, while passing a null array explicitly throws NullPointerException at
     * modes.length. Example: createAdjustments(ctx, Adjustment.VIGNETTE, Adjustment.BRIGHTNESS)
     * returns [vignette, brightness] in that order, and createAdjustments(ctx, Adjustment.SHARPEN,
     * Adjustment.SHARPEN) returns two separate sharpen objects.
     */
    public static List<Adjustment> createAdjustments(Context context, int... modes) {
        // The list is created fresh on each call and never shared, so the caller owns it.
        final List<Adjustment> adjustments = new ArrayList<>();

        if (modes.length == 0) {
            // The dreamy entry leads the default list only when this string resource contains
            // "dream", matched case-sensitively.
            final String label = context.getResources().getString(R.string.cd);
            // When the resource text lacks that exact lowercase substring, the default list has
            // six entries starting with brightness, otherwise seven starting with dreamy.
            if (label != null && label.contains("dream")) {
                // The default dreamy entry uses the same label, icons and intensity as the
                // explicit BLUR case below, so a change to one should be mirrored in the other.
                final Adjustment dreamy = new Adjustment();
                dreamy.setMode(Adjustment.BLUR);
                dreamy.setResId(R.string.ag);
                dreamy.setSelectedDrawableId(R.drawable.d9);
                dreamy.setNormalDrawableId(R.drawable.d8);
                // doubleEndIntensity is 0 for dreamy, vignette and sharpen, and 1 for brightness,
                // contrast, saturation and shadows. The explicit-mode cases below use the same
                // values.
                dreamy.setDoubleEndIntensity(0);
                adjustments.add(dreamy);
            }

            // After the optional dreamy entry, the default order is brightness, contrast,
            // saturation, shadows, vignette, sharpen. Modes TEMPERATURE, COLDWARM, DISTURB,
            // CURRENT, FANTASY, BLING, FAULT and FILM appear only when asked for.
            final Adjustment brightness = new Adjustment();
            // Each default entry is set up exactly like its counterpart in the explicit switch,
            // because the two paths are written out separately; editing one path without the other
            // makes the same mode look different depending on how the list was requested.
            brightness.setMode(Adjustment.BRIGHTNESS);
            brightness.setResId(R.string.ab);
            brightness.setSelectedDrawableId(R.drawable.d3);
            brightness.setNormalDrawableId(R.drawable.d2);
            brightness.setDoubleEndIntensity(1);
            adjustments.add(brightness);

            final Adjustment contrast = new Adjustment();
            contrast.setMode(Adjustment.CONTRAST);
            contrast.setResId(R.string.ad);
            contrast.setSelectedDrawableId(R.drawable.d5);
            contrast.setNormalDrawableId(R.drawable.d4);
            contrast.setDoubleEndIntensity(1);
            adjustments.add(contrast);

            final Adjustment saturation = new Adjustment();
            saturation.setMode(Adjustment.SATURATION);
            saturation.setResId(R.string.aj);
            saturation.setSelectedDrawableId(R.drawable.dg);
            saturation.setNormalDrawableId(R.drawable.df);
            saturation.setDoubleEndIntensity(1);
            adjustments.add(saturation);

            final Adjustment shadows = new Adjustment();
            shadows.setMode(Adjustment.SHADOW);
            shadows.setResId(R.string.ak);
            shadows.setSelectedDrawableId(R.drawable.di);
            shadows.setNormalDrawableId(R.drawable.dh);
            shadows.setDoubleEndIntensity(1);
            adjustments.add(shadows);

            final Adjustment vignette = new Adjustment();
            vignette.setMode(Adjustment.VIGNETTE);
            vignette.setResId(R.string.am);
            vignette.setSelectedDrawableId(R.drawable.dm);
            vignette.setNormalDrawableId(R.drawable.dl);
            vignette.setDoubleEndIntensity(0);
            adjustments.add(vignette);

            final Adjustment sharpen = new Adjustment();
            sharpen.setMode(Adjustment.SHARPEN);
            sharpen.setResId(R.string.al);
            sharpen.setSelectedDrawableId(R.drawable.dk);
            sharpen.setNormalDrawableId(R.drawable.dj);
            sharpen.setDoubleEndIntensity(0);
            adjustments.add(sharpen);
        } else {
            // Entries are appended in the order the modes are passed, not in the fixed default
            // order, so the caller controls both which entries appear and their sequence.
            for (int mode : modes) {
                // Each case label is an Adjustment constant, so two constants sharing a value
                // would stop this switch from compiling.
                switch (mode) {
                    // Unlike the default path, an explicit BLUR request always adds the dreamy
                    // entry, with no check of the string resource.
                    case Adjustment.BLUR:
                        final Adjustment dreamy = new Adjustment();
                        dreamy.setMode(Adjustment.BLUR);
                        dreamy.setResId(R.string.ag);
                        dreamy.setSelectedDrawableId(R.drawable.d9);
                        dreamy.setNormalDrawableId(R.drawable.d8);
                        dreamy.setDoubleEndIntensity(0);
                        adjustments.add(dreamy);
                        break;

                    case Adjustment.BRIGHTNESS:
                        final Adjustment brightness = new Adjustment();
                        brightness.setMode(Adjustment.BRIGHTNESS);
                        brightness.setResId(R.string.ab);
                        brightness.setSelectedDrawableId(R.drawable.d3);
                        brightness.setNormalDrawableId(R.drawable.d2);
                        brightness.setDoubleEndIntensity(1);
                        adjustments.add(brightness);
                        break;

                    case Adjustment.CONTRAST:
                        final Adjustment contrast = new Adjustment();
                        contrast.setMode(Adjustment.CONTRAST);
                        contrast.setResId(R.string.ad);
                        contrast.setSelectedDrawableId(R.drawable.d5);
                        contrast.setNormalDrawableId(R.drawable.d4);
                        contrast.setDoubleEndIntensity(1);
                        adjustments.add(contrast);
                        break;

                    // Modes TEMPERATURE and COLDWARM build entries that differ only in mode; they
                    // share the label and both icons.
                    case Adjustment.TEMPERATURE:
                        final Adjustment temperature = new Adjustment();
                        temperature.setMode(Adjustment.TEMPERATURE);
                        temperature.setResId(R.string.ac);
                        temperature.setSelectedDrawableId(R.drawable.do_);
                        temperature.setNormalDrawableId(R.drawable.dn);
                        temperature.setDoubleEndIntensity(1);
                        adjustments.add(temperature);
                        break;

                    case Adjustment.COLDWARM:
                        final Adjustment coldWarm = new Adjustment();
                        coldWarm.setMode(Adjustment.COLDWARM);
                        coldWarm.setResId(R.string.ac);
                        coldWarm.setSelectedDrawableId(R.drawable.do_);
                        coldWarm.setNormalDrawableId(R.drawable.dn);
                        coldWarm.setDoubleEndIntensity(1);
                        adjustments.add(coldWarm);
                        break;

                    case Adjustment.SATURATION:
                        final Adjustment saturation = new Adjustment();
                        saturation.setMode(Adjustment.SATURATION);
                        saturation.setResId(R.string.aj);
                        saturation.setSelectedDrawableId(R.drawable.dg);
                        saturation.setNormalDrawableId(R.drawable.df);
                        saturation.setDoubleEndIntensity(1);
                        adjustments.add(saturation);
                        break;

                    case Adjustment.SHADOW:
                        final Adjustment shadows = new Adjustment();
                        shadows.setMode(Adjustment.SHADOW);
                        shadows.setResId(R.string.ak);
                        shadows.setSelectedDrawableId(R.drawable.di);
                        shadows.setNormalDrawableId(R.drawable.dh);
                        shadows.setDoubleEndIntensity(1);
                        adjustments.add(shadows);
                        break;

                    case Adjustment.VIGNETTE:
                        final Adjustment vignette = new Adjustment();
                        vignette.setMode(Adjustment.VIGNETTE);
                        vignette.setResId(R.string.am);
                        vignette.setSelectedDrawableId(R.drawable.dm);
                        vignette.setNormalDrawableId(R.drawable.dl);
                        vignette.setDoubleEndIntensity(0);
                        adjustments.add(vignette);
                        break;

                    case Adjustment.SHARPEN:
                        final Adjustment sharpen = new Adjustment();
                        sharpen.setMode(Adjustment.SHARPEN);
                        sharpen.setResId(R.string.al);
                        sharpen.setSelectedDrawableId(R.drawable.dk);
                        sharpen.setNormalDrawableId(R.drawable.dj);
                        sharpen.setDoubleEndIntensity(0);
                        adjustments.add(sharpen);
                        break;

                    // From here on, the modes appear only when a caller names them. The selected
                    // and normal drawables are set in the same order as in every other case, so
                    // the first id is the one shown when the entry is selected.
                    case Adjustment.DISTURB:
                        final Adjustment glitch = new Adjustment();
                        glitch.setMode(Adjustment.DISTURB);
                        glitch.setResId(R.string.af);
                        // Only modes DISTURB, BLING, FAULT and FILM call setFree(false). All other
                        // entries keep Adjustment's own default.
                        glitch.setFree(false);
                        glitch.setSelectedDrawableId(R.drawable.d6);
                        glitch.setNormalDrawableId(R.drawable.d7);
                        glitch.setDoubleEndIntensity(0);
                        adjustments.add(glitch);
                        break;

                    // CURRENT leaves setFree untouched, so it keeps Adjustment's own default even
                    // though it sits among the modes that only appear on request.
                    case Adjustment.CURRENT:
                        final Adjustment electric = new Adjustment();
                        electric.setMode(Adjustment.CURRENT);
                        electric.setResId(R.string.ae);
                        electric.setSelectedDrawableId(R.drawable.dd);
                        electric.setNormalDrawableId(R.drawable.de);
                        electric.setDoubleEndIntensity(0);
                        adjustments.add(electric);
                        break;

                    // Mode FANTASY copies mode BLUR's label, icons and intensity; only the mode
                    // differs.
                    case Adjustment.FANTASY:
                        final Adjustment fantasy = new Adjustment();
                        fantasy.setMode(Adjustment.FANTASY);
                        fantasy.setResId(R.string.ag);
                        fantasy.setSelectedDrawableId(R.drawable.d9);
                        fantasy.setNormalDrawableId(R.drawable.d8);
                        fantasy.setDoubleEndIntensity(0);
                        adjustments.add(fantasy);
                        break;

                    case Adjustment.BLING:
                        final Adjustment bling = new Adjustment();
                        bling.setMode(Adjustment.BLING);
                        bling.setResId(R.string.aa);
                        bling.setFree(false);
                        bling.setSelectedDrawableId(R.drawable.d1);
                        bling.setNormalDrawableId(R.drawable.d0);
                        bling.setDoubleEndIntensity(0);
                        adjustments.add(bling);
                        break;

                    // FAULT and FILM combine setFree(false) with doubleEndIntensity 1, whereas
                    // DISTURB and BLING use 0.
                    case Adjustment.FAULT:
                        final Adjustment distort = new Adjustment();
                        distort.setMode(Adjustment.FAULT);
                        distort.setResId(R.string.ah);
                        distort.setFree(false);
                        distort.setSelectedDrawableId(R.drawable.db);
                        distort.setNormalDrawableId(R.drawable.dc);
                        distort.setDoubleEndIntensity(1);
                        adjustments.add(distort);
                        break;

                    case Adjustment.FILM:
                        final Adjustment film = new Adjustment();
                        film.setMode(Adjustment.FILM);
                        film.setResId(R.string.ai);
                        film.setFree(false);
                        film.setSelectedDrawableId(R.drawable.da);
                        film.setNormalDrawableId(R.drawable.d_);
                        film.setDoubleEndIntensity(1);
                        adjustments.add(film);
                        break;

                    // A value that matches no case adds nothing, so an explicit call whose modes
                    // all miss returns an empty list rather than falling back to the default list.
                    default:
                        break;
                }
            }
        }

        // The result can be empty only on the explicit path; the default path always holds at
        // least six entries.
        return adjustments;
    }
}
