/*
 * Hosts the camera fragment and a navigation fragment in the same container, R.id.d_, and passes
 * them the template and sticker extras from the launching intent. On creation it records whether a
 * new day began, adds both fragments, and reattaches listeners to exit dialogs restored after
 * recreation. Unless the R.bool.k flag is set, it also runs the integrity check, fetches bind info
 * and flushes stored events. The policyAccepted field is refreshed from ProStatusChecker and
 * decides whether the quit interstitial is fetched and shown; when it flips to true on resume,
 * onPermissionGranted reloads filters and ads. Back presses first reveal navigation, then show
 * either the ad exit dialog or the plain confirm dialog.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.lolicam.entity.UpdateAppResult;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements ProStatusChecker.PermissionCallback {

    /**
     * Points at the most recently created instance; onCreate sets it and onDestroy clears it back
     * to null.
     */
    public static MainActivity instance;
    public static String mainTag = "main";
    /**
     * Preference key under which onCreate stores the string "true" or "false", depending on what
     * ProPicPrefs.resetOnNewDay returned.
     */
    public static String isNextDayKey = "isNexDay";
    public static String cameraTag = "camera";
    /**
     * Intent extra key; initViews shows the navigation fragment only when its value equals
     * cameraTag.
     */
    public static String navigationTagKey = "navigationTag";
    // 模板id、模板url、贴图下载url、贴图类型
    private String templateId, templateUrl, stickerUrl, stickerFileType;
    private CameraFragment mainFragment;
    private HomeFragment navigationFragment;
    private boolean policyAccepted;
    /**
     * Set only by InterstitialCallback for a response of type "1"; while it is null,
     * handleBackAction falls back to the plain exit dialog.
     */
    private ApiAdInfo interstitialAd;
    /**
     * Both dialogs are looked up by their class-name tag, so instances restored by the fragment
     * manager are reused and get fresh listeners.
     */
    ConfirmDialog exitDialog;
    PreviewDialog adDialog;
    PreviewDialog.PreviewCallback adDialogListener;
    ConfirmDialog.ConfirmCallback exitDialogListener;



    /**
     * The extra keys come from CutpasteActivity, the same constants onCreate reads, so sender and
     * receiver agree; the values end up in setTemplate on both fragments.
     */
    public static void startWithExtras(Activity activity,
                                       String templateId, String templateUrl) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(CutpasteActivity.templateIdKey, templateId);
        intent.putExtra(CutpasteActivity.templateUrlKey, templateUrl);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * Sticker variant of the starter; onCreate passes the URL and file type to setSticker on both
     * fragments.
     */
    public static void startWithAltExtras(Activity activity, String downloadUrl, String fileType) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(CutpasteActivity.stickerUrlKey, downloadUrl);
        intent.putExtra(CutpasteActivity.stickerFileTypeKey, fileType);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.s, R.anim.t);
    }

    /**
     * Only a tab value equal to cameraTag has an effect, making initViews show the navigation
     * fragment.
     */
    public static void startWithNavigation(Activity activity, String tab) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(navigationTagKey, tab);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.s, R.anim.t);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);
        instance = this;
        // The boolean is saved as the string "true" or "false" rather than a boolean preference.
        if (ProPicPrefs.resetOnNewDay(this)) {
            BelribexPrefs.putString(this, isNextDayKey, "true");
        } else {
            BelribexPrefs.putString(this, isNextDayKey, "false");
        }
        // 获得四个参数
        templateId = getIntent().getStringExtra(CutpasteActivity.templateIdKey);
        templateUrl = getIntent().getStringExtra(CutpasteActivity.templateUrlKey);
        stickerUrl = getIntent().getStringExtra(CutpasteActivity.stickerUrlKey);
        stickerFileType = getIntent().getStringExtra(CutpasteActivity.stickerFileTypeKey);

        // initViews must run after the four fields are read, because addMainFragment and
        // addNavigationFragment pass them to the fragments.
        initViews();
        initData();
        loadInterstitialAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start rather than once, so the stored app-check, update and gift flags are
        // re-read each time the screen becomes visible.
        if (!getResources().getBoolean(R.bool.k)) {
            checkAppStatus();
        }
    }

    private void checkAppStatus() {
        UserPrefs.loadAll(this);
        // Only the exact string "false" finishes the activity; null or any other value continues,
        // and the return skips the update check and the gift banner.
        if ("false".equals(UserPrefs.appCheckValue)) {
            finish();
            return;
        }
        if (UserPrefs.isNeedUpdate) {
            checkForUpdate();
        }
        // The gift banner is forwarded only when adGifBoxValue is exactly "true".
        if ("true".equals(UserPrefs.adGifBoxValue)) {
            forwardArgs(UserPrefs.giftIconValue, UserPrefs.giftUrlValue);
        }

    }

    private void checkForUpdate() {
        // Network failures are ignored, so an unreachable server simply means no update dialog.
        ApiClient.postRequest(ApiClient.baseUrl + "cameraSeries/update.php", buildUpdateParams(), new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                String data = (String) o;
                UpdateAppResult result = null;
                // A parse error leaves result null, which skips both saving the response and
                // showing the dialog.
                try {
                    result = ResultParser.parseUpdateAppResult(data);
                } catch (Exception ignored) {
                }
                if (result != null) {
                    if (result.getCode() != null) {
                        // The raw response string, not the parsed object, is stored under
                        // updateConfigKey, and only when the code is "1".
                        if ("1".equals(result.getCode())) {
                            UserPrefs.saveString(MainActivity.this, UserPrefs.updateConfigKey, data);
                        }
                    }

                }

                if (result != null) {
                    if ("1".equals(result.getCode())) {
                        if (result.getData() != null) {
                            String forceUpdateStr = result.getData().getForceUpdate();
                            // Any non-empty forceUpdate value triggers the dialog; its content is
                            // never compared. The dialog cannot be cancelled, and an exception
                            // from show is swallowed.
                            if (forceUpdateStr != null && !"".equals(forceUpdateStr)) {
                                NoticeHelper.showMessageSafely(MainActivity.this, "update_alert_new_version", "自动检测");
                                UpdateDialog updateDialog = new UpdateDialog(MainActivity.this);
                                updateDialog.setCancelable(false);
                                try {
                                    updateDialog.show();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private static Map<String, String> buildUpdateParams() {
        // The same seconds timestamp goes into "ts" and into signParams. signParams is called once
        // ts, appId and chn are in the map, and the device params are added after it.
        String timestamp = TimeUtils.currentTimeSeconds();
        String channelCode = LoliCamApplication.getChannel();
        LoliCamApplication.getAppVersion();
        Map<String, String> params = new HashMap<>();
        params.put("ts", timestamp);
        params.put("appId", ApiClient.appId);
        params.put("chn", channelCode);
        ApiClient.signParams(params, timestamp);
        ApiClient.addDeviceParams(params);
        return params;
    }

    // 向下转发值
    private void forwardArgs(String iconUrl, String targetUrl) {
        // Does nothing if the navigation fragment has not been created yet.
        if (navigationFragment != null) {
            navigationFragment.showBanner(iconUrl, targetUrl);
        }
    }

    @Override
    protected final void initViews() {
        // Both add methods first look for an existing fragment by class-name tag, so a recreated
        // activity reuses restored fragments instead of adding duplicates.
        addMainFragment();
        addNavigationFragment();
        if (cameraTag.equals(getIntent().getStringExtra(navigationTagKey))) {
            showNavigation();
        }
        // 恢复已存在弹窗的监听
        android.support.v4.app.FragmentManager fmWrapper = getSupportFragmentManager();
        exitDialog = (ConfirmDialog) fmWrapper.findFragmentByTag(ConfirmDialog.class.getName());
        adDialog = (PreviewDialog) fmWrapper.findFragmentByTag(PreviewDialog.class.getName());
        if (exitDialog != null) {
            exitDialog.listener = createExitDialogListener();
        }
        if (adDialog != null) {
            adDialog.listener = createAdDialogListener();
        }
    }

    @Override
    public final void onPermissionGranted() {
        // Reached from the ProStatusChecker callback and from updatePolicyState on a false-to-true
        // change. It shows the hint dialog when binding state requires it, refetches bind info,
        // resets the filter fragment and reloads navigation ads. A throw in any step skips the
        // remaining ones.
        policyAccepted = true;
        try {
            if (UserSettings.checkBindingState(this)) {
                UserSettings.showHintDialog(this);
            }
            UserSettings.fetchBindInfo();
            FilterFragment f1 = (FilterFragment) findFragment(FilterFragment.class.getName());
            if (null != f1) {
                f1.resetFilter();
            }
            if (null != navigationFragment) {
                navigationFragment.loadAds();
            }
        } catch (Exception ignored) {
        }
    }


    @Override
    protected final void initData() {
        // The same R.bool.k flag as in onStart; when it is true, the signature check, bind fetch
        // and stored-event upload are all skipped.
        if (!getResources().getBoolean(R.bool.k)) {
            // 签名校验
            verifyAppIntegrity();
            UserSettings.fetchBindInfo();
            EventStatistics.sendStoredEvents(this);
        }
    }

    // 拉取退出弹窗广告
    private void loadInterstitialAd() {
        // When the policy is already accepted, no quit ad is requested and interstitialAd stays
        // null.
        refreshPolicyState();
        if (policyAccepted) {
            return;
        }
        new AdConfigFetcher(this).fetchQuitApp(new InterstitialCallback());

    }

    /**
     * Stores the interstitial only when the data type is "1". Any parse error or null in the
     * response is swallowed, leaving interstitialAd as it was.
     */
    final class InterstitialCallback extends HttpCallback {

        @Override
        public void onSuccess(Object o) {
            String responseStr = (String) o;
            try {
                ApiAdResult result = ResultParser.parseApiAdResult(responseStr);
                String type = result.getData().getType();
                if (type.equals("1")) {
                    interstitialAd = result.getData().getInterstitial();
                } else if (type.equals("2")) {
                    // 类型 2 不做处理
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onFailure(Exception e) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every destroy writes "ok" under firstInstallKey.
        instance = null;
        UserPrefs.saveString(this, UserPrefs.firstInstallKey, "ok");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updatePolicyState compares the stored flag with a fresh check and fires
        // onPermissionGranted on a change. refreshPolicyQuietly then asks ProStatusChecker again
        // with this activity as callback, which may call onPermissionGranted a second time.
        updatePolicyState();
        refreshPolicyQuietly();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // Results are forwarded only to a fragment tagged "PaymentSubFragment"; if none is
        // attached, they stop here.
        PaymentHostFragment paymentHostFragment = (PaymentHostFragment) fragmentManager.findFragmentByTag("PaymentSubFragment");
        if (paymentHostFragment != null) {
            paymentHostFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Overwrites policyAccepted from ProStatusChecker without firing onPermissionGranted, unlike
     * updatePolicyState.
     */
    private void refreshPolicyState() {
        boolean isDev = getResources().getBoolean(R.bool.h);
        String key = getResources().getString(R.string.as);
        String modeKey = getResources().getString(R.string.au);
        policyAccepted = ProStatusChecker.check(this, isDev, key, modeKey);
    }

    private void refreshPolicyQuietly() {
        try {
            ProStatusChecker.checkProStatus(this, this, getResources().getBoolean(R.bool.h),
                    getResources().getString(R.string.as), getResources().getString(R.string.au));
        } catch (Exception ignored) {
        }
    }

    private void updatePolicyState() {
        boolean c = ProStatusChecker.check(this, getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as), getResources().getString(R.string.au));
        // Example: false before and true now calls onPermissionGranted, then the field is set to
        // true; true before and false now only updates the field.
        if (policyAccepted != c) {
            // 之前未解锁，现在解锁了
            if (c) {
                onPermissionGranted();
            }
        }
        policyAccepted = c;
    }


    @Override
    public void onBackPressed() {
        // With R.bool.k false: hidden navigation means show it, and visible navigation means go to
        // handleBackAction. With R.bool.k true, the inherited back handling runs directly.
        if (!isFragmentVisible(navigationFragment) && !getResources().getBoolean(R.bool.k)) {
            showNavigation();
        } else if (!getResources().getBoolean(R.bool.k)) {
            handleBackAction();
        } else {
            super.onBackPressed();
        }
    }

    private void handleBackAction() {
        refreshPolicyState();
        // 开启了退出广告且未解锁
        if (UserPrefs.adQuitAppValue.equals("true") && !policyAccepted) {
            // The ad variant needs a loaded interstitial and checkAvailable() returning true;
            // otherwise the plain dialog is used even though quit ads are enabled.
            if (interstitialAd != null && LoliCamApplication.checkAvailable()) {
                showAdDialog();
            } else {
                showExitDialog();
            }
        } else {
            showExitDialog();
        }
    }


    private void addMainFragment() {
        String tag = CameraFragment.class.getName();
        // An existing fragment with this tag is reused; a new one is added only when none is
        // found.
        mainFragment = (CameraFragment) findFragment(tag);
        if (mainFragment == null) {
            mainFragment = new CameraFragment();
            addFragment(mainFragment, R.id.d_, 0, 0, tag, true);
        }
        // Template and sticker values are applied to a reused fragment too, so it always receives
        // this activity's intent values.
        mainFragment.setTemplate(templateId, templateUrl);
        mainFragment.setSticker(stickerUrl, stickerFileType);
    }

    private void addNavigationFragment() {
        String tag = HomeFragment.class.getName();
        navigationFragment = (HomeFragment) findFragment(tag);
        if (navigationFragment == null) {
            navigationFragment = new HomeFragment();
            addFragment(navigationFragment, R.id.d_, 0, 0, tag, true);
        }
        navigationFragment.setTemplate(templateId, templateUrl);
        navigationFragment.setSticker(stickerUrl, stickerFileType);
        // The callback is replaced on every call, so it always refers to the current mainFragment.
        // When the flag passed at animation start or end is true, the camera buttons are hidden;
        // when it is false, they are shown.
        navigationFragment.callback = new HomeFragment.Callback() {
            @Override
            public void onAnimationStarted(boolean folderOpened) {
                if (null != mainFragment) {
                    mainFragment.setButtonsVisible(!folderOpened);
                }
            }

            @Override
            public void onAnimationEnded(boolean folderClosed) {
                if (null != mainFragment) {
                    mainFragment.setButtonsVisible(!folderClosed);
                }
            }
        };
    }

    public final void showNavigation() {
        // A null fragment is created and added through addNavigationFragment; otherwise the
        // existing one is shown.
        if (null == navigationFragment) {
            addNavigationFragment();
        } else {
            showFragment(navigationFragment);
        }
    }

    private void verifyAppIntegrity() {
        AppSignatureUtil.init(this);
        // Two checks in sequence: the package signature against a fixed digest string, then
        // verifyKey, which runs only if the first passes. Either failure shows a non-cancelable
        // dialog whose cancel button finishes the activity.
        if (!AppSignatureUtil.verifyPackageSignature(this, this.getPackageName(), "e61bc2e481ad19a88e9ef0c98ab4f453")) {
            // 签名校验失败
            TwoButtonDialog tbDialog = new TwoButtonDialog(this, getString(R.string.g2), null,getString(R.string.av));
            tbDialog.setCancelable(false);
            tbDialog.show();
            // The listener is assigned after show, and the dialog uses it when clicked, so the
            // late assignment still takes effect.
            tbDialog.cancelListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MainActivity.this.finish();
                }
            };
        }else if(!AppSignatureUtil.verifyKey(this, LoliCamApplication.checkAvailable())){
            TwoButtonDialog tbDialog = new TwoButtonDialog(this,
                    getString(R.string.dc), null,getString(R.string.av));
            tbDialog.setCancelable(false);
            tbDialog.show();
            tbDialog.cancelListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MainActivity.this.finish();
                }
            };
        }
    }

    // 无广告的退出确认弹窗
    private void showExitDialog() {
        NoticeHelper.showMessageSafely(this, "main_exit_pop_up", "无广告弹窗");
        String tag = ConfirmDialog.class.getName();
        // Reuses a dialog already attached under this tag, so it keeps its state and only its
        // listener is replaced.
        exitDialog = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (exitDialog == null) {
            exitDialog = ConfirmDialog.newInstance(getString(R.string.eh),
                    getString(R.string.ei),
                    getString(R.string.ej));
        }

        exitDialog.listener = createExitDialogListener();
        // The isAdded guard stops repeated back presses from adding the same fragment twice.
        if (!exitDialog.isAdded()) {
            exitDialog.show(getSupportFragmentManager(), tag);
        }

    }

    // 带广告的退出弹窗
    private void showAdDialog() {
        NoticeHelper.showMessageSafely(this, "main_exit_pop_up", "广告弹窗");
        String tag = PreviewDialog.class.getName();
        adDialog = (PreviewDialog) getSupportFragmentManager().findFragmentByTag(tag);
        if (adDialog == null) {
            // interstitialAd is non-null here, because handleBackAction only calls this method
            // after checking it.
            adDialog = PreviewDialog.newInstance(mainTag, interstitialAd.getImage());
        }
        adDialog.listener = createAdDialogListener();
        if (!adDialog.isAdded()) {
            adDialog.show(getSupportFragmentManager(), tag);
        }

        // Event (4, 1) is reported on every call, including when the dialog was already showing.
        AdStatistics.reportIfEnabled(4, 1,
                interstitialAd.getId(), interstitialAd.getIsStatAd());
    }

    /**
     * The listener is kept in a field and returned, so initViews and showAdDialog install the same
     * kind of object.
     */
    private PreviewDialog.PreviewCallback createAdDialogListener() {
        adDialogListener = new PreviewDialog.PreviewCallback() {
            @Override
            public void onCancel() {
                try {
                    NoticeHelper.showMessageSafely(MainActivity.this, "main_exit");
                } catch (Exception ignored) {
                }
                // MainActivity.super.onBackPressed skips this class's override, so exiting from
                // the dialog does not route back into handleBackAction.
                MainActivity.super.onBackPressed();
            }

            @Override
            public void onConfirm() {
                adDialog.dismiss();
            }

            @Override
            public void onImageClick() {
                // Link type "1" opens value in WebActivity, "2" fires an ACTION_VIEW intent and
                // ignores a missing handler, and "3" submits a download; any other type only
                // reports the click.
                final String type = interstitialAd.getLinkType();
                final String value = interstitialAd.getLinkId();

                AdStatistics.reportIfEnabled(4, 2,
                        interstitialAd.getId(), interstitialAd.getIsStatAd());
                if ("1".equals(type)) {
                    Intent tabIntent = new Intent(MainActivity.this, WebActivity.class);
                    tabIntent.putExtra("url", value);
                    startActivity(tabIntent);
                    overridePendingTransition(R.anim.a5, R.anim.a6);
                } else if ("2".equals(type)) {
                    Uri uri = Uri.parse(value);
                    Intent tabIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(tabIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                } else if ("3".equals(type)) {
                    AdStatistics.reportIfEnabled(4, 3,
                            interstitialAd.getId(), interstitialAd.getIsStatAd());
                    // 创建下载所需统计对象
                    StatisticsInfo info = AdStatistics.createStatisticsInfo(4,
                            interstitialAd.getId());
                    // The statistics object is dropped unless isStatAd is exactly "1". If
                    // LoliCamApplication.instance is null, nothing is submitted and no toast is
                    // shown.
                    if (!interstitialAd.getIsStatAd().equals("1")) {
                        info = null;
                    }
                    if (LoliCamApplication.instance != null && !LoliCamApplication.instance.submitDownload(value,
                            interstitialAd.getName(), interstitialAd.getMd5(), info)) {
                        Toast.makeText(
                                MainActivity.this, getResources().getString(R.string.g3), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        return adDialogListener;
    }

    private ConfirmDialog.ConfirmCallback createExitDialogListener() {
        exitDialogListener = new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onCancel() {
                try {
                    NoticeHelper.showMessageSafely(MainActivity.this, "main_exit");
                } catch (Exception ignored) {
                }
                MainActivity.super.onBackPressed();
            }

            @Override
            public void onAffirm() {
                // Confirming only dismisses the dialog and keeps the app open; leaving happens in
                // onCancel.
                exitDialog.dismiss();
            }
        };
        return exitDialogListener;
    }

}
