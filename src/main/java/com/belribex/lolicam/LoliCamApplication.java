/*
 * Sets up process-wide state when the app starts. attachBaseContext installs MultiDex, then
 * onCreate stores the application in a static field and chooses the locale. It then prepares the
 * HTTP client, device info, a thread pool, the availability check, the Fresco image pipeline,
 * Umeng sharing and crash reporting. It also registers a lifecycle listener that logs every
 * activity transition. The static getters read instance and deviceInfo, so they only work after
 * onCreate has run. Download requests go through an EventRecorder created the first time one is
 * submitted.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.cameras.dreamycam.R;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.belribex.lolicam.entity.DeviceInfo;
import com.belribex.lolicam.entity.StickerInfo;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoliCamApplication extends Application {

    /**
     * Assigned first in onCreate; isKnownPackage and the static getters dereference it.
     */
    public static LoliCamApplication instance;
    /**
     * Created in onCreate; getAppVersion and getWxH throw a NullPointerException if called before
     * that.
     */
    private static DeviceInfo deviceInfo;
    /**
     * Stays null until the first submitDownload call creates it.
     */
    private EventRecorder downloader;
    public Executor executor = null;
    List<StickerInfo.Sticker> stickers;
    /**
     * Held in a static field so the registered listener keeps a strong reference for the life of
     * the process.
     */
    private static ActivityLifecycleListener lifecycleCallbacks;

    public boolean initialized = false;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // be loaded by the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else because isKnownPackage and ChannelManager.getInstance(instance)
        // below read it.
        LoliCamApplication.instance = this;

        boolean isGp = getResources().getBoolean(R.bool.h);

        // Only simplified Chinese, traditional Chinese and English are registered as supported
        // locales.
        LocaleHelper.setTranslator(new LocaleHelper.SupportedLocaleTranslator(
                new Locale[]{
                        LocaleHelper.ZH_CN,
                        LocaleHelper.ZH_TW,
                        LocaleHelper.EN
                }));

        // Packages on the known list pass null instead of a fixed locale, while any other package
        // name is pinned to simplified Chinese.
        if (isKnownPackage()) {
            LocaleHelper.setApplicationLocale(this, null);
        } else {
            LocaleHelper.setApplicationLocale(this, LocaleHelper.ZH_CN);
        }

        ApiClient.initHttpClient();
        getResources().getString(R.string.a5);
        // Device info is built with two empty strings, then tagged with the distribution channel.
        LoliCamApplication.deviceInfo = DeviceInfo.create(this, "", "");
        LoliCamApplication.deviceInfo.setAppChannel(ChannelManager.getInstance(instance).getChannel());


        // The LinkedBlockingQueue has no capacity bound, so tasks beyond the 20 core threads wait
        // in the queue. The 10-second keep-alive applies only to threads above the core count.
        executor = new ThreadPoolExecutor(20, 200, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        AvailabilityChecker.init(this);

        initImageLoader();

        NoticeHelper.showNotice(this);
        initUmengShare();

        // The crash reporter is set up with a key from resources and the channel, then given build
        // details and the isGP flag as user data attached to reports.
        CrashReporter.init(this, getResources().getString(R.string.b1), ChannelManager.getInstance(instance).getChannel());
        CrashReporter.reportDeviceId();
        CrashReporter.putUserData(this, "buildTime", "2018-11-30T14:20:20.639+0800");
        CrashReporter.putUserData(this, "buildGitSha", "046d2e9c");
        CrashReporter.putUserData(this, "buildUser", "builder");
        CrashReporter.putUserData(this, "isGP", String.valueOf(isGp));
        // Every override calls super first so the base listener keeps its own tracking. App-level
        // events are logged as info and per-activity callbacks as trace.
        lifecycleCallbacks = new ActivityLifecycleListener() {

            @Override
            public final void onAppEnter(Activity activity) {
                super.onAppEnter(activity);
                CrashReporter.logInfo("AppPageEvent", "onAppEnter: " + activity.getClass().getName());
            }

            @Override
            public final void onAppResume(Activity activity, boolean isOpenCamera) {
                super.onAppResume(activity, isOpenCamera);
                CrashReporter.logInfo("AppPageEvent", "onAppResume: " + activity.getClass().getName());
            }

            @Override
            public final void onAppPause(Activity activity, boolean isOpenCamera) {
                super.onAppPause(activity, isOpenCamera);
                CrashReporter.logInfo("AppPageEvent", "onAppPause: " + activity.getClass().getName());
            }

            @Override
            public final void onHomePressed() {
                super.onHomePressed();
                CrashReporter.logInfo("AppPageEvent", "onHomePressed");
            }

            @Override
            public final void onAppExit(Activity activity) {
                super.onAppExit(activity);
                CrashReporter.logInfo("AppPageEvent", "onAppExit: " + activity.getClass().getName());
                // Leaving the app replaces the last recorded activity with "background".
                CrashReporter.putUserData(activity, "crashActivity", "background");
            }

            @Override
            public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                CrashReporter.logTrace("AppPageEvent", "onActivityCreated: " + activity.getClass().getName());
            }

            @Override
            public final void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                CrashReporter.logTrace("AppPageEvent", "onActivityStarted: " + activity.getClass().getName());
            }

            @Override
            public final void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);
                CrashReporter.logTrace("AppPageEvent", "onActivityResumed: " + activity.getClass().getName());
                // Resuming an activity of class a.B records "[fg]a.B", and pausing it later
                // records "[bg]a.B", so a crash report shows the latest activity and whether it
                // was in front.
                CrashReporter.putUserData(activity, "crashActivity", "[fg]" + activity.getClass().getName());
            }

            @Override
            public final void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                CrashReporter.logTrace("AppPageEvent", "onActivityPaused: " + activity.getClass().getName());
                CrashReporter.putUserData(activity, "crashActivity", "[bg]" + activity.getClass().getName());
            }

            @Override
            public final void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                CrashReporter.logTrace("AppPageEvent", "onActivityStopped: " + activity.getClass().getName());
            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                CrashReporter.logTrace("AppPageEvent", "onActivityDestroyed: " + activity.getClass().getName());
            }
        };
        // Registered last, so activities started before this point are not logged.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets LocaleHelper react to configuration changes, such as a system locale change, for
        // the chosen locale.
        LocaleHelper.onConfigurationChanged(this, newConfig);
    }

    private void initUmengShare() {
        // The same boolean resource that sets isGp here chooses which of two app keys initializes
        // the share SDK.
        UMShareAPI.init(this, getString(getResources().getBoolean(R.bool.h)
                ? R.string.gk
                : R.string.gj));
        UMShareAPI.get(this);
        // Each platform gets an id and secret pair from string resources, and Sina Weibo also gets
        // a callback URL.
        PlatformConfig.setWeixin(getResources().getString(R.string.gq),
                getResources().getString(R.string.gr));
        PlatformConfig.setQQZone(getResources().getString(R.string.gl),
                getResources().getString(R.string.gm));
        PlatformConfig.setSinaWeibo(getResources().getString(R.string.go),
                getResources().getString(R.string.gp), "http://sns.whalecloud.com");
    }

    private static boolean isKnownPackage() {
        // Compares the running package name against five fixed names; it needs instance to be set.
        return "com.belribex.lolicam".equals(LoliCamApplication.instance.getPackageName())
                || "com.belribex.vapor".equals(LoliCamApplication.instance.getPackageName())
                || "com.cameras.sphoto".equals(LoliCamApplication.instance.getPackageName())
                || "com.cameraapp.beautyeditor".equals(LoliCamApplication.instance.getPackageName())
                || "com.cameraapp.stickereditor".equals(LoliCamApplication.instance.getPackageName())
                ;
    }

    public static DeviceInfo getDeviceInfo() {
        return LoliCamApplication.deviceInfo;
    }

    private void initImageLoader() {
        // The disk cache goes under the storage directory in "imageloader/fresco_cache". The
        // mkdirs result is not checked.
        File storage = StorageUtil.getStorageDir(this);
        String imgaePath = storage.getAbsolutePath() + "/imageloader";
        File file = new File(imgaePath);
        file.mkdirs();

        DiskCacheConfig.Builder cacheBuilder = DiskCacheConfig.newBuilder(this).setBaseDirectoryPath(file);
        cacheBuilder.setBaseDirectoryName("fresco_cache");
        DiskCacheConfig cache = cacheBuilder.build();

        // When external storage is not mounted, the cache config is rebuilt to point at an
        // internal path under /data/data/<package>/temp/photo instead.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String tempDir = "/data/data/" + getPackageName() + "/temp/photo";
            File tempPath = new File(tempDir);
            if (!tempPath.exists()) {
                tempPath.mkdir();
            }
            DiskCacheConfig.Builder tempCacheBuilder = DiskCacheConfig.newBuilder(this).setBaseDirectoryPath(new File("/data/data/" + getPackageName() + "/temp/photo"));
            tempCacheBuilder.setBaseDirectoryName("fresco_cache");
            cache = tempCacheBuilder.build();
        }

        // In Fresco's order these are: 50 MiB (52,428,800 bytes) total cache, 50 entries, 50 MiB
        // eviction queue, 40 eviction queue entries, and a largest single entry of 1080 * 1920 =
        // 2,073,600 bytes.
        final MemoryCacheParams imageCacheParams = new MemoryCacheParams(
                50 * 1024 * 1024,
                50,
                50 * 1024 * 1024,
                40,
                1080 * 1920
        );

        // Always returns the same params object, so the bitmap cache limits stay fixed.
        Supplier<MemoryCacheParams> bitmapCacheParamsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public final MemoryCacheParams get() {
                return imageCacheParams;
            }
        };

        // The pipeline fetches images over OkHttp, using a new client built just for it.
        ImagePipelineConfig.Builder pipelineConfigBuilder = OkHttpImagePipelineConfigFactory.newBuilder(this, new okhttp3.OkHttpClient());
        pipelineConfigBuilder.setMainDiskCacheConfig(cache);
        // Main and small images share one disk cache config, and so one directory.
        pipelineConfigBuilder.setSmallImageDiskCacheConfig(cache);
        ImagePipelineConfig.Builder configBuilder = pipelineConfigBuilder.setBitmapMemoryCacheParamsSupplier(bitmapCacheParamsSupplier);

        // With downsampling on, Fresco can decode images at a reduced size instead of full
        // resolution.
        configBuilder.setDownsampleEnabled(true);

        // Must run before any Fresco Drawee view is inflated.
        Fresco.initialize(this, configBuilder.build());
    }

    public static boolean isStarter() {
        return ChannelManager.getInstance(instance).isStarter();
    }

    public static String getChannel() {
        return ChannelManager.getInstance(instance).getChannel();
    }

    public static String getAppVersion() {
        return deviceInfo.getAppVersion();
    }

    public static String getWxH() {
        return deviceInfo.getWxH();
    }

    /**
     * Each call creates a new ConfigFetcher and starts a fetch.
     */
    public static void runTask() {
        new ConfigFetcher().fetch();
    }

    public static boolean checkAvailable() {
        return AvailabilityChecker.isAvailable();
    }

    /**
     * Creates the recorder the first time a download is submitted and returns whatever recordEvent
     * returns. A null or empty fileName becomes a null local name, while "update" becomes
     * "update.apk".
     */
    public final boolean submitDownload(
            String downloadUrl,
            String destination,
            String fileName,
            Object carrier
    ) {
        if (null == downloader) {
            downloader = new EventRecorder(LoliCamApplication.this);
        }

        // 有文件名时追加 .apk 后缀
        String localName = TextUtils.isEmpty(fileName) ? null : fileName + ".apk";

        return downloader.recordEvent(downloadUrl, destination, localName, carrier);
    }

}
