package com.belribex.lolicam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cameras.dreamycam.R;

import java.util.Locale;

/**
 * Base of the app's fragments: a two-argument view hook, the locale record and callback
 * (LocaleHelper), the host, screen size, and helpers that add, show and hide fragments by tag.
 * Panels are added to the fragment manager this fragment lives in; show, hide and toggle act in
 * the manager that holds the target fragment.
 */
public abstract class BaseFragment extends Fragment implements LocaleHelper.LocaleCallback {
    /**
     * The parent fragment when this is a child fragment, else the context it was attached to. Set in
     * onAttach and cleared in onDetach.
     */
    protected Object host;
    /**
     * The arguments bundle, read in onCreate.
     */
    protected Bundle arguments;
    /**
     * The root view returned by onCreateView, null while there is no view.
     */
    protected View fragmentView;
    /**
     * Display width in pixels, read in onAttach.
     */
    protected int screenWidth;
    /**
     * Set once the fragment is destroyed; background work checks it before touching the fragment.
     */
    protected volatile boolean destroyed;

    /**
     * Builds the fragment's view; the container is the parent the view will be attached to.
     */
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        host = parent != null ? parent : context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        LocaleHelper.applyFragmentLocale(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = onCreateView(inflater, container);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocaleHelper.checkFragmentLocale(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Releases the fragment's resources when it is destroyed. Subclasses call super.
     */
    public void destroy() {
        destroyed = true;
    }

    /**
     * Called by LocaleHelper when the app locale differs from the one this fragment last saw.
     */
    @Override
    public final void dispatchLocaleChange(Locale locale) {
        onLocaleChanged(locale);
    }

    /**
     * Subclasses reload their texts here.
     */
    public void onLocaleChanged(Locale locale) {
    }

    /**
     * The activity this fragment is attached to, or null when detached.
     */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /**
     * The application context, or null when detached.
     */
    public Context getAppContext() {
        Context context = getContext();
        return context == null ? null : context.getApplicationContext();
    }

    /**
     * The outline width, in dp, of the panels' round buttons: the raw float of R.dimen.ba, the
     * width of the tool rows' normal outline.
     */
    public float dpStrokeWidth(Context context) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(R.dimen.ba, value, true);
        return value.getFloat();
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The fragment with this tag in the manager this fragment lives in, or null.
     */
    public Fragment findFragmentByTag(String tag) {
        FragmentManager manager = getFragmentManager();
        return manager == null ? null : manager.findFragmentByTag(tag);
    }

    /**
     * Adds a panel into a container of the host layout, in the manager this fragment lives in.
     */
    public void addFragment(Fragment fragment, int containerId, String tag) {
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        manager.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public void showFragment(Fragment fragment) {
        showFragment(fragment, 0, 0);
    }

    public void showFragment(Fragment fragment, int enterAnim, int exitAnim) {
        setFragmentVisible(fragment, enterAnim, exitAnim, true);
    }

    public void hideFragment(Fragment fragment) {
        setFragmentVisible(fragment, 0, 0, false);
    }

    /**
     * Hides a shown fragment, shows a hidden one.
     */
    public void toggleFragment(Fragment fragment) {
        toggleFragment(fragment, 0, 0);
    }

    public void toggleFragment(Fragment fragment, int enterAnim, int exitAnim) {
        if (fragment == null) {
            return;
        }
        setFragmentVisible(fragment, enterAnim, exitAnim, fragment.isHidden());
    }

    /**
     * True when the fragment is added and not hidden.
     */
    public boolean isFragmentShown(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    /**
     * The child fragment with this tag, or null.
     */
    public Fragment findChildFragment(String tag) {
        return getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Adds a child fragment into a container of this fragment's view.
     */
    public void addChildFragment(Fragment fragment, int containerId, String tag) {
        getChildFragmentManager().beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    private static void setFragmentVisible(Fragment fragment, int enterAnim, int exitAnim, boolean visible) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        FragmentManager manager = fragment.getFragmentManager();
        if (manager == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim);
        if (visible) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }
}
