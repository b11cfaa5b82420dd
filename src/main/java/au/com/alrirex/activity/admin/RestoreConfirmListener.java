/*
 * Handles the restore dialog's positive button by opening a second, cancelable warning dialog
 * before anything is restored. It holds the activity and the same backup list the dialog was built
 * from, which the OK and cancel listeners reach through this object.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;

import app.ui.AlertDialogBuilder;

import java.util.List;

import net.alrirex.tapbiz.R;

class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final BackupRestoreActivity activity;
    /**
     * Raw list of FileMetadata in dialog order, indexed by the activity's selectedBackupIndex.
     */
    final List backups;

    RestoreConfirmListener(BackupRestoreActivity backuprestoreactivity, List list)
    {
        activity = backuprestoreactivity;
        backups = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
        alertDialogBuilder.setTitle(R.string.warning);
        alertDialogBuilder.setMessage(R.string.msg_restore_warning);
        alertDialogBuilder.setPositiveButton(R.string.ok, new RestoreConfirmOkListener(this));
        alertDialogBuilder.setNegativeButton(R.string.cancel, new RestoreConfirmCancelListener(this));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.create().show();
    }
}
