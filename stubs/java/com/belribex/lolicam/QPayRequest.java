package com.belribex.lolicam;

import android.text.TextUtils;

/**
 * STAND-IN for the QQ Wallet open SDK's pay request (no package registry serves the SDK), with the
 * field names QPayPlatform uses.
 */
public class QPayRequest {
    public String appId;
    public String bargainorId;
    public String nonce;
    public String pubAcc;
    public String pubAccHint;
    public String tokenId;
    public String packageName;
    public String sign;
    public String signType;
    public String randomStr;
    public long timeStamp;

    /**
     * The fields the wallet needs must be filled; pubAcc and pubAccHint may be empty.
     */
    public boolean checkParams() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(bargainorId) && !TextUtils.isEmpty(nonce)
                && !TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(sign)
                && !TextUtils.isEmpty(signType) && !TextUtils.isEmpty(randomStr) && timeStamp > 0;
    }
}
