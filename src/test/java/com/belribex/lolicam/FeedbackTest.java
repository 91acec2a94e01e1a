/*
 * Checks the feedback screen. Each test opens it the way the settings screen does: it taps the
 * first row of the settings list, catches the started intent, and builds FeedbackActivity from it.
 * The send button turns disabled while a request is in flight. One test expects a success to close
 * the screen, show the backend's message and store the text. One expects a network failure to
 * enable the button again. One expects blank text to be refused with R.string.c8 before anything
 * is sent.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cameras.dreamycam.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Feedback typed on the screen the settings open; the backend answers and the screen closes. */
public class FeedbackTest extends RobolectricHost {

    private static FeedbackActivity openFeedback() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // SettingsTest.row lays out the settings list and returns its first row, whose R.id.mg
        // button starts the feedback screen.
        SettingsTest.row((RecyclerView) settings.findViewById(R.id.je), 0).findViewById(R.id.mg).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        final FeedbackActivity feedback = openFeedback();
        // The text mixes scripts, a line break and a percent sign, so the stored copy shows
        // whether any of them were altered on the way.
        String typed = "相机很好用!\nMore stickers, 100% please";
        ((EditText) feedback.findViewById(R.id.cn)).setText(typed);
        feedback.findViewById(R.id.m_).performClick();
        assertFalse(feedback.findViewById(R.id.m_).isEnabled());

        // the backend stores it and answers code "0" with its message, which the app shows
        await(feedback::isFinishing);
        String shown = ShadowToast.getTextOfLatestToast();
        assertNotNull(shown);
        // Ruling out the app's own refusal and failure texts leaves the backend's message as the
        // toast shown.
        assertNotEquals(feedback.getString(R.string.c8), shown);
        assertNotEquals(feedback.getString(R.string.db), shown);
        // stored as typed
        List<JsonObject> stored = backendStored("feedback.jsonl");
        // The last stored entry is the one this test just sent.
        assertEquals(typed, stored.get(stored.size() - 1).get("content").getAsString());
    }

    @Test
    public void failedSendLetsTheUserSendAgain() throws Exception {
        // The previous client is kept and restored in the finally block, so the broken
        // feedback.php does not reach other tests.
        okhttp3.OkHttpClient before = RetrofitManager.getClient();
        RetrofitManager.setClient(before.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("feedback.php")) {
                throw new java.io.IOException("connection reset");
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            final FeedbackActivity feedback = openFeedback();
            ((EditText) feedback.findViewById(R.id.cn)).setText("More stickers please");
            feedback.findViewById(R.id.m_).performClick();
            assertFalse(feedback.findViewById(R.id.m_).isEnabled());

            // the send fails on the way: the screen stays and its button can be tapped again
            await(() -> feedback.findViewById(R.id.m_).isEnabled());
            assertFalse(feedback.isFinishing());
        } finally {
            RetrofitManager.setClient(before);
        }
    }

    @Test
    public void emptyFeedbackIsRefused() {
        FeedbackActivity feedback = openFeedback();
        ((EditText) feedback.findViewById(R.id.cn)).setText(" \n  ");
        feedback.findViewById(R.id.m_).performClick();
        idleMain();
        assertEquals(feedback.getString(R.string.c8), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.findViewById(R.id.m_).isEnabled());
        assertFalse(feedback.isFinishing());
    }
}
