package au.com.alrirex.activity.admin;

import android.content.DialogInterface;

/**
 * Cancel button of the restore warning: nothing is restored.
 */
class RestoreConfirmCancelListener implements DialogInterface.OnClickListener {
    final RestoreConfirmListener listener;

    RestoreConfirmCancelListener(RestoreConfirmListener confirmListener) {
        this.listener = confirmListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
