package com.belribex.lolicam;

import android.content.Context;
import android.content.Intent;

/**
 * STAND-IN for the QQ Wallet open SDK's API factory (no package registry serves the SDK). The API
 * it makes never pays: there is no mobile QQ to hand an order to, so isInstalled answers false and
 * execApi sends nothing; a result handed to handleIntent is answered as cancelled by the user
 * (retCode -1).
 */
public final class QPayApiFactory {
    private QPayApiFactory() {
    }

    public static QPayApi createApi(Context context, String appId) {
        return new StandInApi();
    }

    private static final class StandInApi implements QPayApi {
        @Override
        public boolean isInstalled() {
            return false;
        }

        @Override
        public boolean isSupportApi(String api) {
            return false;
        }

        @Override
        public boolean execApi(QPayRequest request) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, QPayResponseListener listener) {
            if (intent == null || listener == null) {
                return false;
            }
            QPayPaymentResponse response = new QPayPaymentResponse();
            response.retCode = -1;
            response.message = "QQ Wallet stand-in: no payment is made";
            listener.onResponse(response);
            return true;
        }
    }
}
