/*
 * Runs WeChat app payments through one IWXAPI registered in the constructor. pay turns a JSON
 * order into a PayReq, checks it and hands it to the WeChat app; the outcome arrives later through
 * handleResult, which maps it onto sendPayResult codes (0 paid, 1 failed, 2 cancelled, 3 WeChat
 * not installed). createOrder instead builds and signs a unified order itself, posts it as XML,
 * and on a prepay_id feeds a freshly signed app request back into pay. onDestroy detaches the
 * shared api.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Pays through the WeChat SDK. The pay request comes from the order server (appid, partnerid,
 * prepayid, package, noncestr, timestamp, sign), or, on the payment test screen, from a unified
 * order made here with the keys of assets/Pay.xml (element WxPay: app_id, partner_id,
 * partner_key). WeChat hands its answer to PaymentCallbackActivity, which passes it to
 * handleResult.
 */
public final class WxPayPlatform extends PayPlatform {
    /**
     * Field initializers run after the PayPlatform constructor returns and before this
     * constructor's body, so appId is already set when createWXAPI and registerApp use it.
     */
    private String appId = this.getConfigParam("app_id");
    private IWXAPI api;

    public WxPayPlatform(Context context) {
        super(context);
        this.api = WXAPIFactory.createWXAPI(context, this.appId);
        this.api.registerApp(this.appId);
    }

    @Override
    public final String getPlatform() {
        return "WxPay";
    }

    @Override
    public final void createOrder(Activity activity) {
        this.requestPrepayId(activity);
    }

    @Override
    public final void pay(Activity activity, String orderInfo) {
        // Checked before parsing, so a missing WeChat app reports code 3 without reading
        // orderInfo.
        if (!this.api.isWXAppInstalled()) {
            Log.e("WxPay", "WxPay not install");
            this.sendPayResult(3, "WeChat not install");
            return;
        }

        try {
            JSONObject json = new JSONObject(orderInfo);
            PayReq req = new PayReq();
            // getString throws on any missing key, which lands in the catch below and reports code
            // 1 with the raw orderInfo.
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");

            // When both checks pass nothing is reported here; the result comes only later, through
            // handleResult.
            if (!req.checkArgs()) {
                Log.e("WxPay", "WxPay checkArgs failed: " + orderInfo);
                this.sendPayResult(1, orderInfo);
            } else if (!this.api.sendReq(req)) {
                Log.e("WxPay", "WxPay sendReq failed: " + orderInfo);
                this.sendPayResult(1, "WeChat sendReq failed");
            }
        } catch (Exception e) {
            Log.e("WxPay", "WxPay parse order failed: " + orderInfo, e);
            this.sendPayResult(1, orderInfo);
        }
    }

    /**
     * errCode 0 is paid, -2 cancelled by the user, anything else failed.
     */
    public final void handleResult(Intent intent) {
        this.api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                // Answers of any other command type are ignored and send no result.
                if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    return;
                }
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    WxPayPlatform.this.sendPayResult(0, resp.errStr);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    WxPayPlatform.this.sendPayResult(2, resp.errStr);
                } else {
                    Log.e("WxPay", "WxPay fail: " + resp.errCode + " : " + resp.errStr);
                    WxPayPlatform.this.sendPayResult(1, resp.errStr);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        this.api.detach();
    }

    /**
     * A test unified order of 1 fen, signed with MD5 and the partner key, then the app pay request
     * signed the same way.
     */
    private void requestPrepayId(final Activity activity) {
        // TreeMap iterates keys in ascending order, and signParams concatenates entries in that
        // order, so the signature input is always sorted by key.
        Map<String, String> requestParams = new TreeMap<>();
        requestParams.put("appid", this.appId);
        requestParams.put("body", "GirlsCam-ProEdition");
        requestParams.put("mch_id", this.getConfigParam("partner_id"));
        requestParams.put("nonce_str", generateNonce());
        requestParams.put("notify_url", "https://www.weixin.qq.com");
        requestParams.put("out_trade_no", generateNonce());
        requestParams.put("spbill_create_ip", "127.0.0.1");
        requestParams.put("total_fee", "1");
        requestParams.put("trade_type", "APP");
        // The sign is computed over the other parameters before it is put, so it is never part of
        // its own input.
        requestParams.put("sign", this.signParams(requestParams));

        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            xml.append("<").append(entry.getKey()).append(">").append(entry.getValue())
                    .append("</").append(entry.getKey()).append(">");
        }
        xml.append("</xml>");

        HttpHelper.postAsync("https://api.mch.weixin.qq.com/pay/unifiedorder", xml.toString(), new HttpHelper.StringResponseHandler() {
            @Override
            public final void onResponse(int statusCode, Object content) {
                try {
                    // Any failure here, including a reply without prepay_id, is reported as code 1
                    // with the reason.
                    Map<String, String> tree = QPayPlatform.parseXml((String) content);
                    String prepayId = tree.get("prepay_id");
                    if (prepayId == null) {
                        throw new IllegalStateException("no prepay_id: " + tree.get("return_msg"));
                    }
                    // The self-built request goes through the same installed-app check, argument
                    // check and sendReq as an order from the server.
                    WxPayPlatform.this.pay(activity, WxPayPlatform.this.buildAppPayParams(prepayId));
                } catch (Exception e) {
                    Log.e("WxPay", "WxPay unifiedOrder failed: " + e);
                    WxPayPlatform.this.sendPayResult(1, "unifiedOrder failed: " + e.getMessage());
                }
            }

            @Override
            public final void onError(IOException exception) {
                Log.e("WxPay", "unifiedOrder onFailure: " + exception);
                WxPayPlatform.this.sendPayResult(1, "unifiedOrder failed: " + exception.getMessage());
            }
        });
    }

    private String buildAppPayParams(String prepayId) throws Exception {
        Map<String, String> map = new TreeMap<>();
        // These keys are the lower-case names pay reads (noncestr, partnerid, prepayid), not the
        // unified order's nonce_str and mch_id; renaming one makes pay fail with code 1.
        map.put("appid", this.appId);
        map.put("noncestr", generateNonce());
        map.put("package", "Sign=WXPay");
        map.put("partnerid", this.getConfigParam("partner_id"));
        map.put("prepayid", prepayId);
        // Seconds, not milliseconds: 1700000000123 ms / 1000 gives "1700000000".
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        // Called inside the response handler's try, so a signing failure here becomes code 1
        // rather than an exception.
        map.put("sign", this.signParams(map));
        return new JSONObject(map).toString();
    }

    /**
     * Upper-case hex MD5 of the sorted key=value pairs followed by key=partner_key.
     */
    private String signParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // For {appid=a, body=b} the input becomes "appid=a&body=b&key=" followed by the partner
        // key; the trailing & of each pair supplies the separator before key.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        builder.append("key=").append(this.getConfigParam("partner_key"));
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(builder.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // b & 255 turns the signed byte into 0..255 so each byte gives exactly two digits:
                // byte -1 gives "FF", byte 10 gives "0A"; the 16 MD5 bytes give 32 characters.
                hex.append(String.format(Locale.US, "%02X", b & 255));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing MD5 or UTF-8 support becomes unchecked; at the unified order's sign step
            // it reaches the caller of createOrder, since that step is outside any try.
            throw new IllegalStateException(e);
        }
    }
}
