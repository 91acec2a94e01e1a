/*
 * Tests the language screen that opens from the settings screen. openLanguage taps the header's
 * entry and looks up LanguageFragment by its class name. tapRow taps one of the fragment's rows
 * and lets the main looper run the result. in() resolves a string under a given locale, which
 * gives the expected text. One test picks row 2 and then row 0 (follow the system); the other
 * reopens the screen after its own back button. After each test, LocaleHelper's static locale
 * fields are cleared.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cameras.dreamycam.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

/** The language screen inside the settings screen; the settings texts follow the pick. */
public class LanguageTest extends RobolectricHost {

    /** LocaleHelper keeps the app locale in static fields; a new process starts without them. */
    @After
    public void forgetProcessLocale() throws Exception {
        forgetLocaleState();
    }

    /**
     * Static so that other test classes can reset the same state; it clears both cachedLocale and
     * autoLocale through SettingsTest.forget.
     */
    static void forgetLocaleState() throws Exception {
        SettingsTest.forget(LocaleHelper.class, "cachedLocale", "autoLocale");
    }

    static String in(Context context, Locale locale, int id) {
        // The configuration is copied, so the activity's own configuration is left as it was and
        // only the new context resolves strings in the given locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(id);
    }

    /** Taps the header's language entry (it shows in the overseas build, R.bool.h). */
    static LanguageFragment openLanguage(SettingActivity activity) {
        // Row 0 of the settings list is the header, and R.id.mi is its language entry.
        SettingsTest.row((RecyclerView) activity.findViewById(R.id.je), 0).findViewById(R.id.mi).performClick();
        idleMain();
        return (LanguageFragment) activity.findFragment(LanguageFragment.class.getName());
    }

    static void tapRow(LanguageFragment fragment, int position) {
        // idleMain runs the work that the tap posts before anything is read back.
        SettingsTest.row((RecyclerView) fragment.getView().findViewById(R.id.i9), position).performClick();
        idleMain();
    }

    @Test
    public void pickTraditionalChineseThenFollowTheSystem() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.je);
        LanguageFragment language = openLanguage(activity);
        assertTrue(language.isVisible());

        tapRow(language, 2);
        String traditional = in(activity, LocaleHelper.ZH_TW, R.string.f5);
        // This check makes sure f5 really differs in Traditional Chinese; otherwise the equality
        // below would pass even if the header never changed.
        assertNotEquals(in(activity, Locale.ENGLISH, R.string.f5), traditional);
        assertEquals(traditional, SettingsTest.text(SettingsTest.row(list, 0), R.id.m8));
        assertEquals(in(activity, LocaleHelper.ZH_TW, R.string.f9),
                SettingsTest.text(language.getView(), R.id.mu));
        // An explicit pick such as row 2 turns automatic locale off.
        assertFalse(LocaleHelper.isAutoLocale(activity));

        // Row 0 turns automatic locale on, so getLocale returns the system locale, which here is
        // not ZH_TW.
        tapRow(language, 0);
        assertTrue(LocaleHelper.isAutoLocale(activity));
        Locale system = LocaleHelper.getLocale(activity);
        assertNotEquals(LocaleHelper.ZH_TW, system);
        assertEquals(in(activity, system, R.string.f5), SettingsTest.text(SettingsTest.row(list, 0), R.id.m8));
        RecyclerView rows = (RecyclerView) language.getView().findViewById(R.id.i9);
        // The R.id.e9 mark moves to the picked row: it is visible on row 0 and gone on row 2.
        assertEquals(View.VISIBLE, SettingsTest.row(rows, 0).findViewById(R.id.e9).getVisibility());
        assertEquals(View.GONE, SettingsTest.row(rows, 2).findViewById(R.id.e9).getVisibility());
    }

    @Test
    public void theLanguageScreenOpensAgainAfterItsOwnBackButton() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        LanguageFragment language = openLanguage(activity);
        // R.id.dt is the language screen's own back button, which hides the fragment while the
        // settings screen stays.
        language.getView().findViewById(R.id.dt).performClick();
        idleMain();
        assertFalse(language.isVisible());

        // Opening a second time must still yield a visible fragment after the first was hidden.
        LanguageFragment again = openLanguage(activity);
        assertNotNull(again);
        assertTrue(again.isVisible());
        // back now closes the language screen, not the settings screen
        activity.onBackPressed();
        idleMain();
        assertFalse(activity.isFinishing());
    }
}
