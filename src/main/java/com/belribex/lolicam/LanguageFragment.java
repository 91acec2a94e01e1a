/*
 * Shows a vertical list of language choices and applies the tapped one through LocaleHelper.
 * initList fills the adapter, marks the entry that matches the saved locale, and installs a click
 * listener that moves the selection and then sets or refreshes the locale. onLocaleChanged redraws
 * the title and the list and then refreshes the host activity. The static instance points to this
 * fragment only while its view exists.
 */
package com.belribex.lolicam;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageFragment extends BaseFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists; a
     * second fragment would overwrite it.
     */
    public static LanguageFragment instance;

    private TextView titleView;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private StringResAdapter adapter;

    @Override public final View onCreateView(LayoutInflater inflater, final ViewGroup container) {
        instance = this;
        final View view = inflater.inflate(R.layout.bn, container, false);

        initViews(view);
        initList();

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        instance = null;
    }

    /**
     * Hides this fragment with the a4/a7 animations and runs the transaction at once. Does
     * nothing when no host activity is attached. An IllegalStateException from
     * executePendingTransactions is swallowed, so the hiding may still be pending when this
     * returns.
     */
    public final void goBack() {
        final android.support.v4.app.FragmentActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.a4, R.anim.a7).hide(this).commit();
        try {
            activity.getSupportFragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            // ignore
        }
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.mu);
        backButton = (ImageView) view.findViewById(R.id.dt);
        // The back icon hides the fragment through goBack instead of removing it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.i9);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initList() {
        adapter = new StringResAdapter(getHostActivity());
        recyclerView.setAdapter(adapter);
        // Items are string resource ids rather than resolved text.
        List<Object> displays = new ArrayList<>();
        displays.add(R.string.ez);
        displays.add(R.string.ev);
        displays.add(R.string.f0);
        displays.add(R.string.ew);
        adapter.setItems(displays, true);
        // Auto mode wins over any saved locale. Otherwise the saved locale picks index 1 to 5, and
        // a locale that matches none of these leaves no index set.
        if (LocaleHelper.isAutoLocale(getHostActivity())) {
            adapter.setSelectedIndex(0);
        } else if (LocaleHelper.getLocale(getHostActivity()).equals(LocaleHelper.ZH_CN)) {
            adapter.setSelectedIndex(1);
        } else if (LocaleHelper.getLocale(getHostActivity()).equals(LocaleHelper.ZH_TW)) {
            adapter.setSelectedIndex(2);
        } else if (LocaleHelper.getLocale(getHostActivity()).equals(LocaleHelper.EN)) {
            adapter.setSelectedIndex(3);
        } else if (LocaleHelper.getLocale(getHostActivity()).equals(LocaleHelper.JA)) {
            adapter.setSelectedIndex(4);
        } else if (LocaleHelper.getLocale(getHostActivity()).equals(LocaleHelper.KO)) {
            adapter.setSelectedIndex(5);
        }
        adapter.itemClickListener = new AdapterCallbacks.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The selection is updated first; a position outside 0 to 5 only moves the
                // selection and changes no locale.
                adapter.setSelectedIndex(pos);
                // index 0 follows the system language
                switch (pos) {
                    case 0:
                        LocaleHelper.refreshFragmentLocale(LanguageFragment.this);
                        break;
                    case 1:
                        LocaleHelper.setFragmentLocale(LanguageFragment.this, LocaleHelper.ZH_CN);
                        break;
                    case 2:
                        LocaleHelper.setFragmentLocale(LanguageFragment.this, LocaleHelper.ZH_TW);
                        break;
                    case 3:
                        LocaleHelper.setFragmentLocale(LanguageFragment.this, LocaleHelper.EN);
                        break;
                    case 4:
                        LocaleHelper.setFragmentLocale(LanguageFragment.this, LocaleHelper.JA);
                        break;
                    case 5:
                        LocaleHelper.setFragmentLocale(LanguageFragment.this, LocaleHelper.KO);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public final void onLocaleChanged(Locale locale) {
        // Calls the base class first, then reads the title string again so the title follows the
        // new locale.
        super.onLocaleChanged(locale);
        titleView.setText(getHostActivity().getResources().getString(R.string.f9));
        // adapter is null until initList runs, hence the check.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The activity is refreshed last, after this fragment's own views are updated.
        LocaleHelper.refreshActivityLocale(getHostActivity());
    }
}
