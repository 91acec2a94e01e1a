/*
 * Static settings and account-binding helpers over the default SharedPreferences, cached on first
 * use. They store user type and image quality, decide whether to open the binding screen, build
 * signed request parameters, fetch bind status from the server and map it into a user type, and
 * clear stored binding data. Several methods read LoliCamApplication.instance and need it set.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cameras.dreamycam.R;
import com.belribex.anycam.binding.BindingActivity;
import com.belribex.anycam.entity.BindingResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class UserSettings {
    public static boolean debug = false;
    /**
     * Cached from whichever context first reaches getPrefs; later calls reuse it and ignore their
     * context.
     */
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    /**
     * 设置用户类型
     */
    public static void setUserType(Context context, String type) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("user_type", type);
        editor.apply();
    }

    // 获取用户类型
    public static String getUserType(Context context) {
        // Defaults to "0"; a stored "1" is downgraded to "0" and written back whenever binding is
        // not required.
        String type = getPrefs(context).getString("user_type", "0");
        if (!isBindingRequired(context) && type.equals("1")) {
            type = "0";
            setUserType(context, type);
        }
        return type;
    }

    /**
     * 判断是否需要绑定
     *
     * @param context context
     * @return true表示需要绑定，false表示不需要绑定
     */
    private static boolean isBindingRequired(Context context) {
        // Uses the same flag and credential resources as the payment code, so both agree on
        // whether binding applies.
        return ProStatusChecker.isBindingEnabled(context, context.getResources().getBoolean(R.bool.h), context.getResources().getString(R.string.as), context.getResources().getString(R.string.au));
    }

    public static void setImageQuality(Context context, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("image_quality", value);
        editor.apply();
    }

    // 获取存储的图片质量
    public static int getImageQuality(Context context) {
        // Returns 0 until something stores a value; the purchase success path and startBinding
        // both store 1.
        return getPrefs(context).getInt("image_quality", 0);
    }

    // 判断绑定状态
    public static boolean checkBindingState(Activity context) {

        // Returns true only when the R.bool.h flag is off, no trial exists and a puid is stored; a
        // missing puid marks the prompt as shown and opens the binding screen, still returning
        // false.
        boolean isGP = context.getResources().getBoolean(R.bool.h);

        if (isGP) {
            return false;
        }

        boolean hasTrial = ProStatusChecker.hasTrial(context);
        if (hasTrial) {
            return false;
        }

        String puid = ProStatusChecker.getPuid(context);

        if (puid.equals("")) {
            ProStatusChecker.markPromptShown(context);
            BindingActivity.start(context);
            return false;
        }

        return true;
    }

    public static Map<String, String> buildSignedParams() {
        // Returns null when the application instance is not set, so callers must handle a null
        // map.
        if (LoliCamApplication.instance == null) return null;
        Context context = LoliCamApplication.instance;

        String pid = ProStatusChecker.getPid(context);
        String puid = ProStatusChecker.getPuid(context);
        String ts = currentTimestamp();
        String appId = context.getResources().getString(R.string.as);

        Map<String, String> params = new HashMap<>();
        ProStatusChecker.putUserParams(context, params);
        ProStatusChecker.putCommonParams(context, params);
        params.put("appId", appId);
        params.put("pid", pid);
        params.put("puid", puid);
        params.put("ts", ts);

        // The signature covers appId, the uid placed by putUserParams, pid, puid, ts and the
        // secret, in that order; if no uid was put, string concatenation inserts the text "null".
        String signStr = appId + params.get("uid") + pid + puid + ts + context.getResources().getString(R.string.au);
        String sign = SignUtils.sign(signStr);
        params.put("sign", sign);

        if (debug) {
            String str = "pid:" + pid + ",puid:" + puid + "," + "ts:" + ts + "," +
                    "appId:" + appId + ",sign:" + sign;
        }
        return params;
    }

    private static String currentTimestamp() {
        // Same truncation to whole seconds as in PaymentFragment: the last three millisecond
        // digits are dropped.
        String timestamp = System.currentTimeMillis() + "";
        return timestamp.substring(0, timestamp.length() - 3);
    }

    public static void fetchBindInfo() {
        // Reads the application instance directly, so it must be set; nothing is fetched when the
        // flag is on or no puid is stored.
        boolean isGP = LoliCamApplication.instance.getResources().getBoolean(R.bool.h);
        if (isGP) {
            return;
        }

        String puid = ProStatusChecker.getPuid(LoliCamApplication.instance);
        if (puid.equals("")) {
            return;
        }

        String url = "https://api.camservice.example/camapp/getBindInfo.php";
        Map<String, String> params = buildSignedParams();

        HttpClient.request(url, params, new HttpHelper.StringResponseHandler() {
            @Override
            public void onResponse(int i, Object payload) {
                handleResponse((String) payload);
            }

            @Override
            public void onError(IOException error) {

            }

            private void handleResponse(String response) {
                if (LoliCamApplication.instance == null) return;
                BindingResult result = (BindingResult) parseBindResult(response);

                // 判断用户类型
                String userType = "0";
                // isBind "1" makes the user type "1"; "2" opens the binding screen from the
                // application context and leaves type "0"; any other value, a null result or
                // missing data also leave "0". A network error skips the update entirely.
                if (result != null && result.getData() != null) {
                    String isBind = result.getData().getIsBind();

                    if (isBind.equals("1")) {
                        userType = "1";
                    } else if (isBind.equals("2")) {
                        if (LoliCamApplication.instance != null) {
                            BindingActivity.startFromApplication(LoliCamApplication.instance.getApplicationContext());
                        }
                    } else if (isBind.equals("3")) {
                    }
                }

                setUserType(LoliCamApplication.instance, userType);
            }
        });
    }

    /**
     * Needs code, msg and a data object; if any is missing or the text is not JSON, the exception
     * is swallowed and null is returned. Fields inside data are optional and default to empty
     * strings.
     */
    public static Object parseBindResult(String s) {
        BindingResult result = null;
        try {
            JSONObject obj = new JSONObject(s);
            int code = obj.getInt("code");
            String msg = obj.getString("msg");

            JSONObject data = obj.getJSONObject("data");
            String isBind = data.optString("isBind");
            String binded = data.optString("binded");
            String retcode = data.optString("retcode");
            String message = data.optString("msg");

            result = new BindingResult(isBind, binded, retcode, message);
            result.setCode(String.valueOf(code));
            result.setMsg(msg);

            if (debug) {
                String str = s + "," + code + "," + msg + "," + result.getData().getIsBind();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Resets user type to "0" and stores empty pid, puid and bind data; does nothing without an
     * application instance.
     */
    public static void clearUserData() {
        if (LoliCamApplication.instance == null) return;

        LoliCamApplication context = LoliCamApplication.instance;
        setUserType(LoliCamApplication.instance, "0");
        ProStatusChecker.savePid(context, "");
        ProStatusChecker.savePuid(context, "");
        ProStatusChecker.saveBindData(context, "");
    }

    public static void startBinding(Activity context) {
        // Image quality is set to 1 before the pro status check runs and the binding page opens.
        setImageQuality(context, 1);
        ProStatusChecker.checkProStatus(context, null, LoliCamApplication.instance.getResources().getBoolean(R.bool.h), LoliCamApplication.instance.getResources().getString(R.string.as), LoliCamApplication.instance.getResources().getString(R.string.au));
        BindingActivity.showBindingPage(context);
    }

    /**
     * Type 6 shows a message and closes itself through its exit animation after 2000 ms.
     */
    public static void showHintDialog(Activity context) {
        PromptDialog dialog = new PromptDialog(context, 6);
        dialog.show();
    }
}
