package com.belribex.lolicam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the app's activities: the locale record and callback (LocaleHelper), the set-up hooks that
 * subclasses call from onCreate, the status bar style, a loading dialog and helpers that add, show
 * and hide fragments by tag in the support fragment manager.
 */
public abstract class BaseActivity extends FragmentActivity implements LocaleHelper.LocaleCallback {
    /**
     * Display width in pixels, read in onCreate.
     */
    protected int screenWidth;

    private ProgressDialog progressDialog;
    /** The container and tag each fragment was added with: a removed fragment forgets them. */
    private final Map<Fragment, Pair<Integer, String>> placements = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the app locale and records it in the intent, so onResume can tell whether it
        // changed while this activity was in the background.
        LocaleHelper.applyActivityLocale(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleHelper.checkActivityLocale(this);
    }

    /**
     * Called by LocaleHelper when the app locale differs from the one this activity last applied.
     */
    @Override
    public final void dispatchLocaleChange(Locale locale) {
        applyLocale(locale);
    }

    /**
     * Puts the locale into this activity's resources. Subclasses call super first and then reload
     * their texts.
     */
    public void applyLocale(Locale locale) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        if (locale.equals(configuration.locale)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Finds the views and sets them up. Subclasses call it from onCreate after setContentView.
     */
    protected void initViews() {
    }

    /**
     * Loads the screen's data. Subclasses call it from onCreate after initViews.
     */
    protected void initData() {
    }

    /**
     * Attaches the click listeners. Subclasses call it from onCreate after initViews.
     */
    protected void setupClickListeners() {
    }

    /**
     * Requests the screen's ads. Subclasses call it from onCreate and again when the Pro state
     * changes.
     */
    protected void loadAdData() {
    }

    /**
     * translucent lays the window out under a transparent status bar (API 19+). style 1 asks for
     * dark status bar icons on a light bar (API 23+); any other style keeps light icons.
     */
    protected void setStatusBarStyle(boolean translucent, int style) {
        Window window = getWindow();
        if (translucent && Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (translucent) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            if (style == 1) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * Reads a dimension resource as its raw float value, with no density scaling, for builders that
     * take dp values.
     */
    protected static float dimenPx(Context context, int resId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(resId, value, true);
        return value.getFloat();
    }

    /**
     * Shows a spinner dialog that back cannot close; repeated calls keep one dialog.
     */
    protected void showProgress() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    /**
     * The loading indicator of a long job; subclasses may show their own dialog instead.
     */
    protected void showLoading() {
        showProgress();
    }

    protected void hideLoading() {
        hideProgress();
    }

    /**
     * The fragment added under this tag, or null.
     */
    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Adds the fragment into the container with the given enter/exit animations; when visible is
     * false it is added hidden.
     */
    public void addFragment(Fragment fragment, int containerId, int enterAnim, int exitAnim, String tag,
                            boolean visible) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim);
        transaction.add(containerId, fragment, tag);
        placements.put(fragment, Pair.create(containerId, tag));
        if (!visible) {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows or hides a fragment of this activity with the given animations. A fragment whose add is
     * still pending counts: the show or hide runs after the add, in commit order. Showing a
     * fragment that was removed adds it again where addFragment put it.
     */
    public void setFragmentVisible(Fragment fragment, int enterAnim, int exitAnim, boolean visible) {
        if (fragment == null) {
            return;
        }
        if (fragment.getFragmentManager() == null) {
            Pair<Integer, String> placement = placements.get(fragment);
            if (visible && placement != null) {
                addFragment(fragment, placement.first, enterAnim, exitAnim, placement.second, true);
            }
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim);
        if (visible) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * True when the fragment is added and not hidden.
     */
    public boolean isFragmentVisible(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    public void showFragment(Fragment fragment) {
        setFragmentVisible(fragment, 0, 0, true);
    }

    /**
     * Hides a shown fragment, shows a hidden or removed one.
     */
    public void toggleFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        setFragmentVisible(fragment, 0, 0, fragment.isHidden() || fragment.getFragmentManager() == null);
    }
}
