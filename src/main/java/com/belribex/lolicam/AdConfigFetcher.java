/*
 * Sends signed POST requests for launch, setting, interstitial, banner, quit-app,
 * quit-picture-edit, pro-picture and home configuration, each to its own script under
 * ApiClient.baseUrl. Every public fetch method first stores the caller's callback in a shared
 * field and then calls its private request method, which reads that field when it posts, so the
 * callback must be stored before the request runs. A later fetch on the same instance replaces the
 * field for any request posted after it. All endpoints except the home one send the same common
 * parameter map. The home request adds payment and user-id fields and uses a path segment the
 * caller supplies.
 */
package com.belribex.lolicam;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告及首页配置拉取。
 */
public final class AdConfigFetcher {
    /**
     * Shared by all fetch methods; it holds whichever callback was passed most recently.
     */
    private HttpCallback callback;
    private Context context;

    public AdConfigFetcher(Context context) {
        this.context = context;
    }

    public final void fetchLaunch(HttpCallback cb) {
        this.callback = cb;
        requestLaunch();
    }

    public final void fetchSettingAd(HttpCallback cb) {
        this.callback = cb;
        requestSettingAd();
    }

    public final void fetchInterstitial(HttpCallback cb) {
        this.callback = cb;
        requestInterstitial();
    }

    public final void fetchBanner(HttpCallback cb) {
        this.callback = cb;
        requestBanner();
    }

    public final void fetchQuitApp(HttpCallback cb) {
        this.callback = cb;
        requestQuitApp();
    }

    public final void fetchQuitPicEdit(HttpCallback cb) {
        this.callback = cb;
        requestQuitPicEdit();
    }

    public final void fetchProPic(HttpCallback cb) {
        this.callback = cb;
        requestProPic();
    }

    /**
     * appPath becomes part of the URL, so for appPath "lolicam" the request goes to baseUrl +
     * "lolicam/getHome.php".
     */
    public final void fetchHome(HttpCallback cb, String appPath, boolean isPay) {
        this.callback = cb;
        requestHome(appPath, isPay);
    }

    private void requestLaunch() {
        String url = ApiClient.baseUrl + "lolicam/getLaunch.php";
        ApiClient.postRequest(url, buildCommonParams(), this.callback);
    }

    private void requestSettingAd() {
        String url = ApiClient.baseUrl + "lolicam/getSettingAd.php";
        ApiClient.postRequest(url, buildCommonParams(), this.callback);
    }

    private void requestInterstitial() {
        String url = ApiClient.baseUrl + "lolicam/getInterstitial.php";
        ApiClient.postRequest(url, buildCommonParams(), this.callback);
    }

    private void requestBanner() {
        String url = ApiClient.baseUrl + "lolicam/getBanner.php";
        ApiClient.postRequest(url, buildCommonParams(), this.callback);
    }

    private void requestQuitApp() {
        String url = ApiClient.baseUrl + "lolicam/getQuitAppAd.php";
        ApiClient.postRequest(url, buildCommonParams(), this.callback);
    }

    private void requestQuitPicEdit() {
        String url = ApiClient.baseUrl + "lolicam/getQuitPicEditAd.php";
        ApiClient.postRequest(url, buildCommonParams(), this.callback);
    }

    private void requestProPic() {
        String url = ApiClient.baseUrl + "lolicam/getProPic.php";
        ApiClient.postRequest(url, buildCommonParams(), this.callback);
    }

    private void requestHome(String appPath, boolean isPay) {
        String url = ApiClient.baseUrl + appPath + "/getHome.php";
        ApiClient.postRequest(url, buildHomeParams(isPay), this.callback);
    }

    /**
     * Builds the map shared by the seven fixed endpoints: a timestamp, appId, a sign computed from
     * appId, ts and secretKey concatenated in that order, and the device fields from ApiClient.
     * The same ts feeds both the map and the sign, so the two match.
     */
    private static Map<String, String> buildCommonParams() {
        String ts = TimeUtils.currentTimeSeconds();
        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtils.sign(ApiClient.appId + ts + ApiClient.secretKey));
        ApiClient.signParams(params, ts);
        ApiClient.addDeviceParams(params);
        return params;
    }

    /**
     * Holds the same fields as buildCommonParams, plus isPay as "1" or "0" and three uid values
     * from ProStatusChecker for indexes 1 to 3. It needs the context given to the constructor.
     */
    private Map<String, String> buildHomeParams(boolean isPay) {
        String ts = TimeUtils.currentTimeSeconds();
        Map<String, String> params = new HashMap<>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("sign", SignUtils.sign(ApiClient.appId + ts + ApiClient.secretKey));
        params.put("isPay", isPay ? "1" : "0");
        params.put("uid", ProStatusChecker.getUid(context, 1));
        params.put("uid2", ProStatusChecker.getUid(context, 2));
        params.put("uid3", ProStatusChecker.getUid(context, 3));
        ApiClient.signParams(params, ts);
        ApiClient.addDeviceParams(params);
        return params;
    }
}
