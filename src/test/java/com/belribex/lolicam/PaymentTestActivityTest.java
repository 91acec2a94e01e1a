package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.cameras.dreamycam.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A test order with each pay platform reaches its pay SDK stand-in, whose answer the dialog shows. */
public class PaymentTestActivityTest extends RobolectricHost {
    @Test
    public void eachTestOrderShowsItsPaySdkAnswer() throws Exception {
        int stored = backendStored("orders.jsonl").size();
        PaymentTestActivity screen = Robolectric.buildActivity(PaymentTestActivity.class).setup().get();
        int[] buttons = {R.id.ay, R.id.b7, R.id.b_};
        // the SDK stand-ins answer unpaid: Alipay's cashier is closed, QQ and WeChat are not installed
        String[] results = {"支付宝: CANCEL", "QQ钱包: INVALID", "微信支付: INVALID"};
        for (int i = 0; i < buttons.length; i++) {
            final Dialog before = ShadowDialog.getLatestDialog();
            screen.findViewById(buttons[i]).performClick();
            await(() -> ShadowDialog.getLatestDialog() != before);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(results[i], ((TextView) dialog.findViewById(R.id.mm)).getText().toString());
        }
        // the QQ Wallet and WeChat Pay unified orders reached the backend stand-in and stay unpaid
        List<JsonObject> orders = backendStored("orders.jsonl");
        assertEquals(stored + 2, orders.size());
        assertEquals("qpay.qq.com", orders.get(stored).get("host").getAsString());
        assertEquals("api.mch.weixin.qq.com", orders.get(stored + 1).get("host").getAsString());
        assertEquals("unpaid", orders.get(stored + 1).get("status").getAsString());
        assertFalse(ProStatusChecker.check(screen, false, screen.getString(R.string.as), screen.getString(R.string.au)));
    }
}
