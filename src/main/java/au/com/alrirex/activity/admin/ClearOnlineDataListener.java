/*
 * Handles the clear button: after a network check it asks for confirmation, and on OK hands off to
 * ClearConfirmListener. That listener keeps this one as clearListener, so the clear task can reach
 * the activity through it.
 */
package au.com.alrirex.activity.admin;

import android.view.View;

import app.ui.AlertDialogBuilder;

import app.util.NetworkUtil;

import net.alrirex.tapbiz.R;

class ClearOnlineDataListener implements View.OnClickListener {
    final DataSyncActivity activity;

    ClearOnlineDataListener(DataSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtil.checkNetworkAvailable(activity, true)) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.data_sync);
        builder.setMessage(R.string.msg_clear_online_data_for_synchronize);
        builder.setNegativeButton(R.string.cancel, new ClearCancelListener(this));
        builder.setPositiveButton(R.string.ok, new ClearConfirmListener(this));
        builder.setCancelable(true);
        builder.show();
    }
}
