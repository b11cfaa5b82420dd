/*
 * Finishes an online-data clear on the handler's thread: it shows an error or a deleted toast
 * depending on the task's failed flag, dismisses the progress dialog and refreshes the sync screen
 * through the listener chain back to the activity.
 */
package au.com.alrirex.activity.admin;

import android.widget.Toast;

import net.alrirex.tapbiz.R;

class ClearDoneRunnable implements Runnable {

    final ClearOnlineDataTask task;

    ClearDoneRunnable(ClearOnlineDataTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.failed) {
            task.confirmListener.clearListener.activity.showErrorRes(R.string.msg_error_retry_later);
        } else {
            Toast.makeText(task.confirmListener.clearListener.activity, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
        }
        task.progressDialog.dismiss();
        task.confirmListener.clearListener.activity.refreshSyncStatus();
    }
}
