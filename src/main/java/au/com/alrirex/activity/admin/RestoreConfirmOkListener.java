/*
 * Starts the restore once the warning is confirmed: it reads the activity's selectedBackupIndex,
 * takes that entry from the listener's backup list and passes its name, wrapped in a File, to a
 * new RestoreTask.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;

import app.util.LogUtil;

import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;

class RestoreConfirmOkListener implements DialogInterface.OnClickListener {
    final RestoreConfirmListener listener;

    RestoreConfirmOkListener(RestoreConfirmListener confirmListener)
    {
        this.listener = confirmListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        LogUtil.logDebug(listener.activity.logTag, Integer.toString(listener.activity.selectedBackupIndex));
        // Only the name reaches RestoreTask, which uses it for both the remote path and the local
        // download; index 0 always exists, because the dialog opens only for a non-empty list.
        listener.activity.new RestoreTask(listener.activity).execute(new File[] {
            new File(((FileMetadata)listener.backups.get(listener.activity.selectedBackupIndex)).getName())
        });
    }
}
