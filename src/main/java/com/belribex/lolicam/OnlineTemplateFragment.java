/*
 * Shows online templates as a horizontal row of category tabs above a two-column staggered grid,
 * with both lists fetched by signed POST requests. onCreateView wires the two adapters and then
 * requests the category config. The config response fills the tabs and selects one, which calls
 * loadTemplateList. Each template list is cached in templateCache by category id, so tapping that
 * tab again shows it without a request. When R.bool.p and historyEnabled are both true, an added
 * "resourceHistory" tab at index 0 lists templates from HistoryDatabase, and selectedIndex, shared
 * by every callback, decides which tab a response or tap belongs to.
 */
package com.belribex.lolicam;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.ResStat;
import com.belribex.lolicam.entity.ResourceInfo;
import com.belribex.lolicam.entity.TemplateConfig;
import com.belribex.lolicam.entity.TemplateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements View.OnClickListener only for the cancel button; taps on tabs and templates go
 * through the adapters' itemClickListener fields set in initViews.
 */
public class OnlineTemplateFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView categoryList;
    private TitleTabAdapter categoryAdapter;
    /**
     * Set from ProStatusChecker.check; when false, tapping a template opens PaymentActivity
     * instead of applying it.
     */
    private boolean historyEnabled;
    /**
     * Maps a category's lszcId to its fetched TemplateInfo; entries are only added, in
     * loadTemplateList's response handler.
     */
    private Map<String, TemplateInfo> templateCache;
    private RecyclerView templateGrid;
    private TemplateAdapter templateAdapter;
    /**
     * Position of the selected tab, -1 until the config response or a tap picks one;
     * loadTemplateList's range check covers the -1 case.
     */
    private int selectedIndex = -1;


    /**
     * Builds the views before initData so that the adapters exist when the config response
     * arrives.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.bd, parent, false);
        initViews(root);
        initData();
        return root;
    }


    private void initViews(View root) {
        categoryList = (RecyclerView) root.findViewById(R.id.im);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(llm);
        categoryList.setHasFixedSize(true);
        // With no item animator, a full setItems swap redraws at once instead of animating each
        // changed row.
        categoryList.setItemAnimator(null);
        categoryAdapter = new TitleTabAdapter(getContext());
        categoryAdapter.itemClickListener = new AdapterCallbacks.ItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                selectedIndex = position;
                categoryAdapter.setSelectedIndex(position);
                // The history branch runs only when R.bool.p is true, historyEnabled is true and
                // position is 0; for example, with historyEnabled false, position 0 is treated as
                // an ordinary server category.
                if (!getContext().getResources().getBoolean(R.bool.p) || !historyEnabled || position != 0) {
                    TemplateConfig.ListBean categoryInfo = (TemplateConfig.ListBean) categoryAdapter.getItem(position);
                    // A cache hit shows the stored list at once, and a miss starts a request whose
                    // response fills the grid only if this tab is still selected.
                    TemplateInfo templateInfo = templateCache.get(categoryInfo.getLszcId());
                    if (templateInfo == null) {
                        loadTemplateList(categoryInfo.getLszcId());
                    } else {
                        templateAdapter.setItems(templateInfo.getData().getList(), true);
                        // Stops any fling left from the previous list so the replaced content is
                        // not scrolled by it.
                        templateGrid.stopScroll();
                    }
                } else {
                    // The first tab holds the locally stored history
                    try {
                        templateAdapter.setItems(HistoryDatabase.getInstance(getContext()).getTemplates(), true);
                    } catch (SQLiteCantOpenDatabaseException ignored) {
                        // If the history database cannot be opened, the grid is emptied rather
                        // than left showing another tab's templates.
                        templateAdapter.setItems(new ArrayList<>(), true);
                    }
                    templateGrid.stopScroll();
                }
            }
        };
        categoryList.setAdapter(categoryAdapter);

        templateGrid = (RecyclerView) root.findViewById(R.id.io);
        // Two columns that scroll vertically; item heights may differ per column.
        StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        templateGrid.setLayoutManager(sglm);
        templateGrid.setHasFixedSize(true);
        templateGrid.setItemAnimator(null);
        // The integer resource is a dp value converted to pixels, and the same spacing is used on
        // all four sides of each cell.
        int gridSpace = DensityUtil.dpToPx(getContext(), getContext().getResources().getInteger(R.integer.b8));
        templateGrid.addItemDecoration(new GridSpacingItemDecoration(gridSpace, gridSpace, gridSpace, gridSpace, 0, 0));
        templateAdapter = new TemplateAdapter(getContext());
        templateAdapter.itemClickListener = new AdapterCallbacks.ItemClickListener() {
            @Override
            public final void onItemClick(final int position) {
                // A false historyEnabled skips applying the template altogether and only reports
                // an event and opens the payment screen.
                if (historyEnabled) {
                    final TemplateInfo.Template template = (TemplateInfo.Template) templateAdapter.getItem(position);
                    // Templates in the history tab are rechecked with the server before use; those
                    // in other tabs go through TemplateDialog first.
                    if (getContext().getResources().getBoolean(R.bool.p) && selectedIndex == 0) {
                        // When LoliCamApplication.checkAvailable is false, a short toast is shown
                        // and no status request is sent.
                        if (!LoliCamApplication.checkAvailable()) {
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.db), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Read before the request so the callback uses the URL of the template
                        // that was tapped.
                        final String zipUrl = template.getZipurl();
                        checkResourceStatus(template.getId(), new HttpCallback() {
                            private void handleResponse(String json) {
                                // The response can arrive after the fragment has detached, when
                                // getContext is null and the resource lookups below would fail.
                                if (getContext() == null) {
                                    return;
                                }
                                ResourceInfo result;
                                try {
                                    result = ResultParser.fromJson(json, ResourceInfo.class);
                                } catch (Exception e) {
                                    // A parse failure ends the tap with nothing applied.
                                    return;
                                }
                                // Only an enabled value of exactly "1" lets the template be used;
                                // a null result, null data or any other value removes it.
                                if (result == null || result.getData() == null || !"1".equals(result.getData().getEnabled())) {
                                    // Resource is no longer available: drop it from the history
                                    try {
                                        HistoryDatabase.getInstance(getContext()).deleteTemplate(template.getId());
                                        // The grid is reloaded only if the history tab is still
                                        // selected, so another tab's list is not replaced by
                                        // history entries.
                                        if (selectedIndex == 0) {
                                            templateAdapter.setItems(HistoryDatabase.getInstance(getContext()).getTemplates(), true);
                                        }
                                    } catch (SQLiteCantOpenDatabaseException ignored) {
                                    }
                                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.ep), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Resource-use statistics go to AdStatistics only when
                                // PackageChecker.isLoliCamPackage is true; the ResStatReporter
                                // call below runs in every case.
                                if (PackageChecker.isLoliCamPackage(getContext())) {
                                    List<ResStat> resStats = new ArrayList<>();
                                    ResStat resStat = new ResStat();
                                    resStat.setType("use");
                                    resStat.setTid(template.getId());
                                    resStats.add(resStat);
                                    AdStatistics.reportResStats(resStats);
                                }
                                // The event label is a fixed history prefix followed by the
                                // template id, unlike the dialog path, which uses the category id.
                                NoticeHelper.showMessageSafely(getContext(), "edit_click_online_template", "从历史记录_" + template.getId());
                                // Sends the template's zip URL and id by broadcast, after which
                                // the fragment hides itself.
                                StickerUtils.sendTemplateBroadcast(getActivity(), zipUrl, template.getId());
                                new ResStatReporter(getActivity()).addUseInfo("use", "onlinetemplate", template.getId()).report();
                                hideFragment(OnlineTemplateFragment.this);
                                // The template is saved to history again after use, and the
                                // history grid is reloaded if that tab is still showing.
                                try {
                                    HistoryDatabase.getInstance(getContext()).saveTemplate(template);
                                    if (selectedIndex == 0) {
                                        templateAdapter.setItems(HistoryDatabase.getInstance(getContext()).getTemplates(), true);
                                    }
                                } catch (SQLiteCantOpenDatabaseException ignored) {
                                }
                            }

                            @Override
                            public final void onSuccess(Object result) {
                                handleResponse((String) result);
                            }

                            @Override
                            public final void onFailure(Exception e) {

                            }
                        });
                    } else {
                        final TemplateDialog dialog = new TemplateDialog(getActivity(), template);
                        // Not cancelable, so the dialog closes only through its own controls, and
                        // each close runs the dismiss listener below.
                        dialog.setCancelable(false);
                        // Every dismissal applies the template, sending the broadcast, reporting
                        // statistics and hiding the fragment.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialog) {
                                final String zipUrl = template.getZipurl();
                                // Saves to history only when R.bool.p is true, and does so even
                                // while historyEnabled is false.
                                if (getContext().getResources().getBoolean(R.bool.p)) {
                                    try {
                                        HistoryDatabase.getInstance(getContext()).saveTemplate(template);
                                    } catch (SQLiteCantOpenDatabaseException ignored) {
                                    }
                                }
                                if (PackageChecker.isLoliCamPackage(getContext())) {
                                    List<ResStat> resStats = new ArrayList<>();
                                    ResStat resStat = new ResStat();
                                    resStat.setType("use");
                                    resStat.setTid(template.getId());
                                    resStats.add(resStat);
                                    AdStatistics.reportResStats(resStats);
                                }
                                // Builds the label as "<lszcId>_<templateId>", so a template "42"
                                // in category "7" reports "7_42"; selectedIndex must point to a
                                // tab here.
                                NoticeHelper.showMessageSafely(getContext(), "edit_click_online_template", ((TemplateConfig.ListBean) categoryAdapter.getItem(selectedIndex)).getLszcId() + "_" + template.getId());
                                StickerUtils.sendTemplateBroadcast(getActivity(), zipUrl, template.getId());
                                new ResStatReporter(getActivity()).addUseInfo("use", "onlinetemplate", template.getId()).report();
                                hideFragment(OnlineTemplateFragment.this);
                                // Reloads the grid only when the history tab is the one selected.
                                if (getContext().getResources().getBoolean(R.bool.p) && selectedIndex == 0) {
                                    try {
                                        templateAdapter.setItems(HistoryDatabase.getInstance(getContext()).getTemplates(), true);
                                    } catch (SQLiteCantOpenDatabaseException ignored) {
                                    }
                                }
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // The package checks run in order and the first match wins; each branch
                    // reports its own event name before opening PaymentActivity.
                    if (PackageChecker.isLongIntroPackage(getActivity())) {
                        NoticeHelper.showMessageSafely(getActivity(), "pro_long_introduction_new", "从在线模板");
                        PaymentActivity.start(getActivity(), "从在线模板");
                    } else if (PackageChecker.isLoliCamPackage(getActivity())) {
                        NoticeHelper.showMessageSafely(getActivity(), "pro_new_introduction", "从在线模板");
                        PaymentActivity.start(getActivity(), "从在线模板");
                    } else if (PackageChecker.isVaporPackage(getActivity())) {
                        // A stored value of 0 reports the test_a event, and any other value
                        // reports test_b.
                        if (BelribexPrefs.getInt(getActivity(), ProPicPrefs.proTestTypeKey) == 0) {
                            NoticeHelper.showMessageSafely(getActivity(), "pro_introduction_test_a", "从在线模板");
                        } else {
                            NoticeHelper.showMessageSafely(getActivity(), "pro_introduction_test_b", "从在线模板");
                        }
                        PaymentActivity.start(getActivity(), "从在线模板");
                    } else {
                        NoticeHelper.showMessageSafely(getActivity(), "pro_introduction", "从模板");
                        PaymentActivity.start(getActivity(), "从模板");
                    }
                }
            }
        };
        templateGrid.setAdapter(templateAdapter);

        View cancelButton = root.findViewById(R.id.b0);
        // The dimension is truncated to whole pixels before it is used as the corner radius of the
        // cancel button's solid background.
        int radius = (int) getActivity().getResources().getDimension(R.dimen.ec);
        DrawableBuilders.GradientShapeBuilder storeButtonBkgBuilder = DrawableBuilders.shape().solid(getResources().getColor(R.color.du));
        storeButtonBkgBuilder.cornerRadius = radius;
        storeButtonBkgBuilder.applyTo(cancelButton);
        cancelButton.setOnClickListener(this);
    }

    private void initData() {
        templateCache = new HashMap<>();
        // The config request is asynchronous; its handler reads historyEnabled when the response
        // arrives, by which time updateHistoryFlag below has run.
        fetchTemplateConfig();
        updateHistoryFlag();
    }

    /**
     * Refreshes historyEnabled each time the fragment resumes, so template taps read the current
     * value.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateHistoryFlag();
    }

    /**
     * Refreshes historyEnabled whenever the fragment is shown or hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateHistoryFlag();
    }

    private void updateHistoryFlag() {
        historyEnabled = ProStatusChecker.check(getActivity(), getResources().getBoolean(R.bool.h), getResources().getString(R.string.as), getResources().getString(R.string.au));
    }

    /**
     * Public entry point that recomputes historyEnabled and, if the history tab applies, puts it
     * at index 0 of the current tabs.
     */
    public final void refreshList() {
        historyEnabled = ProStatusChecker.check(getActivity(), getResources().getBoolean(R.bool.h), getResources().getString(R.string.as), getResources().getString(R.string.au));
        if (getContext().getResources().getBoolean(R.bool.p) && historyEnabled) {
            TemplateConfig.ListBean categoryInfo = new TemplateConfig.ListBean();
            categoryInfo.setName(getContext().getResources().getString(R.string.eo));
            categoryInfo.setLszcId("resourceHistory");
            List<Object> items = new ArrayList<>();
            items.addAll(categoryAdapter.items);
            // With tabs [a, b] this gives [history, a, b]; index 1 is then selected and category a
            // is loaded.
            items.add(0, categoryInfo);
            categoryAdapter.setItems(items, true);
            // If there were no server tabs, the list is just [history], and the selection and grid
            // are left unchanged.
            if (items.size() > 1) {
                selectedIndex = 1;
                categoryAdapter.setSelectedIndex(1);
                loadTemplateList(((TemplateConfig.ListBean) items.get(1)).getLszcId());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
            case R.id.b0:
                // The cancel button makes the same hideFragment call as applying a template,
                // but sends no broadcast or statistics.
                hideFragment(this);
                return;
        }
    }

    /**
     * Requests the category list; the timestamp, app id and SignUtils.sign of appId + ts +
     * ApiClient.secretKey are sent with it, as in the other two requests.
     */
    private void fetchTemplateConfig() {
        String url = ApiClient.baseUrl + "lolicam/getStickerTemplateConfig.php";
        String ts = TimeUtils.currentTimeSeconds();
        Map<String, String> params = new HashMap<>();
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtils.sign(ApiClient.appId + ts + ApiClient.secretKey));
        params.put("ts", ts);
        ApiClient.addDeviceParams(params);
        // onFailure is empty, so a failed request leaves the current tabs unchanged.
        ApiClient.postRequest(url, params, new HttpCallback() {
            private void handleResponse(String json) {
                TemplateConfig temp;
                try {
                    temp = ResultParser.fromJson(json, TemplateConfig.class);
                } catch (Exception e) {
                    // A parse failure is rethrown with the raw response text in the message.
                    throw new IllegalArgumentException("Illegal JSON: " + json);
                }
                TemplateConfig result = temp;
                if (result != null) {
                    List<Object> items = new ArrayList<>();
                    items.addAll(result.getData().getList());
                    if (getContext().getResources().getBoolean(R.bool.p) && historyEnabled) {
                        TemplateConfig.ListBean categoryInfo = new TemplateConfig.ListBean();
                        categoryInfo.setName(getContext().getResources().getString(R.string.eo));
                        categoryInfo.setLszcId("resourceHistory");
                        items.add(0, categoryInfo);
                        // The history entry is also inserted into the result's own list so that
                        // its indices match items; index 1 in both is then the first server
                        // category.
                        result.getData().getList().add(0, categoryInfo);
                    }
                    // An empty list with no history tab returns early, leaving the tabs as they
                    // were.
                    if (items.size() == 0) {
                        return;
                    }
                    // The adapter is checked for null because initViews creates it and this
                    // response arrives asynchronously.
                    if (categoryAdapter != null) {
                        categoryAdapter.setItems(items, true);
                        // For example, with three server categories and the history tab added, the
                        // list has size 4, so index 1 is selected and the first server category is
                        // loaded; without the history tab, index 0 is selected and loaded.
                        if (getContext().getResources().getBoolean(R.bool.p) && historyEnabled && result.getData().getList().size() > 1) {
                            selectedIndex = 1;
                            categoryAdapter.setSelectedIndex(1);
                            loadTemplateList(result.getData().getList().get(1).getLszcId());
                        } else if (result.getData().getList().size() > 0) {
                            selectedIndex = 0;
                            categoryAdapter.setSelectedIndex(0);
                            loadTemplateList(result.getData().getList().get(0).getLszcId());
                        }
                    }
                }
            }

            @Override
            public final void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public final void onFailure(Exception e) {

            }
        });
    }

    /**
     * Fetches the templates of the category whose lszcId is passed as templateId, caches them, and
     * shows them if that tab is still selected.
     */
    private void loadTemplateList(final String templateId) {
        String url = ApiClient.baseUrl + "lolicam/getTemplateList.php";
        String ts = TimeUtils.currentTimeSeconds();
        Map<String, String> params = new HashMap<>();
        params.put("lszcId", templateId);
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtils.sign(ApiClient.appId + ts + ApiClient.secretKey));
        params.put("ts", ts);
        // Asks for the first page with up to 500 entries in one request.
        params.put("index", "1");
        params.put("count", "500");
        ApiClient.addDeviceParams(params);
        ApiClient.postRequest(url, params, new HttpCallback() {
            private void handleResponse(String json) {
                // Unlike the config handler, this parse is not wrapped, so any exception from
                // ResultParser.fromJson propagates out of the callback.
                TemplateInfo result = ResultParser.fromJson(json, TemplateInfo.class);
                if (result == null || result.getData() == null) {
                    return;
                }
                // The response is cached, but shown only if its category is still the selected
                // tab when it arrives.
                templateCache.put(templateId, result);
                if (selectedIndex < 0 || selectedIndex >= categoryAdapter.items.size()
                        || !templateId.equals(((TemplateConfig.ListBean) categoryAdapter.getItem(selectedIndex)).getLszcId())) {
                    return;
                }
                templateAdapter.setItems(result.getData().getList(), true);
                templateGrid.stopScroll();
            }

            @Override
            public final void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public final void onFailure(Exception e) {

            }
        });
    }

    /**
     * Static because it touches no fragment state; the raw response goes to the caller's callback,
     * which parses it as ResourceInfo.
     */
    private static void checkResourceStatus(String id, HttpCallback callback) {
        String url = ApiClient.baseUrl + "lolicam/checkResourceStatus.php";
        String ts = TimeUtils.currentTimeSeconds();
        Map<String, String> params = new HashMap<>();
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtils.sign(ApiClient.appId + ts + ApiClient.secretKey));
        params.put("ts", ts);
        // The app version, fixed osid and type values and the template id are sent along with the
        // signature fields.
        params.put("appversion", LoliCamApplication.getAppVersion());
        params.put("osid", "2");
        params.put("id", id);
        params.put("type", "1");
        ApiClient.addDeviceParams(params);
        ApiClient.postRequest(url, params, callback);
    }

    /**
     * Refetches the category config after a locale change so the tabs are rebuilt; templateCache
     * is kept as it is.
     */
    @Override
    public final void onLocaleChanged(Locale newLocale) {
        super.onLocaleChanged(newLocale);
        fetchTemplateConfig();
    }
}
