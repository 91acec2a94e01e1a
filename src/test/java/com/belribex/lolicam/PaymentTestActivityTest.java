package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J23: a test order with each pay platform ends in a dialog with that platform's result. */
public class PaymentTestActivityTest extends RobolectricHost {
    @Test
    public void eachTestOrderShowsItsResult() throws Exception {
        PaymentTestActivity screen = Robolectric.buildActivity(PaymentTestActivity.class).setup().get();
        int[] buttons = {R.id.ay, R.id.b7, R.id.b_};
        // the placeholder keys of assets/Pay.xml and the unreachable pay servers make every order fail
        String[] results = {"支付宝: FAIL", "QQ钱包: FAIL", "微信支付: FAIL"};
        for (int i = 0; i < buttons.length; i++) {
            final Dialog before = ShadowDialog.getLatestDialog();
            screen.findViewById(buttons[i]).performClick();
            await(() -> ShadowDialog.getLatestDialog() != before);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(results[i], ((TextView) dialog.findViewById(R.id.mm)).getText().toString());
        }
    }
}
