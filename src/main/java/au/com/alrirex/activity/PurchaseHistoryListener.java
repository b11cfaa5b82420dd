package au.com.alrirex.activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;

import app.util.AppConstants;
import util.LogUtil;
import util.Prefs;
import app.util.SubscriptionCheckTask;
import app.util.SubscriptionUtil;

import java.util.List;

import k1.g_2;

/**
 * Looks for the first history record whose first SKU matches the subscription ID, and stores that
 * record.
 */
class PurchaseHistoryListener implements g_2 {
    final BillingSetupListener billingListener;

    @Override
    public void a(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseList) {
        int responseCode = billingResult.getResponseCode();
        LogUtil.logDebugFormat(billingListener.activity.logTag, "onPurchaseHistoryResponse : %d", responseCode);
        if (responseCode == 0) {
            if (purchaseList != null) {
                LogUtil.logDebugFormat(billingListener.activity.logTag, "onPurchaseHistoryResponse : purchaseList size : %d", purchaseList.size());
                for (PurchaseHistoryRecord purchase : purchaseList) {
                    // getSkus().get(0) assumes every record has at least one SKU; an empty list
                    // would throw here.
                    LogUtil.logDebugFormat(billingListener.activity.logTag, "sku : %s json : %s", purchase.getSkus().get(0), purchase.getOriginalJson());
                    if (AppConstants.SUBSCRIPTION_FILE.equals(purchase.getSkus().get(0))) { // get subscription
                        LogUtil.logDebugFormat(billingListener.activity.logTag, "purchase : %s", purchase.getOriginalJson());
                        SubscriptionUtil.storeHistoryRecord(purchase); // save purchase info
                        // The direct check and the restored flag depend on a token being stored.
                        // Without one, the restore is retried on the next start.
                        if (Prefs.getStoredSpt() != null) {
                            // spt exist -> proceed with local check
                            SubscriptionCheckTask subTask = new SubscriptionCheckTask(billingListener.activity, new RestoreCallback(PurchaseHistoryListener.this));
                            subTask.startSync(false);
                            if (!Prefs.isSirFlag())
                                Prefs.setSirFlag(true);
                        }
                        // Only the first matching subscription record is used.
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
