package au.com.alrirex.activity.admin;

import android.content.DialogInterface;

/**
 * Cancel button of the clear-online-data confirmation: nothing is cleared.
 */
class ClearCancelListener implements DialogInterface.OnClickListener {
    final ClearOnlineDataListener clearListener;

    ClearCancelListener(ClearOnlineDataListener clearListener) {
        this.clearListener = clearListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
