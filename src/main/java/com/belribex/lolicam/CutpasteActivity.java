/*
 * Runs the photo editing screen. A static launch helper puts a photo path into the intent, along
 * with optional template, sticker or camera filter values. onCreate then builds the views, the
 * central StickerEditFragment and the side panels: crop/rotate (CutphotoFragment), adjust, filter,
 * template, sticker picker, brush, text and share preview, some created at start and the rest on
 * first use. Tab clicks go through selectTab for highlighting and switchToTab for showing one
 * panel, and each panel's listener forwards user actions to the editor fragment. The activity
 * itself keeps the current filter and the AdjustmentData that saving reads. Saving either records
 * live stickers through the editor or sends a copied filter and adjustment set to HdService, whose
 * reply opens the share preview; back closes the topmost open panel before offering an exit
 * dialog.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.umeng.socialize.UMShareAPI;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.hd.HdService;
import com.belribex.lolicam.brush.entity.ScrawlFile;
import com.belribex.lolicam.entity.Adjustment;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.FilterInfo;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.lolicam.entity.BelribexMuban;
import com.belribex.lolicam.text.entity.StyleTextBean;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Implements ProStatusChecker.PermissionCallback so requestStoragePermission can hand this
 * activity to ProStatusChecker.checkProStatus, which later calls onPermissionGranted to refresh
 * the panels' contents.
 */
public class CutpasteActivity extends BaseActivity implements ProStatusChecker.PermissionCallback {

    /**
     * Set in onCreate only after the launch check passes and cleared in onDestroy, so it is null
     * both before the screen is built and after it is torn down.
     */
    public static CutpasteActivity instance;
    /**
     * Passed as the first argument to PreviewDialog.newInstance when the ad banner dialog is
     * built.
     */
    public static String compileKey = "compile";
    public static String stickerFileTypeKey = "stickerFileType";
    /**
     * Preference key counting how many saves have opened the purchase screen; all four package
     * branches of the save click read and bump the same counter.
     */
    public static String saveShowProCountKey = "saveShowProCount";
    /**
     * Intent extra keys shared by the launch helpers and read back in setupClickListeners and
     * isLaunchValid; a key that a helper does not set reads as null.
     */
    public static String photoPathKey = "photoPath";
    public static String cameraTabKey = "cameraTab";
    public static String templateIdKey = "templateId";
    public static String templateUrlKey = "templateURL";
    public static String stickerUrlKey = "stickerURL";
    private StyleTextFragment textFragment;
    public IntensityFragment adjustFragment;
    private ApiAdInfo adInfo;
    /**
     * The dialog and listener fields are refilled from the FragmentManager in initViews and in the
     * show methods, so a dialog restored after recreation gets a fresh callback bound to this
     * activity.
     */
    ConfirmDialog exitDialog;
    PreviewDialog adBannerDialog;
    PreviewDialog.PreviewCallback adBannerListener;
    ConfirmDialog.ConfirmCallback exitDialogListener;
    /**
     * Set only by AdRequestCallback, to "1" or "2"; it stays null when the request fails, is
     * skipped for paid users, or returns another type.
     */
    private String adType;
    private ImageView previewImage;
    private String templateIdValue;
    private String templateUrl;
    private String stickerUrl;
    private String stickerFileTypeValue;
    private String photoFilePath;
    private Intent launchIntent;
    private StickerEditFragment editorFragment;

    private ImageView tabOneIcon;
    private ImageView tabTwoIcon;
    private ImageView tabThreeIcon;
    private ImageView tabFourIcon;
    private ImageView tabFiveIcon;
    private ImageView tabSixIcon;
    private ImageView tabSevenIcon;

    private View extraTabOneView;
    private View extraTabTwoView;
    private View extraTabThreeView;
    private View toolGroupOne;
    private View toolGroupTwo;
    private View toolGroupThree;
    private View extraTabFourView;
    private ImageView panelOne;
    private ImageView panelTwo;
    private ImageView panelThree;
    private ImageView panelFour;
    private ImageView panelFive;
    private ImageView panelSix;
    private ImageView panelSeven;
    private View touchOverlay;
    private ImageView leftCircleImage;
    private ImageView rightCircleImage;

    private View backButton;
    private View saveButton;

    private View topContainer;
    private View filterContainer;
    private View adjustContainer;
    private View stickerContainer;
    private View textContainer;
    private View toolContainerA;
    private View toolContainerB;
    private View toolContainerC;
    private TextView titleText;

    /**
     * Share preview shown after a successful save; showWatermarkFragment creates it on first use
     * and toggles it afterwards.
     */
    public SharePreviewFragment watermarkFragment;
    public FilterFragment filterFragment;
    private TemplateFragment templateFragment;
    private StickerPickerFragment styleFragment;
    private BrushFragment brushFragment;
    private CutphotoFragment intensityFragment;
    private Dialog loadingDialog;
    /**
     * -1 means no tab has been chosen yet, so the first selectTab(3) in onCreate gets past the
     * same-tab guard.
     */
    private int selectedTab = -1;
    /**
     * Set together with currentFilterData in onFilterChosen and cleared together in onCancel;
     * exportHdImage sends a filter only when both are non-null.
     */
    private FilterInfo currentFilterInfo;

    /**
     * Raised in the delayed save runnable before the purchase screen may open; saveEditedImage
     * lowers it as its first step, so onResume repeats a save only while the flag is still set.
     */
    private boolean pendingSave = false;
    /**
     * Cached result of ProStatusChecker.check; updateAdState refreshes it before every ad or
     * purchase-screen decision, so a purchase made meanwhile takes effect.
     */
    private boolean isPaid;
    /**
     * True only between onCreate of a recreated activity and the next onStart, which uses it to
     * rebind the restored fragments once.
     */
    private boolean resumeFromStart = false;


    /**
     * Plain launch with only the photo path, so editorFragment.setTemplateInfo and setScrawlInfo
     * later receive null template and sticker values.
     */
    public static void startWithPhoto(Activity context, String photoPath) {
        Intent intent = new Intent(context, CutpasteActivity.class);
        intent.putExtra(photoPathKey, photoPath);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * Launches with a template id and URL that setupClickListeners passes to
     * editorFragment.setTemplateInfo.
     */
    public static void startWithTemplate(Activity context, String photoPath, String templateId, String templateURL) {
        Intent intent = new Intent(context, CutpasteActivity.class);
        intent.putExtra(photoPathKey, photoPath);
        intent.putExtra(templateIdKey, templateId);
        intent.putExtra(templateUrlKey, templateURL);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * Launches with a sticker URL and file type that setupClickListeners passes to
     * editorFragment.setScrawlInfo.
     */
    public static void startWithSticker(Activity context, String photoPath, String stickerURL, String stickerFileType) {
        Intent intent = new Intent(context, CutpasteActivity.class);
        intent.putExtra(photoPathKey, photoPath);
        intent.putExtra(stickerUrlKey, stickerURL);
        intent.putExtra(stickerFileTypeKey, stickerFileType);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.s, R.anim.t);
    }


    private static final String CAMERA_FILTER_ID_KEY = "cameraFilterId";
    private static final String CAMERA_FILTER_PROGRESS_KEY = "cameraFilterProgress";
    private static final String CAMERA_ADJUST_BEAUTY_KEY = "cameraAdjustBeauty";
    private static final String CAMERA_ADJUST_BLING_KEY = "cameraAdjustBling";

    /**
     * Beauty and bling arrive as fractions that applyInitialAdjustments scales by 100, while
     * filterProgress is already a 0–100 slider value that onFilterChosen applies once a filter is
     * chosen.
     */
    public static void startWithCameraFilter(Activity context, String photoPath, int filterId, int filterProgress, float beautify, float bling) {
        Intent intent = new Intent(context, CutpasteActivity.class);
        intent.putExtra(photoPathKey, photoPath);
        intent.putExtra(cameraTabKey, CAMERA_TAB_KEY);
        intent.putExtra(CAMERA_FILTER_ID_KEY, filterId);
        intent.putExtra(CAMERA_FILTER_PROGRESS_KEY, filterProgress);
        intent.putExtra(CAMERA_ADJUST_BEAUTY_KEY, beautify);
        intent.putExtra(CAMERA_ADJUST_BLING_KEY, bling);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * Holds the same text as cameraTabKey, so the camera launchers store an extra named
     * "cameraTab" whose value is also "cameraTab"; being a compile-time constant, it can be used
     * above its declaration.
     */
    private static final String CAMERA_TAB_KEY = "cameraTab";

    /**
     * Same as startWithTemplate, plus the camera tab marker extra.
     */
    public static void startWithCameraTemplate(Activity context, String photoPath, String templateId, String templateURL) {
        Intent intent = new Intent(context, CutpasteActivity.class);
        intent.putExtra(photoPathKey, photoPath);
        intent.putExtra(cameraTabKey, CAMERA_TAB_KEY);
        intent.putExtra(templateIdKey, templateId);
        intent.putExtra(templateUrlKey, templateURL);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * Same as startWithSticker, plus the camera tab marker extra.
     */
    public static void startWithCameraSticker(Activity context, String photoPath, String stickerURL, String stickerFileType) {
        Intent intent = new Intent(context, CutpasteActivity.class);
        intent.putExtra(photoPathKey, photoPath);
        intent.putExtra(cameraTabKey, CAMERA_TAB_KEY);
        intent.putExtra(stickerUrlKey, stickerURL);
        intent.putExtra(stickerFileTypeKey, stickerFileType);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * The setup order is fixed. initViews finds the tab icons and the touch overlay that
     * setupClickListeners and selectTab use. setupClickListeners reads the intent and creates
     * editorFragment and adjustFragment. applyInitialAdjustments needs both of those plus the
     * camera values from readIntentExtras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch always passes; after recreation the stored photo path is checked again,
        // and an empty or invalid path finishes the activity before any view or fragment exists.
        if (!isLaunchValid(savedInstanceState)) {
            finish();
            return;
        }

        CutpasteActivity.instance = this;
        setContentView(R.layout.a1);
        initViews();
        readIntentExtras();
        setupClickListeners();
        applyInitialAdjustments();
        loadInterstitialAd();

        // On recreation only the saved tab is highlighted and onStart rewires the restored
        // fragments. A fresh start highlights tab 3, whose filter panel is already visible because
        // initFilterFragment adds it shown.
        if (savedInstanceState != null) {
            selectTab(savedInstanceState.getInt("mSelectTab"));
            resumeFromStart = true;
        } else {
            selectTab(3);
        }
    }

    /**
     * Camera launch values, each 0 when its extra is absent.
     */
    int cameraFilterId;
    private int cameraFilterProgress;
    private float cameraAdjustBeauty;
    private float cameraAdjustBling;
    boolean filterApplied;

    /**
     * filterApplied becomes true only when a nonzero filter id was sent, which among the launch
     * helpers here only startWithCameraFilter does; onFilterChosen then puts cameraFilterProgress
     * on the filter slider.
     */
    private void readIntentExtras() {
        cameraFilterId = getIntent().getIntExtra(CAMERA_FILTER_ID_KEY, 0);
        cameraFilterProgress = getIntent().getIntExtra(CAMERA_FILTER_PROGRESS_KEY, 0);
        cameraAdjustBeauty = getIntent().getFloatExtra(CAMERA_ADJUST_BEAUTY_KEY, 0);
        cameraAdjustBling = getIntent().getFloatExtra(CAMERA_ADJUST_BLING_KEY, 0);
        filterApplied = cameraFilterId != 0;
    }

    /**
     * A zero value means the camera did not use that effect, and the effect is skipped. Beauty
     * goes in as a mode-11 Adjustment and bling as Adjustment.BLING, each cast down to a whole
     * percentage. For example, bling 0.5 becomes 50, while adjustFragment.savedIntensity keeps the
     * raw 0.5, and a beauty of 0.357 truncates to 35.
     */
    private void applyInitialAdjustments() {
        if (cameraAdjustBeauty != 0 && editorFragment != null) {
            Adjustment adjustment = new Adjustment();
            adjustment.setMode(11);
            editorFragment.setFirstAdjustment(adjustment, (int) (cameraAdjustBeauty * 100));
        }
        if (cameraAdjustBling != 0 && editorFragment != null) {
            Adjustment adjustment = new Adjustment();
            adjustment.setMode(Adjustment.BLING);
            editorFragment.setSecondAdjustment(adjustment, (int) (cameraAdjustBling * 100));
            adjustFragment.savedIntensity = cameraAdjustBling;
        }
    }

    /**
     * Restored fragments come back from the FragmentManager as new objects, so the template and
     * text listeners are bound again here. When a template or sticker picker panel exists, the
     * editor is put back into the state those panels use: stickers on, crop hidden, background
     * rotation off, erase off. Clearing the flag at the end makes later onStart calls, such as
     * returning from another screen, skip this.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!resumeFromStart) return;

        if (editorFragment != null) {
            templateFragment = (TemplateFragment) findFragment(TemplateFragment.class.getName());
            if (templateFragment != null) {
                bindTemplateListener();
                editorFragment.setStickersEnabled(true);
                editorFragment.setCropVisible(false);
                editorFragment.disableBackgroundRotate();
                editorFragment.setEraseMode(false);
            }

            styleFragment = (StickerPickerFragment) findFragment(StickerPickerFragment.class.getName());
            if (styleFragment != null) {
                editorFragment.setStickersEnabled(true);
                editorFragment.setCropVisible(false);
                editorFragment.disableBackgroundRotate();
                editorFragment.clearSelection();
                editorFragment.setEraseMode(false);
            }

            textFragment = (StyleTextFragment) findFragment(StyleTextFragment.class.getName());
            if (textFragment != null) {
                bindTextListener();
                setTextEditVisible(false);
            }
        }
        resumeFromStart = false;
    }

    /**
     * Only a restored launch is rechecked; an empty path fails without calling LaunchChecker.
     */
    private boolean isLaunchValid(Bundle savedInstanceState) {
        if (savedInstanceState == null) return true;
        String path = getIntent().getStringExtra(photoPathKey);
        if (TextUtils.isEmpty(path)) return false;
        return LaunchChecker.isPhotoValid(this, path, false);
    }

    /**
     * Finishes a save still flagged as pending when the screen returns to the foreground;
     * saveEditedImage clears the flag first, so one pending save runs once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!pendingSave) return;
        saveEditedImage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mSelectTab", selectedTab);
        super.onSaveInstanceState(outState);
    }

    /**
     * hideLoading runs before super.onDestroy so the loading dialog is dismissed while the
     * activity window still exists. unbindService throws when hdServiceConnection was never bound,
     * which is the case when no HD save ran, so that exception is swallowed.
     */
    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
        UMShareAPI.get(this).release();
        CutpasteActivity.instance = null;
        try {
            unbindService(hdServiceConnection);
        } catch (Exception e) {
        }
    }

    /**
     * Paid users skip the request, leaving adType null; showAdByType also checks isPaid, so they
     * get the plain exit dialog either way.
     */
    private void loadInterstitialAd() {
        updateAdState();
        if (isPaid) return;
        new AdConfigFetcher(CutpasteActivity.this).fetchQuitPicEdit(new AdRequestCallback());
    }

    /**
     * Only onSuccess acts; a failed request leaves adType null, which showAdByType treats like an
     * absent ad and answers with the plain exit dialog.
     */
    final class AdRequestCallback extends HttpCallback {
        AdRequestCallback() {
        }

        @Override
        public final void onSuccess(Object obj) {
            parseAdResponse((String) obj);
        }

        @Override
        public final void onStart() {

        }

        @Override
        public final void onFailure(Exception exc) {

        }

        @Override
        public final void onFinish() {

        }

        /**
         * Type "1" also stores the interstitial details that showAdBanner and its click handler
         * read; type "2" records only the type. Parse errors and missing fields are swallowed and
         * leave the earlier state as it was.
         */
        private void parseAdResponse(String str) {
            try {
                ApiAdResult result = ResultParser.parseApiAdResult(str);
                String type = result.getData().getType();
                if (type.equals("1")) {
                    adType = "1";
                    adInfo = result.getData().getInterstitial();
                } else if (type.equals("2")) {
                    adType = "2";
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reuses a ConfirmDialog already registered under its class-name tag, so a restored or showing
     * dialog is not duplicated. The listener is reassigned on every call. show runs only when the
     * dialog is not yet added, because adding the same fragment twice throws.
     */
    private void showExitPopup() {
        NoticeHelper.showMessageSafely(CutpasteActivity.this, "edit_exit_pop_up", "无广告弹窗");
        String name = ConfirmDialog.class.getName();
        exitDialog = (ConfirmDialog) findFragment(name);
        if (exitDialog == null) {
            exitDialog = ConfirmDialog.newInstance(getString(R.string.e_), getString(R.string.ea), getString(R.string.eb));
        }
        exitDialog.listener = createExitDialogListener();
        if (!exitDialog.isAdded()) {
            exitDialog.show(getSupportFragmentManager(), name);
        }
    }

    /**
     * Callers reach this only with adInfo non-null. As with the exit popup, the dialog is reused
     * by tag and shown only if not yet added, and each display is reported through AdStatistics
     * with codes 5 and 1.
     */
    private void showAdBanner() {
        NoticeHelper.showMessageSafely(CutpasteActivity.this, "edit_exit_pop_up", "自主广告弹窗");
        String name = PreviewDialog.class.getName();
        adBannerDialog = (PreviewDialog) findFragment(name);
        if (adBannerDialog == null) {
            adBannerDialog = PreviewDialog.newInstance(compileKey, adInfo.getImage());
        }
        adBannerDialog.listener = createAdBannerListener();
        if (!adBannerDialog.isAdded()) {
            adBannerDialog.show(getSupportFragmentManager(), name);
        }

        AdStatistics.reportIfEnabled(5, 1, adInfo.getId(), adInfo.getIsStatAd());
    }

    /**
     * The three link types behave as follows. "1" opens the link in WebActivity under the "url"
     * extra. "2" hands it to any app that can view the URI, and an ActivityNotFoundException is
     * ignored when none can. "3" submits it to the application's download queue and shows a toast
     * if that is refused. Any other type does nothing beyond the click report.
     */
    private PreviewDialog.PreviewCallback createAdBannerListener() {
        adBannerListener = new PreviewDialog.PreviewCallback() {
            @Override
            public final void onImageClick() {
                // 广告位点击
                String type = adInfo.getLinkType();
                String content = adInfo.getLinkId();
                AdStatistics.reportIfEnabled(5, 2, adInfo.getId(), adInfo.getIsStatAd());
                if ("1".equals(type)) {
                    Intent intent = new Intent(CutpasteActivity.this, WebActivity.class);
                    intent.putExtra("url", content);
                    startActivity(intent);
                    CutpasteActivity.this.overridePendingTransition(R.anim.a5, R.anim.a6);
                } else if ("2".equals(type)) {
                    Uri uri = Uri.parse(content);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                } else if ("3".equals(type)) {
                    AdStatistics.reportIfEnabled(5, 3, adInfo.getId(), adInfo.getIsStatAd());
                    StatisticsInfo statdata = null;
                    StatisticsInfo data = AdStatistics.createStatisticsInfo(5, adInfo.getId());
                    // Statistics data goes with the download only when the ad is flagged "1" for
                    // stat reporting; otherwise submitDownload gets null.
                    if (adInfo.getIsStatAd().equals("1")) {
                        statdata = data;
                    }
                    if (LoliCamApplication.instance != null && !LoliCamApplication.instance.submitDownload(
                            content, adInfo.getName(), adInfo.getMd5(), statdata)) {
                        Toast.makeText(CutpasteActivity.this, getResources().getString(R.string.g3), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Calls super.onBackPressed to leave the screen directly; calling the overridden
            // onBackPressed would run the panel checks and showAdByType again and reopen a dialog.
            @Override
            public final void onConfirm() {
                try {
                    NoticeHelper.showMessageSafely(CutpasteActivity.this, "edit_exit");
                } catch (Exception e) {
                }
                CutpasteActivity.super.onBackPressed();
            }

            @Override
            public final void onCancel() {
                adBannerDialog.dismiss();
            }
        };
        return adBannerListener;
    }

    /**
     * Same contract as the banner listener: affirm leaves through super.onBackPressed, cancel only
     * dismisses the dialog.
     */
    private ConfirmDialog.ConfirmCallback createExitDialogListener() {
        exitDialogListener = new ConfirmDialog.ConfirmCallback() {
            @Override
            public final void onAffirm() {
                try {
                    NoticeHelper.showMessageSafely(CutpasteActivity.this, "edit_exit");
                } catch (Exception e) {
                }
                CutpasteActivity.super.onBackPressed();
            }

            @Override
            public final void onCancel() {
                exitDialog.dismiss();
            }
        };
        return exitDialogListener;
    }

    /**
     * The ad path needs three things together: the remote quit setting equals "true", the user is
     * unpaid, and LoliCamApplication.checkAvailable passes; otherwise the plain exit dialog shows.
     * With those met, a null type or type "2" also gives the exit dialog. Type "1" shows the
     * banner when adInfo was parsed and the exit dialog when it was not. Any other type shows
     * nothing, leaving the screen open.
     */
    private void showAdByType(String type) {
        updateAdState();
        if (UserPrefs.adQuitPicEditValue.equals("true")
                && !isPaid && LoliCamApplication.checkAvailable()) {
            if (type != null) {
                switch (type) {
                    case "1":
                        if (adInfo != null) {
                            showAdBanner();
                        } else {
                            showExitPopup();
                        }
                        break;
                    case "2":
                        if (WelcomeActivity.permissionGranted && getResources().getBoolean(R.bool.s)) {
                            getResources().getString(R.string.a5);
                            getResources().getString(R.string.a8);
                            getResources().getString(R.string.ee);
                            getResources().getString(R.string.e9);
                            new Object() {};
                        }
                        showExitPopup();
                        break;
                    default:
                        break;
                }
            } else {
                showExitPopup();
            }
        } else {
            showExitPopup();
        }
    }

    /**
     * Closes the first open layer in a fixed order: sticker store, online templates, brush, the
     * editor's alpha panel, text panel, share preview. Only when none is open does the exit or ad
     * dialog appear. Each branch returns, so one back press closes one layer.
     */
    @Override
    public void onBackPressed() {
        android.support.v4.app.Fragment sticker = findFragment(StickerFragment.class.getName());
        if (sticker != null && isFragmentVisible(sticker)) {
            toggleFragment(sticker);
            return;
        }

        android.support.v4.app.Fragment onlineTemplate = findFragment(OnlineTemplateFragment.class.getName());
        if (onlineTemplate != null && isFragmentVisible(onlineTemplate)) {
            toggleFragment(onlineTemplate);
            return;
        }

        // Closing the brush panel by back keeps the strokes as its confirm button does: it calls
        // getUsedBrushes, turns off erase mode and re-shows the panel of the current tab.
        android.support.v4.app.Fragment brush = findFragment(BrushFragment.class.getName());
        if (brush != null && isFragmentVisible(brush)) {
            toggleFragment(brush);
            if (editorFragment != null) {
                editorFragment.scrawlFragment.getUsedBrushes();
                editorFragment.setEraseMode(false);
            }
            switchToTab(selectedTab);
            return;
        }

        // closeAlphaPanel returns true when it had an open alpha panel to close, which consumes
        // this back press.
        if (editorFragment != null && editorFragment.closeAlphaPanel()) {
            return;
        }

        android.support.v4.app.Fragment text = findFragment(StyleTextFragment.class.getName());
        if (text != null && isFragmentVisible(text)) {
            if (editorFragment != null) {
                // With the text panel open, back ends the text edit as the panel's close does and
                // never leaves the screen.
                editorFragment.cancelTextEdit();
            }
            return;
        }

        // showWatermarkFragment toggles an existing preview, so passing null here hides it;
        // stopPreview then halts its playback.
        if (isFragmentVisible(watermarkFragment)) {
            this.showWatermarkFragment(null);
            watermarkFragment.stopPreview();
            return;
        } else {
            showAdByType(adType);
        }
    }

    /**
     * Each dot shows only when its counter equals exactly 1; any other value, including 0 or 2,
     * hides it.
     */
    public final void updateCornerImages() {
        if (UserPrefs.stickerNewShowTime == 1) {
            rightCircleImage.setVisibility(View.VISIBLE);
        } else {
            rightCircleImage.setVisibility(View.GONE);
        }
        if (UserPrefs.templatNewShowTime == 1) {
            leftCircleImage.setVisibility(View.VISIBLE);
        } else {
            leftCircleImage.setVisibility(View.GONE);
        }
    }


    /**
     * Runs only when the stored preference string equals "true". It then pushes seven containers
     * down by the integer resource bb. The four panel containers also get a 44 dp bottom margin,
     * while the three tool containers get none.
     */
    private void adjustLayoutMargins() {
        //判断 是否符合设置高度要求
        String isShowHeight = BelribexPrefs.getString(this, UserPrefs.placeholderText);
        if (!isShowHeight.equals("true")) {
            return;
        }
        topContainer = findViewById(R.id.fj);
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
        topParams.setMargins(0, this.getResources().getInteger(R.integer.bb), 0, 0);
        topContainer.setLayoutParams(topParams);

        filterContainer = findViewById(R.id.da);
        RelativeLayout.LayoutParams filterParams = (RelativeLayout.LayoutParams) filterContainer.getLayoutParams();
        filterParams.setMargins(0, this.getResources().getInteger(R.integer.bb), 0, DensityUtil.dpToPx(this, 44f));
        filterContainer.setLayoutParams(filterParams);

        adjustContainer = findViewById(R.id.db);
        RelativeLayout.LayoutParams adjustParams = (RelativeLayout.LayoutParams) adjustContainer.getLayoutParams();
        adjustParams.setMargins(0, this.getResources().getInteger(R.integer.bb), 0, DensityUtil.dpToPx(this, 44f));
        adjustContainer.setLayoutParams(adjustParams);

        stickerContainer = findViewById(R.id.di);
        RelativeLayout.LayoutParams stickerParams = (RelativeLayout.LayoutParams) stickerContainer.getLayoutParams();
        stickerParams.setMargins(0, this.getResources().getInteger(R.integer.bb), 0, DensityUtil.dpToPx(this, 44f));
        stickerContainer.setLayoutParams(stickerParams);

        textContainer = findViewById(R.id.dj);
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        textParams.setMargins(0, this.getResources().getInteger(R.integer.bb), 0, DensityUtil.dpToPx(this, 44f));
        textContainer.setLayoutParams(textParams);

        toolContainerA = findViewById(R.id.de);
        RelativeLayout.LayoutParams toolParamsA = (RelativeLayout.LayoutParams) toolContainerA.getLayoutParams();
        toolParamsA.setMargins(0, this.getResources().getInteger(R.integer.bb), 0, DensityUtil.dpToPx(this, 0f));
        toolContainerA.setLayoutParams(toolParamsA);

        toolContainerB = findViewById(R.id.df);
        RelativeLayout.LayoutParams toolParamsB = (RelativeLayout.LayoutParams) toolContainerB.getLayoutParams();
        toolParamsB.setMargins(0, this.getResources().getInteger(R.integer.bb), 0, DensityUtil.dpToPx(this, 0f));
        toolContainerB.setLayoutParams(toolParamsB);

        toolContainerC = findViewById(R.id.dd);
        RelativeLayout.LayoutParams toolParamsC = (RelativeLayout.LayoutParams) toolContainerC.getLayoutParams();
        toolParamsC.setMargins(0, this.getResources().getInteger(R.integer.bb), 0, DensityUtil.dpToPx(this, 0f));
        toolContainerC.setLayoutParams(toolParamsC);

    }

    /**
     * Besides wiring views, this rebinds the callbacks of ad and exit dialogs that the
     * FragmentManager restored after recreation; their old listener fields pointed at the
     * destroyed activity.
     */
    @Override
    public final void initViews() {
        setStatusBarStyle(true, 1);
        touchOverlay = findViewById(R.id.b6);
        // Pressing anywhere on the overlay shows the original photo, and releasing or a cancelled
        // gesture shows the edit again, so an interrupted touch does not leave the original on
        // screen. Returning true takes every touch, so nothing below the overlay receives it while
        // it is visible.
        touchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (editorFragment != null) {
                            editorFragment.showOriginal(true);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (editorFragment != null) {
                            editorFragment.showOriginal(false);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        adjustLayoutMargins();

        this.tabOneIcon = (ImageView) findViewById(R.id.kl);
        this.tabTwoIcon = (ImageView) findViewById(R.id.ki);
        this.tabThreeIcon = (ImageView) findViewById(R.id.ko);
        this.tabFourIcon = (ImageView) findViewById(R.id.kx);
        this.tabFiveIcon = (ImageView) findViewById(R.id.ku);
        this.tabSixIcon = (ImageView) findViewById(R.id.kr);
        this.tabSevenIcon = (ImageView) findViewById(R.id.l0);
        this.panelOne = (ImageView) findViewById(R.id.km);
        this.panelTwo = (ImageView) findViewById(R.id.kj);
        this.panelThree = (ImageView) findViewById(R.id.kp);
        this.panelFour = (ImageView) findViewById(R.id.ky);
        this.panelFive = (ImageView) findViewById(R.id.kv);
        this.panelSix = (ImageView) findViewById(R.id.ks);
        this.panelSeven = (ImageView) findViewById(R.id.l1);
        // Panel indicator three starts visible to match tab 3, which onCreate selects on a fresh
        // start.
        this.panelThree.setVisibility(View.VISIBLE);
        this.toolGroupOne = findViewById(R.id.kk);
        this.toolGroupTwo = findViewById(R.id.kh);
        this.toolGroupThree = findViewById(R.id.kn);
        this.extraTabOneView = findViewById(R.id.kw);
        this.extraTabTwoView = findViewById(R.id.kt);
        this.extraTabThreeView = findViewById(R.id.kq);
        this.extraTabFourView = findViewById(R.id.kz);
        // Each icon shows its second drawable while selected and its first otherwise; selectTab
        // drives that state.
        setImageWithShadow(this.tabOneIcon, R.drawable.io, R.drawable.ip);
        setImageWithShadow(this.tabThreeIcon, R.drawable.is, R.drawable.it);
        setImageWithShadow(this.tabTwoIcon, R.drawable.im, R.drawable.in);
        setImageWithShadow(this.tabFourIcon, R.drawable.iy, R.drawable.iz);
        setImageWithShadow(this.tabFiveIcon, R.drawable.iw, R.drawable.ix);
        setImageWithShadow(this.tabSixIcon, R.drawable.iu, R.drawable.iv);
        setImageWithShadow(this.tabSevenIcon, R.drawable.fq, R.drawable.fr);
        applyShadow(this.tabOneIcon);
        applyShadow(this.tabTwoIcon);
        applyShadow(this.tabThreeIcon);
        applyShadow(this.tabFourIcon);
        applyShadow(this.tabFiveIcon);
        applyShadow(this.tabSixIcon);
        applyShadow(this.tabSevenIcon);

        leftCircleImage = (ImageView) findViewById(R.id.ei);
        DrawableBuilders.shape()
                .solid(getResources().getColor(R.color.en))
                .cornerRadiusFromDp(this, 60.0F).applyTo(leftCircleImage);

        rightCircleImage = (ImageView) findViewById(R.id.eg);
        DrawableBuilders.shape()
                .solid(getResources().getColor(R.color.en))
                .cornerRadiusFromDp(this, 60.0F).applyTo(rightCircleImage);

        // Must run after both dots are found, since it sets their visibility.
        updateCornerImages();

        titleText = (TextView) this.findViewById(R.id.n9);
        DrawableBuilders.shape()
                .solid(-1088677345).cornerRadiusFromDp(this, 4.0F).applyTo(titleText);
        // Loaded once here and played by onStyleSelected on the title text the first time a text
        // style is picked.
        textAnimation = AnimationUtils.loadAnimation(this, R.anim.af);
        android.support.v4.app.FragmentManager layoutFragmentRegistry = getSupportFragmentManager();
        adBannerDialog = (PreviewDialog) layoutFragmentRegistry.findFragmentByTag(PreviewDialog.class.getName());
        exitDialog = (ConfirmDialog) layoutFragmentRegistry.findFragmentByTag(ConfirmDialog.class.getName());
        if (adBannerDialog != null) {
            adBannerDialog.listener = createAdBannerListener();
        }
        if (exitDialog != null) {
            exitDialog.listener = createExitDialogListener();
        }
    }

    /**
     * Builds a state list whose selected state uses pressedIcon and whose default uses normalIcon.
     */
    private void setImageWithShadow(ImageView imageView, int normalIcon, int pressedIcon) {
        imageView.setImageDrawable(DrawableBuilders.stateList()
                .addSelectedRes(this, pressedIcon)
                .setDefaultRes(this, normalIcon)
                .build());
    }

    /**
     * The selected background stacks two solid shapes, the second inset by 2.0 so the first shows
     * as a border; unselected views get a single solid shape.
     */
    private void applyShadow(View view) {
        Context context = view.getContext();
        DrawableBuilders.StateListBuilder stateBuilder = DrawableBuilders.stateList()
                .addSelected(DrawableBuilders.layers()
                        .addWithInset(DrawableBuilders.shape()
                                .solid(getResources().getColor(R.color.bs))
                                .build(), context, 0.0F)
                        .addWithInset(DrawableBuilders.shape()
                                .solid(getResources().getColor(R.color.bu))
                                .build(), context, 2.0F)
                        .build());
        stateBuilder.defaultDrawable = DrawableBuilders.shape()
                .solid(getResources().getColor(R.color.bq))
                .build();
        stateBuilder.applyTo(view);
    }

    /**
     * Hides all seven indicators, then shows the one matching the clicked icon's id; the mapping
     * follows ids, so for example tabTwoIcon (R.id.ki) lights panelTwo. An id outside the list
     * leaves all hidden.
     */
    private void selectTabPanel(View view) {
        panelOne.setVisibility(View.GONE);
        panelTwo.setVisibility(View.GONE);
        panelThree.setVisibility(View.GONE);
        panelFour.setVisibility(View.GONE);
        panelFive.setVisibility(View.GONE);
        panelSix.setVisibility(View.GONE);
        panelSeven.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.ki:
                panelTwo.setVisibility(View.VISIBLE);
                return;
            case R.id.kl:
                panelOne.setVisibility(View.VISIBLE);
                return;
            case R.id.ko:
                panelThree.setVisibility(View.VISIBLE);
                return;
            case R.id.kr:
                panelSix.setVisibility(View.VISIBLE);
                return;
            case R.id.ku:
                panelFive.setVisibility(View.VISIBLE);
                return;
            case R.id.kx:
                panelFour.setVisibility(View.VISIBLE);
                return;
            case R.id.l0:
                panelSeven.setVisibility(View.VISIBLE);
                return;
            default:
                break;
        }
    }

    /**
     * Reads the launch extras before the fragments are created because initEditorFragment and
     * showTemplateFragment pass photoFilePath to the new fragments. The editor fragment must also
     * exist before the last two lines hand it the template and sticker values.
     */
    @Override
    public final void setupClickListeners() {
        // Pro status is checked here with a null callback, so no onPermissionGranted call results
        // from this check.
        ProStatusChecker.checkProStatus(
                this, null,
                getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as),
                getResources().getString(R.string.au));

        this.backButton = this.findViewById(R.id.dy);
        //判断 是否符合设置高度要求
        String isShowHeight = BelribexPrefs.getString(this, UserPrefs.placeholderText);
        // With the same "true" preference, the back and save buttons get the bb top margin plus 9
        // dp from their outer edge.
        if (isShowHeight.equals("true")) {
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            leftParams.setMargins(DensityUtil.dpToPx(this, 9f), this.getResources().getInteger(R.integer.bb), 0, 0);
            backButton.setLayoutParams(leftParams);
        }

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.saveButton = this.findViewById(R.id.dz);

        //判断 是否符合设置高度要求
        if (isShowHeight.equals("true")) {
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) saveButton.getLayoutParams();
            rightParams.setMargins(0, this.getResources().getInteger(R.integer.bb), DensityUtil.dpToPx(this, 9f), 0);
            saveButton.setLayoutParams(rightParams);
        }

        // The loading dialog appears at once and the work runs 500 ms later on the main thread.
        // The save button stays enabled until saveEditedImage disables it, so a second tap within
        // that delay posts a second save.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CutpasteActivity.this.showLoading();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final CutpasteActivity activity = CutpasteActivity.this;
                        if (activity == null) return;
                        pendingSave = true;
                        try {
                            NoticeHelper.showMessageSafely(activity, "edit_save_pic");
                        } catch (Exception e) {
                        }

                        // isPaid is refreshed right before the purchase-screen decision so a
                        // purchase made earlier in this session is respected.
                        updateAdState();
                        if (PackageChecker.isSPhotoPackage(CutpasteActivity.this)) {
                            // Every branch shares the counter under saveShowProCountKey. An unpaid
                            // user sees the purchase screen on at most UserPrefs.showProSaveCount
                            // saves in total. For example, with a limit of 3, the 4th save goes
                            // straight to saving.
                            if (!isPaid && BelribexPrefs.getInt(CutpasteActivity.this, saveShowProCountKey) < UserPrefs.showProSaveCount) {
                                int count = BelribexPrefs.getInt(CutpasteActivity.this, saveShowProCountKey);
                                count++;
                                BelribexPrefs.putInt(CutpasteActivity.this, saveShowProCountKey, count);

                                NoticeHelper.showMessageSafely(CutpasteActivity.this, "pro_long_introduction_new", "从点击保存操作");

                                PaymentActivity.start(CutpasteActivity.this, "从点击保存操作");
                            }
                        } else if (PackageChecker.isLoliCamPackage(CutpasteActivity.this)) {
                            if (!isPaid && BelribexPrefs.getInt(CutpasteActivity.this, saveShowProCountKey) < UserPrefs.showProSaveCount) {

                                int count = BelribexPrefs.getInt(CutpasteActivity.this, saveShowProCountKey);
                                count++;
                                BelribexPrefs.putInt(CutpasteActivity.this, saveShowProCountKey, count);

                                NoticeHelper.showMessageSafely(CutpasteActivity.this, "pro_new_introduction", "从点击保存操作");
                                PaymentActivity.start(CutpasteActivity.this, "从点击保存操作");
                            }
                        } else if (PackageChecker.isVaporPackage(CutpasteActivity.this)) {
                            if (!isPaid && BelribexPrefs.getInt(CutpasteActivity.this, saveShowProCountKey) < UserPrefs.showProSaveCount) {
                                int count = BelribexPrefs.getInt(CutpasteActivity.this, saveShowProCountKey);
                                count++;
                                BelribexPrefs.putInt(CutpasteActivity.this, saveShowProCountKey, count);

                                // The value stored under ProPicPrefs.proTestTypeKey picks the
                                // event label: 0 sends the first label, any other value the
                                // second.
                                if (BelribexPrefs.getInt(CutpasteActivity.this, ProPicPrefs.proTestTypeKey) == 0) {
                                    NoticeHelper.showMessageSafely(CutpasteActivity.this, "pro_introduction_test_a", "从点击保存操作");
                                } else {
                                    NoticeHelper.showMessageSafely(CutpasteActivity.this, "pro_introduction_test_b", "从点击保存操作");
                                }

                                PaymentActivity.start(CutpasteActivity.this, "从点击保存操作");
                            }
                        } else {
                            if (!isPaid && BelribexPrefs.getInt(CutpasteActivity.this, saveShowProCountKey) < UserPrefs.showProSaveCount) {
                                int count = BelribexPrefs.getInt(CutpasteActivity.this, saveShowProCountKey);
                                count++;
                                BelribexPrefs.putInt(CutpasteActivity.this, saveShowProCountKey, count);

                                NoticeHelper.showMessageSafely(CutpasteActivity.this, "pro_introduction", "从点击保存操作");
                                PaymentActivity.start(CutpasteActivity.this, "从点击保存操作");
                            }
                        }
                        // Runs right after any purchase screen is started, so the save goes ahead
                        // whether or not that screen opened.
                        saveEditedImage();
                    }
                }, 500);
            }
        });

        launchIntent = this.getIntent();
        photoFilePath = launchIntent.getStringExtra(photoPathKey);
        templateIdValue = launchIntent.getStringExtra(templateIdKey);
        templateUrl = launchIntent.getStringExtra(templateUrlKey);
        stickerUrl = launchIntent.getStringExtra(stickerUrlKey);
        stickerFileTypeValue = launchIntent.getStringExtra(stickerFileTypeKey);

        this.initEditorFragment();
        this.initFilterFragment();
        this.initAdjustFragment();
        this.initIntensityFragment();

        // A share preview restored in the visible state is hidden at startup so the editor shows
        // first.
        String fileName = SharePreviewFragment.class.getName();
        watermarkFragment = (SharePreviewFragment) findFragment(fileName);
        if (watermarkFragment != null && isFragmentVisible(watermarkFragment)) {
            setFragmentVisible(watermarkFragment, 0, 0, false);
        }

        // The preview is as wide as the screen and keeps a 720:1036 ratio: a 1080 px wide screen
        // gives 1080 * 1036 / 720 = 1554 px of height.
        previewImage = (ImageView) findViewById(R.id.e1);
        RelativeLayout.LayoutParams previewImageParams = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
        previewImageParams.width = screenWidth;
        previewImageParams.height = screenWidth * 1036 / 720;
        //判断 是否符合设置高度要求
        if (isShowHeight.equals("true")) {

            previewImageParams.setMargins(0, this.getResources().getInteger(R.integer.bb), 0, 0);
        }
        previewImage.setLayoutParams(previewImageParams);


        // Each tab click lights its indicator, highlights the icon and shows its panel; selectTab
        // skips a repeated tab, but switchToTab always reapplies the panel.
        this.tabOneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTabPanel(tabOneIcon);
                selectTab(1);
                switchToTab(1);
            }
        });
        this.tabTwoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTabPanel(tabTwoIcon);
                selectTab(2);
                switchToTab(2);
            }
        });
        this.tabThreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTabPanel(tabThreeIcon);
                selectTab(3);
                switchToTab(3);
            }
        });
        this.tabFourIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTabPanel(tabFourIcon);
                selectTab(4);
                switchToTab(4);
            }
        });

        // Each boolean resource hides one extra tab view; the click listener is still attached but
        // unreachable while its view is gone.
        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.q)) {
            this.extraTabOneView.setVisibility(View.GONE);
        }
        this.tabFiveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTabPanel(tabFiveIcon);
                selectTab(5);
                switchToTab(5);
            }
        });

        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.o)) {
            this.extraTabTwoView.setVisibility(View.GONE);
        }
        // The brush tab has no selectTab step; it sets the editor to erase mode with stickers
        // enabled and opens the brush panel, which hides the back and save buttons until the panel
        // closes.
        this.tabSixIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                touchOverlay.setVisibility(View.VISIBLE);
                if (editorFragment != null) {
                    editorFragment.setStickersEnabled(true);
                    editorFragment.setCropVisible(false);
                    editorFragment.clearSelection();
                    editorFragment.showScrawlFragment();
                    editorFragment.setEraseMode(true);
                }
                showScrawlFragment();
            }
        });

        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.m)) {
            this.extraTabThreeView.setVisibility(View.GONE);
        }
        // Text can be added only when the editor allows another text sticker or no editor exists.
        // Stickers are made untouchable while the text panel is open.
        this.tabSevenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((editorFragment == null) || (editorFragment.canAddTextSticker())) {
                    touchOverlay.setVisibility(View.VISIBLE);
                    if (editorFragment != null) {
                        editorFragment.setStickersEnabled(true);
                        editorFragment.setCropVisible(false);
                        editorFragment.clearSelection();
                        editorFragment.setStickersTouchable(false, null);
                    }

                    setTextEditVisible(true);
                }
            }
        });

        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.r)) {
            this.extraTabFourView.setVisibility(View.GONE);
        }

        // Clears frames left in the gifImg folder by an earlier live-sticker save; saveEditedImage
        // writes there again. A failed delete is ignored.
        String gifImgPath = StorageUtil.getStorageDir(CutpasteActivity.this).getAbsolutePath() + "/gifImg";
        try {
            ApkDownloader.deleteDirectory(gifImgPath);
        } catch (IOException e) {
        }
        editorFragment.setTemplateInfo(templateIdValue, templateUrl);
        editorFragment.setScrawlInfo(stickerUrl, stickerFileTypeValue);
    }

    /**
     * The back and save buttons always change together; panels that need the full screen hide
     * both.
     */
    private void setBottomBarVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * A repeated tab is ignored. Every other tab first clears the highlights and shows the touch
     * overlay; tab 1 then hides the overlay so touches reach the crop tools instead of the compare
     * handler. Tabs outside 1–5 leave every listed icon unselected.
     */
    private void selectTab(int tab) {
        if (selectedTab == tab) return;
        selectedTab = tab;
        this.tabOneIcon.setSelected(false);
        this.tabTwoIcon.setSelected(false);
        this.tabThreeIcon.setSelected(false);
        this.tabFourIcon.setSelected(false);
        this.tabFiveIcon.setSelected(false);
        this.tabSevenIcon.setSelected(false);
        touchOverlay.setVisibility(View.VISIBLE);
        switch (tab) {
            case 1:
                touchOverlay.setVisibility(View.GONE);
                this.tabOneIcon.setSelected(true);
                return;
            case 2:
                this.tabTwoIcon.setSelected(true);
                return;
            case 3:
                this.tabThreeIcon.setSelected(true);
                return;
            case 4:
                this.tabFourIcon.setSelected(true);
                return;
            case 5:
                this.tabFiveIcon.setSelected(true);
                return;
            default:
                break;
        }
    }

    /**
     * Unlike selectTab this has no same-tab guard, so the brush and text flows call it with
     * selectedTab to restore the current panel. It hides all five panels, restores the back and
     * save buttons and resets the editor to stickers on, crop off, rotation off. Tabs 1–5 then
     * show crop, adjust, filter, template or sticker picker; any other value leaves every panel
     * hidden.
     */
    private void switchToTab(int tab) {
        this.selectedTab = tab;
        showFilterFragment(false);
        showAdjustFragment(false);
        showIntensityFragment(false);
        hideStyleFragment(false);
        hideTemplateFragment(false);
        final StyleTextFragment layoutFragment = (StyleTextFragment) findFragment(StyleTextFragment.class.getName());
        if (layoutFragment != null) {
            layoutFragment.clearSelection();
        }

        setBottomBarVisible(true);

        if (editorFragment != null) {
            editorFragment.setStickersEnabled(true);
            editorFragment.setCropVisible(false);
            editorFragment.disableBackgroundRotate();
        }
        switch (selectedTab) {
            // The crop tab disables sticker editing and shows the crop frame, and
            // showIntensityFragment(true) also makes the background editable.
            case 1:
                showIntensityFragment(true);
                if (editorFragment != null) {
                    editorFragment.setStickersEnabled(false);
                    editorFragment.setCropVisible(true);
                }
                break;
            case 2:
                if (editorFragment != null) {
                    editorFragment.clearSelection();
                }
                showAdjustFragment(true);
                break;
            case 3:
                if (editorFragment != null) {
                    editorFragment.clearSelection();
                }
                showFilterFragment(true);
                break;
            case 4:
                if (editorFragment != null) {
                    editorFragment.clearSelection();
                }
                hideTemplateFragment(true);
                break;
            case 5:
                if (editorFragment != null) {
                    editorFragment.clearSelection();
                }
                hideStyleFragment(true);
                break;
        }
    }

    /**
     * With no drawable the view fades and then becomes GONE; with a drawable only fadeOut runs.
     * Already GONE means nothing to do.
     */
    public final void hidePreviewImage() {
        if (previewImage.getVisibility() == View.GONE) return;
        if (previewImage.getDrawable() == null) {
            ViewAnimator.fadeOutThenRun(previewImage, new AnimationCallbacks.EndListener() {
                @Override
                public final void onEnd() {
                    previewImage.setVisibility(View.GONE);
                }
            });
            return;
        }
        ViewAnimator.fadeOut(previewImage);
    }

    /**
     * The save button stays disabled until onSaveFinished, onVideoSaved or a service disconnect
     * enables it again, which blocks a second save meanwhile. Live stickers are recorded by the
     * editor into the gifImg folder; any other image goes to the HD service.
     */
    private void saveEditedImage() {
        pendingSave = false;
        saveButton.setEnabled(false);
        if (editorFragment != null) {
            editorFragment.clearSelection();
        }
        if (editorFragment != null && editorFragment.hasRtimeStickers()) {
            String gifImgPath = StorageUtil.getStorageDir(CutpasteActivity.this).getAbsolutePath() + "/gifImg";
            if (watermarkFragment != null) {
                watermarkFragment.stopPreview();
            }
            File file = new File(gifImgPath);
            file.mkdirs();
            editorFragment.saveVideo(gifImgPath);
            return;
        } else {
            exportHdImage();
        }
    }

    /**
     * Only disconnect acts: it hides the loading dialog and re-enables save so the user can retry
     * when the service stops.
     */
    private ServiceConnection hdServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.e("HdService", "HdService onServiceConnected");

        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Log.e("HdService", "HdService onServiceDisconnected");
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    hideLoading();
                    saveButton.setEnabled(true);
                }
            });
        }
    };

    /**
     * The editor's view of every adjustment value. onAdjustmentChanged replaces it with the object
     * the editor returns, while the filter listener and onAdjustmentApplied change single fields;
     * exportHdImage sends a copy.
     */
    private AdjustmentData adjustmentData = new AdjustmentData();
    /**
     * Created with the activity, so ActivityHandler is bound to the main thread's looper;
     * HdService replies to it with the saved path.
     */
    private final Messenger messenger = new Messenger(new ActivityHandler(CutpasteActivity.this));
    private FilterData currentFilterData;

    /**
     * The service is bound before the job starts so the connection can report a disconnect during
     * export. The filter and the adjustment values are both sent as copies, so scaling or path
     * swaps made here never change what the editor shows.
     */
    private void exportHdImage() {
        HdService.bindHdService(this, hdServiceConnection);
        HdCanvas canvas = editorFragment.buildHdCanvas();
        RelativeLayout contentBackground = editorFragment.editRootLayout;
        FilterData clonedFilter = null;
        if (currentFilterInfo != null && currentFilterData != null) {
            // If copy throws CloneNotSupportedException, clonedFilter stays null and the export
            // carries no filter.
            try {
                clonedFilter = currentFilterData.copy();
            } catch (CloneNotSupportedException e) {
            }
            String lutPath = currentFilterInfo.getFilterPath();

            // When a LUT or blend image is loaded, the copy drops it and carries the filter's file
            // path instead; both swaps use the same path from currentFilterInfo.
            if (!TextUtils.isEmpty(lutPath) && currentFilterData.getLutImage() != null && clonedFilter != null) {
                clonedFilter.setLutImage(null);
                clonedFilter.setLutImagePath(lutPath);
            }
            String blendPath = currentFilterInfo.getFilterPath();

            if (!TextUtils.isEmpty(blendPath) && currentFilterData.getBlendImage() != null && clonedFilter != null) {
                clonedFilter.setBlendImage(null);
                clonedFilter.setBlendImagePath(blendPath);
            }
        }
        // Each nonzero adjustment sends one usage event with its label; the dream value also sends
        // its own percentage, for example 45 sends "45%".
        if (adjustmentData.getDreamIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_blur_used", adjustmentData.getDreamIntensity() + "%");
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "梦幻");
        }
        if (adjustmentData.getFantasyIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "梦幻");
        }
        if (adjustmentData.getBrightnessIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "亮度");
        }
        if (adjustmentData.getContrastIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "对比度");
        }
        if (adjustmentData.getSaturationIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "饱和度");
        }
        if (adjustmentData.getSharpenIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "锐度");
        }
        if (adjustmentData.getShadowIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "暗度");
        }
        if (adjustmentData.getVignetteIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "晕影");
        }
        if (adjustmentData.getPinkyTemperatureIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "冷暖");
        }
        if (adjustmentData.getJamIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "干扰");
        }
        if (adjustmentData.getElectricityIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "电流");
        }
        if (adjustmentData.getAberrationIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "胶片感");
        }
        if (adjustmentData.getBlingIntensity() != 0) {
            NoticeHelper.showMessageSafely(this, "edit_save_adjust_used", "Bling");
        }
        String exportPath = getString(R.string.cd);

        // A dream value above 30 caps the output at the canvas's longer side: a 3000×2000 canvas
        // gets setMaxDimension(3000), and equal sides use the height.
        if (adjustmentData.getDreamIntensity() > 30) {
            canvas.setMaxDimension(canvas.getWidth() > canvas.getHeight() ? canvas.getWidth() : canvas.getHeight());
        }
        // An exportScale of 0 means no scaling. Otherwise aberration is multiplied, so 40 at a
        // scale of 1.5 becomes 60. The scaled value goes into a copy, so the editor's own value
        // stays as the user set it for the next save.
        Parcel parcel = Parcel.obtain();
        // Writing to a parcel and reading it back gives an independent AdjustmentData copy.
        adjustmentData.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AdjustmentData exportAdjustment = AdjustmentData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (editorFragment.exportScale != 0.0f) {
            exportAdjustment.setAberrationIntensity(exportAdjustment.getAberrationIntensity() * editorFragment.exportScale);
        }
        HdService.startHd(this, messenger, canvas, clonedFilter, exportAdjustment, exportPath);
    }

    /**
     * Clears the scrawl and text temp data, then opens the share preview with the saved path. Any
     * exception from that step is swallowed, and the save button is then not enabled here.
     */
    private void onSaveFinished(String savedPath) {
        if (editorFragment != null) {
            editorFragment.clearScrawlTemp();
            editorFragment.clearTextTemp();
        }

        try {
            CutpasteActivity.this.showWatermarkFragment(savedPath);
            saveButton.setEnabled(true);
        } catch (Exception e) {
        }
    }

    /**
     * Holds the activity weakly so a late reply does not keep a destroyed screen in memory;
     * replies that arrive after finishing are dropped.
     */
    static final class ActivityHandler extends Handler {
        private final WeakReference<CutpasteActivity> activityRef;

        ActivityHandler(CutpasteActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Expects the saved file path under "path". The file is scanned into the media store
         * before the share preview opens.
         */
        @Override
        public final void handleMessage(Message message) {
            CutpasteActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;
            String savedPath = message.getData().getString("path");
            MediaScanner.scanFile(LoliCamApplication.instance, new File(savedPath));
            activity.hideLoading();
            activity.onSaveFinished(savedPath);
        }
    }

    /**
     * Created once and reused; it cannot be cancelled, so back cannot dismiss it while a save is
     * running.
     */
    protected final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, getString(R.string.es));
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Safe to call before showLoading has ever run, since a missing dialog is skipped.
     */
    protected final void hideLoading() {
        if (loadingDialog == null) return;
        loadingDialog.dismiss();
    }

    public final void updateAdState() {
        isPaid = ProStatusChecker.check(
                this,
                this.getResources().getBoolean(R.bool.h),
                this.getResources().getString(R.string.as),
                this.getResources().getString(R.string.au));
    }

    /**
     * Every result goes to the share library first, whatever its request code. For request 9981,
     * RESULT_OK records the purchase and refreshes the panels; any other result code runs the pro
     * check again with this activity as callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (requestCode != 9981) return;
        if (resultCode == Activity.RESULT_OK) {
            ProStatusChecker.handlePurchaseResult(this);
            this.onPermissionGranted();
        } else {
            this.requestStoragePermission();
        }
    }

    /**
     * Unlike the check in setupClickListeners, this one passes the activity as callback, so a
     * positive result comes back through onPermissionGranted; exceptions are ignored.
     */
    private void requestStoragePermission() {
        try {
            ProStatusChecker.checkProStatus(
                    CutpasteActivity.this,
                    CutpasteActivity.this,
                    getResources().getBoolean(R.bool.h),
                    getResources().getString(R.string.as),
                    getResources().getString(R.string.au));
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes panel contents, shows the binding hint when UserSettings reports that state, and
     * fetches binding info; any exception stops the remaining steps silently.
     */
    @Override
    public final void onPermissionGranted() {
        try {
            releaseEditorResources();
            if (UserSettings.checkBindingState(CutpasteActivity.this)) {
                UserSettings.showHintDialog(CutpasteActivity.this);
            }
            UserSettings.fetchBindInfo();
        } catch (Exception e) {
        }
    }

    /**
     * Each panel is null-checked because most are created only on first use. Filter and brush
     * state are reset, the rest only reload their lists.
     */
    private void releaseEditorResources() {
        if (CutpasteActivity.this.filterFragment != null) {
            CutpasteActivity.this.filterFragment.resetFilter();
        }
        if (CutpasteActivity.this.brushFragment != null) {
            CutpasteActivity.this.brushFragment.clearBrushes();
        }
        if (CutpasteActivity.this.styleFragment != null) {
            CutpasteActivity.this.styleFragment.refreshStickers();
        }
        if (CutpasteActivity.this.templateFragment != null) {
            CutpasteActivity.this.templateFragment.refresh();
        }
        if (CutpasteActivity.this.textFragment != null) {
            CutpasteActivity.this.textFragment.refreshAdapter();
        }
        if (CutpasteActivity.this.adjustFragment != null) {
            CutpasteActivity.this.adjustFragment.notifyAdapter();
        }
        StickerFragment stickerFragment = (StickerFragment) CutpasteActivity.this.findFragment(StickerFragment.class.getName());
        if (stickerFragment != null) {
            stickerFragment.refreshResourceHistory();
        }
        OnlineTemplateFragment templateFragment = (OnlineTemplateFragment) CutpasteActivity.this.findFragment(OnlineTemplateFragment.class.getName());
        if (templateFragment != null) {
            templateFragment.refreshList();
        }
    }

    /**
     * Reuses a restored editor fragment or creates one for photoFilePath in R.id.fj. Both
     * listeners are assigned each time, so a restored fragment reports to this activity.
     */
    private void initEditorFragment() {
        String name = StickerEditFragment.class.getName();
        this.editorFragment = (StickerEditFragment) findFragment(name);
        if (this.editorFragment == null) {
            this.editorFragment = StickerEditFragment.newInstance(photoFilePath);
            addFragment(this.editorFragment, R.id.fj, 0, 0, name, true);
        }
        this.editorFragment.editListener = new StickerEditFragment.EditListener() {
            @Override
            public final void showLoading() {
                CutpasteActivity.this.showProgress();
            }

            @Override
            public final void hideLoading() {
                CutpasteActivity.this.hideProgress();
            }

            // Ignored while the text panel is open. Otherwise the tapped view is treated as a
            // StickerView, its style is selected in the text panel, other stickers are frozen and
            // the text panel opens.
            @Override
            public final void onViewSelected(View layoutView) {
                if (textFragment != null && isFragmentVisible(textFragment)) {
                    return;
                }

                if (editorFragment != null) {
                    editorFragment.setStickersTouchable(false, (StickerView) layoutView);
                }

                if (textFragment != null) {
                    textFragment.selectStyleById(((StickerView) layoutView).getStickerId());
                }
                setTextEditVisible(true);
            }

            // Closing or deselecting text hides the text panel and then hideAllPanels restores the
            // tab panel and the bottom buttons.
            @Override
            public final void onTextEditClosed() {
                if (textFragment != null) {
                    textFragment.clearSelection();
                }
                setTextEditVisible(false);
                hideAllPanels();
            }

            @Override
            public final void onTextStickerDeselected() {
                setTextEditVisible(false);
                hideAllPanels();
            }

            // The text panel gives way while alpha editing is on and reopens when it ends, unless
            // it is already visible.
            @Override
            public final void onAlphaPanelVisibilityChanged(boolean isEditing) {
                if (isEditing) {
                    setTextEditVisible(false);
                } else {
                    if (textFragment != null && isFragmentVisible(textFragment)) {
                        return;
                    }
                    setTextEditVisible(true);
                }
            }

            // Only bling and beautify are copied from the editor's data; all other fields of the
            // activity's AdjustmentData stay as they were.
            @Override
            public final void onAdjustmentApplied(AdjustmentData adjustmentData) {
                CutpasteActivity.this.adjustmentData.setBlingIntensity(adjustmentData.getBlingIntensity());
                CutpasteActivity.this.adjustmentData.setBeatifyIntensity(adjustmentData.getBeatifyIntensity());
            }
        };
        this.bindEditorListeners();
    }

    /**
     * Mostly relays the editor's callbacks to the filter and brush panels and to the bottom
     * buttons.
     */
    private void bindEditorListeners() {
        this.editorFragment.templateCallback = new StickerEditFragment.TemplateCallback() {
            @Override
            public final void onBackgroundArea(float xRatio, float yRatio, float widthRatio, float heightRatio, float originalWidth, float originalHeight) {
                if (editorFragment != null) {
                    editorFragment.setBackgroundArea(xRatio, yRatio, widthRatio, heightRatio, originalWidth, originalHeight);
                }
            }

            @Override
            public final void onFilterChanged(String fileName) {
                if (filterFragment != null) {
                    filterFragment.updateFilter(fileName);
                }
            }

            // The flag decides whether the back and save buttons hide while the alpha panel is up.
            @Override
            public final void onAlphaPanelShown(boolean hideToolbar) {
                if (hideToolbar) {
                    backButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onUndoEnabled(boolean hasHistory) {
                if (brushFragment != null) {
                    brushFragment.setUndoEnabled(hasHistory);
                }
            }

            @Override
            public final void onRedoEnabled(boolean hasRedone) {
                if (brushFragment != null) {
                    brushFragment.setRedoEnabled(hasRedone);
                }
            }

            // Ends a live-sticker save the same way ActivityHandler ends an HD save: hide loading,
            // re-enable save, scan the file into the media store and open the share preview.
            @Override
            public final void onVideoSaved(String path) {
                hideLoading();
                CutpasteActivity.this.saveButton.setEnabled(true);
                MediaScanner.scanFile(LoliCamApplication.instance, new File(path));
                CutpasteActivity.this.onSaveFinished(path);
            }
        };
    }

    /**
     * The filter panel shares container R.id.db with the adjust panel and is added visible, which
     * is why tab 3 shows on a fresh start.
     */
    private void initFilterFragment() {
        String fileName = FilterFragment.class.getName();
        this.filterFragment = (FilterFragment) findFragment(fileName);
        if (this.filterFragment == null) {
            this.filterFragment = FilterFragment.newInstance(photoFilePath, false);
            addFragment(this.filterFragment, R.id.db, 0, 0, fileName, true);
        }
        this.bindFilterListener();
    }

    /**
     * A missing fragment is created by initFilterFragment, and the requested visibility is not
     * applied on that call.
     */
    private void showFilterFragment(boolean visible) {
        if (this.filterFragment == null) {
            this.initFilterFragment();
            return;
        }
        setFragmentVisible(this.filterFragment, 0, 0, visible);
    }

    private FilterFragment.FilterListener filterListener;

    private void bindFilterListener() {
        this.filterListener = new FilterFragment.FilterListener() {
            // Progress maps linearly to intensity: 80 gives 0.8. Only filters with a LUT or blend
            // image store it, and the editor is updated only for drags, so programmatic
            // setProgress calls do not redraw.
            @Override
            public final void onProgress(int progress, boolean fromDrag) {
                float intensity = progress / 100.0f;
                Log.e("requestRender", "progress : " + progress);

                if (currentFilterData != null) {
                    if ((currentFilterData.getLutImage() != null) || (currentFilterData.getBlendImage() != null)) {
                        currentFilterData.setIntensity(intensity);
                    }
                    if (editorFragment != null && fromDrag) {
                        editorFragment.setFilterIntensity(currentFilterData.getIntensity());
                    }
                }
            }

            // The choice is dropped while the editor is not ready for filters. The first accepted
            // choice hides the preview image. A filter with an image but zero intensity takes
            // filterInfo's default, and the slider shows it as a percent: 0.65 gives 65.
            @Override
            public final void onFilterChosen(FilterInfo filterInfo) {
                if (editorFragment != null && !editorFragment.isFilterReady()) return;
                if (firstFilterSelectFlag) {
                    firstFilterSelectFlag = false;
                    hidePreviewImage();
                }

                currentFilterInfo = filterInfo;
                currentFilterData = FilterDataLoader.loadFilterData(CutpasteActivity.this, filterInfo.getFilterPath());
                if ((currentFilterData.getLutImage() != null || currentFilterData.getBlendImage() != null)
                        && currentFilterData.getIntensity() == 0.0f) {
                    currentFilterData.setIntensity(filterInfo.getIntensity());
                }

                int progress = 0;
                if (currentFilterData.getLutImage() != null || currentFilterData.getBlendImage() != null) {
                    progress = (int) (currentFilterData.getIntensity() * 100.0f);
                }
                filterFragment.seekBar.setProgress(progress);

                boolean dreamApplied = false, aberrationApplied = false, vignetteApplied = false;

                // For the dream (mode 12), aberration (mode 15) and vignette (mode 9) entries, a
                // value the user set is kept unless the filter brings its own nonzero value, which
                // then replaces it and counts as not from the user. A value the user did not set
                // always takes the filter's value, so a filter blur of 0.4 sets dream to 40 and a
                // filter without blur sets 0.
                if (adjustFragment != null && adjustFragment.adjustments != null) {
                    for (Adjustment adjustment : adjustFragment.adjustments) {
                        if (adjustment.getMode() == 12) {
                            if (adjustment.isFromUser()) {
                                dreamFromUser = true;
                                if (filterInfo.getBlurIntensity() != 0) {
                                    dreamFromUser = false;
                                    adjustmentData.setDreamIntensity((int) (filterInfo.getBlurIntensity() * 100.0f));
                                }
                                dreamApplied = true;
                            } else {
                                dreamFromUser = false;
                                adjustmentData.setDreamIntensity((float) ((int) (filterInfo.getBlurIntensity() * 100.0f)));
                            }
                        }

                        if (adjustment.getMode() == 15) {
                            if (adjustment.isFromUser()) {
                                aberrationFromUser = true;
                                if (filterInfo.getAberration() != 0) {
                                    aberrationFromUser = false;
                                    adjustmentData.setAberrationIntensity((int) (filterInfo.getAberration() * 100.0f));
                                }
                                aberrationApplied = true;
                            } else {
                                aberrationFromUser = false;
                                adjustmentData.setAberrationIntensity(((int) (filterInfo.getAberration() * 100.0f)));
                            }
                        }

                        if (adjustment.getMode() == 9) {
                            if (adjustment.isFromUser()) {
                                vignetteFromUser = true;
                                if (filterInfo.getVignette() != 0) {
                                    vignetteFromUser = false;
                                    adjustmentData.setVignetteIntensity((int) (filterInfo.getVignette() * 100.0f));
                                }
                                vignetteApplied = true;
                            } else {
                                vignetteFromUser = false;
                                adjustmentData.setVignetteIntensity(((int) (filterInfo.getVignette() * 100.0f)));
                            }
                        }
                    }
                }

                // The three applied flags tell the editor which of these entries came from the
                // user.
                if (editorFragment != null) {
                    editorFragment.applyFilter(filterInfo, dreamApplied, aberrationApplied, vignetteApplied);
                }

                // Pushes the resulting values and user flags back to the adjust panel so its
                // sliders match what the editor now renders.
                if (adjustFragment != null) {
                    adjustFragment.applyIntensities(
                            adjustmentData.getDreamIntensity(),
                            adjustmentData.getAberrationIntensity(),
                            adjustmentData.getVignetteIntensity(),
                            CutpasteActivity.this.dreamFromUser,
                            CutpasteActivity.this.aberrationFromUser,
                            CutpasteActivity.this.vignetteFromUser
                    );
                }

                // Launches from the camera put the camera's slider value over the default: a
                // progress of 70 sets the slider to 70 and, for image filters, the intensity to
                // 0.7.
                if (filterApplied) {
                    filterFragment.seekBar.setProgress(cameraFilterProgress);
                    float cameraIntensity = cameraFilterProgress / 100.0f;
                    if (currentFilterData.getLutImage() != null || currentFilterData.getBlendImage() != null) {
                        currentFilterData.setIntensity(cameraIntensity);
                    }
                    if (editorFragment != null) {
                        editorFragment.setFilterIntensity(currentFilterData.getIntensity());
                    }
                }
            }

            // Removing the filter zeroes the dream, aberration and vignette values the filter had
            // set but keeps the ones the user chose, then syncs the adjust panel and clears the
            // editor's filter using the remaining values.
            @Override
            public final void onCancel() {
                currentFilterData = null;
                currentFilterInfo = null;

                if (adjustFragment != null && adjustFragment.adjustments != null) {
                    for (Adjustment adjustment : adjustFragment.adjustments) {
                        if (adjustment.getMode() == 12) {
                            if (!adjustment.isFromUser()) {
                                adjustmentData.setDreamIntensity(0.0f);
                                dreamFromUser = false;
                            } else {
                                dreamFromUser = true;
                            }
                        }

                        if (adjustment.getMode() == 15) {
                            if (!adjustment.isFromUser()) {
                                adjustmentData.setAberrationIntensity(0.0f);
                                aberrationFromUser = false;
                            } else {
                                aberrationFromUser = true;
                            }
                        }

                        if (adjustment.getMode() == 9) {
                            if (!adjustment.isFromUser()) {
                                adjustmentData.setVignetteIntensity(0.0f);
                                vignetteFromUser = false;
                            } else {
                                vignetteFromUser = true;
                            }
                        }
                    }
                    adjustFragment.applyIntensities(
                            adjustmentData.getDreamIntensity(),
                            adjustmentData.getAberrationIntensity(),
                            adjustmentData.getVignetteIntensity(),
                            CutpasteActivity.this.dreamFromUser,
                            CutpasteActivity.this.aberrationFromUser,
                            CutpasteActivity.this.vignetteFromUser
                    );
                }

                if (editorFragment != null) {
                    editorFragment.clearFilter(adjustmentData);
                }
            }
        };
        filterFragment.listener = filterListener;
    }

    /**
     * Added visible with enter animations into R.id.dh the first time a save finishes.
     */
    private void initWatermarkFragment() {
        String name = SharePreviewFragment.class.getName();
        watermarkFragment = (SharePreviewFragment) findFragment(name);
        if (watermarkFragment == null) {
            watermarkFragment = new SharePreviewFragment();
            addFragment(watermarkFragment, R.id.dh, R.anim.s, R.anim.t, name, true);
        }
    }

    /**
     * Creates the preview on first use, otherwise toggles it, so the same call opens it after a
     * save and closes it on back with a null path.
     */
    private void showWatermarkFragment(String savedPath) {
        if (watermarkFragment == null) {
            this.initWatermarkFragment();
        } else {
            toggleFragment(watermarkFragment);
        }
        if (editorFragment != null) {
            this.watermarkFragment.setMediaPath(savedPath);
        }
    }

    /**
     * Added hidden into the same container as the filter panel; switchToTab(2) shows it.
     */
    private void initAdjustFragment() {
        String fileName = IntensityFragment.class.getName();
        this.adjustFragment = (IntensityFragment) findFragment(fileName);
        if (this.adjustFragment == null) {
            this.adjustFragment = IntensityFragment.newInstance();
            addFragment(this.adjustFragment, R.id.db, 0, 0, fileName, false);
        }
        this.bindAdjustListener();
    }

    private void showAdjustFragment(boolean visible) {
        if (this.adjustFragment == null) {
            this.initAdjustFragment();
            return;
        }
        setFragmentVisible(this.adjustFragment, 0, 0, visible);
    }

    /**
     * Records the adjustment last picked in the panel; read by nothing else shown here.
     */
    public IntensityFragment.AdjustmentListener adjustListener;
    private Adjustment currentAdjustment;
    /**
     * Lets onFilterChosen hide the preview image only on the first filter actually applied.
     */
    private boolean firstFilterSelectFlag = true;
    /**
     * Whether the dream, aberration and vignette values came from the user; both filter callbacks
     * rewrite them and send them to the adjust panel.
     */
    private boolean dreamFromUser = false, aberrationFromUser = false, vignetteFromUser = false;

    private void bindAdjustListener() {
        this.adjustListener = new IntensityFragment.AdjustmentListener() {

            @Override
            public final void onAdjustmentChanged(Adjustment adjustment, int value) {
                if (editorFragment != null) {
                    adjustmentData = editorFragment.applyAdjustment(adjustment, value);
                }
            }

            @Override
            public final void onAdjustmentSelected(Adjustment adjustment) {
                currentAdjustment = adjustment;
            }
        };
        this.adjustFragment.listener = this.adjustListener;
    }

    /**
     * The crop panel goes into R.id.da hidden; only tab 1 shows it.
     */
    private void initIntensityFragment() {
        String fileName = CutphotoFragment.class.getName();
        this.intensityFragment = (CutphotoFragment) findFragment(fileName);
        if (this.intensityFragment == null) {
            this.intensityFragment = new CutphotoFragment();
            addFragment(this.intensityFragment, R.id.da, 0, 0, fileName, false);
        }
        this.bindIntensityListener();
    }

    /**
     * Unlike the other show methods it continues after creating the fragment, so the background's
     * editable state always follows the requested visibility.
     */
    private void showIntensityFragment(boolean visible) {
        if (this.intensityFragment == null) {
            this.initIntensityFragment();
        } else {
            setFragmentVisible(this.intensityFragment, 0, 0, visible);
        }
        if (editorFragment != null) {
            if (visible) {
                editorFragment.setBackgroundEditable(true);
            } else {
                editorFragment.setBackgroundEditable(false);
            }
        }
    }

    /**
     * 抠图面板
     */
    private CutphotoFragment.CutphotoListener intensityListener;

    /**
     * Relays flips, rotation, crop confirm/cancel and ratio choices from the crop panel to the
     * editor's background.
     */
    private void bindIntensityListener() {
        this.intensityListener = new CutphotoFragment.CutphotoListener() {

            @Override
            public final void onFlipHorizontal() {
                if (editorFragment != null) {
                    editorFragment.backgroundImage.flipHorizontal();
                }
            }

            @Override
            public final void onFlipVertical() {
                if (editorFragment != null) {
                    editorFragment.backgroundImage.flipVertical();
                }
            }

            @Override
            public final void onRotate(float degree) {
                if (editorFragment != null) {
                    editorFragment.rotateBackground(degree);
                }
            }

            @Override
            public final void onCropCancel() {
                if (editorFragment != null) {
                    editorFragment.disableBackgroundRotate();
                }
            }

            @Override
            public final void onCropConfirm() {
                if (editorFragment != null) {
                    editorFragment.enableFreeCrop();
                }
            }

            @Override
            public final void onRatioSelected(int ratioIndex) {
                if (editorFragment != null) {
                    editorFragment.setCropRatio(ratioIndex);
                }
            }
        };
        this.intensityFragment.listener = this.intensityListener;
    }

    /**
     * Looks up the picker by tag on every call so a restored instance is reused; a new one is
     * added into R.id.di with the requested visibility.
     */
    private void showStyleFragment(boolean visible) {
        String name = StickerPickerFragment.class.getName();
        this.styleFragment = (StickerPickerFragment) findFragment(name);
        if (this.styleFragment == null) {
            this.styleFragment = new StickerPickerFragment();
            addFragment(this.styleFragment, R.id.di, 0, 0, name, visible);
        } else {
            setFragmentVisible(this.styleFragment, 0, 0, visible);
        }
    }

    /**
     * Delegates to showStyleFragment while no picker is held, which creates it with the given
     * visibility.
     */
    private void hideStyleFragment(boolean visible) {
        if (this.styleFragment == null) {
            this.showStyleFragment(visible);
            return;
        }
        setFragmentVisible(this.styleFragment, 0, 0, visible);
    }

    private TemplateFragment.TemplateSelectListener templateListener;

    /**
     * Creates the template panel for photoFilePath in R.id.dj and rebinds its listener on every
     * call.
     */
    private void showTemplateFragment(boolean visible) {
        String name = TemplateFragment.class.getName();
        this.templateFragment = (TemplateFragment) findFragment(name);
        if (this.templateFragment == null) {
            this.templateFragment = TemplateFragment.newInstance(photoFilePath);
            addFragment(this.templateFragment, R.id.dj, 0, 0, name, visible);
        } else {
            setFragmentVisible(this.templateFragment, 0, 0, visible);
        }
        this.bindTemplateListener();
    }

    private void hideTemplateFragment(boolean visible) {
        if (this.templateFragment == null) {
            this.showTemplateFragment(visible);
            return;
        }
        setFragmentVisible(this.templateFragment, 0, 0, visible);
    }

    /**
     * A template choice is applied by the editor under the "localtemplate" tag; choosing none
     * resets it.
     */
    private void bindTemplateListener() {
        this.templateListener = new TemplateFragment.TemplateSelectListener() {

            @Override
            public final void onNoTemplate() {
                if (editorFragment != null) {
                    editorFragment.resetTemplate();
                }
            }

            @Override
            public final void onTemplatePicked(BelribexMuban data) {
                if (editorFragment != null) {
                    editorFragment.applyTemplate(data, "localtemplate");
                }
            }
        };
        this.templateFragment.listener = this.templateListener;
    }

    /**
     * 涂鸦面板
     */
    private void initScrawlFragmentFromFilter() {
        // The listener is bound before the fragment is added, so callbacks from its first display
        // reach this activity; the bottom buttons hide while the brush panel is open.
        String name = BrushFragment.class.getName();
        brushFragment = (BrushFragment) findFragment(name);
        if (brushFragment == null) {
            brushFragment = BrushFragment.newInstance();
            this.bindScrawlListener();
            addFragment(brushFragment, R.id.df, R.anim.s, R.anim.t, name, true);
            this.setBottomBarVisible(false);
        } else {
            this.bindScrawlListener();
            setFragmentVisible(brushFragment, R.anim.s, R.anim.t, true);
            this.setBottomBarVisible(false);
        }
    }

    /**
     * Creation and later displays both hide the back and save buttons; they come back through
     * switchToTab when the brush panel closes.
     */
    public final void showScrawlFragment() {
        if (this.brushFragment == null) {
            this.initScrawlFragmentFromFilter();
            return;
        }
        setFragmentVisible(this.brushFragment, R.anim.s, R.anim.t, true);
        this.setBottomBarVisible(false);
    }

    /**
     * Confirm keeps the strokes and cancel restores the earlier scrawl; both turn off erase mode
     * and re-show the current tab's panel. onCommit calls undoScrawl and onRedo calls redoScrawl.
     */
    private void bindScrawlListener() {
        this.brushFragment.listener = new BrushFragment.BrushListener() {

            @Override
            public final void onConfirm() {
                editorFragment.scrawlFragment.getUsedBrushes();
                editorFragment.setEraseMode(false);
                switchToTab(selectedTab);
            }

            @Override
            public final void onCancel() {
                editorFragment.restoreScrawl();
                editorFragment.setEraseMode(false);
                switchToTab(selectedTab);
            }

            @Override
            public final void onCommit() {
                editorFragment.undoScrawl();
            }

            @Override
            public final void onRedo() {
                editorFragment.redoScrawl();
            }

            @Override
            public final void onErase() {
                editorFragment.clearScrawl();
            }

            @Override
            public final void onBrushSizeChanged(int size) {
                editorFragment.setScrawlSize(size);
            }

            @Override
            public final void onScrawlFileSelected(ScrawlFile scrawlFile) {
                editorFragment.setScrawlFile(scrawlFile);
            }
        };
    }

    /**
     * Only creates the fragment, into R.id.dk, with the requested visibility; an existing one is
     * handled by setTextEditVisible.
     */
    private void showTextFragment(boolean visible) {
        String name = StyleTextFragment.class.getName();
        this.textFragment = (StyleTextFragment) findFragment(name);
        if (this.textFragment == null) {
            this.textFragment = StyleTextFragment.newInstance();
            this.bindTextListener();
            addFragment(this.textFragment, R.id.dk, R.anim.s, R.anim.t, name, visible);
        }
    }

    /**
     * Showing and hiding use different animation pairs. Showing hides the bottom buttons, while
     * hiding leaves them as they are for hideAllPanels or switchToTab to restore.
     */
    public final void setTextEditVisible(boolean visible) {
        if (this.textFragment == null) {
            this.showTextFragment(visible);
        } else {
            if (visible) {
                setFragmentVisible(this.textFragment, R.anim.s, R.anim.t, true);
            } else {
                setFragmentVisible(this.textFragment, R.anim.u, R.anim.v, false);
            }
        }
        if (visible) {
            this.setBottomBarVisible(false);
        }
    }

    /**
     * 文字面板
     */
    private Animation textAnimation;

    /**
     * Close ends the edit through the editor, confirm restores the tab panels, and a picked style
     * becomes a new text sticker.
     */
    private void bindTextListener() {
        this.textFragment.listener = new StyleTextFragment.StyleTextListener() {

            @Override
            public final void onCloseClicked() {
                if (editorFragment != null) {
                    editorFragment.cancelTextEdit();
                }
            }

            @Override
            public final void onConfirmClicked() {
                CutpasteActivity.this.hideAllPanels();
            }

            @Override
            public final void onStyleSelected(StyleTextBean styleTextBean) {
                if (editorFragment != null) {
                    SettingsStore.getInstance(CutpasteActivity.this);
                    // The hint animation plays only until SettingsStore records that it has played
                    // once.
                    if (SettingsStore.shouldPlayTextHint()) {
                        titleText.startAnimation(textAnimation);
                        SettingsStore.getInstance(CutpasteActivity.this);
                        SettingsStore.markTextHintPlayed();
                    }
                    editorFragment.addStyleText(styleTextBean);
                }
            }
        };
    }

    /**
     * Makes every sticker touchable again and clears the text selection. A user still on crop tab
     * 1 is moved to the filter tab 3 before switchToTab restores the panel and the bottom buttons.
     */
    private void hideAllPanels() {
        if (editorFragment != null) {
            editorFragment.setStickersTouchable(true, null);
        }
        if (textFragment != null) {
            textFragment.clearSelection();
        }

        if (selectedTab == 1) {
            selectTabPanel(tabThreeIcon);
            selectTab(3);
        }
        switchToTab(selectedTab);
    }

}
