package com.belribex.anycam.binding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.BaseActivity;
import com.belribex.lolicam.PaymentFragment;
import com.belribex.lolicam.PaymentHostFragment;

/**
 * The Pro purchase screen. Opened by a locked item (start), it shows the feature carousel
 * (PaymentUIFragment), whose page is picked by the label of the screen that opened it, the extra
 * "startActivityFrom"; this activity drives the headless PaymentFragment for it. Popped up by the
 * home screen (startAutomatically), it shows the Pro picture: its layout holds PaymentHostFragment
 * under the tag "PaymentSubFragment", which shows PaymentSubUIFragment and drives its own
 * PaymentFragment.
 */
public class PaymentActivity extends BaseActivity implements PaymentFragment.PurchaseCallback {
    private PaymentUIFragment carousel;
    private PaymentFragment paymentLogic;

    /**
     * Opened from an activity, the screen answers request 9981 with RESULT_OK after a purchase.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("startActivityFrom", from);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 9981);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The screen popped up by the home screen by itself; the home screen reads the Pro state again
     * when it resumes, so no result is asked for.
     */
    public static void startAutomatically(Context context, String from) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("startActivityFrom", from);
        intent.putExtra("automatically", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("automatically", false)) {
            setContentView(R.layout.ae);
            return;
        }
        carousel = new PaymentUIFragment();
        paymentLogic = new PaymentFragment();
        paymentLogic.listener = carousel;
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, carousel, "PaymentUIFragment")
                .add(paymentLogic, "PaymentLogicFragment").commitNow();
    }

    /** The carousel's views exist once the activity has started. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (carousel != null) {
            carousel.setIntroduction(getIntent().getStringExtra("startActivityFrom"));
        }
    }

    /** The carousel's buy button: the product is loaded (again). */
    @Override
    public void onStepDone() {
        paymentLogic.loadProducts();
    }

    /** The carousel's pay buttons: 1 Alipay, 2 WeChat Pay, 3 QQ Wallet. */
    @Override
    public void onStepSelected(int payType) {
        paymentLogic.onPayOption(payType);
    }

    /**
     * Results of the pay platforms and of the binding page come back to this activity; they go to
     * the carousel's PaymentFragment, or to the picture screen's host fragment, as MainActivity does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (paymentLogic != null) {
            paymentLogic.handlePayResult(requestCode, resultCode, data);
            return;
        }
        PaymentHostFragment paymentHostFragment = (PaymentHostFragment) findFragment("PaymentSubFragment");
        if (paymentHostFragment != null) {
            paymentHostFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back first closes an open pay panel; on the carousel it is ignored while the panel is open.
     */
    @Override
    public void onBackPressed() {
        if (carousel != null && carousel.handleBack()) {
            return;
        }
        Fragment host = findFragment("PaymentSubFragment");
        if (host != null) {
            Fragment ui = host.getChildFragmentManager().findFragmentByTag("PaymentSubUIFragment");
            if (ui instanceof PaymentSubUIFragment && ((PaymentSubUIFragment) ui).hideIfVisible()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
