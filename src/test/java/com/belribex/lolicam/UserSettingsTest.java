package com.belribex.lolicam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Bind info is fetched and the user type kept; the hint for a linked account. */
public class UserSettingsTest extends RobolectricHost {
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity home;

    @Before
    public void proUser() {
        home = Robolectric.buildActivity(Activity.class).setup().get();
        // Pro, which only a purchase gives, set by the test; binding applies to Pro users
        ProStatusChecker.setProFlag(home);
        UserSettings.setUserType(app, "0");
    }

    @Test
    public void bindInfoOfThisDeviceMakesTheUserTypeBound() throws Exception {
        // this install's id is the one that the stand-in's accounts.json binds the account to; the
        // licence follows the install id, so it is written again
        app.getSharedPreferences("pro_status", 0).edit().putString("uid1", "00000000-0000-4000-8000-000000000001").apply();
        ProStatusChecker.setProFlag(home);
        // the signed-in account, which the sign-in page (a stand-in that never signs in) would keep
        ProStatusChecker.savePuid(app, "demo-puid-1");
        UserSettings.fetchBindInfo();
        await(() -> "1".equals(UserSettings.getUserType(app)));
    }

    @Test
    public void accountBoundElsewhereMakesTheUserTypeFree() throws Exception {
        UserSettings.setUserType(app, "1");
        ProStatusChecker.savePuid(app, "demo-puid-1");
        UserSettings.fetchBindInfo();
        await(() -> "0".equals(UserSettings.getUserType(app)));
    }

    @Test
    public void linkedAccountGetsAHintThatClosesItself() {
        assertFalse(UserSettings.checkBindingState(home));
        ProStatusChecker.savePuid(app, "demo-puid-1");
        assertTrue(UserSettings.checkBindingState(home));
        UserSettings.showHintDialog(home);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(hint.isShowing());
    }
}
