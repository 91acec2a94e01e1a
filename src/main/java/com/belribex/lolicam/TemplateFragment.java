/*
 * Shows a horizontal strip of photo templates in the editor and routes each tap to a listener, a
 * pro paywall, a server check before applying an online template, or an online template browser
 * fragment. onCreateView builds the list and, when a resource flag allows, creates the adapter and
 * starts LoadTemplatesTask. That task loads bundled templates off the main thread and fills the
 * strip with an optional null entry, the photo path and the templates. A package-dependent server
 * request then inserts extra templates. Taps go through the item listener set in initData:
 * position 0 opens the browser, and the other positions go through onTemplateSelected.
 */
package com.belribex.lolicam;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.LocalTemplateInfo;
import com.belribex.lolicam.entity.ResStat;
import com.belribex.lolicam.entity.ResourceInfo;
import com.belribex.lolicam.entity.BelribexMuban;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TemplateFragment extends BaseFragment {

    /**
     * Taken from the arguments in initData and placed in the strip as a String item, right after
     * the optional null entry.
     */
    private String photoPath = "";
    private RecyclerView recyclerView;
    private MubanAdapter adapter;
    TemplateSelectListener listener;
    /**
     * Created or found on the first tap of row 0; later taps toggle it.
     */
    private OnlineTemplateFragment editFragment;
    /**
     * Filled by checkProStatus, which runs after initData and again on every template tap.
     */
    private boolean isPro;

    /**
     * The photo path travels in the argument bundle, so it is still available when Android
     * recreates the fragment.
     */
    public static TemplateFragment newInstance(String photoPath) {
        TemplateFragment fragment = new TemplateFragment();
        Bundle args = new Bundle();
        args.putString("photoPath", photoPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.bj, container, false);
        initViews(root);
        initData();
        checkProStatus();
        return root;
    }

    private void initViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.hu);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // The cast is guarded, so an animator that is not a SimpleItemAnimator simply keeps its
        // change animations.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    private void initData() {
        photoPath = getArguments().getString("photoPath");
        setupAdapter();
        // adapter stays null when setupAdapter's resource flag is off; then no tap listener is set
        // and the strip stays empty.
        if (adapter != null) {
            adapter.itemClickListener = new AdapterCallbacks.ItemClickListener() {
                @Override
                public final void onItemClick(int position) {
                    if (getActivity() == null) {
                        return;
                    }

                    // Every tap centres its row, using a 70dp padding, before it is acted on.
                    RecyclerViewHelper.scrollToCenter(recyclerView, position,
                            DensityUtil.dpToPx(getActivity(), 70.0F));
                    // Row 0 always opens the online browser, whether it holds the null entry or
                    // the photo path.
                    if (position == 0) {
                        TemplateFragment.this.onMoreClick();
                        return;
                    }

                    TemplateFragment.this.onTemplateSelected(position);
                }
            };
        }
    }

    /**
     * Same resource-based check as in StyleTextFragment, but through getContext(), so the fragment
     * must be attached.
     */
    private void checkProStatus() {
        boolean enabled = getContext().getResources().getBoolean(R.bool.h);
        String proKey = getContext().getResources().getString(R.string.as);
        String proValue = getContext().getResources().getString(R.string.au);
        isPro = ProStatusChecker.check(getContext(), enabled, proKey, proValue);
    }

    /**
     * Forwards a pro-state change to the adapter; ignored before the adapter exists.
     */
    public final void setAdapterEnabled(boolean enabled) {
        if (adapter != null) {
            adapter.onVipStateChanged(enabled);
        }
    }

    /**
     * Routes a template tap. Row 1 counts as "no template". Other rows either go through the
     * paywall, a server check plus broadcast for online templates, or straight to the listener for
     * local ones, and a tap that deselects reports onNoTemplate.
     */
    private void onTemplateSelected(int position) {
        BelribexMuban template;
        MubanAdapter mubanAdapter = adapter;
        if (mubanAdapter == null) {
            return;
        }

        // The listener hears onNoTemplate only when selectPosition returns true; otherwise the tap
        // does nothing more.
        if (position == 1) {
            if (mubanAdapter.selectPosition(position) && listener != null) {
                listener.onNoTemplate();
                return;
            }

            return;
        }

        // When toggleSelection returns false, the tap counts as clearing the template and the else
        // branch reports onNoTemplate.
        if (mubanAdapter.toggleSelection(position)) {
            checkProStatus();
            template = (BelribexMuban) adapter.getItem(position);
            ResStatReporter localReporter;
            // A filePath starting with "http" marks an online template, which needs pro; local
            // templates skip this branch and reach the listener below.
            if (!isPro && template.getFilePath().startsWith("http")) {
                if (PackageChecker.isLoliCamPackage(getContext())) {
                    String message = "to_pro_" + template.getId();
                    NoticeHelper.showMessageSafely(getContext(), "edit_click_local_realtime_template", message);
                    message = "从本地实时模板";
                    NoticeHelper.showMessageSafely(getContext(), "pro_new_introduction", message);
                    String source = "从本地实时模板";
                    PaymentActivity.start(getActivity(), source);
                    return;
                } else {
                    String message = "2_to_pro" + template.getId();
                    NoticeHelper.showMessageSafely(getContext(), "edit_click_local_realtimel_template", message);

                    if (PackageChecker.isSPhotoPackage(getContext())) {
                        message = "从本地实时模板";
                        NoticeHelper.showMessageSafely(getContext(), "pro_long_introduction_new", message);
                        String source = "从本地实时模板";

                        PaymentActivity.start(getActivity(), source);
                        return;
                    }
                }
            } else {
                // For a pro user an online template is applied only after the server confirms it
                // is enabled; with no network a toast is shown instead.
                if (isPro && template.getFilePath().startsWith("http")) {
                    if (!LoliCamApplication.checkAvailable()) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.db), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final String filePath = template.getFilePath();
                    checkResourceStatus(template.getId(), new HttpCallback() {
                        @Override
                        public final void onSuccess(Object object) {
                            handleResponse((String) object);
                        }

                        @Override
                        public final void onFailure(Exception e) {

                        }

                        private void handleResponse(String json) {
                            // The reply can arrive after the fragment has detached; without a
                            // context nothing is shown or sent.
                            if (getContext() == null) {
                                return;
                            }
                            ResourceInfo info;
                            try {
                                info = ResultParser.fromJson(json, ResourceInfo.class);
                            } catch (Exception ex) {
                                // A parse failure ends the tap with nothing applied.
                                return;
                            }

                            // Only an enabled value of "1" lets the template through; anything
                            // else, or missing data, shows the R.string.ep toast.
                            if (info == null || info.getData() == null || !"1".equals(info.getData().getEnabled())) {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.ep), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (PackageChecker.isLoliCamPackage(getContext())) {
                                List<ResStat> stats = new ArrayList<>();
                                ResStat stat = new ResStat();
                                stat.setType("use");
                                stat.setTid(template.getId());
                                stats.add(stat);
                                AdStatistics.reportResStats(stats);
                            }

                            if (PackageChecker.isLoliCamPackage(getContext())) {
                                String message = "to_use_" + template.getId();
                                NoticeHelper.showMessageSafely(getContext(), "edit_click_local_realtime_template", message);
                            } else {
                                String message = "2_to_use_" + template.getId();
                                NoticeHelper.showMessageSafely(getContext(), "edit_click_local_realtimel_template", message);
                            }

                            // Online templates are applied by a broadcast carrying the zip URL and
                            // id, not through the listener.
                            StickerUtils.sendFrontTemplateBroadcast(getActivity(), filePath, template.getId());
                            ResStatReporter reporter = new ResStatReporter(getActivity());
                            reporter.addUseInfo("use", "rtimetemplate", template.getId()).report();
                        }
                    });
                    return;
                }

                // Local templates go to the listener, and the usage report is sent only when a
                // listener is attached.
                if (listener != null) {
                    listener.onTemplatePicked(template);
                    localReporter = new ResStatReporter(getActivity());
                    localReporter.addUseInfo("use", "localtemplate", template.getId()).report();
                }

                return;
            }
        } else {
            if (listener != null) {
                listener.onNoTemplate();
            }
        }
    }

    /**
     * When R.bool.q is false, everything here is skipped, including the local load, and adapter
     * stays null; callers check for that.
     */
    private void setupAdapter() {
        boolean enabled = LoliCamApplication.instance.getResources().getBoolean(R.bool.q);
        if (!enabled) {
            return;
        }

        adapter = new MubanAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Fixed spacing values of 10dp and 5dp, converted to pixels.
        int spacingInner = DensityUtil.dpToPx(getActivity(), 10.0F);
        int spacingOuter = DensityUtil.dpToPx(getActivity(), 5.0F);

        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(
                spacingOuter, 0, spacingOuter, 0, spacingInner, spacingInner);
        recyclerView.addItemDecoration(decoration);

        loadLocalTemplates();
    }

    private void loadLocalTemplates() {
        LoadTemplatesTask task = new LoadTemplatesTask();
        task.execute();
    }

    /**
     * Sends the same signed request as loadTemplateList, but to a different endpoint, and merges
     * the reply the same way.
     */
    private void loadSphotoTemplates() {
        String url = ApiClient.baseUrl + "sphoto/getLocalTemplate.php";
        String timestamp = TimeUtils.currentTimeSeconds();

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?appId=");
        sb.append(ApiClient.appId);
        sb.append("&sign=");
        sb.append(SignUtils.sign(ApiClient.appId + timestamp + ApiClient.secretKey));
        sb.append("&ts=");
        sb.append(timestamp);
        sb.append("&appversion=");
        sb.append(LoliCamApplication.getAppVersion());
        sb.append("&osid=2");

        ApiClient.getRequest(sb.toString(), new HttpCallback() {
            @Override
            public final void onSuccess(Object object) {
                handleResponse((String) object);
            }

            @Override
            public final void onFailure(Exception e) {

            }

            private void handleResponse(String json) {
                LocalTemplateInfo result;
                try {
                    result = ResultParser.fromJson(json, LocalTemplateInfo.class);
                } catch (Exception ex) {
                    // Parse errors are rethrown as IllegalArgumentException carrying the raw
                    // response body.
                    throw new IllegalArgumentException("Illegal JSON: " + json);
                }

                if (result == null || result.getData() == null) {
                    return;
                }

                List<LocalTemplateInfo.TemplateSphoto> templates = result.getData();
                if (templates != null && templates.size() > 0 && adapter != null) {
                    int index = 0;
                    // adapter.items is changed in place, so notifyDataSetChanged must follow the
                    // inserts.
                    List items = adapter.items;
                    // With more than one item, server templates go in from index 2 onward, after
                    // the first two rows; with zero or one item they go to the front. For example,
                    // items [null, path, a, b] with templates [x, y] become [null, path, x, y, a,
                    // b].
                    if (items.size() > 1) {
                        index = 2;
                    }

                    for (LocalTemplateInfo.TemplateSphoto t : templates) {
                        BelribexMuban muban = new BelribexMuban();
                        muban.setId(t.getTemplateId());
                        muban.setPhotoPath(t.getImage());
                        muban.setFilePath(t.getZipurl());
                        items.add(index++, muban);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Fetches extra templates for the package that passes isLoliCamPackage; the reply is merged
     * exactly as in loadSphotoTemplates.
     */
    private void loadTemplateList() {
        String url = ApiClient.baseUrl + "lolicam/getLocalTemplateList.php";
        String timestamp = TimeUtils.currentTimeSeconds();

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?appId=");
        sb.append(ApiClient.appId);
        sb.append("&sign=");
        sb.append(SignUtils.sign(ApiClient.appId + timestamp + ApiClient.secretKey));
        sb.append("&ts=");
        sb.append(timestamp);
        sb.append("&appversion=");
        sb.append(LoliCamApplication.getAppVersion());
        sb.append("&osid=2");

        ApiClient.getRequest(sb.toString(), new HttpCallback() {
            @Override
            public final void onSuccess(Object object) {
                handleResponse((String) object);
            }

            @Override
            public final void onFailure(Exception e) {

            }

            private void handleResponse(String json) {
                LocalTemplateInfo result;
                try {
                    result = ResultParser.fromJson(json, LocalTemplateInfo.class);
                } catch (Exception ex) {
                    throw new IllegalArgumentException("Illegal JSON: " + json);
                }

                if (result == null || result.getData() == null) {
                    return;
                }

                List<LocalTemplateInfo.TemplateSphoto> templates = result.getData();
                if (templates != null && templates.size() > 0 && adapter != null) {
                    int index = 0;
                    List items = adapter.items;
                    // Same rule as in loadSphotoTemplates: with more than one item, inserts start
                    // at index 2, after the first two rows.
                    if (items.size() > 1) {
                        index = 2;
                    }

                    for (LocalTemplateInfo.TemplateSphoto t : templates) {
                        BelribexMuban muban = new BelribexMuban();
                        muban.setId(t.getTemplateId());
                        muban.setPhotoPath(t.getImage());
                        muban.setFilePath(t.getZipurl());
                        items.add(index++, muban);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Exceptions from refreshVip are reported to CrashReporter and swallowed, so the caller
     * carries on.
     */
    public final void refresh() {
        MubanAdapter mubanAdapter = adapter;
        if (mubanAdapter != null) {
            try {
            mubanAdapter.refreshVip();
            } catch (Exception e) {
                CrashReporter.reportException(e);
            }
        }
    }

    /**
     * Logs the network state either way; without a network only a toast is shown. When
     * UserPrefs.templatNewShowTime equals 1, it writes 0 under templatNewShowKey and redraws row 0
     * before the browser opens.
     */
    private void onMoreClick() {
        String message;

        if (!LoliCamApplication.checkAvailable()) {
            message = "无网络";
            NoticeHelper.showMessageSafely(getActivity(), "edit_more_template_click", message);
            Toast.makeText(getActivity(), R.string.db, Toast.LENGTH_SHORT).show();
            return;
        }

        message = "有网络";
        NoticeHelper.showMessageSafely(getActivity(), "edit_more_template_click", message);
        if (UserPrefs.templatNewShowTime == 1L) {
            UserPrefs.saveLong(getActivity(), UserPrefs.templatNewShowKey, 0L);
            adapter.notifyItemChanged(0);
        }

        showEditFragment();
    }

    /**
     * Reuses a fragment already registered under the class-name tag, as after recreation, before
     * adding a new one into container R.id.dd.
     */
    private void initEditFragment() {
        String fragmentTag = OnlineTemplateFragment.class.getName();
        editFragment = (OnlineTemplateFragment) findFragmentByTag(fragmentTag);
        if (editFragment == null) {
            editFragment = new OnlineTemplateFragment();
            addFragment(editFragment, R.id.dd, fragmentTag);
        }
    }

    /**
     * The host activity must be a CutpasteActivity, or the cast throws ClassCastException.
     */
    private void showEditFragment() {
        ((CutpasteActivity) getActivity()).updateCornerImages();

        OnlineTemplateFragment fragment = editFragment;
        if (fragment == null) {
            // The first call only finds or adds the fragment and returns without toggling it;
            // later calls toggle the stored instance.
            initEditFragment();
            return;
        }

        toggleFragment(fragment);
    }

    /**
     * POSTs the signed parameters plus the template id, type "1" and the device parameters; the
     * caller's callback handles the reply.
     */
    private static void checkResourceStatus(String id, HttpCallback callback) {
        String url = ApiClient.baseUrl + "lolicam/checkResourceStatus.php";
        String timestamp = TimeUtils.currentTimeSeconds();

        Map params = new HashMap<>();
        params.put("appId", ApiClient.appId);
        String ac = ApiClient.appId + timestamp + ApiClient.secretKey;
        params.put("sign", SignUtils.sign(ac));
        params.put("ts", timestamp);
        params.put("appversion", LoliCamApplication.getAppVersion());
        params.put("osid", "2");
        params.put("id", id);
        params.put("type", "1");

        ApiClient.addDeviceParams(params);
        ApiClient.postRequest(url, params, callback);
    }

    /**
     * Rebinds every row so any locale-dependent text in the list is redrawn.
     */
    @Override
    public final void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads bundled templates on a background thread and fills the strip on the main thread; both
     * steps give up if the fragment has lost its activity.
     */
    final class LoadTemplatesTask extends AsyncTask<Void, Void, List<BelribexMuban>> {

        LoadTemplatesTask() {
        }

        @Override
        protected final List<BelribexMuban> doInBackground(Void[] params) {
            return loadInBackground();
        }

        @Override
        protected final void onPostExecute(List<BelribexMuban> templates) {
            showTemplates(templates);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        private List<BelribexMuban> loadInBackground() {
            if (TemplateFragment.this.getActivity() == null) {
                return null;
            }

            return TemplateListLoader.loadTemplates(TemplateFragment.this.getActivity());
        }

        private void showTemplates(List<BelribexMuban> templates) {
            if (TemplateFragment.this.getActivity() == null) {
                return;
            }

            // A null or empty result leaves the strip empty and skips the server request as well.
            if (templates == null || templates.isEmpty()) {
                return;
            }

            // Mixed list: optional null placeholder, the photo path, then the templates
            List newList = new ArrayList<>();
            // R.bool.j decides whether a null entry leads the list, which shifts the photo path
            // and the templates down by one.
            boolean enabled = LoliCamApplication.instance.getResources().getBoolean(R.bool.j);
            if (enabled) {
                newList.add(null);
            }

            newList.add(TemplateFragment.this.photoPath);
            newList.addAll(templates);
            TemplateFragment.this.adapter.setItems(newList, true);

            // The package name picks the server source for extra templates; any other package
            // shows only the bundled ones.
            if (LoliCamApplication.instance.getPackageName().equals("com.cameras.sphoto")) {
                TemplateFragment.this.loadSphotoTemplates();
            } else if (PackageChecker.isLoliCamPackage(TemplateFragment.this.getContext())) {
                TemplateFragment.this.loadTemplateList();
            }
        }
    }

    /**
     * Host callbacks; onTemplatePicked is used only for local templates, because online ones are
     * applied by broadcast.
     */
    public interface TemplateSelectListener {

        void onNoTemplate();

        void onTemplatePicked(BelribexMuban belribexMuban);
    }
}
