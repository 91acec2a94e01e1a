/*
 * Holds the request host, app id and secret key, and builds the OkHttp client handed to
 * RetrofitManager. It also offers the POST and GET entry points and helpers that add a sign and
 * device fields to a parameter map. The three static values are read from
 * LoliCamApplication.instance resources when the class initializes, so that instance must already
 * exist when any member is first used. Callers build a map, call signParams with the same ts used
 * in the map, then call addDeviceParams and pass the map to postRequest.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cameras.dreamycam.R;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

/**
 * 网络请求配置与公共请求参数。
 */
public final class ApiClient {
    /**
     * Written by every addDeviceParams call; the last measured size wins.
     */
    private static int screenWidth;
    private static int screenHeight;

    public static final String baseUrl = resolveBaseUrl();
    public static String appId = readAppId();
    public static String secretKey = readSecretKey();

    /**
     * A boolean resource picks one of the two hosts. Both hosts end in a slash, so paths are
     * appended directly.
     */
    private static String resolveBaseUrl() {
        if (LoliCamApplication.instance.getResources().getBoolean(R.bool.h)) {
            return "https://hwapi.camera-backend.example/";
        }
        return "https://api.camera-backend.example/";
    }

    public static void initHttpClient() {
        HttpSettings.Builder existing = HttpSettings.create();
        LogInterceptor logInterceptor = new LogInterceptor("TAG", (byte) 0);
        // The connect and read timeouts are 20000 ms each, that is 20 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20000L, TimeUnit.MILLISECONDS)
                .readTimeout(20000L, TimeUnit.MILLISECONDS)
                .addInterceptor(logInterceptor);
        // Delegates each check to the platform default hostname verifier.
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        // The socket factory and trust manager both come from the same HttpSettings.create()
        // result, so they are set together.
        RetrofitManager.setClient(builder
                .sslSocketFactory(existing.sslSocketFactory, existing.trustManager)
                .build());
    }

    public static void postRequest(String url, Map<String, String> params, HttpCallback callback) {
        RetrofitManager.getRetrofit().service(url).post(params).call().execute(callback);
    }

    public static void getRequest(String url, HttpCallback callback) {
        RetrofitManager.getService().get(url).call().execute(callback);
    }

    private static String readSecretKey() {
        return LoliCamApplication.instance.getResources().getString(R.string.au);
    }

    private static String readAppId() {
        return LoliCamApplication.instance.getResources().getString(R.string.as);
    }

    public static void signParams(Map<String, String> params, String ts) {
        params.put("sign", SignUtils.sign(appId + ts + secretKey));
    }

    public static void addDeviceParams(Map<String, String> params) {
        Context context = LoliCamApplication.instance;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Any exception while reading the default display, including one from a null
        // WindowManager, falls back to the resource display metrics.
        try {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
        params.put("appversion", LoliCamApplication.getAppVersion());
        params.put("osid", "2");
        params.put("screen", LoliCamApplication.getWxH());
        params.put("pkgname", LoliCamApplication.instance.getPackageName());
        params.put("screen-width", String.valueOf(screenWidth));
        params.put("screen-height", String.valueOf(screenHeight));
        Locale locale = LocaleHelper.getLocale(context);
        // Chinese keeps its region: a zh_TW locale sends "zh_TW", while en_US sends only "en".
        params.put("lang", locale.getLanguage().equals("zh") ? locale.toString() : locale.getLanguage());
        params.put("appSign", AppSignatureUtil.getSignature(context, context.getPackageName()));
        params.put("appBuildTime", "1543558820638");
    }
}
