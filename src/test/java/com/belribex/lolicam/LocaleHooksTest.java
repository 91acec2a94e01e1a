/*
 * Checks that a locale set through LocaleHelper on one screen reaches another, stopped screen and
 * its fragment once that screen restarts. Screen and Panel are minimal subclasses of BaseActivity
 * and BaseFragment that record what their locale hooks receive. The order matters: the back screen
 * is set up and stopped, then the front screen's panel receives the choice and is destroyed. Only
 * after that is the back screen restarted. After each test, LocaleHelper's static fields are reset
 * to null by reflection.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Locale;

/** BaseActivity's and BaseFragment's locale hooks: a language chosen on another screen reaches a screen when it comes back. */
public class LocaleHooksTest extends RobolectricHost {

    public static class Screen extends BaseActivity {
        Locale applied;

        @Override
        public void applyLocale(Locale locale) {
            super.applyLocale(locale);
            applied = locale;
        }
    }

    /**
     * The panel shows a bare View and only records the locale it is told about.
     */
    public static class Panel extends BaseFragment {
        Locale told;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container) {
            return new View(getContext());
        }

        @Override
        public void onLocaleChanged(Locale locale) {
            told = locale;
        }
    }

    private static Panel addPanel(BaseActivity activity) {
        Panel panel = new Panel();
        // commitNow attaches the fragment before the method returns, so it can receive locale
        // calls straight away.
        activity.getSupportFragmentManager().beginTransaction().add(panel, "panel").commitNow();
        return panel;
    }

    /** LocaleHelper keeps the locale for the process; the next test's process starts afresh. */
    @After
    public void forgetProcessLocale() throws Exception {
        for (String name : new String[] {"cachedLocale", "autoLocale"}) {
            Field field = LocaleHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void languageChosenElsewhereReachesAScreenWhenItComesBack() {
        ActivityController<Screen> back = Robolectric.buildActivity(Screen.class).setup();
        Panel panel = addPanel(back.get());
        // The choice is whichever of EN and ZH_TW differs from the current locale, so the change
        // can be seen: if the current locale is EN, ZH_TW is chosen.
        Locale chosen = LocaleHelper.getLocale(back.get()).equals(LocaleHelper.EN) ? LocaleHelper.ZH_TW : LocaleHelper.EN;
        back.pause().stop();

        ActivityController<Screen> front = Robolectric.buildActivity(Screen.class).setup();
        Panel chooser = addPanel(front.get());
        // what the language screen does with a choice
        LocaleHelper.setFragmentLocale(chooser, chosen);
        assertEquals(chosen, chooser.told);
        // At the moment of the choice, neither the stopped screen nor its panel has been told
        // anything.
        assertNull(back.get().applied);
        assertNull(panel.told);
        front.pause().stop().destroy();

        // Restarting and resuming is what delivers the pending locale to both the screen and its
        // panel.
        back.restart().resume();
        assertEquals(chosen, back.get().applied);
        assertEquals(chosen, panel.told);
        assertEquals(chosen, back.get().getResources().getConfiguration().locale);
    }
}
