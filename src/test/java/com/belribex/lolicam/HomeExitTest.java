package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's exit: back offers the exit ad to users who are not Pro, the plain prompt otherwise; the integrity check. */
public class HomeExitTest extends HomeScreen {

    private View dialogView(Class<?> type, int id) {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                home.getSupportFragmentManager().findFragmentByTag(type.getName());
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()
                ? null : dialog.getDialog().findViewById(id);
    }

    @Test
    public void backOffersTheExitAdWhoseImageOpensItsLinkAndBackOnItLeaves() throws Exception {
        openHome();
        shadowOf(home).getNextStartedActivity(); // the Pro offer of the first launch
        await(() -> answers.containsKey("getQuitAppAd.php"));
        idleMain();

        home.onBackPressed();
        idleMain();
        assertNotNull(dialogView(PreviewDialog.class, R.id.ch));
        assertEquals(View.GONE, dialogView(PreviewDialog.class, R.id.cj).getVisibility());
        dialogView(PreviewDialog.class, R.id.ch).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("ad-51.html"));

        dialogView(PreviewDialog.class, R.id.ci).performClick();
        idleMain();
        assertNull(dialogView(PreviewDialog.class, R.id.ch));
        assertFalse(home.isFinishing());

        // Back on the ad leaves the app.
        home.onBackPressed();
        idleMain();
        ((PreviewDialog) home.getSupportFragmentManager().findFragmentByTag(PreviewDialog.class.getName())).getDialog().onBackPressed();
        idleMain();
        assertTrue(home.isFinishing());
    }

    @Test
    public void proUserGetsThePlainExitPrompt() throws Exception {
        ProStatusChecker.setProFlag(Robolectric.buildActivity(Activity.class).get());
        openHome();
        home.onBackPressed();
        idleMain();
        assertEquals(home.getString(R.string.eh), ((TextView) dialogView(ConfirmDialog.class, R.id.me)).getText().toString());
        // The prompt's affirm button keeps the user on the home screen, its cancel button leaves.
        dialogView(ConfirmDialog.class, R.id.mc).performClick();
        idleMain();
        assertNull(dialogView(ConfirmDialog.class, R.id.me));
        assertFalse(home.isFinishing());

        home.onBackPressed();
        idleMain();
        dialogView(ConfirmDialog.class, R.id.md).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void unsignedCopyGetsTheBlockingIntegrityDialog() throws Exception {
        openHome();
        // Under Robolectric the app's package carries no signing certificate, so its digest is not
        // the expected one: the home screen opens behind a dialog whose only button closes it.
        assertEquals("", AppSignatureUtil.getSignature(home, home.getPackageName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TwoButtonDialog);
        assertEquals(home.getString(R.string.g2), ((TextView) dialog.findViewById(R.id.mm)).getText().toString());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.mt).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
    }
}
