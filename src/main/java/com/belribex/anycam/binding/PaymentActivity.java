package com.belribex.anycam.binding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cameras.dreamycam.R;
import com.belribex.lolicam.BaseActivity;
import com.belribex.lolicam.PaymentHostFragment;

/**
 * The Pro purchase screen. Its layout holds PaymentHostFragment under the tag "PaymentSubFragment";
 * that fragment shows PaymentSubUIFragment and drives the headless PaymentFragment. The label of
 * the screen that opened it travels as the extra "startActivityFrom".
 */
public class PaymentActivity extends BaseActivity {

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
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
    }

    /**
     * Results of the pay platforms and of the binding page come back to this activity; they go to
     * the host fragment, as MainActivity does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PaymentHostFragment paymentHostFragment = (PaymentHostFragment) findFragment("PaymentSubFragment");
        if (paymentHostFragment != null) {
            paymentHostFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back first closes an open pay panel.
     */
    @Override
    public void onBackPressed() {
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
