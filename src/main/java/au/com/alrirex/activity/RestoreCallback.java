/*
 * Finishes a purchase restore once SubscriptionCheckTask reports. It acknowledges the purchase
 * through the same billing client that read the history, then refreshes MenuActivity's license
 * text, ignoring status and active.
 */
package au.com.alrirex.activity;

import au.com.alrirex.db.entity.SubscriptionStatus;

import com.android.billingclient.api.Purchase;

import app.util.SubscriptionCheckTask;

class RestoreCallback implements SubscriptionCheckTask.Callback {
    final PurchaseHistoryListener historyListener;

    @Override
    public void onResult(SubscriptionStatus status, boolean active, Purchase purchase) {
        // acknowledge the purchase
        historyListener.billingListener.activity.acknowledgePurchase(purchase, historyListener.billingListener.billingClient);

        // update license status regardless of validity
        historyListener.billingListener.activity.updateLicenseStatus();
    }

    RestoreCallback(PurchaseHistoryListener historyListener) {
        this.historyListener = historyListener;
    }
}
