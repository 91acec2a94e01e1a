/*
 * Runs a payment screen by pairing a UI child fragment, found by tag, with a separate logic
 * fragment. setupPayment runs during view creation and wires a listener so that each logic result
 * hides the host activity's loading indicator and then forwards the outcome to the UI fragment.
 * Purchase callbacks show loading and call into the logic fragment. Activity results go first to
 * the logic fragment and only then to binding resolution.
 */
package com.belribex.lolicam;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cameras.dreamycam.R;
import com.belribex.anycam.binding.BindingActivity;
import com.belribex.anycam.binding.PaymentSubUIFragment;
import com.belribex.anycam.entity.ProEdition;

public final class PaymentHostFragment extends BaseFragment implements PaymentFragment.PurchaseCallback {

    private PaymentSubUIFragment paymentFragment;
    private PaymentFragment paymentLogic;

    // BaseFragment's onCreateView(LayoutInflater, ViewGroup)
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.bp, container, false);
        setupPayment();
        return rootView;
    }

    private void setupPayment() {
        // The UI fragment must already sit in the child fragment manager under this tag, or the
        // next line throws NullPointerException.
        this.paymentFragment = (PaymentSubUIFragment) this.getChildFragmentManager().findFragmentByTag("PaymentSubUIFragment");
        // getStringExtra returns null when the launching intent has no "startActivityFrom" extra.
        this.paymentFragment.sourceTag = this.getHostActivity().getIntent().getStringExtra("startActivityFrom");

        this.paymentLogic = new PaymentFragment();
        // Each callback hides loading first, which closes the loading shown by onStepDone,
        // payWithType or onActivityResult.
        this.paymentLogic.listener = new PaymentFragment.PaymentListener() {
            @Override
            public final void onProductLoaded(ProEdition.ProEditionData proData) {
                PaymentHostFragment.this.hideLoading();
                PaymentHostFragment.this.paymentFragment.onProductLoaded(proData);
            }

            @Override
            public final void onLoadFailed() {
                PaymentHostFragment.this.hideLoading();
                PaymentHostFragment.this.paymentFragment.onLoadFailed();
            }

            @Override
            public final void onOrderFailed() {
                PaymentHostFragment.this.hideLoading();
                // An order failure only closes the pay panel and does not call a failure handler
                // on the UI fragment.
                PaymentHostFragment.this.paymentFragment.hidePayPanel();
            }

            @Override
            public final void onPayFailed() {
                PaymentHostFragment.this.hideLoading();
                PaymentHostFragment.this.paymentFragment.onPayFailed();
            }

            @Override
            public final void onPayResult(int payType, int totalFee, String sign) {
                PaymentHostFragment.this.hideLoading();
                PaymentHostFragment.this.paymentFragment.onPayResult(payType, totalFee, sign);
            }
        };

        android.support.v4.app.FragmentManager mgr = this.getHostActivity().getSupportFragmentManager();
        mgr.beginTransaction().add(this.paymentLogic, "PaymentLogicFragment").commit();
        try {
            // Running the add right away attaches the logic fragment before loadProducts or
            // onPayOption can reach it. If it throws IllegalStateException, the add stays queued.
            mgr.executePendingTransactions();
        } catch (IllegalStateException e) {
        }
    }

    // PaymentFragment.PurchaseCallback
    @Override
    public final void onStepDone() {
        showLoading();
        this.paymentLogic.loadProducts();
    }

    // PaymentFragment.PurchaseCallback
    @Override
    public final void onStepSelected(int payType) {
        payWithType(payType);
    }

    private void payWithType(int payType) {
        showLoading();
        this.paymentLogic.onPayOption(payType);
    }

    // BaseFragment's onActivityResult
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the logic fragment consumes the result, loading stays visible until a listener
        // callback hides it.
        if (this.paymentLogic.handlePayResult(requestCode, resultCode, data)) {
            showLoading();
            return;
        }

        // A value of 1 reopens the purchase with hints shown, 2 hides the UI, and any other value
        // does nothing.
        int bindResult = BindingActivity.resolveResult(requestCode, data);
        if (bindResult == 1) {
            this.paymentFragment.showPaymentHints();
            this.paymentFragment.onBuyClick();
        } else if (bindResult == 2) {
            this.paymentFragment.hideIfVisible();
        }
    }

    // BaseFragment's onPause
    @Override
    public final void onPause() {
        super.onPause();
        // Clearing loading on pause keeps the indicator from outliving the screen.
        hideLoading();
    }

    private void showLoading() {
        android.support.v4.app.FragmentActivity hostActivity = getHostActivity();
        // Loading is shown only when the host is a BaseActivity; otherwise the call does nothing.
        if (hostActivity != null && (hostActivity instanceof BaseActivity)) {
            ((BaseActivity) hostActivity).showLoading();
        }
    }

    private void hideLoading() {
        android.support.v4.app.FragmentActivity hostActivity = getHostActivity();
        if (hostActivity != null && (hostActivity instanceof BaseActivity)) {
            ((BaseActivity) hostActivity).hideLoading();
        }
    }
}
