/*
 * Resets the pending booking count in OnlineBookingGcmListenerService when this delete action is
 * broadcast, so the next booking notification shows full details instead of a count summary.
 */
package au.com.alrirex.util.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.LogUtil;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("net.alrirex.NOTIFICATION_DELETED")) {
            LogUtil.logDebug("NotificationDeleteReceiver", "delete notification received");

            //reset notification count.
            OnlineBookingGcmListenerService.resetPendingCount();
        }
    }

}
