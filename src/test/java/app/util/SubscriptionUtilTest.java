/*
 * Checks the subscription states SubscriptionUtil derives from values kept in AppPreferences:
 * start, expiry, a payment counter, a renewing flag and a resume date. state() stores a start 60
 * days back, an expiry offset in days and the other two inputs, so each assertion reads one
 * combination; the second test checks what storeHistoryRecord keeps from a restored purchase.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.alrirex.AppTestRunner;
import com.android.billingclient.api.PurchaseHistoryRecord;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The stored subscription states and how a restored record is kept. */
@RunWith(AppTestRunner.class)
public class SubscriptionUtilTest {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the long keeps products such as 60 * DAY from
     * overflowing int.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * expiryOffsetDays is counted from now: -1 means expired yesterday, 5 means five days ahead.
     */
    static void state(long expiryOffsetDays, int paymentState, boolean renewing) {
        AppPreferences.setStoredSpd(new Date(System.currentTimeMillis() - 60 * DAY));
        AppPreferences.setStoredEdDate(new Date(System.currentTimeMillis() + expiryOffsetDays * DAY));
        AppPreferences.setStoredPsCounter(paymentState);
        AppPreferences.setIrFlag(renewing);
    }

    @Test
    public void statesFollowExpiryPaymentAndRenewal() {
        assertFalse(SubscriptionUtil.isSubscribed());
        assertTrue(SubscriptionUtil.isExpired());            // never purchased
        state(-1, 1, false);
        assertTrue(SubscriptionUtil.isExpired());
        assertFalse(SubscriptionUtil.isSubscribed());
        // Expired, unpaid but still renewing counts as on hold.
        state(-1, 0, true);
        assertTrue(SubscriptionUtil.isOnHold());
        assertFalse(SubscriptionUtil.isSubscribed());
        state(-1, 1, true);
        assertFalse(SubscriptionUtil.isPaused());             // no resume date yet
        // A resume date one day ahead turns the expired, paid, renewing state into paused.
        AppPreferences.setStoredArdDate(new Date(System.currentTimeMillis() + DAY));
        assertTrue(SubscriptionUtil.isPaused());
        assertFalse(SubscriptionUtil.isSubscribed());
        // Not yet expired, unpaid and renewing counts as the grace period.
        state(5, 0, true);
        assertTrue(SubscriptionUtil.isGracePeriod());
    }

    @Test
    public void restoredRecordWithShortTokenClearsTheStoredState() throws Exception {
        // A 41-character token is kept with its product; the later record with the token "short"
        // clears both.
        String longToken = "t0123456789012345678901234567890123456789";
        SubscriptionUtil.storeHistoryRecord(new PurchaseHistoryRecord(
                "{\"productId\":\"subscription.15.aud\",\"purchaseToken\":\"" + longToken + "\"}", "sig"));
        assertEquals(longToken, AppPreferences.getStoredSpt());
        assertEquals("subscription.15.aud", AppPreferences.getStoredPid());
        SubscriptionUtil.storeHistoryRecord(new PurchaseHistoryRecord(
                "{\"productId\":\"subscription.15.aud\",\"purchaseToken\":\"short\"}", "sig"));
        assertNull(AppPreferences.getStoredSpt());
        assertNull(AppPreferences.getStoredPid());
    }
}
