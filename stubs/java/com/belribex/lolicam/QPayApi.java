package com.belribex.lolicam;

import android.content.Intent;

/**
 * STAND-IN for the QQ Wallet open SDK's API object (no package registry serves the SDK), under the
 * names QPayPlatform uses. Made by QPayApiFactory; it never pays.
 */
public interface QPayApi {
    boolean isInstalled();

    boolean isSupportApi(String api);

    boolean execApi(QPayRequest request);

    boolean handleIntent(Intent intent, QPayResponseListener listener);
}
