/*
 * Runs the app's home screen. On creation it runs config, signature and Pro checks, lays out the
 * header, banner pager, horizontal gallery strip and the camera and album entries, then requests
 * home content and an exit interstitial over the network. NavigationDataCallback parses the home
 * response into banner and gallery lists, merges sponsored entries into them by sortIndex for
 * non-Pro users and hands the result to BannerPagerAdapter and GalleryAdapter. Clicks on those
 * items go through matching jump-type switches that open web pages, external links, downloads,
 * templates, stickers or the payment screen. isPro is re-read before most of these decisions. Back
 * presses go through handleExit, which shows either an ad dialog or a confirm dialog; in both, the
 * cancel action is the one that leaves the screen.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.commons.entity.Photo;
import com.belribex.commons.entity.PhotoDirectory;
import com.belribex.lolicam.entity.AdNavigationResult;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.lolicam.entity.UpdateAppResult;
import com.belribex.lolicam.widget.AutoScrollViewPager;
import com.belribex.lolicam.widget.RoundFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen with banner pager, gallery strip, camera and album entries, and exit dialogs.
 * Implements the Pro status callback so onPermissionGranted runs when the user becomes Pro.
 */
public class NavigationActivity extends BaseActivity implements View.OnClickListener, ProStatusChecker.PermissionCallback {
    // Constants
    public static String  showProCountKey = "showProCount";
    /**
     * Static handle to the live screen, set in onCreate and reset to null in onDestroy.
     */
    public static NavigationActivity instance;
    // Banner ViewPager and data
    private AutoScrollViewPager                                  bannerPager;
    /**
     * Rebuilt on every successful home response, fed with the merged list from buildItems().
     */
    private BannerPagerAdapter<Map<String, Object>>              bannerAdapter;
    /**
     * Editorial banners, kept in the order the server sends them; they form the base list that ads
     * are inserted into.
     */
    private List<AdNavigationResult.AdNavigationData.AdNavigationBannerInfo>     banners;
    /**
     * Sponsored banners, sorted ascending by sortIndex in NavigationDataCallback before buildItems
     * inserts them into the banner list.
     */
    private List<AdNavigationResult.AdNavigationData.NavigationBannerAdInfo>     bannerAds;
    /**
     * Merged pager data, replaced by each buildItems() call; every map holds exactly one entry,
     * keyed either "banner" or "bannerAd".
     */
    private List<Map<String, Object>>                                            items;
    // Gallery list and data
    private RecyclerView                                         galleryList;
    /**
     * A new adapter is created for each home response rather than updated in place.
     */
    private GalleryAdapter                                       galleryAdapter;
    private List<AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo>    galleries;
    /**
     * The same list object is passed to GalleryAdapter.setGalleryAds, which sorts it in place.
     */
    private List<AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo>    galleryAds;
    // UI components
    private ImageView               settingsButton;
    private RoundFrameLayout        albumLayout;
    /**
     * Thumbnail inside the album entry, filled by loadLatestPhoto.
     */
    private SimpleDraweeView        adImage;
    private TextView                titleText;
    private RelativeLayout          headerLayout;
    private ConstraintLayout        backgroundLayout;
    private ConstraintLayout        roundedLayout;
    private RelativeLayout          cameraLayout;
    // Drawable resources
    private Drawable                headerBackground;
    private Drawable                titleBackground;
    // Dialog components
    ConfirmDialog exitDialog;
    /**
     * Rebuilt by createExitListener each time the confirm dialog is shown or restored, so it
     * always points at the current exitDialog.
     */
    ConfirmDialog.ConfirmCallback exitDialogListener;
    PreviewDialog    adDialog;
    /**
     * Rebuilt by createAdDialogListener each time the ad dialog is shown or restored.
     */
    PreviewDialog.PreviewCallback adDialogListener;
    // Ad and user state
    private ApiAdInfo interstitialAd;
    /**
     * Cached Pro flag; it is overwritten by every refreshProStatus call, and onPermissionGranted
     * also sets it, so read it right after a refresh.
     */
    private boolean               isPro;
    /**
     * File path of the first photo in the first scanned directory; it is null until the scan
     * callback sets it.
     */
    private String                latestPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setup steps below must run in this order: the config check, then setup, then views,
        // so that the data loads find their views already bound.
        setContentView(R.layout.ad);
        this.instance = this;
        // resetOnNewDay's result is written as the string "true" or "false" under
        // MainActivity.isNextDayKey, so the key is rewritten on every creation, not only on a new
        // day.
        if (ProPicPrefs.resetOnNewDay(this)) {
            BelribexPrefs.putString(this, MainActivity.isNextDayKey, "true");
        } else {
            BelribexPrefs.putString(this, MainActivity.isNextDayKey, "false");
        }
        // checkAppConfig may call finish(), but onCreate does not return early, so the calls below
        // still run in that same pass.
        checkAppConfig();
        initSetup();
        initViews();
        loadAdData();
        // Requested at creation so that an ad may already be loaded by the time the user presses
        // back.
        loadInterstitialAd();
        AdEventReporter.reportAdEvent(this);
    }

    /** Integrity check, bind info and upload */
    private void initSetup() {
        // Runs before the bind-info fetch and the upload of stored events; a failed check only
        // shows a dialog and does not stop those two calls.
        checkAppIntegrity();
        UserSettings.fetchBindInfo();
        EventStatistics.sendStoredEvents(this);
    }

    /** Integrity Check: verify signature and app state */
    private void checkAppIntegrity() {
        AppSignatureUtil.init(this);
        // On a signature mismatch the method returns, so the key check below is skipped. Either
        // failed check shows a non-cancelable dialog whose cancel button finishes the screen.
        if (!AppSignatureUtil.verifyPackageSignature(this, getPackageName(), "e61bc2e481ad19a88e9ef0c98ab4f453")) {
            TwoButtonDialog td = new TwoButtonDialog(this, getString(R.string.g2), null, getString(R.string.av));
            td.setCancelable(false);
            td.show();
            td.cancelListener = new View.OnClickListener() {
                @Override public void onClick(View v) { finish(); }
            };
            return;
        }
        // Reached only when the signature matched; the boolean from
        // LoliCamApplication.checkAvailable() is what gets verified.
        if (!AppSignatureUtil.verifyKey(this, LoliCamApplication.checkAvailable())) {
            TwoButtonDialog td = new TwoButtonDialog(this, getString(R.string.dc), null, getString(R.string.av));
            td.setCancelable(false);
            td.show();
            td.cancelListener = new View.OnClickListener() {
                @Override public void onClick(View v) { finish(); }
            };
        }
    }

    /** View Initialization and Layout Configuration */
    @Override protected final void initViews() {
        // Header background
        headerLayout = (RelativeLayout) findViewById(R.id.ij);
        backgroundLayout = (ConstraintLayout) findViewById(R.id.fs);
        // Header gradient runs from the top-left to the bottom-right corner between two color
        // resources.
        headerBackground = DrawableBuilders.shape()
                .gradient(GradientDrawable.Orientation.TL_BR, getResources().getColor(R.color.ef), getResources().getColor(R.color.ee))
                .build();
        DrawableBuilders.setBackgroundCompat(headerLayout, headerBackground);
        // Rounded container
        roundedLayout = (ConstraintLayout) findViewById(R.id.fh);
        // The integer resource is read as dp; cornerRadiiFromDp receives it in the first four
        // slots of the radii array and zero in the last four, which in GradientDrawable's corner
        // order rounds only the two top corners.
        int radiusDp = getResources().getInteger(R.integer.a4);
        DrawableBuilders.shape()
                .solid(getResources().getColor(R.color.ed))
                .cornerRadiiFromDp(this, new float[]{radiusDp, radiusDp, radiusDp, radiusDp, 0, 0, 0, 0})
                .applyTo(roundedLayout);
        // Settings button
        settingsButton = (ImageView) findViewById(R.id.gt);
        // Banner pager: height is 237/320 of the width minus both side margins
        bannerPager = (AutoScrollViewPager) findViewById(R.id.gv);
        // The cast assumes the pager sits inside a LinearLayout; a different parent would throw
        // ClassCastException here.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bannerPager.getLayoutParams();
        int sideMargin = DensityUtil.dpToPx(this, getResources().getInteger(R.integer.a3));
        // The width is the full display width, while the height is computed from that width minus
        // both margins.
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        // The multiplication comes before the division so that integer math keeps precision. For
        // example, with a 1080 px display and a 48 px margin: (1080 - 96) * 237 / 320 = 233208 /
        // 320 = 728 px.
        lp.height = (lp.width - 2 * sideMargin) * 237 / 320;
        bannerPager.setLayoutParams(lp);
        // Camera entry
        cameraLayout = (RelativeLayout) findViewById(R.id.gr);
        // Album preview window
        albumLayout = (RoundFrameLayout) findViewById(R.id.gs);
        adImage = (SimpleDraweeView) findViewById(R.id.go);
        titleText = (TextView) findViewById(R.id.gp);
        DrawableBuilders.GradientShapeBuilder titleBuilder = DrawableBuilders.shape();
        titleBuilder.shape = 1;
        // titleBuilder has its shape field set before gradient and stroke are chained, so build()
        // sees all three settings.
        titleBackground = titleBuilder
                .gradient(GradientDrawable.Orientation.TOP_BOTTOM, getResources().getColor(R.color.el), getResources().getColor(R.color.ek))
                .stroke(getResources().getInteger(R.integer.a8), getResources().getColor(R.color.em))
                .build();
        DrawableBuilders.setBackgroundCompat(titleText, titleBackground);
        // Gallery list
        galleryList = (RecyclerView) findViewById(R.id.gq);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        // The gallery strip scrolls horizontally.
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryList.setLayoutManager(lm);
        galleryList.setItemAnimator(null);
        int spacing = DensityUtil.dpToPx(this, getResources().getInteger(R.integer.a5));
        // The same pixel spacing is passed for all four arguments of the decoration.
        galleryList.addItemDecoration(new GridSpacingItemDecoration(spacing, spacing, spacing, spacing));
        // Click listeners
        settingsButton.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        // Reattach listeners to dialogs already held by the fragment manager
        FragmentManager fm = getSupportFragmentManager();
        exitDialog = (ConfirmDialog) fm.findFragmentByTag(ConfirmDialog.class.getName());
        adDialog = (PreviewDialog) fm.findFragmentByTag(PreviewDialog.class.getName());
        if (exitDialog != null) {
            exitDialog.listener = createExitListener();
        }
        if (adDialog != null) {
            adDialog.listener = createAdDialogListener();
        }
    }

    /** Show the first photo of the first directory as album thumbnail */
    private void loadLatestPhoto() {
        // Results arrive through the callback; the thumbnail is only set once the scan has
        // finished.
        MediaScanner.scanAlbums(this, new MediaScanner.AlbumCallback() {
            @Override
            public void onAlbumsLoaded(List<PhotoDirectory> directories) {
                // Only the first directory returned by the scan is used.
                PhotoDirectory dir = directories.get(0);
                // When the first directory has no photo list or no paths, the method returns and
                // leaves the entry as it is.
                if (dir.getPhotos() == null || dir.getPhotoPaths().isEmpty()) return;
                // The first photo of that directory becomes the thumbnail source.
                latestPhotoPath = ((Photo) dir.getPhotos().get(0)).getPath();
                if (latestPhotoPath != null) {
                    // Decoding is capped at a 40 dp square, for example 120 by 120 px at density
                    // 3, so a full-size photo is never decoded for the small tile.
                    int side = DensityUtil.dpToPx(NavigationActivity.this, 40.0F);
                    ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + latestPhotoPath));
                    builder.setResizeOptions(new ResizeOptions(side, side));
                    ImageRequest request = builder.build();
                    AbstractDraweeController cb = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(adImage.getController())
                            .setAutoPlayAnimations(true)
                            .build();
                    adImage.setController(cb);
                } else {
                    // The album entry is hidden only when the first photo exists but has a null
                    // path.
                    albumLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Back never finishes the screen directly; handleExit chooses a dialog, and only that dialog's
     * cancel callback calls the superclass back handling.
     */
    @Override public void onBackPressed() {
        handleExit();
    }

    /** Load interstitial (exit) ad if not Pro */
    private void loadInterstitialAd() {
        refreshProStatus();
        // Pro users never request the exit ad, so interstitialAd stays null and handleExit falls
        // back to the confirm dialog.
        if (isPro) return;
        new AdConfigFetcher(this).fetchQuitApp(new InterstitialCallback());
    }

    /** Decide whether to show ad or system exit dialog */
    private void handleExit() {
        refreshProStatus();
        // The ad dialog needs all four conditions: adQuitAppValue is exactly "true", the user is
        // not Pro, an ad has loaded and checkAvailable passes. If any one of them fails, the
        // confirm dialog is shown instead.
        if (UserPrefs.adQuitAppValue.equals("true") && !isPro) {
            if (interstitialAd != null && LoliCamApplication.checkAvailable()) {
                showAdDialog();
            } else {
                showExitDialog();
            }
        } else {
            showExitDialog();
        }
    }

    /** Show exit confirmation dialog */
    private void showExitDialog() {
        NoticeHelper.showMessageSafely(this, "main_exit_pop_up", "无广告弹窗");
        String tag = ConfirmDialog.class.getName();
        // An existing fragment under the class-name tag is reused, so a dialog restored after
        // rotation is not duplicated.
        exitDialog = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (exitDialog == null) {
            exitDialog = ConfirmDialog.newInstance(
                    getString(R.string.eh),
                    getString(R.string.ei),
                    getString(R.string.ej)
            );
        }
        // The listener is always replaced, because a reused fragment may still hold a callback
        // from an earlier activity instance.
        exitDialog.listener = createExitListener();
        // The dialog is shown only when it is not already added, which keeps it from being added
        // twice under the same tag.
        if (!exitDialog.isAdded()) {
            exitDialog.show(getSupportFragmentManager(), tag);
        }
    }

    /** Create listener for exit confirmation dialog */
    private ConfirmDialog.ConfirmCallback createExitListener() {
        exitDialogListener = new ConfirmDialog.ConfirmCallback() {
            // Cancel is the leaving path: it logs the event, with any exception from the logger
            // swallowed, and then exits.
            @Override public void onCancel() {
                try { NoticeHelper.showMessageSafely(NavigationActivity.this, "main_exit"); } catch (Exception ignored) {}
                // The superclass method is called explicitly because this class's own
                // onBackPressed would just reopen the dialog through handleExit.
                NavigationActivity.super.onBackPressed();
            }
            @Override public void onAffirm() {
                // Affirm only dismisses the dialog, so the user stays on the home screen.
                exitDialog.dismiss();
            }
        };
        return exitDialogListener;
    }

    /** Show promotional ad dialog */
    private void showAdDialog() {
        NoticeHelper.showMessageSafely(this, "main_exit_pop_up", "广告弹窗");
        String tag = PreviewDialog.class.getName();
        // Same reuse-by-tag pattern as the confirm dialog, keyed by PreviewDialog's class name.
        adDialog = (PreviewDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (adDialog == null) {
            // handleExit only reaches this line when interstitialAd is non-null, so its image can
            // be read here.
            adDialog = PreviewDialog.newInstance(MainActivity.mainTag, interstitialAd.getImage());
        }
        adDialog.listener = createAdDialogListener();
        if (!adDialog.isAdded()) {
            adDialog.show(getSupportFragmentManager(), tag);
        }
        // The show event is reported on every call, including when an existing dialog fragment is
        // reused.
        AdStatistics.reportIfEnabled(4, 1, interstitialAd.getId(), interstitialAd.getIsStatAd());
    }

    /** Create listener for ad dialog interactions */
    private  PreviewDialog.PreviewCallback createAdDialogListener() {
        adDialogListener = new PreviewDialog.PreviewCallback() {
            // Confirm only dismisses the dialog; as with the confirm dialog, onCancel is what
            // exits.
            @Override public void onConfirm() { adDialog.dismiss(); }
            @Override public void onImageClick() {
                // linkType "1" opens linkId in WebActivity, "2" hands it to whatever app handles
                // ACTION_VIEW, and "3" queues a download. Any other value does nothing beyond the
                // click report.
                String linkType = interstitialAd.getLinkType();
                String linkId   = interstitialAd.getLinkId();
                // The click is reported before the link type is checked, so it is counted even for
                // unknown types.
                AdStatistics.reportIfEnabled(4, 2, interstitialAd.getId(), interstitialAd.getIsStatAd());
                if ("1".equals(linkType)) {
                    Intent i = new Intent(NavigationActivity.this, WebActivity.class);
                    i.putExtra("url", linkId);
                    startActivity(i);
                    NavigationActivity.this.overridePendingTransition(R.anim.a5, R.anim.a6);
                } else if ("2".equals(linkType)) {
                    Uri uri = Uri.parse(linkId);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        // If no app can handle the URI, ActivityNotFoundException is swallowed and
                        // the tap does nothing.
                        startActivity(i);
                    } catch (ActivityNotFoundException ignored) {
                    }
                } else if ("3".equals(linkType)) {
                    AdStatistics.reportIfEnabled(4, 3, interstitialAd.getId(), interstitialAd.getIsStatAd());
                    StatisticsInfo statisticsInfo = AdStatistics.createStatisticsInfo(4, interstitialAd.getId());
                    // Download statistics are attached only when isStatAd is exactly "1";
                    // otherwise null is passed to submitDownload.
                    if (!interstitialAd.getIsStatAd().equals("1")) statisticsInfo = null;
                    if (LoliCamApplication.instance != null) {
                        // submitDownload returning false shows a toast. When the application
                        // instance is null, nothing happens at all.
                        if (!LoliCamApplication.instance.submitDownload(linkId, interstitialAd.getName(), interstitialAd.getMd5(), statisticsInfo)) {
                            Toast.makeText(NavigationActivity.this, getResources().getString(R.string.g3), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            @Override public void onCancel() {
                try { NoticeHelper.showMessageSafely(NavigationActivity.this, "main_exit"); } catch (Exception ignored) {}
                NavigationActivity.super.onBackPressed();
            }
        };
        return adDialogListener;
    }

    /** Load album thumbnail, then banner and gallery data asynchronously */
    @Override protected final void loadAdData() {
        // The album thumbnail loads even when checkAvailable fails; only the network request below
        // is skipped.
        loadLatestPhoto();
        if (!LoliCamApplication.checkAvailable()) return;
        // Refreshed just before the request so the flag sent with it is current. This also
        // overwrites the value onPermissionGranted set.
        refreshProStatus();
        new AdConfigFetcher(this).fetchHome(
                new NavigationDataCallback(),
                getResources().getString(R.string.gi),
                isPro
        );
    }

    /** Build items list for banner pager */
    private List<Map<String, Object>> buildItems() {
        // Each call replaces the field with a new list instead of clearing it, so an adapter
        // holding the previous list is not affected.
        items = new ArrayList<>();
        if (banners != null) {
            for (int i = 0; i < banners.size(); i++) {
                Map<String,Object> m = new HashMap<>();
                m.put("banner", banners.get(i));
                items.add(m);
            }
        }
        // Ads are merged only for non-Pro users. Because bannerAds is sorted ascending, each
        // sortIndex is an absolute position in the list as it grows. Example: banners [A,B,C] with
        // ad X at index 1 and ad Y at index 5 gives [A,X,B,C] and then [A,X,B,C,Y], since 5 is
        // past the last index of 3.
        if (bannerAds != null && !isPro) {
            for (int i = 0; i < bannerAds.size(); i++) {
                Map<String,Object> m = new HashMap<>();
                m.put("bannerAd", bannerAds.get(i));
                // The last two branches both append, so an ad lands at its sortIndex only when
                // banners exist and that index is within the current list; otherwise it goes at
                // the end.
                if (banners != null && bannerAds.get(i).getSortIndex() <= items.size() - 1) {
                    items.add(bannerAds.get(i).getSortIndex(), m);
                } else if (banners != null && bannerAds.get(i).getSortIndex() > items.size() - 1) {
                    items.add(m);
                } else {
                    items.add(m);
                }
            }
        }
        // The indicator count follows the merged size, ads included.
        bannerPager.buildIndicators(items.size());
        return items;
    }

    /** Load an image into a SimpleDraweeView */
    private static void loadImage(String url, SimpleDraweeView view) {
        // No resize options are set, so the image is decoded at its source size, and animated
        // images start playing on their own.
        AbstractDraweeController cb = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(url))
                .setAutoPlayAnimations(true)
                .build();
        view.setController(cb);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /** Check for Pro status, show Pro dialog if needed, check for version update */
    private void checkAppConfig() {
        // All values are loaded from preferences before any of the UserPrefs fields below are
        // read.
        UserPrefs.loadAll(this);
        // Only the exact string "false" closes the screen; null or any other value continues.
        if ("false".equals(UserPrefs.appCheckValue)) {
            finish();
            return;
        }
        // The update request runs asynchronously, so the Pro prompt below can open before its
        // reply arrives.
        if (UserPrefs.isNeedUpdate) {
            checkForUpdate();
        }
        refreshProStatus();
        // The payment screen opens automatically on at most showProLaunchCount launches in all for
        // non-Pro users. Example: with a limit of 3, the stored counts 0, 1 and 2 each open it and
        // are bumped to 3, and after that 3 < 3 fails.
        if (!isPro && BelribexPrefs.getInt(this, showProCountKey) < UserPrefs.showProLaunchCount) {
            int proCount = BelribexPrefs.getInt(this, showProCountKey);
            proCount++;
            BelribexPrefs.putInt(this, showProCountKey, proCount);
            NoticeHelper.showMessageSafely(this, "pro_introduction", "从首页自动弹出");
            PaymentActivity.startAutomatically(this, "从首页自动弹出");
        }
    }

    /** Request for app update info */
    private void checkForUpdate() {
        // The endpoint is built from ApiClient.baseUrl plus a fixed relative path.
        String url = ApiClient.baseUrl + "cameraSeries/update.php";
        Map<String,String> params = buildUpdateParams();
        ApiClient.postRequest(url, params, new HttpCallback() {
            @Override public void onSuccess(Object obj) {
                String json = (String) obj;
                UpdateAppResult ua = null;
                // A parse failure leaves ua null, which skips both the saving and the dialog
                // below.
                try { ua = ResultParser.parseUpdateAppResult(json); } catch (Exception e) {}
                if (ua != null && ua.getCode() != null && "1".equals(ua.getCode())) {
                    // The raw JSON reply is stored under updateConfigKey only when code is "1".
                    UserPrefs.saveString(NavigationActivity.this, UserPrefs.updateConfigKey, json);
                }
                if (ua != null && "1".equals(ua.getCode()) && ua.getData() != null) {
                    String forceUpdate = ua.getData().getForceUpdate();
                    // Any non-null, non-empty forceUpdate value opens the update dialog, which
                    // cannot be canceled.
                    if (forceUpdate != null && !"".equals(forceUpdate)) {
                        NoticeHelper.showMessageSafely(NavigationActivity.this, "update_alert_new_version", "自动检测");
                        UpdateDialog ud = new UpdateDialog(NavigationActivity.this);
                        ud.setCancelable(false);
                        // An exception from show() is swallowed, leaving the dialog unshown.
                        try { ud.show(); } catch (Exception e) {}
                    }
                }
            }
            @Override public void onFailure(Exception e) { /* ignore */ }
        });
    }

    /** Build parameters for the update request */
    private static Map<String,String> buildUpdateParams() {
        // The same timestamp is sent as "ts" and passed to signParams.
        String ts = TimeUtils.currentTimeSeconds();
        String channel = LoliCamApplication.getChannel();
        LoliCamApplication.getAppVersion();
        Map<String,String> map = new HashMap<>();
        map.put("ts", ts);
        map.put("appId", ApiClient.appId);
        map.put("chn", channel);
        // The map is signed after ts, appId and chn are added and before addDeviceParams runs.
        ApiClient.signParams(map, ts);
        ApiClient.addDeviceParams(map);
        return map;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is re-read on every resume, since a purchase may have finished on another
        // screen.
        refreshProStatus();
        updateProStatus();
        // Registers this activity as the PermissionCallback on every resume; any exception from
        // the checker is swallowed.
        subscribeProStatus();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bannerPager.refresh();
        // Cleared after super.onDestroy so the static handle does not keep a destroyed screen
        // reachable.
        instance = null;
    }

    /** Query current pro status */
    private void refreshProStatus() {
        // ProStatusChecker.check gets the same boolean and two string resources here as in
        // updateProStatus and subscribeProStatus, and its answer overwrites isPro.
        isPro = ProStatusChecker.check(
                this,
                getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as),
                getResources().getString(R.string.au)
        );
    }

    /** Called when the user has become Pro: reload the data */
    @Override public final void onPermissionGranted() {
        // The field is set to true first, but loadAdData calls refreshProStatus again, so the flag
        // sent with the reload is whatever ProStatusChecker reports at that moment.
        isPro = true;
        try {
            // Any exception in the hint dialog, the bind fetch or the reload is swallowed, so a
            // failure partway through skips the remaining steps without notice.
            if (UserSettings.checkBindingState(this)) {
                UserSettings.showHintDialog(this);
            }
            UserSettings.fetchBindInfo();
            // Reloading rebuilds both adapters, which for a Pro user drops the sponsored entries.
            loadAdData();
            Log.e("log", "Data has been refreshed");
        } catch (Exception ignored) {}
    }

    /** Handle button click events */
    @Override
    public void onClick(View view) {
        // The three ids are the settings button, camera entry and album entry that initViews
        // registered with this listener.
        switch (view.getId()) {
            case R.id.gt: {
                try { NoticeHelper.showMessageSafely(NavigationActivity.this, "select_setting"); } catch (Exception ignored) {}
                Intent i = new Intent(this, SettingActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.s, R.anim.t);
                break;
            }
            case R.id.gr: {
                NoticeHelper.showMessageSafely(this, "select_camera", "从首页");
                // The camera entry opens MainActivity through startWithNavigation with cameraTag,
                // while the album entry below uses a plain intent with no extras.
                MainActivity.startWithNavigation(this, MainActivity.cameraTag);
                overridePendingTransition(R.anim.s, R.anim.t);
                break;
            }
            case R.id.gs: {
                // Launch MainActivity
                try { NoticeHelper.showMessageSafely(NavigationActivity.this, "select_album"); } catch (Exception ignored) {}
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.s, R.anim.t);
                break;
            }
        }
    }

    /** Start listening for pro status changes */
    private void subscribeProStatus() {
        try {
            // Passes this activity as the PermissionCallback, so the checker can call
            // onPermissionGranted when the status changes.
            ProStatusChecker.checkProStatus(
                    this,
                    this,
                    getResources().getBoolean(R.bool.h),
                    getResources().getString(R.string.as),
                    getResources().getString(R.string.au)
            );
        } catch (Exception ignored) {}
    }

    /** Update pro status flag */
    private void updateProStatus() {
        boolean newVal = ProStatusChecker.check(
                this,
                getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as),
                getResources().getString(R.string.au)
        );
        // onPermissionGranted fires only on a change from not-Pro to Pro. For example, false then
        // true calls it, true then true does not, and true then false just clears the flag.
        if (isPro != newVal && newVal) onPermissionGranted();
        isPro = newVal;
    }

    /** Click callback for gallery items */
    public interface OnItemClickListener {
        /**
         * type is the literal "gallery" or "galleryAd", matching the map key the clicked item came
         * from.
         */
        void onItemClick(Object data, String type);
    }

    /**
     * 网络回调: home banner and gallery data.
     */
    final class NavigationDataCallback extends HttpCallback {
        @Override public void onStart() {}

        /**
         * The whole parse sits in one try, so an exception anywhere, such as a null data object,
         * ends processing there. An exception in the gallery part also skips the banner part
         * below.
         */
        @Override public void onSuccess(Object obj) {
            String json = (String) obj;
            try {
                AdNavigationResult result = new Gson().fromJson(json, AdNavigationResult.class);

                galleries = result.getData().getGallery();
                galleryAds = result.getData().getGalleryAd();
                // With no gallery list the strip keeps its previous adapter and sponsored gallery
                // entries are ignored.
                if (galleries != null) {
                    galleryAdapter = new GalleryAdapter();
                    galleryAdapter.setGalleries(galleries, "gallery");
                    // Sponsored entries reach the adapter only for non-Pro users, and
                    // GalleryAdapter.buildItems checks isPro again.
                    if (!isPro) {
                        galleryAdapter.setGalleryAds(galleryAds, "galleryAd");
                    }
                    // buildItems must follow both setters, because it reads the lists and keys
                    // they store.
                    galleryAdapter.buildItems();
                    galleryList.setAdapter(galleryAdapter);
                    // The listener is assigned after setAdapter; this works because each click
                    // reads the field at click time and skips the call while it is null.
                    galleryAdapter.listener = new OnItemClickListener() {
                        @Override public void onItemClick(Object data, String type) {
                            if (type.equals("gallery")) {
                                AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo g = (AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo) data;
                                // jumpType "1" downloads, "2" opens WebActivity, "3" opens
                                // ACTION_VIEW, "4" opens a template and "5" a sticker. Every case
                                // first sends a tracking GET with the galleryId and no callback.
                                switch (g.getJumpType()) {
                                    case "1": {
                                        String trackUrl = "https://stats.camera-app.example/api/c.php?appId=404&eventId=" + g.getGalleryId();
                                        ApiClient.getRequest(trackUrl, null);
                                        boolean groupIntercept;
                                        if (LoliCamApplication.instance != null) {
                                            // The download gets no statistics object; a refused
                                            // submission shows the same toast as the ad downloads.
                                            groupIntercept = LoliCamApplication.instance.submitDownload(g.getJumpContent(), g.getName(), g.getMd5(), null);
                                            if (!groupIntercept) Toast.makeText(NavigationActivity.this, getResources().getString(R.string.g3), Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    }
                                    case "2": {
                                        String trackUrl = "https://stats.camera-app.example/api/c.php?appId=404&eventId=" + g.getGalleryId();
                                        ApiClient.getRequest(trackUrl, null);
                                        Intent i = new Intent(NavigationActivity.this, WebActivity.class);
                                        i.putExtra("url", "" + g.getJumpContent());
                                        startActivity(i);
                                        NavigationActivity.this.overridePendingTransition(R.anim.a5, R.anim.a6);
                                        break;
                                    }
                                    case "3": {
                                        String trackUrl = "https://stats.camera-app.example/api/c.php?appId=404&eventId=" + g.getGalleryId();
                                        ApiClient.getRequest(trackUrl, null);
                                        Uri uri = Uri.parse("" + g.getJumpContent());
                                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(i);
                                        } catch (ActivityNotFoundException ignored) {
                                        }
                                        break;
                                    }
                                    case "4": {
                                        String trackUrl = "https://stats.camera-app.example/api/c.php?appId=404&eventId=" + g.getGalleryId();
                                        ApiClient.getRequest(trackUrl, null);
                                        // A template opens when its free flag is exactly "1" or
                                        // the user is Pro; otherwise the payment screen opens,
                                        // tagged with the list source.
                                        if ((g.getTemplate().getFree() != null && g.getTemplate().getFree().equals("1")) || isPro) {
                                            MainActivity.startWithExtras(
                                                    NavigationActivity.this,
                                                    g.getTemplate().getTemplateId(),
                                                    g.getTemplate().getZipurl()
                                            );
                                        } else {
                                            NoticeHelper.showMessageSafely(NavigationActivity.this, "pro_introduction", "从首页列表");
                                            PaymentActivity.start(NavigationActivity.this, "从首页列表");
                                        }
                                        break;
                                    }
                                    case "5": {
                                        String trackUrl = "https://stats.camera-app.example/api/c.php?appId=404&eventId=" + g.getGalleryId();
                                        ApiClient.getRequest(trackUrl, null);
                                        // Same free-or-Pro rule as templates, but MainActivity
                                        // receives the sticker's image and file type.
                                        if ((g.getSticker().getFree() != null && g.getSticker().getFree().equals("1")) || isPro) {
                                            MainActivity.startWithAltExtras(
                                                    NavigationActivity.this,
                                                    g.getSticker().getImage(),
                                                    g.getSticker().getFileType()
                                            );
                                        } else {
                                            NoticeHelper.showMessageSafely(NavigationActivity.this, "pro_introduction", "从首页列表");
                                            PaymentActivity.start(NavigationActivity.this, "从首页列表");
                                        }
                                    }
                                }
                            }
                            if (type.equals("galleryAd")) {
                                AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo ga = (AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo) data;
                                // The click is reported for every sponsored item before its link
                                // type is checked.
                                AdStatistics.reportIfEnabled(12, 2, ga.getId(), ga.getIsStatAd());
                                switch (ga.getLinkType()) {
                                    case "1": {
                                        Intent i = new Intent(NavigationActivity.this, WebActivity.class);
                                        i.putExtra("url", "" + ga.getLinkId());
                                        startActivity(i);
                                        NavigationActivity.this.overridePendingTransition(R.anim.a5, R.anim.a6);
                                        break;
                                    }
                                    case "2": {
                                        Uri uri = Uri.parse("" + ga.getLinkId());
                                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(i);
                                        } catch (ActivityNotFoundException ignored) {
                                        }
                                        break;
                                    }
                                    case "3": {
                                        AdStatistics.reportIfEnabled(12, 3, ga.getId(), ga.getIsStatAd());
                                        StatisticsInfo statisticsInfo = AdStatistics.createStatisticsInfo(12, ga.getId());
                                        // As with the exit ad, download statistics are attached
                                        // only when isStatAd is exactly "1".
                                        if (!ga.getIsStatAd().equals("1")) statisticsInfo = null;
                                        if (LoliCamApplication.instance != null) {
                                            if (!LoliCamApplication.instance.submitDownload(ga.getLinkId(), ga.getName(), ga.getMd5(), statisticsInfo)) {
                                                Toast.makeText(NavigationActivity.this, getResources().getString(R.string.g3), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        break;
                                    }
                                    case "4": {
                                        // linkType "4" goes straight to the payment screen, with
                                        // no link handling.
                                        NoticeHelper.showMessageSafely(NavigationActivity.this, "pro_introduction", "从首页列表");
                                        PaymentActivity.start(NavigationActivity.this, "从首页列表");
                                        break;
                                    }
                                }
                            }
                        }
                    };
                }

                // 处理banner数据
                banners = result.getData().getBanner();
                // Read before the check on banners below, so an ads-only response still replaces
                // the field but builds no pager.
                bannerAds = result.getData().getBannerAd();
                if (bannerAds != null && bannerAds.size() > 0) {
                    // Sorted ascending so that buildItems inserts lower indexes first, and each
                    // later sortIndex then counts the ads already placed. The comparator returns
                    // -1 whenever two sortIndex values are equal.
                    Collections.sort(bannerAds, new Comparator<AdNavigationResult.AdNavigationData.NavigationBannerAdInfo>() {
                        @Override
                        public int compare(AdNavigationResult.AdNavigationData.NavigationBannerAdInfo arg0, AdNavigationResult.AdNavigationData.NavigationBannerAdInfo arg1) {
                            int flag = arg0.getSortIndex() - arg1.getSortIndex();
                            if (flag == 0) {
                                return -1;
                            } else {
                                return flag;
                            }
                        }
                    });
                }
                // The pager is rebuilt only when editorial banners exist; sponsored banners alone
                // never set an adapter.
                if (banners != null) {
                    // buildItems reads bannerAds as sorted above and the current isPro, and it
                    // resets the indicators to the merged count.
                    bannerAdapter = new BannerPagerAdapter<Map<String,Object>>(NavigationActivity.this, buildItems(), bannerClickListener) {
                        @Override public void bindItem(SimpleDraweeView view, Map<String,Object> item) {
                            if (item.get("banner") != null) {
                                AdNavigationResult.AdNavigationData.AdNavigationBannerInfo b = (AdNavigationResult.AdNavigationData.AdNavigationBannerInfo) item.get("banner");
                                loadImage(b.getImage(), view);
                            }
                            if (item.get("bannerAd") != null) {
                                AdNavigationResult.AdNavigationData.NavigationBannerAdInfo ba = (AdNavigationResult.AdNavigationData.NavigationBannerAdInfo) item.get("bannerAd");
                                // The show event is reported each time a sponsored page is bound,
                                // not once per load.
                                AdStatistics.reportIfEnabled(11, 1, ba.getId(), ba.getIsStatAd());
                                loadImage(ba.getImage(), view);
                            }
                        }
                    };
                    bannerPager.setAdapter(bannerAdapter);
                }
            } catch (Exception ignored) {}
        }

        @Override public void onFailure(Exception e) {}
        @Override public void onFinish() {}
    }

    /** banner 点击事件 */
    private BannerPagerAdapter.ItemClickListener<Map<String, Object>> bannerClickListener = new BannerPagerAdapter.ItemClickListener<Map<String, Object>>() {
        // This field initializer runs at construction, before onCreate, so the listener exists
        // before any adapter is built from it.
        @Override public void onItemClick(Map<String,Object> data) {
            if (data.get("banner") != null) {
                AdNavigationResult.AdNavigationData.AdNavigationBannerInfo b = (AdNavigationResult.AdNavigationData.AdNavigationBannerInfo) data.get("banner");
                // Same jumpType mapping as the gallery items. The tracking GET here uses a
                // different fixed query value from the gallery one and appends the bannerId.
                switch (b.getJumpType()) {
                    case "1": {
                        String trackUrl = "https://stats.camera-app.example/api/c.php?appId=403&eventId=" + b.getBannerId();
                        ApiClient.getRequest(trackUrl, null);
                        boolean queued;
                        if (LoliCamApplication.instance != null) {
                            // The download gets no statistics object; when it is refused, the user
                            // gets the same toast.
                            queued = LoliCamApplication.instance.submitDownload(b.getJumpContent(), b.getName(), b.getMd5(), null);
                            if (!queued) Toast.makeText(NavigationActivity.this, getResources().getString(R.string.g3), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case "2": {
                        String trackUrl = "https://stats.camera-app.example/api/c.php?appId=403&eventId=" + b.getBannerId();
                        ApiClient.getRequest(trackUrl, null);
                        Intent i = new Intent(NavigationActivity.this, WebActivity.class);
                        i.putExtra("url", "" + b.getJumpContent());
                        startActivity(i);
                        NavigationActivity.this.overridePendingTransition(R.anim.a5, R.anim.a6);
                        break;
                    }
                    case "3": {
                        String trackUrl = "https://stats.camera-app.example/api/c.php?appId=403&eventId=" + b.getBannerId();
                        ApiClient.getRequest(trackUrl, null);
                        Uri uri = Uri.parse("" + b.getJumpContent());
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException ignored) {
                        }
                        break;
                    }
                    case "4": {
                        String trackUrl = "https://stats.camera-app.example/api/c.php?appId=403&eventId=" + b.getBannerId();
                        ApiClient.getRequest(trackUrl, null);
                        // A template opens when its free flag is exactly "1" or the user is Pro;
                        // otherwise the payment screen opens, tagged as coming from the banner.
                        if ((b.getTemplate().getFree() != null && b.getTemplate().getFree().equals("1")) || isPro) {
                            MainActivity.startWithExtras(
                                    NavigationActivity.this,
                                    b.getTemplate().getTemplateId(),
                                    b.getTemplate().getZipurl()
                            );
                        } else {
                            NoticeHelper.showMessageSafely(NavigationActivity.this, "pro_introduction", "从首页banner");
                            PaymentActivity.start(NavigationActivity.this, "从首页banner");
                        }
                        break;
                    }
                    case "5": {
                        String trackUrl = "https://stats.camera-app.example/api/c.php?appId=403&eventId=" + b.getBannerId();
                        ApiClient.getRequest(trackUrl, null);
                        // Same free-or-Pro rule, passing the sticker's image and file type to
                        // MainActivity.
                        if ((b.getSticker().getFree() != null && b.getSticker().getFree().equals("1")) || isPro) {
                            MainActivity.startWithAltExtras(
                                    NavigationActivity.this,
                                    b.getSticker().getImage(),
                                    b.getSticker().getFileType()
                            );
                        } else {
                            NoticeHelper.showMessageSafely(NavigationActivity.this, "pro_introduction", "从首页banner");
                            PaymentActivity.start(NavigationActivity.this, "从首页banner");
                        }
                    }
                }
            }
            if (data.get("bannerAd") != null) {
                AdNavigationResult.AdNavigationData.NavigationBannerAdInfo ba = (AdNavigationResult.AdNavigationData.NavigationBannerAdInfo) data.get("bannerAd");
                // The click is reported before the link type is checked, using the same first code
                // as the show report in bindItem.
                AdStatistics.reportIfEnabled(11, 2, ba.getId(), ba.getIsStatAd());
                switch (ba.getLinkType()) {
                    case "1": {
                        Intent i = new Intent(NavigationActivity.this, WebActivity.class);
                        i.putExtra("url", "" + ba.getLinkId());
                        startActivity(i);
                        NavigationActivity.this.overridePendingTransition(R.anim.a5, R.anim.a6);
                        break;
                    }
                    case "2": {
                        Uri uri = Uri.parse("" + ba.getLinkId());
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException ignored) {
                        }
                        break;
                    }
                    case "3": {
                        AdStatistics.reportIfEnabled(11, 3, ba.getId(), ba.getIsStatAd());
                        StatisticsInfo statisticsInfo = AdStatistics.createStatisticsInfo(11, ba.getId());
                        // Statistics are dropped unless isStatAd is exactly "1".
                        if (!ba.getIsStatAd().equals("1")) statisticsInfo = null;
                        if (LoliCamApplication.instance != null) {
                            if (!LoliCamApplication.instance.submitDownload(ba.getLinkId(), ba.getName(), ba.getMd5(), statisticsInfo)) {
                                Toast.makeText(NavigationActivity.this, getResources().getString(R.string.g3), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    }
                    case "4": {
                        // linkType "4" goes straight to the payment screen.
                        NoticeHelper.showMessageSafely(NavigationActivity.this, "pro_introduction", "从首页banner");
                        PaymentActivity.start(NavigationActivity.this, "从首页banner");
                        break;
                    }
                }
            }
        }
    };

    /** Callback for interstitial ad request */
    final class InterstitialCallback extends HttpCallback {
        @Override public void onStart() {}

        /**
         * Only a type "1" reply stores an ad. Other types and parse failures leave interstitialAd
         * unchanged, so handleExit keeps using the confirm dialog unless an earlier reply stored
         * one.
         */
        @Override public void onSuccess(Object obj) {
            String json = (String) obj;
            try {
                ApiAdResult ar = ResultParser.parseApiAdResult(json);
                String t = ar.getData().getType();
                if (t.equals("1")) {
                    interstitialAd = ar.getData().getInterstitial();
                } else if (t.equals("2")) {
                    // Type 2 is not handled here
                }
            } catch (Exception e) {}
        }

        @Override public void onFailure(Exception e) {}
        @Override public void onFinish() {}
    }

    /**
     * Gallery adapter to show list of image galleries
     */
    final class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ItemViewHolder> {
        /**
         * buildItems appends to this list without clearing it; the activity creates a fresh
         * adapter for each response and calls buildItems once on it.
         */
        List<Map<String,Object>> items = new ArrayList<>();
        private List<AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo> galleries;
        private List<AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo> galleryAds;
        /**
         * The two key fields must be "gallery" and "galleryAd", because onBindViewHolder and the
         * click callbacks look items up by those literal keys.
         */
        private String galleryType;
        private String galleryAdType;
        OnItemClickListener listener;

        @Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent view, so RecyclerView gives the row its default layout
            // params.
            View v = LayoutInflater.from(NavigationActivity.this)
                    .inflate(com.cameras.dreamycam.R.layout.c6, null);
            return new ItemViewHolder(v);
        }

        /**
         * position is captured as final for the click listeners, which look the item up again when
         * the click happens.
         */
        @Override public void onBindViewHolder(ItemViewHolder holder, final int position) {
            // Each map holds a single key, so only one of the two blocks below runs for a given
            // row.
            if (items.get(position).get("gallery") != null) {
                holder.name.setText(((AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo) items.get(position).get("gallery")).getName());
                loadImage(((AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo) items.get(position).get("gallery")).getImage(), holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (listener != null) listener.onItemClick(items.get(position).get("gallery"), "gallery");
                    }
                });
            }
            if (items.get(position).get("galleryAd") != null) {
                // The show event is reported on every bind, so scrolling an ad off screen and back
                // reports it again.
                AdStatistics.reportIfEnabled(12, 1, ((AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo) items.get(position).get("galleryAd")).getId(), ((AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo) items.get(position).get("galleryAd")).getIsStatAd());
                holder.name.setText(((AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo) items.get(position).get("galleryAd")).getName());
                loadImage(((AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo) items.get(position).get("galleryAd")).getImage(), holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (listener != null) listener.onItemClick(items.get(position).get("galleryAd"), "galleryAd");
                    }
                });
            }
        }

        /** Combine galleries and galleryAds into one list */
        public void buildItems() {
            if (galleries != null) {
                for (int i = 0; i < galleries.size(); i++) {
                    Map<String,Object> m = new HashMap<>();
                    m.put(galleryType, galleries.get(i));
                    items.add(m);
                }
            }
            // isPro is read when buildItems runs, so sponsored entries stay out whenever the flag
            // is true at that moment.
            if (galleryAds != null && !isPro) {
                for (int i = 0; i < galleryAds.size(); i++) {
                    Map<String,Object> m = new HashMap<>();
                    m.put(galleryAdType, galleryAds.get(i));
                    // Same insertion rule as the banner merge. With the list sorted ascending,
                    // gallery items [G0,G1] and an ad at sortIndex 0 give [Ad,G0,G1], while
                    // sortIndex 7 appends it at the end.
                    if (galleries != null && galleryAds.get(i).getSortIndex() <= items.size() - 1) {
                        items.add(galleryAds.get(i).getSortIndex(), m);
                    } else if (galleries != null && galleryAds.get(i).getSortIndex() > items.size() - 1) {
                        items.add(m);
                    } else {
                        items.add(m);
                    }
                }
            }
        }

        public void setGalleries(List<AdNavigationResult.AdNavigationData.AdNavigationGalleryInfo> galleries, String type) {
            this.galleries = galleries;
            this.galleryType = type;
        }

        /**
         * Sorting happens in place on the list passed in, which is the activity's galleryAds list,
         * so that field is reordered too.
         */
        public void setGalleryAds(List<AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo> ads, String type) {
            this.galleryAds = ads;
            this.galleryAdType = type;
            if (this.galleryAds != null)
            Collections.sort(this.galleryAds, new Comparator<AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo>() {
                @Override
                public int compare(AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo arg0, AdNavigationResult.AdNavigationData.NavigationGalleryAdInfo arg1) {
                    int flag = arg0.getSortIndex() - arg1.getSortIndex();
                    if (flag == 0) {
                        return -1;
                    } else {
                        return flag;
                    }
                }
            });
        }

        @Override public int getItemCount() {
            // Counts merged rows, ads included, and stays zero until buildItems runs.
            return items.size();
        }

        /** ViewHolder for gallery thumbnail and title */
        final class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Receives the thumbnail through loadImage and carries the click listener for its row.
             */
            public SimpleDraweeView image;
            public TextView name;

            public ItemViewHolder(View view) {
                super(view);
                // Both views are looked up once per holder and reused on every bind.
                image = (SimpleDraweeView) view.findViewById(R.id.gi);
                name = (TextView) view.findViewById(R.id.gj);
            }
        }
    }
}
