/*
 * A test screen whose three buttons ask PayManager to prepare an order for payment type 1, 2 or 3.
 * PayManager is built in the constructor, registered with this activity as listener in onCreate,
 * and unregistered in onDestroy. Results come back through onPaymentResult, which shows a dialog
 * naming the channel and the outcome.
 */
package com.belribex.lolicam;

import android.os.Bundle;
import android.view.View;

import com.cameras.dreamycam.R;

public class PaymentTestActivity extends BaseActivity implements PayManager.PayResultListener, View.OnClickListener {

    private PayManager paymentHelper;
    private TwoButtonDialog resultDialog;

    public PaymentTestActivity() {
        // Built in the constructor so it already exists when onCreate registers it.
        paymentHelper = new PayManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        initViews();
        paymentHelper.register(this, this);
    }

    @Override
    protected final void initViews() {
        findViewById(R.id.ay).setOnClickListener(this);
        findViewById(R.id.b7).setOnClickListener(this);
        findViewById(R.id.b_).setOnClickListener(this);
    }

    @Override
    protected final void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no result callback targets this activity after
        // it is torn down.
        paymentHelper.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ay:
                payAlipay();
                break;
            case R.id.b7:
                payQq();
                break;
            case R.id.b_:
                payWechat();
                break;
        }
    }

    private void payAlipay() {
        paymentHelper.prepareOrder(this, 1);
    }

    private void payQq() {
        paymentHelper.prepareOrder(this, 2);
    }

    private void payWechat() {
        paymentHelper.prepareOrder(this, 3);
    }


    @Override
    public final void onPaymentResult(int paymentType, int paymentResult, String reason) {
        String msg = "";

        if (paymentType == 1) {
            msg = "支付宝: ";
        } else if (paymentType == 2) {
            msg = "QQ钱包: ";
        } else if (paymentType == 3) {
            msg = "微信支付: ";
        }

        switch (paymentResult) {
            case 0:
                msg += "SUCCESS";
                break;
            case 1:
                msg += "FAIL";
                break;
            case 2:
                msg += "CANCEL";
                break;
            case 3:
                msg += "INVALID";
                break;
        }

        // Each result creates a new dialog, and the field keeps only the latest one.
        resultDialog = new TwoButtonDialog(this, msg);
        resultDialog.show();
    }

}
