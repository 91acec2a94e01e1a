/*
 * Opens PaymentActivity the way its callers do and checks it. A plain caller activity invokes
 * start or startAutomatically, and the intent it launched is taken from its shadow to build the
 * payment screen. The tests then check the prices shown, the payment panel, the toast an
 * unfinished payment leaves and the cancelled result. Pro status is read through
 * ProStatusChecker.check, and the last test shows that setProFlag makes it true only while the
 * stored uid1 is left unchanged.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.anycam.binding.PaymentSubUIFragment;
import com.cameras.dreamycam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The Pro screen, opened as its callers open it, shows the price and ends unpaid; only a purchase makes Pro. */
public class PaymentActivityTest extends RobolectricHost {

    /**
     * automatically chooses between the two entry points; from is the origin tag the caller passes
     * along.
     */
    private static Activity open(boolean automatically, String from) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        if (automatically) {
            PaymentActivity.startAutomatically(caller, from);
        } else {
            PaymentActivity.start(caller, from);
        }
        // Building the screen from the caller's launched intent keeps every extra the entry point
        // put on it.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    private static boolean isPro(Activity a) {
        return ProStatusChecker.check(a, false, a.getString(R.string.as), a.getString(R.string.au));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void lockedItemOpensCarouselWithPriceAndWechatEndsUnpaid() throws Exception {
        // as the brush strip opens it (ScrawlAdapter): the carousel shows the brushes' page
        final Activity screen = open(false, "从本地画笔");
        // The pager position is compared modulo 6, so any position of the form 6n + 1 counts as
        // the brushes' page.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.n7)).getCurrentItem() % 6);
        // The prices are filled in asynchronously, so the test waits until the current price has
        // text.
        await(() -> text(screen, R.id.h8).length() > 0);
        assertEquals("$12.00", text(screen, R.id.h8));
        assertEquals("$24.00", text(screen, R.id.m0));
        // The original price is shown struck through.
        assertTrue((((TextView) screen.findViewById(R.id.m0)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertFalse(text(screen, R.id.fp).isEmpty() || text(screen, R.id.lx).isEmpty());

        // Tapping fp reveals the payment panel fm, and fd then starts a payment that ends in the
        // h5 toast.
        screen.findViewById(R.id.fp).performClick();
        idleMain();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fm).getVisibility());
        screen.findViewById(R.id.fd).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.h5), ShadowToast.getTextOfLatestToast());
        assertFalse(isPro(screen));
        // The screen finishes unpaid with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void homePopupShowsPictureAndQqWalletEndsUnpaid() throws Exception {
        final Activity screen = open(true, "从首页自动弹出");
        final View picture = screen.findViewById(R.id.ep);
        // Both the price and the picture's click listener are set asynchronously, so the test
        // waits for both.
        await(() -> text(screen, R.id.h8).length() > 0 && picture.hasOnClickListeners());
        assertEquals("$12.00", text(screen, R.id.h8));

        picture.performClick();
        idleMain();
        // the tap is counted as an int and the picture id kept as a string (BelribexPrefs)
        assertEquals(1, ProPicPrefs.getMainProPicsClickCount(screen));
        assertTrue(BelribexPrefs.getString(screen, PaymentSubUIFragment.picIdSaveKey).matches("\\d+"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fm).getVisibility());
        // Here f5 starts the payment, which ends in the e4 toast.
        screen.findViewById(R.id.f5).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.e4), ShadowToast.getTextOfLatestToast());
        assertFalse(isPro(screen));
    }

    @Test
    public void onlyThePurchaseLicenceOfThisInstallIsPro() {
        // A plain activity is enough, because Pro status is read from preferences, not from the
        // payment screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(isPro(screen));
        // what PaymentFragment does when a pay platform reports a purchase; here set by the test alone
        ProStatusChecker.setProFlag(screen);
        assertTrue(isPro(screen));
        // the same licence under another install's id is refused
        screen.getSharedPreferences("pro_status", 0).edit().putString("uid1", UUID.randomUUID().toString()).apply();
        assertFalse(isPro(screen));
    }
}
