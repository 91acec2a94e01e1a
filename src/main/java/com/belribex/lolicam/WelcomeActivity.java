/*
 * Splash screen that decides within a few seconds whether to show a launch ad before opening the
 * main screen. At creation it may request ad configuration; the response stores a switch value in
 * preferences and posts loadAdRunnable. A timeout posted from initData acts as the fallback, and
 * each of the two cancels the other. A shown ad runs a five-second countdown with a skip button,
 * reports statistics and opens its link on tap. Every path ends in goToMain, which navigates only
 * when its flag is already armed, so navigation waits until the activity is in the foreground.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cameras.dreamycam.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.entity.ApiAdInfo;
import com.belribex.lolicam.entity.ApiAdResult;
import com.belribex.lolicam.entity.StatisticsInfo;
import com.belribex.lolicam.entity.StickerInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseActivity {
    /**
     * Request code checked in onRequestPermissionsResult; a result with any other code is handled
     * like a denial.
     */
    private static final int PERMISSION_REQUEST = 1024;

    /**
     * Set in onCreate and cleared in onDestroy; a duplicate launch finishes before assigning it.
     */
    public static WelcomeActivity instance;

    /**
     * Static, so it outlives single instances; the ad request and the third-party branches of both
     * runnables require it.
     */
    public static boolean permissionGranted = true;

    /**
     * Preference key that holds the last ad type from the server: "false" for an own launch ad,
     * "true" for type 2, or empty when no request was made.
     */
    public static String adSwitchKey = "is_show_third_ad";

    /**
     * Set at the start of checkFirstLaunch; loadAdRunnable measures the one-second minimum splash
     * from it.
     */
    private long startTime;

    /**
     * Two-phase navigation flag: goToMain navigates only when it is already true, onPause clears
     * it and onResume sets it.
     */
    public boolean readyToJump = false;
    /**
     * Guards showAd so that the ad and its timers are set up once, even if both runnables reach
     * it.
     */
    private boolean adShown = false;
    private boolean thirdAdEnabled;

    private ApiAdInfo adInfo;
    private Handler handler = new Handler();
    private RelativeLayout backgroundLayout;
    private Drawable gradientBackground;
    private RelativeLayout adOverlay;
    private ViewGroup adContainer;
    private TextView skipButton;
    private SimpleDraweeView adImage;
    private RelativeLayout adLayout;
    private ImageView channelImage;

    /**
     * Fallback posted from initData after 1 or 5 seconds. It cancels any pending loadAdRunnable,
     * then shows an ad that was received without waiting for its image, or else goes to the main
     * screen.
     */
    private Runnable splashTimeout = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(loadAdRunnable);

            // Unless the launch-ad preference is exactly "true", no ad is shown at all.
            if (!"true".equals(UserPrefs.adLaunchValue)) {
                goToMain();
                return;
            }

            // An own ad was received, so its image is set without a load listener and the ad is
            // shown at once, because nothing waits any longer.
            if (adInfo != null && "false".equals(BelribexPrefs.getString(WelcomeActivity.this, adSwitchKey))) {
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(adInfo.getImage()));
                builder.setTapToRetryEnabled(true);
                DraweeController controller = ((PipelineDraweeControllerBuilder) builder).build();
                adImage.setController(controller);

                showAd(adInfo);
            } else if ("true".equals(BelribexPrefs.getString(WelcomeActivity.this, adSwitchKey)) && permissionGranted) {
                if (getResources().getBoolean(R.bool.s)) {
                    String dialogTitle = getResources().getString(R.string.a5);
                    String dialogMessage = getResources().getString(R.string.a_);
                    new Object() {
                    };
                }
                goToMain();
            } else {
                goToMain();
            }
        }
    };

    /**
     * Posted by AdConfigCallback through the main-thread handler, so it runs after onCreate has
     * returned and the views it uses exist.
     */
    private Runnable loadAdRunnable = new Runnable() {
        @Override
        public void run() {
            // The ad is shown only once Fresco has set the final image, and at that point the
            // fallback is cancelled. If the image never loads, splashTimeout still shows the ad
            // without it.
            if (adInfo != null && "false".equals(BelribexPrefs.getString(WelcomeActivity.this, adSwitchKey))) {
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(adInfo.getImage()));
                builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        showAd(adInfo);
                        handler.removeCallbacks(splashTimeout);
                    }
                });
                builder.setTapToRetryEnabled(true);
                DraweeController controller = ((PipelineDraweeControllerBuilder) builder).build();
                adImage.setController(controller);
            } else {
                if ("true".equals(BelribexPrefs.getString(WelcomeActivity.this, adSwitchKey)) && permissionGranted
                        && getResources().getBoolean(R.bool.s)) {
                    String dialogtitle = getResources().getString(R.string.a5);
                    String dialogmessage = getResources().getString(R.string.a_);
                    new Object() {
                    };
                }
                // With no ad to show, the fallback is cancelled and navigation follows, but the
                // splash stays for at least one second from startTime. For example, a response
                // after 300 ms delays goToMain by 700 ms.
                handler.removeCallbacks(splashTimeout);
                if (adInfo == null) {
                    long loadTime = System.currentTimeMillis() - startTime;
                    if (loadTime < 1000L) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goToMain();
                            }
                        }, 1000L - loadTime);
                        return;
                    }
                }

                goToMain();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops a second splash when the app already runs in a task and is relaunched from the
        // launcher or brought to the front.
        if (shouldFinishDuplicate()) {
            finish();
            return;
        }

        instance = this;

        setContentView(R.layout.aj);

        // checkFirstLaunch runs first so that startTime and the ad request start as early as
        // possible. initData then reads the switch preference, which that call may have just
        // cleared.
        checkFirstLaunch();
        initViews();
        initData();
    }

    private boolean shouldFinishDuplicate() {
        // Only a non-root instance can be a duplicate; for the task root this always returns
        // false.
        if (!isTaskRoot()) {
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                return true;
            }

            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void initViews() {
        channelImage = (ImageView) findViewById(R.id.ec);
        backgroundLayout = (RelativeLayout) findViewById(R.id.ij);

        gradientBackground = DrawableBuilders.shape()
                .gradient(GradientDrawable.Orientation.TOP_BOTTOM,
                        getResources().getColor(R.color.ho),
                        getResources().getColor(R.color.hn))
                .build();
        DrawableBuilders.setBackgroundCompat(backgroundLayout, gradientBackground);

        adOverlay = (RelativeLayout) findViewById(R.id.a4);
        adContainer = (ViewGroup) findViewById(R.id.c2);
        skipButton = (TextView) findViewById(R.id.jv);
        adImage = (SimpleDraweeView) findViewById(R.id.k4);
        adLayout = (RelativeLayout) findViewById(R.id.ah);
        RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
        // The ad banner spans the screen width at a 36:10 ratio; for example, 1080 px wide gives
        // 300 px high.
        adLayoutParams.width = screenWidth;
        adLayoutParams.height = screenWidth * 10 / 36;
        adLayout.setLayoutParams(adLayoutParams);

        // The overlay starts fully transparent and becomes opaque only in showAd.
        adOverlay.setAlpha(0.0f);
    }

    @Override
    protected void initData() {
        LoliCamApplication.runTask();

        loadThirdAdFlag();
        // Pro unlock mirrors the third-party flag on every launch, both set and cleared.
        if (thirdAdEnabled) {
            SettingsStore.getInstance(this).setProUnlocked(true);
        } else {
            SettingsStore.getInstance(this).setProUnlocked(false);
        }

        UserPrefs.loadAll(this);

        // When the stored version differs from the running one, the first-binding value is reset
        // to empty and the new version is stored, so this runs once per version change.
        if (!LoliCamApplication.getAppVersion().equals(UserPrefs.appCodeValue)) {
            UserPrefs.saveString(this, UserPrefs.firstBindingKey, "");
            UserPrefs.saveString(this, UserPrefs.appCodeKey, LoliCamApplication.getAppVersion());
        }

        int scanInterval = SettingsStore.getInstance(this).getScanInterval();
        // Increased by one on each creation of this activity.
        SettingsStore.getInstance(this).setScanInterval(++scanInterval);

        // A stored switch value means an earlier request succeeded, so five seconds are allowed
        // for the ad. When the value is empty, including when checkFirstLaunch has just cleared
        // it, the splash times out after one second. The delay is fixed before any response for
        // this launch arrives.
        if (!"".equals(BelribexPrefs.getString(this, adSwitchKey))) {
            handler.postDelayed(splashTimeout, 5000L);
        } else {
            handler.postDelayed(splashTimeout, 1000L);
        }

        setChannelImage();

        try {
            ImageView topImage = ((ImageView) findViewById(R.id.dv));
            ViewGroup.LayoutParams layoutParams = topImage.getLayoutParams();
            layoutParams.width = screenWidth;
            // Keeps a 975:609 aspect ratio; for example, width 1080 gives 1080*609/975 = 674 after
            // integer division. Failures such as a missing view are ignored.
            layoutParams.height = (screenWidth * 609 / 975);
            topImage.setLayoutParams(layoutParams);
        } catch (Exception ignored) {
        }

        // The animated image is optional in the layout; it is found by tag and animated only if
        // present.
        ImageView animImage = (ImageView) findViewById(R.id.ij).findViewWithTag("welcome_anim_img");
        if (animImage != null) {
            ViewAnimator.animate(animImage, R.drawable.bn);
        }
        if ("dreamcam".equals("vaporCN")) {
            fetchStickers();
        }

    }

    private void loadThirdAdFlag() {
        thirdAdEnabled = ProStatusChecker.check(this, getResources().getBoolean(R.bool.h),
                getResources().getString(R.string.as), getResources().getString(R.string.au));
    }

    private void checkFirstLaunch() {
        startTime = System.currentTimeMillis();

        loadThirdAdFlag();

        // Ads are requested only when the third-party flag is off, permission is granted and the
        // application reports availability. Otherwise the switch is cleared so that initData picks
        // the short timeout.
        if (!thirdAdEnabled && permissionGranted && LoliCamApplication.checkAvailable()) {
            AdConfigFetcher fetcher = new AdConfigFetcher(this);
            fetcher.fetchLaunch(new AdConfigCallback());
        } else {
            BelribexPrefs.putString(this, adSwitchKey, "");
        }
    }



    private void setChannelImage() {
        Map<String, Integer> channelImages = new HashMap<String, Integer>();
        channelImages.put("360store", R.drawable.shoufa_360store);
        channelImages.put("yingyongbao", R.drawable.shoufa_yingyongbao);
        channelImages.put("taobao", R.drawable.shoufa_taobao);
        channelImages.put("huawei", R.drawable.shoufa_huawei);

        try {
            int imageRes = 0;

            String channel = LoliCamApplication.getChannel();
            if (!TextUtils.isEmpty(channel) && LoliCamApplication.isStarter()) {
                // A channel missing from the map yields null, whose unboxing throws into the catch
                // below, so no image is shown. An empty channel or a non-starter leaves imageRes
                // at 0.
                imageRes = channelImages.get(channel);
            }

            if (imageRes > 0) {
                channelImage.setVisibility(View.VISIBLE);
                channelImage.setBackgroundResource(imageRes);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Makes the overlay opaque, hides the ad container and schedules goToMain after five seconds,
     * whatever the countdown shows. The skip button calls goToMain at once.
     */
    private void showAd(final ApiAdInfo ad) {
        if (adShown) {
            return;
        }
        adShown = true;

        adOverlay.setAlpha(1.0f);
        adContainer.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMain();
            }
        }, 5000L);

        CountDownTimer timer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 4,900 ms left shows as 4.
                skipButton.setText(getResources().getString(R.string.bb).concat(" " + millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                skipButton.setText(getResources().getString(R.string.bb).concat(" 0"));
            }
        };
        timer.start();

        adImage.setVisibility(View.VISIBLE);

        // Event 1 reports the impression. A tap reports event 2, and a download link also reports
        // event 3.
        AdStatistics.reportIfEnabled(6, 1, ad.getId(), ad.getIsStatAd());

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String linkType = ad.getLinkType();
                String link = ad.getLinkId();

                AdStatistics.reportIfEnabled(6, 2, ad.getId(), ad.getIsStatAd());

                // Type "1" opens the link in WebActivity. Type "2" hands it to any app that can
                // view it and does nothing if none can. Type "3" queues it as a download, and any
                // other type only reports the tap.
                if ("1".equals(linkType)) {
                    Intent intent = new Intent(WelcomeActivity.this, WebActivity.class);
                    intent.putExtra("url", link);
                    startActivity(intent);
                    overridePendingTransition(R.anim.a5, R.anim.a6);

                } else if ("2".equals(linkType)) {
                    Uri url = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                } else if ("3".equals(linkType)) {
                    AdStatistics.reportIfEnabled(6, 3, ad.getId(), ad.getIsStatAd());
                    StatisticsInfo stat = AdStatistics.createStatisticsInfo(6, ad.getId());
                    // Statistics go with the download only when the ad is flagged "1".
                    if (!ad.getIsStatAd().equals("1")) {
                        stat = null;
                    }

                    if (LoliCamApplication.instance != null
                            && !LoliCamApplication.instance.submitDownload(link, ad.getName(), ad.getMd5(), stat)) {
                        Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.g3), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });
    }

    /**
     * An empty result array counts as all granted.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int res : grantResults) {
            if (res == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denial, or any other request code, shows a toast, opens this app's settings page and
        // closes the splash.
        if (requestCode == PERMISSION_REQUEST && allGranted(grantResults)) {
            permissionGranted = true;
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，" + "打开所需要的权限。", Toast.LENGTH_LONG)
                    .show();

            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(localIntent);
            finish();
        }
    }

    /**
     * A call while the flag is clear only arms it. A call while it is armed opens the navigation
     * or main screen, chosen by a boolean resource, and finishes. For example, if the timeout
     * fires while the user is in an ad's web page, it arms the flag, and onResume navigates on
     * return.
     */
    private void goToMain() {
        if (readyToJump) {
            if (getResources().getBoolean(R.bool.k)) {
                startActivity(new Intent(WelcomeActivity.this, NavigationActivity.class));
            } else {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
            }
            finish();
        } else {
            readyToJump = true;
        }
    }

    /**
     * Clearing the flag makes any goToMain during the pause only arm it, instead of starting an
     * activity from the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        readyToJump = false;
    }

    @Override
    protected void onResume() {
        // If goToMain was called during the pause, navigation happens now. Otherwise the flag is
        // armed so that the next goToMain navigates.
        super.onResume();
        if (readyToJump) {
            goToMain();
        }

        readyToJump = true;
    }

    private void fetchStickers() {
        String url = ApiClient.baseUrl + "vaporcam/getDynamicSticker.php";
        String timestamp = TimeUtils.currentTimeSeconds();
        String sign = SignUtils.sign(ApiClient.appId + timestamp + ApiClient.secretKey);
        String params = "appId=" + ApiClient.appId + "&sign=" + sign + "&ts=" + timestamp + "&appversion="
                + LoliCamApplication.getAppVersion() + "&osid=2";

        ApiClient.getRequest(url + "?" + params, new HttpCallback<String>() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onSuccess(String response) {
                StickerInfo.StickerList stickers = ResultParser.fromJson(response, StickerInfo.class).getData();
                if (stickers != null) {
                    List<StickerInfo.Sticker> list = stickers.getList();
                    if (list != null && list.size() > 0) {
                        LoliCamApplication.instance.stickers = list;
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home key presses are consumed here instead of being passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the launch-ad configuration response.
     */
    final class AdConfigCallback extends HttpCallback<String> {

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(String response) {
            try {
                ApiAdResult result = ResultParser.parseApiAdResult(response);
                // Type "1" stores "false" and keeps the launch ad. Type "2" stores "true" with no
                // ad, and any other type leaves the preference unchanged. loadAdRunnable is posted
                // in all these cases, but a parse failure or missing data skips the post, leaving
                // splashTimeout to navigate.
                String type = result.getData().getType();

                if (type.equals("1")) {
                    BelribexPrefs.putString(WelcomeActivity.this, adSwitchKey, "false");
                    adInfo = result.getData().getLaunch();
                } else if (type.equals("2")) {
                    BelribexPrefs.putString(WelcomeActivity.this, adSwitchKey, "true");
                }

                handler.post(loadAdRunnable);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onFailure(Exception ex) {
        }

    }
}
