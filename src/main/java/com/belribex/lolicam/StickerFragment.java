/*
 * Shows a sticker picker made of a horizontal strip of category tabs above a four-column grid of
 * stickers, with both lists filled from signed POST requests. The tab list is fetched on creation
 * and again on a locale change. Picking a tab builds one StickerAdapter per category id, caches it
 * and loads its grid once; the special "resourceHistory" id is filled from HistoryDatabase instead
 * of the network. Tapping a sticker opens the payment screen when historyEnabled is false.
 * Otherwise the tap records the sticker in history, broadcasts it and hides the fragment. History
 * stickers are first rechecked online and removed from history if the server no longer enables
 * them.
 */
package com.belribex.lolicam;

import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.AdapterCallbacks.ItemClickListener;
import com.belribex.lolicam.DrawableBuilders.GradientShapeBuilder;
import com.belribex.lolicam.entity.ResStat;
import com.belribex.lolicam.entity.ResourceInfo;
import com.belribex.lolicam.entity.StickerConfig;
import com.belribex.lolicam.entity.StickerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StickerFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView categoryList;
    private RecyclerView stickerList;
    private TitleTabAdapter categoryAdapter;
    /**
     * Grid adapters keyed by category id. Entries are never removed, so returning to a tab reuses
     * its loaded items without another request.
     */
    private Map<String, StickerAdapter> stickerAdapters;
    /**
     * Id of the category whose adapter is on the grid. It is used as the prefix of the tap notice
     * tag for stickers that are not from history.
     */
    private String currentLscId;
    /**
     * Result of the last ProStatusChecker check. It decides whether sticker taps apply or go to
     * payment, and whether the history tab is added.
     */
    private boolean historyEnabled;

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container) {
        // Views are set up before data because the config response uses categoryAdapter and
        // stickerList.
        View rootView = inflater.inflate(R.layout.bd, container, false);
        initViews(rootView);
        initData();
        return rootView;
    }

    private void initViews(View rootView) {
        categoryList = rootView.findViewById(R.id.im);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(linearLayoutManager);
        categoryList.setHasFixedSize(true);
        categoryList.setItemAnimator(null);
        categoryAdapter = new TitleTabAdapter(getContext());
        // A tab tap marks the tab as selected, then swaps the grid to that category's adapter,
        // building it on first use.
        categoryAdapter.itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                categoryAdapter.setSelectedIndex(position);
                StickerConfig.ListBean listBean = (StickerConfig.ListBean) categoryAdapter.getItem(position);
                showStickerCategory(listBean.getLscId());
            }
        };
        categoryList.setAdapter(categoryAdapter);

        stickerList = rootView.findViewById(R.id.io);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4,
                GridLayoutManager.VERTICAL, false);
        stickerList.setLayoutManager(gridLayoutManager);
        stickerList.setHasFixedSize(true);
        stickerList.setItemAnimator(new DefaultItemAnimator());
        // A dp value from an integer resource is converted to pixels and used both as grid padding
        // and as item spacing on all four sides.
        int padding = DensityUtil.dpToPx(getContext(),
                getContext().getResources().getInteger(R.integer.b8));
        stickerList.setPadding(padding, padding, padding, padding);
        stickerList.addItemDecoration(new GridSpacingItemDecoration(padding, padding, padding, padding));

        View container = rootView.findViewById(R.id.b0);
        // Gives the close area a solid rounded background; tapping it hides the fragment through
        // onClick.
        int radius = (int) getActivity().getResources().getDimension(R.dimen.ec);
        GradientShapeBuilder shapeBuilder = DrawableBuilders.shape()
                .solid(getResources().getColor(R.color.h2));
        shapeBuilder.cornerRadius = radius;
        shapeBuilder.applyTo(container);

        container.setOnClickListener(this);
    }

    private void initData() {
        stickerAdapters = new HashMap<>();
        // The request is sent before the flag is computed, but historyEnabled is only read later,
        // inside the response callback.
        loadStickerConfig();

        updateHistoryEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on resume and whenever the fragment is shown or hidden, so a change in pro
        // status affects the next tap without recreating the fragment.
        updateHistoryEnabled();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateHistoryEnabled();
    }

    private void updateHistoryEnabled() {
        historyEnabled = ProStatusChecker.check(getActivity(), getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as), getResources().getString(R.string.au));
    }

    /**
     * Rechecks status and, when the R.bool.n history feature is on and enabled, prepends a history
     * tab to the current tabs. It then selects the first real category at index 1; for example,
     * tabs [A, B] become [History, A, B] and A is shown.
     */
    public final void refreshResourceHistory() {
        historyEnabled = ProStatusChecker.check(getActivity(), getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as), getResources().getString(R.string.au));
        if (getContext().getResources().getBoolean(R.bool.n) && historyEnabled) {
            StickerConfig.ListBean historyTab = new StickerConfig.ListBean();
            historyTab.setName(getContext().getResources().getString(R.string.eo));
            historyTab.setLscId("resourceHistory");
            List<Object> oldLscList = new ArrayList<>();
            oldLscList.addAll(categoryAdapter.items);
            oldLscList.add(0, historyTab);
            categoryAdapter.setItems(oldLscList, true);

            // A size above 1 means at least one real category follows the history tab.
            if (oldLscList.size() > 1) {
                categoryAdapter.setSelectedIndex(1);
                showStickerCategory(((StickerConfig.ListBean) oldLscList.get(1)).getLscId());
            }
        }
    }

    /**
     * Swaps the grid to the adapter for lscId, creating, caching and filling it on first use.
     */
    private void showStickerCategory(final String lscId) {
        StickerAdapter stickerAdapter = stickerAdapters.get(lscId);
        if (stickerAdapter == null) {
            final StickerAdapter newAdapter = new StickerAdapter(getContext());
            newAdapter.itemClickListener = new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // When the user is not entitled, the tap shows a notice and opens the payment
                    // screen with a source tag, and nothing is applied. The notice key depends on
                    // which package check matches first; for the third package it also depends on
                    // whether the stored test type is 0.
                    if (!historyEnabled) {
                        if (PackageChecker.isSPhotoPackage(getActivity())) {
                            NoticeHelper.showMessageSafely(getActivity(), "pro_long_introduction_new", "从在线贴纸");
                            PaymentActivity.start(getActivity(),"从在线贴纸");
                        } else if (PackageChecker.isLoliCamPackage(getActivity())) {
                            NoticeHelper.showMessageSafely(getActivity(),"pro_new_introduction", "从在线贴纸");
                            PaymentActivity.start(getActivity(), "从在线贴纸");
                        } else if (PackageChecker.isVaporPackage(getActivity())) {
                            if (BelribexPrefs.getInt(getActivity(), ProPicPrefs.proTestTypeKey) == 0) {
                                NoticeHelper.showMessageSafely(getActivity(), "pro_introduction_test_a", "从在线贴纸");
                            } else {
                                NoticeHelper.showMessageSafely(getActivity(), "pro_introduction_test_b", "从在线贴纸");
                            }
                            PaymentActivity.start(getActivity(),"从在线贴纸");
                        } else {
                            NoticeHelper.showMessageSafely(getActivity(),"pro_introduction", "从贴纸");
                            PaymentActivity.start(getActivity(),"从贴纸");
                        }
                        return;
                    }
                    final StickerInfo.Sticker sticker = (StickerInfo.Sticker) newAdapter.getItem(position);
                    // With history on, every applied tap is saved first. A database that cannot be
                    // opened is ignored, so the sticker is still applied.
                    if (getContext().getResources().getBoolean(R.bool.n)) {
                        try {
                            HistoryDatabase.getInstance(getContext());
                            HistoryDatabase.saveSticker(sticker.getId(), sticker.getThumb(), sticker.getImage(), sticker.getFileType());
                        } catch (SQLiteCantOpenDatabaseException e) {
                        }
                    }
                    // 从历史记录添加画面检查在线状态
                    if (getContext().getResources().getBoolean(R.bool.n) && "resourceHistory".equals(lscId)) {
                        // A history sticker must be rechecked online before use, so without
                        // connectivity the tap only shows a toast.
                        if (!LoliCamApplication.checkAvailable()) {
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.db), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        checkResourceStatus(sticker.getId(), new HttpCallback<String>() {
                            @Override
                            public void onSuccess(String response) {
                                // The response can arrive after the fragment has detached; a null
                                // context drops it.
                                if (getContext() == null) {
                                    return;
                                }
                                ResourceInfo resourceInfo = null;
                                try {
                                    resourceInfo = ResultParser.fromJson(response, ResourceInfo.class);
                                } catch (Exception e) {
                                    // A parse failure ends the tap with nothing applied.
                                    return;
                                }
                                // Only an enabled value of exactly "1" counts as available. A null
                                // result, missing data or any other value deletes the sticker from
                                // history, reloads the history grid if its adapter exists and
                                // shows a toast.
                                if (resourceInfo == null || resourceInfo.getData() == null || !"1".equals(resourceInfo.getData().getEnabled())) {
                                    try {
                                        HistoryDatabase.getInstance(getContext());
                                        HistoryDatabase.deleteSticker(sticker.getId());
                                        if (stickerAdapters.get("resourceHistory") != null) {
                                            StickerAdapter historyAdapter = stickerAdapters.get("resourceHistory");
                                            HistoryDatabase.getInstance(getContext());
                                            List<StickerInfo.Sticker> stickers = HistoryDatabase.getStickers();
                                            historyAdapter.setItems(stickers, true);
                                        }
                                    } catch (SQLiteCantOpenDatabaseException e) {
                                    }
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.ep), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // From here the steps match the non-history branch, except that
                                // the notice tag uses the history prefix rather than currentLscId.
                                if (PackageChecker.isLoliCamPackage(getContext())) {
                                    List<ResStat> resStats = new ArrayList<>();
                                    ResStat resStat = new ResStat();
                                    resStat.setType("use");
                                    resStat.setSid(sticker.getId());
                                    resStats.add(resStat);
                                    AdStatistics.reportResStats(resStats);
                                }
                                NoticeHelper.showMessageSafely(getContext(), "edit_click_online_sticker", "从历史记录_" + sticker.getId());
                                // Hands the sticker id, image and file type off through a
                                // broadcast before the fragment is hidden.
                                StickerUtils.sendOnlineStickerWithIdBroadcast( getActivity(), sticker.getId(),
                                                sticker.getImage(), sticker.getFileType());
                                new ResStatReporter(getActivity()).addUseInfo("use", "onlinesticker", sticker.getId()).report();
                                hideFragment(StickerFragment.this);
                                // The history grid is reloaded so it reflects the sticker saved
                                // above in the order HistoryDatabase.getStickers returns.
                                try {
                                    if (stickerAdapters.get("resourceHistory") != null) {
                                        StickerAdapter historyAdapter = stickerAdapters.get("resourceHistory");
                                        HistoryDatabase.getInstance(getContext());
                                        List<StickerInfo.Sticker> stickers = HistoryDatabase.getStickers();
                                        historyAdapter.setItems(stickers, true);
                                    }
                                } catch (SQLiteCantOpenDatabaseException e) {
                                }
                            }

                            // A failed status check is ignored: nothing is applied and no message
                            // is shown.
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
                    } else {
                        // A sticker from an online category is applied directly without any status
                        // check.
                        if (PackageChecker.isLoliCamPackage(getContext())) {
                            List<ResStat> resStats = new ArrayList<>();
                            ResStat resStat = new ResStat();
                            resStat.setType("use");
                            resStat.setSid(sticker.getId());
                            resStats.add(resStat);
                            AdStatistics.reportResStats(resStats);
                        }
                        NoticeHelper.showMessageSafely(getContext(), "edit_click_online_sticker", currentLscId + "_" + sticker.getId());
                        StickerUtils.sendOnlineStickerWithIdBroadcast( getActivity(), sticker.getId(),
                                        sticker.getImage(), sticker.getFileType());
                        new ResStatReporter(getActivity()).addUseInfo("use", "onlinesticker", sticker.getId()).report();
                        hideFragment(StickerFragment.this);
                        try {
                            if (stickerAdapters.get("resourceHistory") != null) {
                                StickerAdapter historyAdapter = stickerAdapters.get("resourceHistory");
                                HistoryDatabase.getInstance(getContext());
                                List<StickerInfo.Sticker> stickers = HistoryDatabase.getStickers();
                                historyAdapter.setItems(stickers, true);
                            }
                        } catch (SQLiteCantOpenDatabaseException e) {
                        }
                    }
                }
            };
            // The adapter is registered before loading so that loadStickerList's callback can find
            // it by lscId.
            stickerAdapters.put(lscId, newAdapter);
            currentLscId = lscId;
            stickerList.setAdapter(newAdapter);
            // The history tab is filled synchronously from the database; any other tab fetches its
            // list from the server.
            if ("resourceHistory".equals(lscId)) {
                try {
                    if (stickerAdapters.get("resourceHistory") != null) {
                        StickerAdapter historyStickerAdapter = stickerAdapters.get("resourceHistory");
                        HistoryDatabase.getInstance(getContext());
                        historyStickerAdapter.setItems(HistoryDatabase.getStickers(), true);
                    }
                } catch (SQLiteCantOpenDatabaseException e) {
                }
            } else {
                loadStickerList(lscId);
            }
        } else {
            // For a cached adapter, only the current id and the grid adapter change, and no
            // request is made.
            currentLscId = lscId;
            stickerList.setAdapter(stickerAdapter);
        }

    }

    @Override
    public void onClick(View view) {
        // Only the rounded container registered this listener.
        if (view.getId() == R.id.b0) {
            hideFragment(this);
        }
    }

    private void loadStickerConfig() {
        // The sign value is computed over appId, timestamp and secret key joined in that order,
        // and the same ts is sent alongside it.
        String url = ApiClient.baseUrl + "lolicam/getStickerConfig.php";
        final String time = TimeUtils.currentTimeSeconds();

        Map<String, String> paramMap = new HashMap<>();
        // Public params
        paramMap.put("appId", ApiClient.appId);
        paramMap.put("sign", SignUtils.sign(ApiClient.appId + time + ApiClient.secretKey));
        paramMap.put("ts", time);

        ApiClient.addDeviceParams(paramMap);

        ApiClient.postRequest(url, paramMap, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (getContext() == null) {
                    return;
                }
                StickerConfig stickerConfig = null;
                try {
                    stickerConfig = ResultParser.fromJson(response, StickerConfig.class);
                } catch (Exception e) {
                    // A malformed config leaves the tabs as they were.
                    return;
                }
                if (stickerConfig != null) {
                    // The history tab is inserted into both the tab copy and the config list, so
                    // index 1 refers to the same category in both.
                    List<Object> oldLscList = new ArrayList<>();
                    oldLscList.addAll(stickerConfig.getData().getList());
                    if (getContext().getResources().getBoolean(R.bool.n) && historyEnabled) {
                        StickerConfig.ListBean historyTab = new StickerConfig.ListBean();
                        historyTab.setName(getContext().getResources().getString(R.string.eo));
                        historyTab.setLscId("resourceHistory");
                        oldLscList.add(0, historyTab);
                        stickerConfig.getData().getList().add(0, historyTab);
                    }
                    // An empty list leaves the existing tabs untouched.
                    if (oldLscList.size() == 0) {
                        return;
                    }
                    // Guards against the adapter being absent when the response arrives.
                    if (categoryAdapter == null) {
                        return;
                    }
                    categoryAdapter.setItems(oldLscList, true);

                    // With history first, index 1 is the first server category. For example, a
                    // server list [A] becomes [History, A] and A is selected. A server list []
                    // becomes [History]; its size of 1 falls to the else branch, which shows the
                    // history tab.
                    if (getContext().getResources().getBoolean(R.bool.n) && historyEnabled && stickerConfig.getData().getList().size() > 1) {
                        categoryAdapter.setSelectedIndex(1);
                        showStickerCategory((stickerConfig.getData().getList().get(1)).getLscId());
                    } else if (stickerConfig.getData().getList().size() > 0) {
                        categoryAdapter.setSelectedIndex(0);
                        showStickerCategory(stickerConfig.getData().getList().get(0).getLscId());
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Fetches up to 500 stickers for one category in a single page starting at index 1.
     */
    private void loadStickerList(final String lscId) {
        String url = ApiClient.baseUrl + "lolicam/getStickerList.php";
        final String time = TimeUtils.currentTimeSeconds();

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("lscId", lscId);
        // Public params
        paramMap.put("appId", ApiClient.appId);
        paramMap.put("sign", SignUtils.sign(ApiClient.appId + time + ApiClient.secretKey));
        paramMap.put("ts", time);
        paramMap.put("index", "1");
        paramMap.put("count", "500");

        ApiClient.addDeviceParams(paramMap);

        ApiClient.postRequest(url, paramMap, new HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                StickerInfo stickerInfo = null;
                try {
                    stickerInfo = ResultParser.fromJson(response, StickerInfo.class);
                    // Any parse failure or null data throws inside the try and is swallowed,
                    // leaving the grid empty or unchanged.
                    StickerAdapter stickerAdapter = stickerAdapters.get(lscId);
                    if (stickerAdapters.get(lscId) != null) {
                        stickerAdapter.setItems(stickerInfo.getData().getList(), true);
                    }
                } catch (Exception e) {
                    // A malformed list leaves the grid as it was.
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Asks the server whether one resource id is still enabled. The raw callback receives the
     * response body unparsed.
     */
    private static void checkResourceStatus(final String id, final HttpCallback callback) {
        String url = ApiClient.baseUrl + "lolicam/checkResourceStatus.php";
        final String time = TimeUtils.currentTimeSeconds();

        Map<String, String> paramMap = new HashMap<>();
        // Public params
        paramMap.put("appId", ApiClient.appId);
        paramMap.put("sign", SignUtils.sign(ApiClient.appId + time + ApiClient.secretKey));
        paramMap.put("ts", time);
        // Request params
        paramMap.put("appversion", LoliCamApplication.getAppVersion());
        paramMap.put("osid", String.valueOf(2));
        paramMap.put("id", id);
        paramMap.put("type", String.valueOf(2));
        ApiClient.addDeviceParams(paramMap);

        ApiClient.postRequest(url, paramMap, callback);
    }

    @Override
    public final void onLocaleChanged(Locale newLocale) {
        super.onLocaleChanged(newLocale);
        loadStickerConfig();
    }
}
