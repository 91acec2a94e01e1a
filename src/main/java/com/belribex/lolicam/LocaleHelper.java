/*
 * Keeps an app-selected locale separate from the system one, stores it in the default
 * SharedPreferences, and pushes it into the resource configuration and the JVM default. State is
 * static: the chosen locale is cached in cachedLocale and the follow-the-system flag in
 * autoLocale, and both are loaded lazily from preferences. setApplicationLocale syncs preferences
 * with a requested locale and applies it, while onConfigurationChanged reacts to a new system
 * configuration. Activities and fragments record the locale they were built with in intent extras
 * through the apply methods; the check, set and refresh methods compare against that record and
 * call LocaleCallback on a mismatch. A LocaleTranslator maps system locales before use, by default
 * normalizing Chinese variants.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {
    private static final String TAG = "atf";

    /**
     * These carry a language only, so they do not equal a system locale that has a country, such
     * as en_US; SupportedLocaleTranslator compares languages only.
     */
    public static final Locale ZH_CN = new Locale("zh", "CN");
    public static final Locale ZH_TW = new Locale("zh", "TW");
    public static final Locale EN = new Locale("en");
    public static final Locale JA = new Locale("ja");
    public static final Locale KO = new Locale("ko");
    public static final Locale TH = new Locale("th");
    public static final Locale VI = new Locale("vi");
    public static final Locale TL = new Locale("tl");
    public static final Locale ID = new Locale("id");
    public static final Locale FR = new Locale("fr");
    public static final Locale DE = new Locale("de");
    public static final Locale IT = new Locale("it");
    public static final Locale ES = new Locale("es");
    public static final Locale RU = new Locale("ru");
    public static final Locale SV = new Locale("sv");
    public static final Locale AR = new Locale("ar");
    public static final Locale PT = new Locale("pt");
    public static final Locale DA = new Locale("da");//denmark
    public static final Locale EL = new Locale("el");//Greece
    public static final Locale FI = new Locale("fi");//Finland
    public static final Locale NL = new Locale("nl");//Netherlands
    public static final Locale PL = new Locale("pl");//poland

    /**
     * Null until setApplicationLocale installs DefaultLocaleTranslator or setTranslator sets one;
     * while it is null, translateLocale returns its input unchanged.
     */
    private static LocaleTranslator translator;
    /**
     * The translated system locale, refreshed by setApplicationLocale and
     * applyConfigurationChange, and returned by getSystemLocale when the system resources cannot
     * be read.
     */
    private static Locale defaultLocale = Locale.getDefault();
    /**
     * The app's current locale; null means getLocale reloads it from preferences on its next call.
     */
    private static Locale cachedLocale;
    /**
     * Boxed so that null marks "not loaded yet"; isAutoLocale fills it from preferences.
     */
    private static Boolean autoLocale;

    private LocaleHelper() {
    }

    /**
     * A translator set earlier with setTranslator is kept. The system default is translated first,
     * so a device on zh_HK has Locale.getDefault() return zh_TW before anything else reads it. A
     * non-null prefLocale is persisted but leaves the auto flag untouched; a null one removes the
     * stored locale and turns auto on, so the app starts from the translated system locale.
     */
    public static void setApplicationLocale(Application app, Locale prefLocale) {
        if (translator == null) {
            translator = new DefaultLocaleTranslator();
        }


        Locale tempDefault = Locale.getDefault();
        defaultLocale = translateLocale(tempDefault);
        if (!defaultLocale.equals(tempDefault)) {
            Locale.setDefault(defaultLocale);
        }

        Locale persistentLocale = loadPersistentLocale(app, null);
        boolean _autoLocale = isAutoLocale(app);
        if (prefLocale != null) {
            if (persistentLocale != null) {
                if (!persistentLocale.equals(prefLocale)) {
                    // Clearing resets cachedLocale to null; saving alone would leave the old
                    // cached value for getLocale to return.
                    clearPersistentLocale(app);
                    savePersistentLocale(app, prefLocale);
                }
            } else {
                savePersistentLocale(app, prefLocale);
            }
        } else {
            if (persistentLocale != null) {
                clearPersistentLocale(app);
            }

            if (!_autoLocale) {
                updateAutoLocale(app, true);
            }
        }

        // SharedPreferences edits are visible in memory as soon as apply() is called, so getLocale
        // here reads the locale just saved.
        Locale appLocale = getLocale(app);
        applyLocale(app, appLocale);
    }


    /**
     * @param app    要被更新的那个application，如调用了setApplicationLocale()的那个
     * @param config 由与调用onConfigurationChanged()时，由系统传入的值
     *               <p>
     *               The new device configuration.
     */
    public static void onConfigurationChanged(Application app, Configuration config) {
        applyConfigurationChange(app, config);
    }

    /**
     * Applies the app locale to the activity's resources and records it under "extra_app_locale"
     * for checkActivityLocale to compare against later.
     */
    public static void applyActivityLocale(Activity activity) {
        Locale appLocale = getLocale(activity);
        applyLocale(activity, appLocale);
        activity.getIntent().putExtra("extra_app_locale", appLocale);
    }

    /**
     * Requires the extra stored by applyActivityLocale, because equals is called on it. If the app
     * locale has changed since then, the record is updated first and the activity is then
     * notified.
     */
    public static void checkActivityLocale(Activity activity) {
        Intent intent = activity.getIntent();
        Locale existed = (Locale) intent.getSerializableExtra("extra_app_locale");
        Locale actual = getLocale(activity);
        if (existed.equals(actual)) {
            return;
        }
        intent.putExtra("extra_app_locale", actual);
        notifyActivityLocale(activity, actual);
    }

    /**
     * Only records the locale, keyed by the fragment's hashCode, so each fragment of an activity
     * keeps its own record; the resources are not touched.
     */
    public static void applyFragmentLocale(Fragment fragment) {
        Locale appLocale = getLocale(fragment.getActivity());
        fragment.getActivity().getIntent().putExtra("extra_app_locale_" + fragment.hashCode(), appLocale);
    }

    /**
     * Same contract as checkActivityLocale, using the per-fragment key; the record written by
     * applyFragmentLocale must exist.
     */
    public static void checkFragmentLocale(Fragment fragment) {
        Intent intent = fragment.getActivity().getIntent();
        String key = "extra_app_locale_" + fragment.hashCode();
        Locale existed = (Locale) intent.getSerializableExtra(key);
        Locale actual = getLocale(fragment.getActivity());
        if (existed.equals(actual)) {
            return;
        }
        intent.putExtra(key, actual);
        notifyFragmentLocale(fragment, actual);
    }

    /**
     * An explicit choice turns off following the system locale.
     */
    public static void setFragmentLocale(Fragment fragment, Locale locale) {
        updateFragmentLocale(fragment, locale, true);
    }

    /**
     * When nothing is stored, the fallback is the JVM default at the moment of loading, which
     * setApplicationLocale has already translated.
     */
    public synchronized static Locale getLocale(Context context) {
        if (cachedLocale == null) {
            cachedLocale = loadPersistentLocale(context, Locale.getDefault());
        }

        return cachedLocale;
    }

    /**
     * Reads the configuration of the "android" system package rather than the app's own resources,
     * whose locale applyLocale overrides.
     */
    private static Locale getSystemLocale(Context context) {
        try {
            return context.getPackageManager().getResourcesForApplication("android").getConfiguration().locale;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultLocale;
        }
    }

    /**
     * Turns following the system back on. Only when the flag actually flips from off is the system
     * locale applied, and that update does not switch auto off again.
     */
    public static void refreshFragmentLocale(Fragment fragment) {
        boolean changed = updateAutoLocale(fragment.getActivity(), true);
        if (changed) {
            Locale locale = getSystemLocale(fragment.getActivity());
            updateFragmentLocale(fragment, locale, false);
        }
    }

    public synchronized static boolean isAutoLocale(Context context) {
        if (autoLocale == null) {
            autoLocale = loadPersistentAutoLocale(context);
        }

        return autoLocale;
    }

    /**
     * Reapplies the stored locale and notifies the activity if the resources changed or its
     * recorded locale differs.
     */
    public static void refreshActivityLocale(Activity activity) {
        Locale locale = getLocale(activity);
        updateActivityLocale(activity, locale);
    }

    public static void setTranslator(LocaleTranslator localeTranslator) {
        translator = localeTranslator;
    }

    /**
     * Throws IllegalArgumentException when the activity does not implement LocaleCallback, so any
     * activity reaching a notification needs that interface.
     */
    private static void notifyActivityLocale(Activity activity, Locale locale) {
        if (activity instanceof LocaleCallback) {
            ((LocaleCallback) activity).dispatchLocaleChange(locale);
        } else {
            throw new IllegalArgumentException("Activity should implement LocaleHelper.Callback");
        }
    }

    private static void notifyFragmentLocale(Fragment fragment, Locale locale) {
        if (fragment instanceof LocaleCallback) {
            ((LocaleCallback) fragment).dispatchLocaleChange(locale);
        } else {
            throw new IllegalArgumentException("Fragment should implement LocaleHelper.Callback");
        }
    }

    /**
     * changed is true when the app locale itself switched, or when it did not but the activity was
     * recorded under another locale, for example an activity built under fr after the app moved to
     * de elsewhere. The record is always overwritten.
     */
    private static void updateActivityLocale(Activity activity, Locale locale) {
        boolean changed = updateLocale(activity, locale);
        Intent intent = activity.getIntent();
        if (!changed) {
            Object existed = intent.getSerializableExtra("extra_app_locale");
            changed = !locale.equals(existed);
        }

        intent.putExtra("extra_app_locale", locale);
        if (changed) {
            notifyActivityLocale(activity, locale);
        }
    }

    /**
     * Works like updateActivityLocale but per fragment; changeAutoLocale is false only on the
     * refresh path, which has just turned auto on.
     */
    private static void updateFragmentLocale(Fragment fragment, Locale locale, boolean changeAutoLocale) {
        boolean updateLocale = updateLocale(fragment.getActivity(), locale);
        if (changeAutoLocale) {
            updateAutoLocale(fragment.getActivity(), false);
        }

        Intent intent = fragment.getActivity().getIntent();
        String existKey = "extra_app_locale_" + fragment.hashCode();

        boolean notify = updateLocale;
        if (!updateLocale) {
            Object existed = intent.getSerializableExtra(existKey);
            notify = !locale.equals(existed);
        }

        intent.putExtra(existKey, locale);
        if (notify) {
            notifyFragmentLocale(fragment, locale);
        }
    }

    /**
     * Returns false without writing when the locale already matches; otherwise the cache, the
     * preferences and the resources are updated, in that order.
     */
    private synchronized static boolean updateLocale(Context context, Locale locale) {
        Locale appLocal = getLocale(context);
        if (locale.equals(appLocal)) {
            return false;
        }

        cachedLocale = locale;
        savePersistentLocale(context, locale);
        applyLocale(context, locale);
        return true;
    }

    /**
     * Returns true only when the flag flips, which refreshFragmentLocale uses to decide whether to
     * apply the system locale.
     */
    private static boolean updateAutoLocale(Context context, boolean isAuto) {
        if (isAutoLocale(context) == isAuto) {
            return false;
        }

        autoLocale = isAuto;
        savePersistentAutoLocale(context, isAuto);
        return true;
    }

    /**
     * Empty country and variant are stored as empty strings, so EN is stored as "en", "", "".
     */
    private synchronized static void savePersistentLocale(Context context, Locale locale) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("app_locale_language", locale.getLanguage());
        editor.putString("app_locale_country", locale.getCountry());
        editor.putString("app_locale_variant", locale.getVariant());
        editor.apply();
    }

    /**
     * "none" marks a missing key, and if any of the three keys is missing the given default is
     * returned. A stored "en", "", "" rebuilds a locale equal to EN. The parameter shadows the
     * static field of the same name.
     */
    private synchronized static Locale loadPersistentLocale(Context context, Locale defaultLocale) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String language = preferences.getString("app_locale_language", "none");
        String country = preferences.getString("app_locale_country", "none");
        String variant = preferences.getString("app_locale_variant", "none");
        if ("none".equals(language) || "none".equals(country) || "none".equals(variant)) {
            return defaultLocale;
        } else {
            Locale locale = new Locale(language, country, variant);
            return locale;
        }
    }

    /**
     * Nulling cachedLocale makes the next getLocale fall back to the default locale.
     */
    private static void clearPersistentLocale(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("app_locale_language");
        editor.remove("app_locale_country");
        editor.remove("app_locale_variant");
        editor.apply();
        cachedLocale = null;
    }

    private synchronized static void savePersistentAutoLocale(Context context, boolean auto) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("auto_locale", auto);
        editor.apply();
    }

    /**
     * The first read stores true, so following the system is on by default.
     */
    private synchronized static boolean loadPersistentAutoLocale(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "auto_locale";
        if (!preferences.contains(key)) {
            preferences.edit().putBoolean(key, true).apply();
        }

        boolean auto = preferences.getBoolean(key, true);
        return auto;
    }

    /**
     * The JVM default is set on every call, even when the resources already carry the locale and
     * their update is skipped. From API 17 setLocale is used, which also sets the layout
     * direction; older versions assign the field directly.
     */
    @SuppressLint("NewApi")
    private synchronized static void applyLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.locale.equals(locale)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    //Application继承了context
    private synchronized static void applyConfigurationChange(Application app, Configuration newConfig) {
        defaultLocale = translateLocale(newConfig.locale);
        Locale originLocal = getLocale(app);
        Locale appLocale = defaultLocale;
        if (appLocale.equals(originLocal)) {
            return;
        }

        if (isAutoLocale(app)) {
            cachedLocale = appLocale;
            savePersistentLocale(app, appLocale);
            originLocal = appLocale;
        }

        Configuration appConfig = new Configuration(newConfig);
        if (Build.VERSION.SDK_INT >= 17) {
            appConfig.setLocale(originLocal);
        } else {
            appConfig.locale = originLocal;
        }
        Locale.setDefault(originLocal);
        Resources resources = app.getResources();
        resources.updateConfiguration(appConfig, resources.getDisplayMetrics());
    }

    /**
     * A null result from the translator keeps the input locale.
     */
    private static Locale translateLocale(Locale local) {
        if (translator != null) {
            Locale tempDefault = translator.translate(local);
            if (tempDefault == null) {
                tempDefault = local;
            }

            if (!local.equals(tempDefault)) {
                local = tempDefault;
            }
        }

        return local;
    }

    /**
     * Chinese normalization runs first, then only the language is compared. System pt_BR with PT
     * supported stays pt_BR, while an unlisted language such as sw gives EN; an empty array always
     * gives EN.
     */
    public static final class SupportedLocaleTranslator extends DefaultLocaleTranslator {
        private Locale[] supportedLocales;

        public SupportedLocaleTranslator(Locale[] supported) {
            supportedLocales = supported;
        }

        @Override
        public final Locale translate(Locale systemLocale) {
            Locale locale = super.translate(systemLocale);
            String language = locale.getLanguage();
            boolean unsupport = true;
            Locale[] locales = supportedLocales;
            int length = locales.length;
            for (int i = 0; i < length; i++) {
                Locale supported = locales[i];
                if (supported.getLanguage().equals(language)) {
                    unsupport = false;
                    break;
                }
            }
            if (unsupport) {
                return EN;
            } else {
                return locale;
            }
        }
    }

    /**
     * Activities and fragments passed to the check, set and refresh methods must implement this
     * when a change is detected, or the notify methods throw.
     */
    public interface LocaleCallback {
        void dispatchLocaleChange(Locale locale);
    }

    public interface LocaleTranslator {
        Locale translate(Locale locale);
    }

    /**
     * Changes only Chinese locales. Script tags are checked before regions through toString:
     * zh_HK_#Hans contains "HANS" and becomes ZH_CN. Without a script, HK and MO map to ZH_TW and
     * SG to ZH_CN, while other Chinese locales such as zh_CN pass through unchanged.
     */
    public static class DefaultLocaleTranslator implements LocaleTranslator {
        @Override
        public Locale translate(Locale locale) {
            if ("zh".equals(locale.getLanguage())) {
                if (locale.toString().toUpperCase().contains("HANS")) {
                    return ZH_CN;
                }

                if (locale.toString().toUpperCase().contains("HANT")) {
                    return ZH_TW;
                }

                if ("HK".equalsIgnoreCase(locale.getCountry()) || "MO".equalsIgnoreCase(locale.getCountry())) {
                    return ZH_TW;
                }

                if ("SG".equalsIgnoreCase(locale.getCountry())) {
                    return ZH_CN;
                }
            }

            return locale;
        }
    }
}
