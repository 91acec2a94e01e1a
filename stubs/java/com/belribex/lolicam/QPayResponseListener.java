package com.belribex.lolicam;

/**
 * STAND-IN for the QQ Wallet open SDK's response listener (no package registry serves the SDK).
 */
public interface QPayResponseListener {
    void onResponse(QPayResponse response);
}
