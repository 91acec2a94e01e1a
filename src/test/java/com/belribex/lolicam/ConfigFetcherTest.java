package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The splash's config fetch: every key is stored with the type that UserPrefs reads it back as. */
public class ConfigFetcherTest extends RobolectricHost {
    @Test
    public void fetchedConfigReadsBackThroughUserPrefs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the start screen's steps: read the stored settings, then (after the first run) fetch
        UserPrefs.loadAll(app);
        UserPrefs.saveString(app, UserPrefs.firstInstallKey, "ok");
        final SharedPreferences stored = app.getSharedPreferences(UserPrefs.prefsName, 0);
        LoliCamApplication.runTask();
        await(() -> stored.contains(UserPrefs.isNeedUpdateKey));

        UserPrefs.loadAll(app);
        assertEquals("true", UserPrefs.appCheckValue);
        assertEquals(3, UserPrefs.showProLaunchCount);
        assertEquals("108", UserPrefs.stickerNewIdValue);
        assertEquals(1L, UserPrefs.stickerNewShowTime);
        assertEquals("205", UserPrefs.templatNewIdValue);
        assertEquals(1L, UserPrefs.templatNewShowTime);
        assertEquals("true", UserPrefs.adLaunchValue);
        assertEquals("false", UserPrefs.adGifBoxValue);
        assertTrue(UserPrefs.giftUrlValue.endsWith("/files/page/gift.html"));
        assertTrue(UserPrefs.fullScreenValue.contains("MIX 2"));
        assertFalse(UserPrefs.isNeedUpdate);
    }
}
