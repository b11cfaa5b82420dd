/*
 * Connects the billing client to the purchase-history lookup. Once setup succeeds, it asks for the
 * owning MenuActivity's subscription purchase history.
 */
package au.com.alrirex.activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import com.android.billingclient.api.BillingClientStateListener;

class BillingSetupListener implements BillingClientStateListener {
    final MenuActivity activity;
    final BillingClient billingClient;

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 is the billing library's OK code. On any other code nothing is queried,
        // so no restore happens on this connection.
        if (billingResult.getResponseCode() == 0) {
            billingClient.queryPurchaseHistoryAsync("subs", new PurchaseHistoryListener(BillingSetupListener.this));
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    BillingSetupListener(MenuActivity activity, BillingClient billingClient) {
        this.activity = activity;
        this.billingClient = billingClient;
    }
}
