/*
 * Shows a horizontal strip of styled-text presets from a server, downloads the three files a
 * preset needs on its first tap, and hands the chosen preset to a StyleTextListener. onCreateView
 * reads the pro state, wires the RecyclerView and fills it with five null placeholders.
 * loadStyleTexts then swaps those for the server list, where checkDownloaded marks presets whose
 * files are already on disk. A tap goes through selectStyle, which either sends a non-pro user to
 * the paywall, starts downloadStyle, or highlights and reports the preset. downloadStyle joins
 * three download callbacks through a CyclicBarrier, and both the success and the failure results
 * are applied via runOnUiThread.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cameras.dreamycam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.ApiResult;
import com.belribex.lolicam.text.entity.StyleTextBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the click listener for the close and confirm buttons and as the adapter's item callback,
 * so every tap on this panel lands in this class.
 */
public class StyleTextFragment extends BaseFragment implements View.OnClickListener, AdapterCallbacks.ItemClickListener {

    private RecyclerView recyclerView;
    private StyleTextAdapter adapter;
    /**
     * Kept aligned with the adapter rows by passing it to setItems; null entries are placeholder
     * rows that selectStyle ignores and checkDownloaded skips.
     */
    private List<StyleTextBean> styleList;
    private ImageView closeButton;
    private ImageView confirmButton;
    /**
     * Position of the last tapped row, recorded even when that row was a placeholder or still
     * downloading. A finished download reselects its row only if it still matches this, so a later
     * tap on another row takes precedence.
     */
    private int selectedIndex;
    /**
     * Assigned by the host; every use checks it for null first.
     */
    StyleTextListener listener;
    /**
     * Cached result of updateProStatus, refreshed on creation and again on every item tap.
     */
    private boolean isPro;

    public static StyleTextFragment newInstance() {
        StyleTextFragment fragment = new StyleTextFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.bk, container, false);
        updateProStatus();
        initViews(root);
        // Must follow initViews, because loadStyles uses the buttons and the adapter that
        // initViews creates.
        loadStyles();
        return root;
    }

    private void initViews(View root) {
        closeButton = (ImageView) root.findViewById(R.id.ey);
        confirmButton = (ImageView) root.findViewById(R.id.f4);
        recyclerView = (RecyclerView) root.findViewById(R.id.in);
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new StyleTextAdapter(getActivity());
        adapter.itemClickListener = this;

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        // The RecyclerView's item animator must be a SimpleItemAnimator, or this cast fails.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Without this the row would cross-fade each time notifyItemChanged flips its downloading
        // or downloaded flag.
        animator.setSupportsChangeAnimations(false);

        // Both spacing values are integer resources in dp, converted to pixels before they reach
        // GridSpacingItemDecoration.
        int topPadding = DensityUtil.dpToPx(getActivity(),
                getActivity().getResources().getInteger(R.integer.ba));
        int spacing = DensityUtil.dpToPx(getActivity(),
                getActivity().getResources().getInteger(R.integer.b_));

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                spacing, 0, spacing, 0, topPadding, topPadding));
        recyclerView.setAdapter(adapter);
    }

    private void loadStyles() {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        styleList = new ArrayList<>();
        // Five placeholder rows fill the strip until the server answers; if the request fails they
        // stay.
        for (int i = 0; i < 5; i++) {
            styleList.add(null);
        }

        adapter.setItems(styleList, true);
        loadStyleTexts();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ey) {
            if (listener != null) {
                listener.onCloseClicked();
            }
        } else if (id == R.id.f4) {
            // The fragment toggles itself before the listener hears of the confirm.
            toggleFragment(this);
            if (listener != null) {
                listener.onConfirmClicked();
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Re-reading the pro state on each tap means a purchase made through PaymentActivity takes
        // effect from the next tap without recreating the fragment.
        updateProStatus();
        selectStyle(position, true);
    }

    public final void clearSelection() {
        if (adapter != null) {
            // A position of -1 matches no row and clears the highlight.
            adapter.selectPosition(-1);
        }
    }

    /**
     * Only moves the highlight, with no download, pro check or listener call. The scan does not
     * stop early, so if two rows share an id the last one wins, and no match passes -1, which
     * clears the highlight. A non-null bean needs a non-null textStyleId, or equals throws.
     */
    public final void selectStyleById(String styleId) {
        if (adapter == null) {
            return;
        }

        if (styleList == null || styleList.isEmpty()) {
            return;
        }

        int selectedIdx = -1;
        for (int i = 0; i < styleList.size(); i++) {
            StyleTextBean bean = styleList.get(i);
            if (bean != null) {
                String beanId = bean.getTextStyleId();
                if (beanId.equals(styleId)) {
                    selectedIdx = i;
                }
            }
        }

        adapter.selectPosition(selectedIdx);
    }

    /**
     * Decides what a tap does. Placeholders and rows already downloading do nothing. Locked
     * presets lead non-pro users toward the paywall. Presets not yet downloaded start
     * downloadStyle. Downloaded ones are highlighted, scrolled to when scroll is true, and passed
     * to the listener. selectedIndex is written first, even for taps that then return early.
     */
    private void selectStyle(int position, boolean scroll) {
        StyleTextBean bean = styleList.get(position);
        selectedIndex = position;

        if (bean == null || bean.isDownloading()) {
            return;
        }

        // An unlockType of "1" opens a preset to everyone; any other value, including null, needs
        // pro.
        if (!isPro && !"1".equals(bean.getUnlockType())) {
            // The paywall only appears in this package check; elsewhere a locked tap does nothing.
            if (PackageChecker.isVaporPackage(getActivity())) {
                // A stored test type of 0 picks the "_a" key for NoticeHelper, and any other value
                // picks "_b".
                int showVip = BelribexPrefs.getInt(getActivity(), ProPicPrefs.proTestTypeKey);
                if (showVip == 0) {
                    NoticeHelper.showMessageSafely(getActivity(), "pro_introduction_test_a", "从在线文字");
                } else {
                    NoticeHelper.showMessageSafely(getActivity(), "pro_introduction_test_b", "从在线文字");
                }
                PaymentActivity.start(getActivity(), "从在线文字");
            }

            return;
        }

        if (!bean.isDownloaded()) {
            // The flag is set and the row redrawn before the requests start, so a second tap on
            // the same row returns at the isDownloading check instead of downloading twice.
            bean.setDownloading(true);
            adapter.notifyItemChanged(position);
            downloadStyle(bean, position);
            return;
        } else {
            // The reselect after a finished download passes false, so only a direct tap scrolls
            // the strip.
            if (scroll) {
                int padding = DensityUtil.dpToPx(getActivity(), 69.0F);
                RecyclerViewHelper.scrollToCenter(recyclerView, position, padding);
            }

            adapter.selectPosition(position);
            // The usage report is sent only when a listener is attached.
            if (listener != null) {
                listener.onStyleSelected(bean);
                ResStatReporter reporter = new ResStatReporter(getActivity());
                reporter.addUseInfo("use", "onlinestyletext", bean.getTextStyleId()).report();
            }
        }
    }

    /**
     * fileUrls mixes two kinds of entry. Indexes 0 to 2 are the image, JSON and font URLs that get
     * downloaded, while 3 and 4 are the expected digests of the JSON and font files, read by the
     * verify threads. All three callbacks share one barrier and one failure flag.
     */
    private void downloadStyle(final StyleTextBean bean, final int position) {
        List<String> fileUrls = new ArrayList<>();
        fileUrls.add(bean.getImage());
        fileUrls.add(bean.getJsonUrl());
        fileUrls.add(bean.getFontUrl());
        fileUrls.add(bean.getJsonMd5());
        fileUrls.add(bean.getFontMd5());

        // One party per downloaded file. The action runs once, after all three verify threads have
        // reached await, and applies the result on the UI thread unless a download failed.
        final AtomicBoolean failed = new AtomicBoolean(false);
        CyclicBarrier barrier = new CyclicBarrier(3, new Runnable() {
            @Override
            public final void run() {
                Activity activity = StyleTextFragment.this.getActivity();
                if (activity == null || failed.get()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        bean.setDownloading(false);
                        bean.setDownloaded(true);

                        StyleTextFragment.this.adapter.notifyItemChanged(position);
                        if (position == StyleTextFragment.this.selectedIndex) {
                            StyleTextFragment.this.selectStyle(position, false);
                        }
                    }
                });
            }
        });

        // Files go into a per-preset directory from ensureTextDir, named by
        // StickerUtils.textFileName from the id and URL. These are the same names checkDownloaded
        // looks for later.
        String id = styleList.get(position).getTextStyleId();
        String path = StickerUtils.ensureTextDir(id);
        int i = 0;
        while (i < 3) {
            final String hash = id;
            final int slot = i;
            DownloadCallback callback = new DownloadCallback(path,
                    StickerUtils.textFileName(id, fileUrls.get(i))) {
                @Override
                public final void onSuccess(Object object) {
                    verify();
                }

                @Override
                public final void onFailure(Exception e) {
                    failed.set(true);
                    barrier.reset();
                    // A zero-timeout await leaves the barrier broken so later verify threads do
                    // not block.
                    try {
                        barrier.await(0, TimeUnit.MILLISECONDS);
                    } catch (Exception ignored) {
                    }
                    StyleTextFragment.this.onDownloadFailed(bean, position);
                }

                private void verify() {
                    // Once any party has failed, the barrier stays broken, so later successes skip
                    // verification and the barrier action never runs.
                    if (barrier.isBroken()) {
                        return;
                    }

                    // Resetting wakes any thread already waiting with BrokenBarrierException, so
                    // that thread reports failure instead of staying blocked.
                    if (StyleTextFragment.this.destroyed) {
                        barrier.reset();
                        return;
                    }

                    if (StyleTextFragment.this.getActivity() == null) {
                        return;
                    }

                    // The check and the blocking await run on a new thread, so the download
                    // callback returns without waiting for the other two files.
                    Thread verifyThread = new Thread() {
                        @Override
                        public final void run() {
                            super.run();
                            try {
                                // Slot 0, the preview image, has no digest and goes straight to
                                // await. Slot 1 (JSON) is checked against fileUrls[3], and slot 2
                                // (font) against fileUrls[4].
                                if (slot != 0) {
                                    String name = StickerUtils.textFileName(hash, fileUrls.get(slot));
                                    String digest = slot == 1 ? fileUrls.get(3) : fileUrls.get(4);
                                    boolean valid = FileVerifier.checkFileHash(path, name, digest);
                                    if (!valid) {
                                        // Reset breaks the barrier for parties already waiting,
                                        // and they then report failure themselves through
                                        // BrokenBarrierException.
                                        barrier.reset();
                                        StyleTextFragment.this.onDownloadFailed(bean, position);
                                        return;
                                    }
                                }

                                barrier.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                StyleTextFragment.this.onDownloadFailed(bean, position);
                            } catch (BrokenBarrierException e) {
                                e.printStackTrace();
                                StyleTextFragment.this.onDownloadFailed(bean, position);
                            }
                        }
                    };
                    verifyThread.start();
                }
            };

            // The three requests are issued one after another without waiting, and each result
            // arrives through its own callback.
            RetrofitManager.getService().get(fileUrls.get(i)).call().execute(callback);
            i++;
        }
    }

    /**
     * Clears both flags so the row returns to idle and the next tap starts a fresh download; the
     * flags are changed on the UI thread.
     */
    private void onDownloadFailed(final StyleTextBean bean, final int position) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                bean.setDownloading(false);
                bean.setDownloaded(false);
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Marks a preset downloaded only if the image file exists and the font and JSON files pass
     * FileVerifier.isFileValid against their digests; any failing piece leaves the flag untouched.
     * It only touches the bean, so it can run over the parsed list before the adapter sees it.
     */
    private static void checkDownloaded(StyleTextBean bean) {
        if (bean == null) {
            return;
        }

        String id = bean.getTextStyleId();
        String dir = StickerUtils.ensureTextDir(id);
        String image = bean.getImage();
        String font = bean.getFontUrl();
        String json = bean.getJsonUrl();
        String imagePath = StickerUtils.textFileName(id, image);
        String fontPath = StickerUtils.textFileName(id, font);
        String jsonPath = StickerUtils.textFileName(id, json);

        File imageFile = new File(dir, imagePath);
        if (!imageFile.exists()) {
            return;
        }

        if (!FileVerifier.isFileValid(dir, fontPath, bean.getFontMd5())) {
            return;
        }

        if (FileVerifier.isFileValid(dir, jsonPath, bean.getJsonMd5())) {
            bean.setDownloaded(true);
        }
    }

    private void loadStyleTexts() {
        // Asks for up to 100 presets (count=100). The signature covers appId, the current
        // timestamp in seconds and the secret key, the same scheme the template requests use.
        String url = ApiClient.baseUrl + "lolicam/getStyleText.php";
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
        sb.append("&osid=2&count=100");

        ApiClient.getRequest(sb.toString(), new HttpCallback() {
            @Override
            public final void onSuccess(Object object) {
                handleResponse((String) object);
            }

            @Override
            public final void onFailure(Exception e) {

            }

            private void handleResponse(String json) {
                ApiResult<List<StyleTextBean>> result;
                Type type;
                Gson gson;
                try {
                    TypeToken<ApiResult<List<StyleTextBean>>> token
                            = new TypeToken<ApiResult<List<StyleTextBean>>>() {
                    };
                    type = token.getType();
                    gson = new Gson();
                    result = (ApiResult<List<StyleTextBean>>) gson.fromJson(json, type);
                } catch (Exception ex) {
                    // Parse errors are rethrown as IllegalArgumentException carrying the raw
                    // response body.
                    throw new IllegalArgumentException("Illegal JSON: " + json);
                }

                // An unparseable-to-null result, or one without data, keeps the placeholders.
                if (result == null || result.getData() == null) {
                    return;
                }

                // The server list replaces the placeholders outright.
                styleList = result.getData();
                // Each bean is checked on disk before display, so presets fetched earlier show as
                // downloaded without another download.
                for (int i = 0; i < styleList.size(); i++) {
                    StyleTextBean item = styleList.get(i);
                    StyleTextFragment.checkDownloaded(item);
                }

                adapter.setItems(styleList, true);
            }
        });
    }

    /**
     * Derives the pro flag from a boolean resource and two string resources through
     * ProStatusChecker.check. It needs an attached fragment, because getActivity() is dereferenced
     * directly.
     */
    private void updateProStatus() {
        boolean enabled = getActivity().getResources().getBoolean(R.bool.h);
        String proKey = getActivity().getResources().getString(R.string.as);
        String proValue = getActivity().getResources().getString(R.string.au);
        boolean isPro = ProStatusChecker.check(getActivity(), enabled, proKey, proValue);
        if (this.isPro != isPro) {
            this.isPro = isPro;
        }
    }

    /**
     * Lets the host ask the adapter to refresh its pro-related state; it does nothing before
     * onCreateView has created the adapter.
     */
    public final void refreshAdapter() {
        if (adapter != null) {
            adapter.refreshVip();
        }
    }

    /**
     * Host callbacks; onStyleSelected fires only for a preset that is downloaded and, for non-pro
     * users, unlocked.
     */
    public interface StyleTextListener {

        void onCloseClicked();

        void onConfirmClicked();

        void onStyleSelected(StyleTextBean styleTextBean);
    }
}
