package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.cameras.dreamycam.R;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The user's Pro state, the device's user ids and the account-binding record.
 * <p>
 * Pro comes only from a purchase that succeeded: PaymentFragment calls setProFlag when a pay
 * platform reports result 0, and nothing else writes the licence. The licence is a signature over
 * the app id, this install's uid and the secret, so check answers true only for the licence that
 * setProFlag wrote for this install. The build flag that callers pass does not change the answer.
 */
public final class ProStatusChecker {
    private static final String prefsName = "pro_status";
    private static final String licenceKey = "licence";
    private static final String uidKey = "uid";
    private static final String pidKey = "pid";
    private static final String puidKey = "puid";
    private static final String bindDataKey = "bind_data";
    private static final String promptShownKey = "prompt_shown";

    /**
     * Screens waiting to hear that Pro was granted, held weakly so a finished activity is not kept.
     */
    private static final List<WeakReference<PermissionCallback>> waiting = new ArrayList<>();

    /**
     * Told once when a purchase made Pro active while the screen was waiting for it.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * True when this install holds the Pro licence written after a successful purchase.
     */
    public static boolean check(Context context, boolean isGP, String appId, String secret) {
        String licence = prefs(context).getString(licenceKey, "");
        return !TextUtils.isEmpty(licence) && licence.equals(licenceFor(context, appId, secret));
    }

    private static String licenceFor(Context context, String appId, String secret) {
        return SignUtils.sign(appId + getUid(context, 1) + "pro" + secret);
    }

    /**
     * Called by PaymentFragment when a pay platform reported a successful purchase: stores the Pro
     * licence and tells the screens that wait for it.
     */
    public static void setProFlag(Activity activity) {
        String appId = activity.getResources().getString(R.string.as);
        String secret = activity.getResources().getString(R.string.au);
        prefs(activity).edit().putString(licenceKey, licenceFor(activity, appId, secret)).apply();

        List<PermissionCallback> toTell = new ArrayList<>();
        synchronized (waiting) {
            for (WeakReference<PermissionCallback> ref : waiting) {
                PermissionCallback callback = ref.get();
                if (callback != null) {
                    toTell.add(callback);
                }
            }
            waiting.clear();
        }
        for (PermissionCallback callback : toTell) {
            callback.onPermissionGranted();
        }
    }

    /**
     * Reads the Pro state again; a callback, when given, waits to be told once if a purchase makes
     * Pro active later. A screen that is already Pro is not told again.
     */
    public static void checkProStatus(Activity activity, PermissionCallback callback, boolean isGP, String appId,
                                      String secret) {
        if (callback == null || check(activity, isGP, appId, secret)) {
            return;
        }
        synchronized (waiting) {
            Iterator<WeakReference<PermissionCallback>> iterator = waiting.iterator();
            while (iterator.hasNext()) {
                PermissionCallback waitingCallback = iterator.next().get();
                if (waitingCallback == null) {
                    iterator.remove();
                } else if (waitingCallback == callback) {
                    return;
                }
            }
            waiting.add(new WeakReference<>(callback));
        }
    }

    /**
     * The Pro screen answered OK to this activity, which refreshes itself: it stops waiting.
     */
    public static void handlePurchaseResult(Activity activity) {
        synchronized (waiting) {
            Iterator<WeakReference<PermissionCallback>> iterator = waiting.iterator();
            while (iterator.hasNext()) {
                PermissionCallback callback = iterator.next().get();
                if (callback == null || callback == activity) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Binding an account applies to Pro users of the build that is not the Google Play one.
     */
    public static boolean isBindingEnabled(Context context, boolean isGP, String appId, String secret) {
        return !isGP && check(context, isGP, appId, secret);
    }

    /**
     * The device's user ids: 1 is a random id kept for this install, 2 is derived from the device id
     * that the app reports, 3 from the device model and that id. Each is a UUID string.
     */
    public static String getUid(Context context, int index) {
        SharedPreferences prefs = prefs(context);
        String key = uidKey + index;
        String uid = prefs.getString(key, "");
        if (TextUtils.isEmpty(uid)) {
            String deviceId = DeviceIdHelper.getDeviceId(context, "com.belribex");
            switch (index) {
                case 1:
                    uid = UUID.randomUUID().toString();
                    break;
                case 2:
                    uid = UUID.nameUUIDFromBytes(deviceId.getBytes(Charset.forName("UTF-8"))).toString();
                    break;
                case 3:
                    uid = UUID.nameUUIDFromBytes((Build.MANUFACTURER + Build.MODEL + deviceId)
                            .getBytes(Charset.forName("UTF-8"))).toString();
                    break;
                default:
                    throw new IllegalArgumentException("uid index is invalid: " + index);
            }
            prefs.edit().putString(key, uid).apply();
        }
        return uid;
    }

    /**
     * The user id sent with account and order requests.
     */
    public static void putUserParams(Context context, Map<String, String> params) {
        params.put("uid", getUid(context, 1));
    }

    /**
     * The Pro state sent with requests: isPay "1" or "0".
     */
    public static void putCommonParams(Context context, Map<String, String> params) {
        boolean isPro = check(context, context.getResources().getBoolean(R.bool.h),
                context.getResources().getString(R.string.as), context.getResources().getString(R.string.au));
        params.put("isPay", isPro ? "1" : "0");
    }

    public static String getPid(Context context) {
        return prefs(context).getString(pidKey, "");
    }

    public static void savePid(Context context, String pid) {
        prefs(context).edit().putString(pidKey, pid).apply();
    }

    /**
     * The bound account's platform user id, "" when no account is bound.
     */
    public static String getPuid(Context context) {
        return prefs(context).getString(puidKey, "");
    }

    public static void savePuid(Context context, String puid) {
        prefs(context).edit().putString(puidKey, puid).apply();
    }

    /**
     * The sign-in record (JSON with token, state, name, account and trial) that the sign-in page
     * hands over; "" clears it.
     */
    public static void saveBindData(Context context, String data) {
        prefs(context).edit().putString(bindDataKey, data).apply();
    }

    private static String bindField(Context context, String name) {
        String data = prefs(context).getString(bindDataKey, "");
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            return new JSONObject(data).optString(name, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The sign-in token, "" when not signed in.
     */
    public static String getToken(Context context) {
        return bindField(context, "token");
    }

    /**
     * "" when not signed in, "1" when the account is linked, another value when only signed in.
     */
    public static String getBindState(Context context) {
        return bindField(context, "state");
    }

    public static String getBindName(Context context) {
        return bindField(context, "name");
    }

    public static String getBindAccount(Context context) {
        return bindField(context, "account");
    }

    /**
     * True when the sign-in record says the account is on a trial, which needs no binding prompt.
     */
    public static boolean hasTrial(Context context) {
        return "1".equals(bindField(context, "trial"));
    }

    /**
     * Records when the binding prompt was last shown.
     */
    public static void markPromptShown(Context context) {
        prefs(context).edit().putLong(promptShownKey, System.currentTimeMillis()).apply();
    }
}
