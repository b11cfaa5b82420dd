/*
 * Keeps the locally cached subscription state in AppPreferences and derives the subscription
 * status from it. The store methods write fields from a server status, a purchase or a history
 * record, and clearPreferences resets them. The predicates combine the stored expire date,
 * payment-state counter, renewing flag and cancel-reason counter. isSubscribed holds only when a
 * purchase date is stored and the state is active, cancelled or in grace period.
 */
package app.util;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.SubscriptionStatus;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Subscription status is stored in Preference.
 * {@link #storePurchase}
 * {@link #storeHistoryRecord}
 * {@link #storeCheckDate},
 * {@link #storeSubscription}
 *
 * Current valid subscription is determined by {@link #isSubscribed} method, and sub methods.
 */
public class SubscriptionUtil {

    // clear preference
    public static void clearPreferences() {
        // Resets every cached field. Counters of -1 match none of the values the predicates
        // compare with, so afterwards every state predicate and both cancel predicates are false,
        // and isPurchased is false because the purchase date is null.
        AppPreferences.setStoredSoid(null);
        AppPreferences.setStoredEdDate(null);
        AppPreferences.setStoredSpd(null);
        AppPreferences.setStoredSvcd(null);

        AppPreferences.setStoredSpt(null);
        AppPreferences.setStoredPid(null); // product id


        AppPreferences.setIrFlag(false);
        AppPreferences.setStoredCrCounter(-1);
        AppPreferences.setStoredPsCounter(-1);
        AppPreferences.setStoredArdDate(null);
    }

    public static void logSubscriptionState() {
        // Only non-null dates are listed, followed by the raw flags and every derived predicate,
        // for debugging.
        StringBuffer state = new StringBuffer("Subscription Preference Check: ");
        state.append("\n");
        if (AppPreferences.getStoredSoid() != null)
            state.append("orderId    \t\t - ").append(AppPreferences.getStoredSoid()).append("\n");
        if (AppPreferences.getStoredSpd() != null)
            state.append("PurchaseDate     - ").append(AppPreferences.getStoredSpd()).append("\n");
        if (AppPreferences.getStoredEdDate() != null)
            state.append("expireDate       - ").append(AppPreferences.getStoredEdDate() ).append("\n");
        if (AppPreferences.getStoredArdDate() != null)
            state.append("autoResumeDate   - ").append(AppPreferences.getStoredArdDate()).append("\n");

        state.append("renewing         - ").append(AppPreferences.isIrFlag()).append("\n" );
        state.append("paymentState     - ").append(AppPreferences.getPsCounter()).append("\n");
        state.append("cancelReason     - ").append(AppPreferences.getCrCounter()).append("\n");

        state.append(String.format("isActive %b, isCancelled %b, isGracePeriod %b, isOnHOld %b, isPaused %b, isExpired %b",
                isActive(), isCancelled(), isGracePeriod(), isOnHold(), isPaused(), isExpired()))
                .append("\n");

        state.append(String.format("isExpireDateFuture %b, isUserCanceled %b, isSystemCanceled %b, isPurchased %b", isExpireDateFuture(), isUserCanceled(), isSystemCanceled(), isPurchased()))
                .append("\n");


        LogUtil.logDebug("SubscriptionUtil", state.toString() );
    }

    /**
     * With no expire date this is false. Release builds allow one extra day; for example, an
     * expiry at noon on day 10 stays in the future until noon on day 11, while debuggable builds
     * stop at noon on day 10.
     */
    private static boolean isExpireDateFuture() {
        if (AppPreferences.getStoredEdDate() == null) {
            return false;
        }

        // one extra day after the expire date unless debuggable
        Calendar now = new GregorianCalendar();
        Calendar ed = new GregorianCalendar();
        ed.setTime(AppPreferences.getStoredEdDate());
        if (!BaseApplication.debuggable) {
            ed.add(Calendar.DAY_OF_YEAR, 1);
        }

        return now.before(ed);
    }

    // need ed date set,, and not future
    public static boolean isExpired() {
        // not purchased --> return true
        if (!isPurchased()) {
            return true;
        }

        // no expire date,, return false
        if (AppPreferences.getStoredEdDate() == null) {
            return false;
        }

        // A renewing subscription whose expiry has passed does not count as expired; isOnHold and
        // isPaused cover those cases.
        return !isExpireDateFuture() && !AppPreferences.isIrFlag();
    }

    // need both ps and ir
    public static boolean isPaused() {
        // Differs from isOnHold by payment state 1 instead of 0, and it also needs a stored
        // auto-resume date.
        return !isExpireDateFuture() && AppPreferences.getPsCounter() == 1 && AppPreferences.isIrFlag() && AppPreferences.getStoredArdDate() != null;
    }

    public static boolean isSubscribed() {
        // Only storeSubscription sets the purchase date, so a purchase stored by storePurchase
        // alone does not count until a server status is stored.
        return (isPurchased() && (isActive() || isCancelled() || isGracePeriod()));
    }

    public static boolean isCheckedToday() {
        if (AppPreferences.getStoredSvcd() == null) {
            return false;
        }
        // return true if is checed at least once today
        Calendar today = new GregorianCalendar();
        Calendar svcd= new GregorianCalendar();
        svcd.setTime(AppPreferences.getStoredSvcd());
        // Fields are compared in the device's default time zone, so "today" resets at local
        // midnight.
        if (today.get(Calendar.YEAR) == svcd.get(Calendar.YEAR) && today.get(Calendar.MONTH) == svcd.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) == svcd.get(Calendar.DAY_OF_MONTH)) {
            LogUtil.logDebug("SubscriptionUtil", "already checked today : " +  today.getTime());
            return true;
        }
        return false;
    }

    /**
     * Called by SubscriptionCheckTask for code 1. It overwrites every server field, including
     * nulls, but leaves the token and product ID as they are.
     */
    static void storeSubscription(SubscriptionStatus status) {

        AppPreferences.setStoredPsCounter(status.getPaymentState());
        AppPreferences.setStoredCrCounter(status.getCancelReason());
        AppPreferences.setStoredSpd(status.getPurchaseDate());
        AppPreferences.setIrFlag(status.isRenewing());
        AppPreferences.setStoredEdDate(status.getExpireDate());
        AppPreferences.setStoredSoid(status.getOrderId());
        AppPreferences.setStoredArdDate(status.getAutoResumeDate());

    }

    // strip everything up to and including the first dot
    private static String stripPrefix(String orderId) {
        if (orderId == null) {
            return null;
        }
        if (!orderId.contains(".")) {
            return orderId;
        }
        // Keeps what follows the first dot; for example, "ab.cd.ef" becomes "cd.ef".
        return orderId.substring(orderId.indexOf(".") + 1);
    }

    private static void storeFromRecord(String orderId, String token, String productId) {
        // A null token, or one of 30 characters or fewer, clears the whole cache instead of
        // storing the record.
        if (token == null || token.length() <= 30) {
            // no valid token: clear stored subscription
            clearPreferences();
            return;
        }

        // set new record
        AppPreferences.setStoredSoid(stripPrefix(orderId));
        AppPreferences.setStoredSpt(token);
        AppPreferences.setStoredPid(productId);
    }

    public static boolean isPurchased() {
        return (AppPreferences.getStoredSpd() != null);
    }

    public static boolean isActive() {
        return (isExpireDateFuture() && AppPreferences.getPsCounter() == 1 && AppPreferences.isIrFlag());
    }

    public static boolean isCancelled() {
        return (isExpireDateFuture() && AppPreferences.getPsCounter() == 1 && !AppPreferences.isIrFlag());
    }

    public static boolean isGracePeriod() {
        return (isExpireDateFuture() && AppPreferences.getPsCounter() == 0 && AppPreferences.isIrFlag());
    }

    public static boolean isOnHold() {
        return (!isExpireDateFuture() && AppPreferences.getPsCounter() == 0 && AppPreferences.isIrFlag());
    }

    // not renewing and cancel reason neither 0 nor -1
    public static boolean isSystemCanceled() {
        return (!AppPreferences.isIrFlag() && AppPreferences.getCrCounter() != 0 && AppPreferences.getCrCounter() != -1);
    }

    // not renewing and cancel reason is 0
    public static boolean isUserCanceled() {
        return (!AppPreferences.isIrFlag() && AppPreferences.getCrCounter() ==0);
    }

    /*
    Called when restoring from purchase history records
     */
    public static void storeHistoryRecord(PurchaseHistoryRecord record) {
        if (record == null) {
            return;
        }
        // History records give no order ID, so the stored order ID becomes null. Only the first
        // SKU is kept.
        storeFromRecord(null, record.getPurchaseToken(), record.getSkus().get(0));
    }

    /*
    Called purchasing
     */
    public static void storePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        // The prefix is stripped here and again inside storeFromRecord, so two leading segments
        // are removed; for example, "a.b.c" is stored as "c".
        storeFromRecord(stripPrefix(purchase.getOrderId()), purchase.getPurchaseToken(), purchase.getSkus().get(0));
    }

    /*
    Called from subscription check task
     */
    static void storeCheckDate(Date checkDate) {
        // This check date is what isCheckedToday compares with the current day.
        AppPreferences.setStoredSvcd(checkDate);
    }
}
