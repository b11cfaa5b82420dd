/*
 * Fetches the subscription status from the web service off the main thread, then stores or clears
 * the cached subscription preferences according to the returned code. After that it hands the
 * result to an optional callback on the main thread. Call either startSync or startPurchaseCheck
 * once per instance, since both call execute.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;

import au.com.alrirex.db.entity.SubscriptionStatus;

import com.android.billingclient.api.Purchase;

import java.lang.ref.WeakReference;
import java.util.Date;

public class SubscriptionCheckTask extends AsyncTask<Void, Void, SubscriptionStatus> {

    private WeakReference<Context> contextRef;
    private Callback listener;
    /**
     * Set only by startPurchaseCheck and passed back to the callback, so the listener can tell a
     * post-purchase check from a sync.
     */
    private boolean purchased = false;
    private boolean foreced = false;
    Purchase purchase;

    public SubscriptionCheckTask(Context context) {
        super();
        contextRef = new WeakReference<>(context);
    }

    public void startSync(boolean force) {
        foreced = force;
        this.execute();
    }

    public void startPurchaseCheck(Purchase purchase) {
        this.purchase = purchase;
        purchased = true;
        this.execute();
    }

    @Override
    protected SubscriptionStatus doInBackground(Void... params) {
        // Both a forced sync and a purchase check pass true to the fetch.
        return WebServiceAccess.fetchSubscriptionStatus(foreced || purchased);
    }

    @Override
    protected void onPostExecute(SubscriptionStatus status) {
        // skip when the server reported an error
        if (status != null && status.getServerError() == null) {
            // check code to handle next action
            String code = status.getCode();
            // Code 1 stores the status and today's date, which isCheckedToday reads. Code 4 clears
            // every cached field.
            if ("1".equals(code)) {
               // purchase or subscription is checked.
                SubscriptionUtil.storeSubscription(status);
                SubscriptionUtil.storeCheckDate(new Date());

            } else if ("4".equals(code)) {
                // clear stored subscription
                SubscriptionUtil.clearPreferences();
            }
            // nothing to store for other codes

        }

        // call listener if not null 
        if (listener != null) {
            // The listener is called even for a null status or a server error, so it must handle
            // both.
            listener.onResult(status, purchased, purchase);
        }
        super.onPostExecute(status);
    }

    public SubscriptionCheckTask(Context context, Callback listener) {
        super();
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }


    public interface Callback {

        void onResult(SubscriptionStatus status, boolean purchased, Purchase purchase);
    }
}
