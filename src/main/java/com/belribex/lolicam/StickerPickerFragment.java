/*
 * Shows a horizontal strip of stickers and sends the chosen one out as a broadcast. onCreateView
 * binds the RecyclerView, computes the feature flag and builds the adapter, and building the
 * adapter starts LoadStickersTask. The task's result is merged with any cached remote stickers,
 * and then, depending on the package name, a server request inserts more remote entries near the
 * front of the adapter's list. A tap either opens StickerFragment (position 0 when R.bool.i is
 * set) or goes to onStickerSelected, which gates remote stickers on featureEnabled and otherwise
 * broadcasts and reports the sticker. The adapter, its items list and the application-wide sticker
 * cache are shared by the loading task and the request callbacks.
 */
package com.belribex.lolicam;

import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.entity.LocalStickerInfo;
import com.belribex.lolicam.entity.ResStat;
import com.belribex.lolicam.entity.StickerInfo;
import com.belribex.lolicam.entity.StickerInfo.Sticker;
import com.belribex.lolicam.entity.BelribexPhoto;
import com.belribex.lolicam.entity.BelribexSticker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StickerPickerFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Stays null when R.bool.o is false, because setupAdapter returns early; refreshStickers,
     * onStickerSelected and the request callbacks check for that.
     */
    private StickerStripAdapter adapter;
    /**
     * Cached after the first lookup or creation so later taps on the "more" entry show the same
     * instance instead of adding another.
     */
    private StickerFragment stickerFragment;
    /**
     * Result of ProStatusChecker.check; it is set before the adapter is built and read again
     * before each sticker selection, so a change made while the screen is open is seen.
     */
    private boolean featureEnabled;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.bi, container, false);
        // Views must be bound first, because checkFeatureFlag goes on to setupAdapter, which uses
        // recyclerView.
        bindViews(view);
        checkFeatureFlag();
        return view;
    }

    private void checkFeatureFlag() {
        boolean pro = getHostActivity().getResources().getBoolean(R.bool.h);
        String value = getHostActivity().getResources().getString(R.string.as);
        String mode = getHostActivity().getResources().getString(R.string.au);
        // The three resource values are passed through unchanged; their meaning lives in
        // ProStatusChecker.
        featureEnabled = ProStatusChecker.check(getHostActivity(), pro, value, mode);
        setupAdapter();
    }

    private void refreshFeatureFlag() {
        boolean pro = getHostActivity().getResources().getBoolean(R.bool.h);
        String value = getHostActivity().getResources().getString(R.string.as);
        String mode = getHostActivity().getResources().getString(R.string.au);
        // Same inputs as checkFeatureFlag, but the adapter is not rebuilt; only the flag is
        // updated.
        boolean available = ProStatusChecker.check(getHostActivity(), pro, value, mode);
        if (featureEnabled != available) {
            featureEnabled = available;
        }
    }

    /**
     * Does nothing before the adapter exists or when it was never created.
     */
    public final void refreshStickers() {
        if (adapter != null) {
            adapter.refreshVip();
        }
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.ht);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        // Horizontal, so the stickers form a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // With change animations off, redrawing a single item after refreshItem does not
        // cross-fade the old and new row.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    private void setupAdapter() {
        // When this resource flag is false, no adapter is attached, so the strip stays empty and
        // no stickers are loaded.
        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.o)) {
            return;
        }
        adapter = new StickerStripAdapter(getHostActivity());
        recyclerView.setAdapter(adapter);
        // Both resource integers are in dp and are converted to pixels for the current screen
        // density before being given to the item decoration.
        int itemSideOffsetPx = DensityUtil.dpToPx(getHostActivity(), getHostActivity().getResources().getInteger(R.integer.b2));
        int spacingPx = DensityUtil.dpToPx(getHostActivity(), getHostActivity().getResources().getInteger(R.integer.b1));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spacingPx, 0, spacingPx, 0, itemSideOffsetPx, itemSideOffsetPx));
        // The adapter is created and attached above before loading, because LoadStickersTask hands
        // its result to adapter.setItems without a null check.
        loadStickers();
        adapter.itemClickListener = new AdapterCallbacks.ItemClickListener() {
            @Override
            public final void onItemClick(int position) {
                // Scrolls the tapped item toward the center with a 58 dp value converted to
                // pixels; this runs for every tap, including the "more" entry.
                RecyclerViewHelper.scrollToCenter(recyclerView, position, DensityUtil.dpToPx(getHostActivity(), 58.0F));
                if (getHostActivity() == null) return;
                // Position 0 is the "more stickers" entry
                if (position == 0 && LoliCamApplication.instance.getResources().getBoolean(R.bool.i)) {
                    onMoreStickerClick();
                } else {
                    adapter.refreshItem(position);
                    onStickerSelected(position);
                }
            }
        };
    }

    private void onStickerSelected(int position) {
        if (adapter == null) return;
        // Assumes every non-placeholder item is a BelribexPhoto with a non-null path, since
        // getPhotoPath is used at once.
        BelribexPhoto photo = (BelribexPhoto) adapter.getItem(position);
        String photoPath = photo.getPhotoPath();

        // The text is lowercased, so any path containing "http" in any case is refused with a
        // toast on API levels below 18, before the feature flag is checked.
        if (photoPath.toLowerCase().contains("http")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Toast.makeText(getHostActivity(), getString(R.string.b7), Toast.LENGTH_LONG).show();
                return;
            }
        }

        refreshFeatureFlag();
        // Only paths that begin with lowercase "http" take the remote branch; any other path,
        // including one that contains "http" further in, falls through to the local-sticker
        // broadcast below.
        if (photoPath.startsWith("http")) {
            // With the feature off, the tap only logs an event and may open PaymentActivity,
            // chosen by package: LoliCam and Vapor always open it, and other packages open it only
            // when the package check for SPhoto passes; every case returns without broadcasting.
            if (!featureEnabled) {
                if (PackageChecker.isLoliCamPackage(getAppContext())) {
                    NoticeHelper.showMessageSafely(getAppContext(), "edit_click_local_realtime_sitkcer", "to_pro_" + photo.getPhotoId());
                    NoticeHelper.showMessageSafely(getAppContext(), "pro_new_introduction", "从本地实时贴纸");
                    PaymentActivity.start(getHostActivity(), "从本地实时贴纸");
                } else if (PackageChecker.isVaporPackage(getAppContext())) {
                    // The stored integer picks which of two event names is logged: 0 logs the "a"
                    // variant, and any other value logs the "b" variant.
                    if (BelribexPrefs.getInt(getAppContext(), ProPicPrefs.proTestTypeKey) == 0) {
                        NoticeHelper.showMessageSafely(getAppContext(), "pro_introduction_test_a", "从本地实时贴纸");
                    } else {
                        NoticeHelper.showMessageSafely(getAppContext(), "pro_introduction_test_b", "从本地实时贴纸");
                    }
                    PaymentActivity.start(getHostActivity(), "从本地实时贴纸");
                } else {
                    NoticeHelper.showMessageSafely(getAppContext(), "edit_click_local_realtime_sticker", "2_to_pro" + photo.getPhotoId());
                    if (PackageChecker.isSPhotoPackage(getAppContext())) {
                        NoticeHelper.showMessageSafely(getAppContext(), "pro_long_introduction_new", "从本地实时贴纸");
                        PaymentActivity.start(getHostActivity(), "从本地实时贴纸");
                    }
                }
                return;
            }

            // This stays null for photos that are not BelribexSticker, and null is passed on in the
            // broadcast.
            String fileType = null;
            if (photo instanceof BelribexSticker) {
                fileType = ((BelribexSticker) photo).getFileType();
            }

            if (PackageChecker.isLoliCamPackage(getAppContext())) {
                // A one-element list of type "use" keyed by the photo id is reported, only for the
                // LoliCam package.
                List<ResStat> stats = new ArrayList<ResStat>();
                ResStat stat = new ResStat();
                stat.setType("use");
                stat.setSid(photo.getPhotoId());
                stats.add(stat);
                AdStatistics.reportResStats(stats);
            }

            if (PackageChecker.isLoliCamPackage(getAppContext())) {
                NoticeHelper.showMessageSafely(getAppContext(), "edit_click_local_realtime_sitkcer", "to_use_" + photo.getPhotoId());
            } else {
                NoticeHelper.showMessageSafely(getAppContext(), "edit_click_local_realtime_sticker", "2_to_use_" + photo.getPhotoId());
            }

            // The realtime broadcast carries the id, the path and the file type, which may be
            // null, and is followed by a "rtimesticker" use report for the same id.
            StickerUtils.sendRtimeStickerBroadcast(getHostActivity(), photo.getPhotoId(), photo.getPhotoPath(), fileType);
            new ResStatReporter(getHostActivity()).addUseInfo("use", "rtimesticker", photo.getPhotoId()).report();
            return;
        }

        // The event label is "L-" plus the adapter position, e.g. a tap at position 3 logs "L-3".
        NoticeHelper.showMessageSafely(getHostActivity(), "edit_click_local_sticker", "L-" + position);
        StickerUtils.sendLocalStickerBroadcast(getHostActivity(), photo.getPhotoPath(), photo.getPhotoId());
        new ResStatReporter(getHostActivity()).addUseInfo("use", "localsticker", photo.getPhotoId()).report();
    }

    private void loadStickers() {
        new LoadStickersTask().execute();
    }

    private void fetchDynamicStickers() {
        List<Sticker> cached = LoliCamApplication.instance.stickers;
        // A non-empty cache means showPhotos has already put these stickers into the list, so
        // fetching again would insert them twice.
        if (cached != null && cached.size() > 0) return;

        String url = ApiClient.baseUrl + "lolicam/getDynamicStickerList.php";
        String ts = TimeUtils.currentTimeSeconds();
        // The signature is computed over appId, the seconds timestamp and the secret key joined in
        // that order, and the same ts is sent so the server can check it; index and count ask for
        // up to 500 entries.
        url += "?appId=" + ApiClient.appId + "&sign=" + SignUtils.sign(ApiClient.appId + ts + ApiClient.secretKey) + "&ts=" + ts + "&appversion=" + LoliCamApplication.getAppVersion() + "&osid=2&index=1&count=500";

        ApiClient.getRequest(url, new HttpCallback() {
            @Override
            public final void onSuccess(Object result) {
                parseDynamicStickers((String) result);
            }

            @Override
            public final void onFailure(Exception e) {
            }

            private void parseDynamicStickers(String json) {
                StickerInfo.StickerList data;
                try {
                    StickerInfo response = ResultParser.fromJson(json, StickerInfo.class);
                    data = response.getData();
                } catch (Exception e) {
                    // A parse failure is rethrown with the raw response text attached instead of
                    // being ignored.
                    throw new IllegalArgumentException("Illegal JSON: " + json);
                }
                if (data != null) {
                    List<Sticker> list = data.getList();
                    if (list != null && list.size() > 0) {
                        // The list is stored in the application-wide cache before the adapter
                        // check, so a later showPhotos can use it even if no adapter is attached
                        // now.
                        LoliCamApplication.instance.stickers = list;
                        if (adapter != null) {
                            int insertPosition = 0;
                            List<BelribexPhoto> items = adapter.items;
                            // With the "more" placeholder at index 0, new entries go at index 1
                            // and after. For example, items [null, a, b] become [null, s1, s2, a,
                            // b]. A list of size 0 or 1 gets its new entries from index 0 instead.
                            if (items.size() > 1) {
                                insertPosition = 1;
                            }
                            for (Sticker sticker : list) {
                                BelribexSticker photo = new BelribexSticker();
                                photo.setThumb(sticker.getThumb());
                                photo.setPhotoPath(sticker.getImage());
                                photo.setFileType(sticker.getFileType());
                                photo.setPhotoId(sticker.getId());
                                // The index is advanced after each insert, so the server's order
                                // is kept ahead of the existing items.
                                items.add(insertPosition++, photo);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void fetchLocalSphotoStickers() {
        String url = ApiClient.baseUrl + "sphoto/getLocalSticker.php";
        String ts = TimeUtils.currentTimeSeconds();
        // Signed the same way as the dynamic list request, but without index or count.
        url = url + "?appId=" + ApiClient.appId + "&sign=" + SignUtils.sign(ApiClient.appId + ts + ApiClient.secretKey) + "&ts=" + ts + "&appversion=" + LoliCamApplication.getAppVersion() + "&osid=2";

        ApiClient.getRequest(url, new HttpCallback() {
            @Override
            public final void onSuccess(Object result) {
                parseLocalSphotoStickers((String) result);
            }

            @Override
            public final void onFailure(Exception e) {
            }

            private void parseLocalSphotoStickers(String json) {
                LocalStickerInfo info;
                try {
                    info = ResultParser.fromJson(json, LocalStickerInfo.class);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + json);
                }
                // Unlike the dynamic list, these entries are not cached, so each successful load
                // of the strip requests and inserts them again.
                if (info != null && info.getData() != null) {
                    List<LocalStickerInfo.StickerSphotoBean> data = info.getData();
                    if (data != null && data.size() > 0) {
                        if (adapter != null) {
                            int insertPosition = 0;
                            List<BelribexPhoto> items = adapter.items;
                            // Same insert rule as the dynamic list: after index 0 when the list
                            // has more than one item, otherwise at the front.
                            if (items.size() > 1) {
                                insertPosition = 1;
                            }
                            for (LocalStickerInfo.StickerSphotoBean sticker : data) {
                                BelribexSticker photo = new BelribexSticker();
                                photo.setThumb(sticker.getThumb());
                                photo.setPhotoPath(sticker.getImage());
                                photo.setFileType(sticker.getFileType());
                                photo.setPhotoId(sticker.getId());
                                items.add(insertPosition++, photo);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void fetchLocalStickers() {
        String url = ApiClient.baseUrl + "lolicam/getLocalStickerList.php";
        String ts = TimeUtils.currentTimeSeconds();
        // Same signed query as the SPhoto request, sent to the LoliCam local sticker endpoint.
        url = url + "?appId=" + ApiClient.appId + "&sign=" + SignUtils.sign(ApiClient.appId + ts + ApiClient.secretKey) + "&ts=" + ts + "&appversion=" + LoliCamApplication.getAppVersion() + "&osid=2";

        ApiClient.getRequest(url, new HttpCallback() {
            @Override
            public final void onSuccess(Object result) {
                parseLocalStickers((String) result);
            }

            @Override
            public final void onFailure(Exception e) {
            }

            private void parseLocalStickers(String json) {
                LocalStickerInfo info;
                try {
                    info = ResultParser.fromJson(json, LocalStickerInfo.class);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Illegal JSON: " + json);
                }
                if (info != null && info.getData() != null) {
                    List<LocalStickerInfo.StickerSphotoBean> data = info.getData();
                    if (data != null && data.size() > 0) {
                        if (adapter != null) {
                            int insertPosition = 0;
                            List<BelribexPhoto> items = adapter.items;
                            // Same insert rule as the other two requests; entries parsed from this
                            // response are not cached either.
                            if (items.size() > 1) {
                                insertPosition = 1;
                            }
                            for (LocalStickerInfo.StickerSphotoBean sticker : data) {
                                BelribexSticker photo = new BelribexSticker();
                                photo.setThumb(sticker.getThumb());
                                photo.setPhotoPath(sticker.getImage());
                                photo.setFileType(sticker.getFileType());
                                photo.setPhotoId(sticker.getId());
                                items.add(insertPosition++, photo);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Raw AsyncTask: the photo loading runs off the main thread, and the list is built and bound
     * in onPostExecute on the main thread.
     */
    final class LoadStickersTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            return loadPhotos();
        }

        @Override
        protected final void onPostExecute(Object photos) {
            showPhotos((List) photos);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        private List<BelribexPhoto> loadPhotos() {
            // The fragment may be detached by the time the task runs, so a missing host ends the
            // load with null, and showPhotos then does nothing.
            if (getHostActivity() == null) return null;
            return BelribexPhotoLoader.loadBelribexPhotos(getHostActivity());
        }

        private void showPhotos(List<BelribexPhoto> photos) {
            if (getHostActivity() == null) return;
            // An empty or null local result leaves the adapter untouched and skips every remote
            // request.
            if (photos != null && !photos.isEmpty()) {
                List<BelribexPhoto> allPhotos = new ArrayList<BelribexPhoto>();
                // The null entry is the "more stickers" placeholder that onItemClick treats as
                // position 0.
                if (LoliCamApplication.instance.getResources().getBoolean(R.bool.i)) {
                    allPhotos.add(null);
                }

                List<Sticker> stickers = LoliCamApplication.instance.stickers;
                if (stickers != null && stickers.size() > 0) {
                    for (Sticker sticker : stickers) {
                        BelribexSticker photo = new BelribexSticker();
                        photo.setThumb(sticker.getThumb());
                        photo.setPhotoPath(sticker.getImage());
                        photo.setFileType(sticker.getFileType());
                        photo.setPhotoId(sticker.getId());
                        allPhotos.add(photo);
                    }
                }

                allPhotos.addAll(photos);
                // The final order is: the optional placeholder, the cached remote stickers, then
                // the locally loaded photos.
                adapter.setItems(allPhotos, true);

                // These two checks are separate, so a Vapor package runs only the dynamic request,
                // an SPhoto package runs only the SPhoto request, and LoliCam runs its local
                // request.
                if (LoliCamApplication.instance.getPackageName().equals("com.belribex.vapor")) {
                    fetchDynamicStickers();
                }
                if (LoliCamApplication.instance.getPackageName().equals("com.cameras.sphoto")) {
                    fetchLocalSphotoStickers();
                } else if (PackageChecker.isLoliCamPackage(getAppContext())) {
                    fetchLocalStickers();
                }
            }
        }
    }

    private void onMoreStickerClick() {
        // Without a network, the tap is logged with the offline label and a toast is shown, and
        // StickerFragment is not opened.
        if (!LoliCamApplication.checkAvailable()) {
            NoticeHelper.showMessageSafely(getHostActivity(), "edit_more_sticker_click", "无网络");
            Toast.makeText(getHostActivity(), R.string.db, Toast.LENGTH_SHORT).show();
            return;
        }

        NoticeHelper.showMessageSafely(getHostActivity(), "edit_more_sticker_click", "有网络");
        // When the flag equals 1, store 0 under its key and redraw position 0 without its badge.
        if (UserPrefs.stickerNewShowTime == 1L) {
            String key = UserPrefs.stickerNewShowKey;
            UserPrefs.saveLong(getHostActivity(), key, 0L);
            // Assumes the adapter exists, which holds here because this path is reached only from
            // the adapter's own click listener.
            adapter.refreshItem(0);
        }

        showStickerFragment();
    }

    private void ensureStickerFragment() {
        // The class name is used as the tag, so an instance already held by the fragment manager
        // is found and shown again rather than duplicated.
        String tag = StickerFragment.class.getName();
        stickerFragment = (StickerFragment) findFragmentByTag(tag);
        if (stickerFragment == null) {
            stickerFragment = new StickerFragment();
            // The fragment is added into the R.id.dd container under that tag.
            addFragment(stickerFragment, R.id.dd, tag);
        } else {
            showFragment(stickerFragment);
        }
    }

    private void showStickerFragment() {
        ((CutpasteActivity) getHostActivity()).updateCornerImages();
        if (stickerFragment == null) {
            ensureStickerFragment();
        } else {
            showFragment(stickerFragment);
        }
    }

    @Override
    public final void onLocaleChanged(Locale locale) {
        super.onLocaleChanged(locale);
        if (adapter != null) {
            // Rebinds every row once the locale changes, so each row is drawn again with the new
            // locale.
            adapter.notifyDataSetChanged();
        }
    }
}
