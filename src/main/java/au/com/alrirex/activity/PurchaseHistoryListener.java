/*
 * Handles the subscription purchase history returned after billing setup. It finds the first
 * record whose first SKU equals the subscription product and stores it. When a stored spt then
 * exists, it runs a SubscriptionCheckTask whose RestoreCallback acknowledges the purchase and
 * refreshes the license text. The sir flag is set only on that path, so MenuActivity keeps
 * retrying the restore on each setup until it succeeds.
 */
package au.com.alrirex.activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;

import app.util.AppConstants;
import app.util.LogUtil;
import app.util.AppPreferences;
import app.util.SubscriptionCheckTask;
import app.util.SubscriptionUtil;

import java.util.List;

import com.android.billingclient.api.PurchaseHistoryResponseListener;

class PurchaseHistoryListener implements PurchaseHistoryResponseListener {
    final BillingSetupListener billingListener;

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseList) {
        int responseCode = billingResult.getResponseCode();
        LogUtil.logDebugFormat(billingListener.activity.logTag, "onPurchaseHistoryResponse : %d", responseCode);
        // Non-OK codes and a null list are ignored. Only getSkus().get(0) of each record is
        // compared, and the loop stops at the first match.
        if (responseCode == 0) {
            if (purchaseList != null) {
                LogUtil.logDebugFormat(billingListener.activity.logTag, "onPurchaseHistoryResponse : purchaseList size : %d", purchaseList.size());
                for (PurchaseHistoryRecord purchase : purchaseList) {
                    LogUtil.logDebugFormat(billingListener.activity.logTag, "sku : %s json : %s", purchase.getSkus().get(0), purchase.getOriginalJson());
                    if (AppConstants.SUBSCRIPTION_FILE.equals(purchase.getSkus().get(0))) { // get subscription
                        LogUtil.logDebugFormat(billingListener.activity.logTag, "purchase : %s", purchase.getOriginalJson());
                        SubscriptionUtil.storeHistoryRecord(purchase); // save purchase info
                        // If storing the record leaves no spt, nothing is checked and the sir flag
                        // stays unset.
                        if (AppPreferences.getStoredSpt() != null) {
                            // spt exist -> proceed with local check
                            SubscriptionCheckTask subTask = new SubscriptionCheckTask(billingListener.activity, new RestoreCallback(PurchaseHistoryListener.this));
                            subTask.startSync(false);
                            if (!AppPreferences.isSirFlag())
                                AppPreferences.setSirFlag(true);
                        }
                        break;
                    }
                }
            }
        }
    }

    PurchaseHistoryListener(BillingSetupListener billingListener) {
        this.billingListener = billingListener;
    }
}
