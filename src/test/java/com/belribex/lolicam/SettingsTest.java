package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.cameras.dreamycam.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The settings screen as the home screen opens it, after the splash fetched the config. */
public class SettingsTest extends RobolectricHost {

    /** UserSettings keeps its SharedPreferences in a static field; a new process starts without it. */
    @After
    public void forgetProcessState() throws Exception {
        forget(UserSettings.class, "prefs");
    }

    static void forget(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleMain();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsAskForDarkStatusBarIconsWithoutATranslucentBar() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // dark icons (style 1) are ignored while FLAG_TRANSLUCENT_STATUS is set
        assertEquals(0, activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, ui & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // the content still reaches under the bar, as it did with the translucent bar
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, ui & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Test
    public void settingsShowRowsAnswerTheUpdateCheckAndLockHdQuality() throws Exception {
        LoliCamApplication.runTask();
        await(() -> "true".equals(UserPrefs.adSettingValue));

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.je);
        // the header, then the setting ads the backend serves to a non-Pro user
        await(() -> list.getAdapter().getItemCount() > 1);
        View header = row(list, 0);
        assertEquals(activity.getString(R.string.f5), text(header, R.id.m8));
        assertEquals("VER." + LoliCamApplication.getAppVersion(), text(header, R.id.mw));
        assertEquals(activity.getString(R.string.cz), text(header, R.id.mj));
        assertEquals(View.VISIBLE, header.findViewById(R.id.mh).getVisibility());

        // check for update: this version is the latest one the backend knows
        header.findViewById(R.id.mv).performClick();
        await(() -> activity.getString(R.string.h0).equals(ShadowToast.getTextOfLatestToast()));

        // help page
        header.findViewById(R.id.mh).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(StoragePaths.helpUrl, help.getStringExtra("url"));

        // HD quality is Pro-only: unpaid, the tap opens the Pro screen and the setting stays off
        TextView quality = (TextView) header.findViewWithTag("imageQuality");
        assertEquals(activity.getString(R.string.f7), quality.getText().toString());
        quality.performClick();
        Intent pro = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals(0, UserSettings.getImageQuality(activity));
        assertEquals(activity.getString(R.string.f7), quality.getText().toString());

        // the first ad row carries the badge, a title and the download button
        View ad = row(list, 1);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.mu).getVisibility());
        assertFalse(text(ad, R.id.mn).isEmpty());
        assertEquals(activity.getString(R.string.f2), text(ad, R.id.mf));
    }

    @Test
    public void hdQualityTogglesForAProUser() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Pro as a successful purchase leaves it (set by the test only)
        ProStatusChecker.setProFlag(activity);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.je);
        idleMain();
        TextView quality = (TextView) row(list, 0).findViewWithTag("imageQuality");
        quality.performClick();
        assertEquals(1, UserSettings.getImageQuality(activity));
        assertEquals(activity.getString(R.string.f8), quality.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
