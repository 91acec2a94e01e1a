/*
 * Checks LocaleHelper's locale rules on the shared application instance: how a system locale
 * change is mapped to a supported locale while auto mode is on, that a language picked in the
 * settings survives later system changes, and how the start-up call stores or clears the saved
 * locale. Because every test works on the same application and preferences, the after-hook resets
 * the process locale state so a stored locale or auto flag cannot leak into the next test.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The LocaleHelper hooks the language job rests on: stored locale, auto mode, translation. */
public class LocaleRulesTest extends RobolectricHost {

    /**
     * Runs after each test, so a locale picked or stored in one test does not carry over to the
     * next.
     */
    @After
    public void forgetProcessLocale() throws Exception {
        LanguageTest.forgetLocaleState();
    }

    /**
     * Copies the current configuration, sets the new system locale on the copy and delivers it
     * through onConfigurationChanged, as a device language change would, then returns the locale
     * the app's resources hold afterwards.
     */
    private static Locale systemChangesTo(LoliCamApplication app, Locale system) {
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(system);
        app.onConfigurationChanged(config);
        // The incoming config still holds the system locale, so the app applies its mapped choice
        // to its resources rather than rewriting the configuration it was given.
        assertEquals(system, config.locale);
        return app.getResources().getConfiguration().locale;
    }

    @Test
    public void followingTheSystemTranslatesToASupportedLocale() {
        LoliCamApplication app = (LoliCamApplication) RuntimeEnvironment.getApplication();
        assertTrue(LocaleHelper.isAutoLocale(app));
        // zh-HK maps to Traditional (ZH_TW) and zh-SG to Simplified (ZH_CN).
        assertEquals(LocaleHelper.ZH_TW, systemChangesTo(app, new Locale("zh", "HK")));
        assertEquals(LocaleHelper.ZH_CN, systemChangesTo(app, new Locale("zh", "SG")));
        // An explicit Hans script wins over the HK region and gives Simplified.
        assertEquals(LocaleHelper.ZH_CN,
                systemChangesTo(app, new Locale.Builder().setLanguage("zh").setScript("Hans").setRegion("HK").build()));
        // unsupported languages become English; a supported language keeps its country
        assertEquals(LocaleHelper.EN, systemChangesTo(app, Locale.JAPAN));
        assertEquals(Locale.UK, systemChangesTo(app, Locale.UK));
        // getLocale reports the mapped locale, here en-GB, as the current one.
        assertEquals(Locale.UK, LocaleHelper.getLocale(app));
    }

    @Test
    public void aPickedLanguageIgnoresSystemChanges() {
        LoliCamApplication app = (LoliCamApplication) RuntimeEnvironment.getApplication();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Row 3 of the language list picks English, as the next assertion confirms.
        LanguageTest.tapRow(LanguageTest.openLanguage(activity), 3);
        assertEquals(LocaleHelper.EN, LocaleHelper.getLocale(app));

        // The system switches to ZH_TW, yet the picked English stays and auto mode stays off.
        systemChangesTo(app, LocaleHelper.ZH_TW);
        assertEquals(LocaleHelper.EN, LocaleHelper.getLocale(app));
        assertFalse(LocaleHelper.isAutoLocale(app));
    }

    @Test
    public void theStartLocaleReplacesOrClearsTheStoredOne() throws Exception {
        LoliCamApplication app = (LoliCamApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // this build's package is not among the known ones: each start stores Simplified Chinese
        assertEquals("zh", prefs.getString("app_locale_language", null));
        assertEquals("CN", prefs.getString("app_locale_country", null));

        // English is stored as language "en" with an empty country.
        LocaleHelper.setApplicationLocale(app, LocaleHelper.EN);
        assertEquals("en", prefs.getString("app_locale_language", null));
        assertEquals("", prefs.getString("app_locale_country", null));
        assertEquals(LocaleHelper.EN, LocaleHelper.getLocale(app));

        // a known package starts with no preferred locale: the stored one goes, auto mode comes on
        prefs.edit().putBoolean("auto_locale", false).apply();
        // Resets the process locale state, so the next call starts as a fresh process would.
        LanguageTest.forgetLocaleState();
        // A null locale removes the stored language and turns auto mode back on, even though the
        // flag was set to false just above.
        LocaleHelper.setApplicationLocale(app, null);
        assertFalse(prefs.contains("app_locale_language"));
        assertTrue(LocaleHelper.isAutoLocale(app));
        assertTrue(prefs.getBoolean("auto_locale", false));
    }
}
