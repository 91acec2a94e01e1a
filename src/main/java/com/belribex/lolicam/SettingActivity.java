/*
 * Shows a vertical settings list driven by SettingListAdapter, with a language fragment in
 * container R.id.dc that a back press hides before leaving. The list starts with a single null
 * entry. When ad settings are on and the policy check fails, an ad request replaces the list with
 * that entry plus every type "1" ad. Any activity result goes to UMShareAPI and refreshes the
 * list, and request code 9981 either unlocks pro through onPermissionGranted or reruns the quiet
 * status check.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cameras.dreamycam.R;
import com.umeng.socialize.UMShareAPI;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements ProStatusChecker.PermissionCallback {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static SettingActivity instance;
    private LanguageFragment settingsFragment;
    private ImageView backButton;
    private RecyclerView settingsList;
    private SettingListAdapter settingsAdapter;
    private boolean policyAccepted;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
        activity.overridePendingTransition(R.anim.s, R.anim.t);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        instance = this;
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        UMShareAPI.get(this).release();
    }

    @Override
    public void onBackPressed() {
        // When the language fragment is visible, back hides it instead of closing the activity.
        if (isFragmentVisible(settingsFragment)) {
            showSettings(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UMShareAPI and refreshes the list before the purchase
        // request code is checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        refreshAdapter();
        // For request 9981, RESULT_OK records the purchase and unlocks at once; any other result
        // code reruns the status check, which may still call onPermissionGranted.
        if (requestCode == 9981) {
            if (resultCode == Activity.RESULT_OK) {
                ProStatusChecker.handlePurchaseResult(this);
                onPermissionGranted();
            }else {
                refreshPolicyQuietly();
            }
        }
    }

    @Override
    public final void onPermissionGranted() {
        // Nothing happens before initData creates the adapter, so the pro flag is not stored in
        // that case. getInstance(this) runs before setProUnlocked.
        if (null != settingsAdapter) {
            SettingsStore.getInstance(this);
            SettingsStore.setProUnlocked(true);
            settingsAdapter.refreshData();
        }
    }

    private void refreshPolicyQuietly() {
        try {
            ProStatusChecker.checkProStatus(this, this,
                    getResources().getBoolean(R.bool.h), getResources().getString(R.string.as), getResources().getString(R.string.au));
        } catch (Exception ignored) {
        }
    }

    @Override
    protected final void initViews() {
        setStatusBarStyle(true, 1);
        settingsList = (RecyclerView) findViewById(R.id.je);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        settingsList.setLayoutManager(layout);
        backButton = (ImageView) findViewById(R.id.dy);
        addSettingsFragment();
    }

    @Override
    protected final void initData() {
        settingsAdapter = new SettingListAdapter(this);
        settingsList.setAdapter(settingsAdapter);
        List<Object> data = new ArrayList<>();
        // A single null entry is the initial row; populateAds also puts null first, so index 0 is
        // always that entry.
        data.add(null);
        settingsAdapter.setItems(data, true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The back button background is a solid R.color.gj shape with a 50dp corner radius and a
        // stroke whose width in dp comes from R.integer.ay, in colour R.color.gl.
        DrawableBuilders
                .shape()
                .solidFromRes(this, R.color.gj)
                .cornerRadiusFromDp(this, 50.0F)
                .strokeDp(this, getResources().getInteger(R.integer.ay), getResources().getColor(R.color.gl))
                .applyTo(backButton);
        // Must run after the adapter is set, because populateAds writes into settingsAdapter.
        checkAdsAndLoad();
    }

    public final void refreshAdapter() {
        if (settingsAdapter != null) {
            settingsAdapter.refreshData();
        }
    }

    private void refreshPolicyState() {
        boolean isDev = getResources().getBoolean(R.bool.h);
        String key = getResources().getString(R.string.as);
        String modeKey = getResources().getString(R.string.au);
        policyAccepted = ProStatusChecker.check(this, isDev, key, modeKey);
    }

    private void checkAdsAndLoad() {
        refreshPolicyState();
        // only load ads if user didn't process it
        if (UserPrefs.adSettingValue.equals("true") && !policyAccepted) {
            new AdConfigFetcher(this).fetchSettingAd(new BannerCallback());
        }
    }

    /**
     * Any parse error or null in the response is swallowed, leaving the list as it was.
     */
    final class BannerCallback extends HttpCallback {

        @Override
        public void onSuccess(Object o) {
            String responseStr = (String) o;
            try {
                ApiAdResult result = ResultParser.parseApiAdResult(responseStr);
                populateAds(result.getData().getList());
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(Exception e) {

        }

        @Override
        public void onFinish() {

        }
    }

    private void populateAds(List<ApiAdInfo> items) {
        // A null or empty ad list keeps the existing rows unchanged.
        if (items == null || items.isEmpty()) {
            return;
        }
        List<Object> data = new ArrayList<>();
        data.add(null);
        for (int i = 0; i < items.size(); i++) {
            ApiAdInfo item = items.get(i);
            // Example: items of (type "1", stat "1"), (type "2") and (type "1", stat null) give
            // rows [null, first, third], and only the first is reported with reportAdEvent(1, 1,
            // id).
            if (item != null && item.getType().equals("1") && item.getIsStatAd() != null && item.getIsStatAd().equals("1")) {
                AdStatistics.reportAdEvent(1, 1, item.getId());
            }
            if (item != null && item.getType().equals("1")) {
                data.add(item);
            }
        }
        settingsAdapter.setItems(data, true);
    }

    private void addSettingsFragment() {
        String tag = LanguageFragment.class.getName();
        settingsFragment = (LanguageFragment) findFragment(tag);
        if (settingsFragment == null) {
            settingsFragment = new LanguageFragment();
            addFragment(settingsFragment, R.id.dc, R.anim.a5,
                    R.anim.a6, tag, false);
        }
    }

    // 拉起选择语言的界面
    public final void showSettings(boolean show) {
        // With no fragment yet, it is added regardless of show. Otherwise showing uses animations
        // a5/a6 and hiding uses a4/a7.
        if (settingsFragment == null) {
            addSettingsFragment();
        } else {
            if (show) {
                setFragmentVisible(settingsFragment, R.anim.a5,
                        R.anim.a6, show);
            } else {
                setFragmentVisible(settingsFragment, R.anim.a4,
                        R.anim.a7, show);
            }
        }
    }

    // 更改语言
    @Override
    public final void applyLocale(Locale locale) {
        // After the base class applies the locale, the list is refreshed so its rows are rebound.
        super.applyLocale(locale);
        if (null != settingsAdapter) {
            settingsAdapter.refreshData();
        }
    }
}
