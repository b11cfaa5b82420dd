/*
 * Records which CSV file the user picks in the Dropbox file dialog by writing the clicked position
 * into the shared callback's selectedIndex, which the confirm listener reads later.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;

import app.util.LogUtil;

/**
 * OnClickListener for CSV file list selection.
 */

class CsvChoiceListener implements DialogInterface.OnClickListener {

    final DropboxFileListCallback callback;

    CsvChoiceListener(DropboxFileListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.logDebug(callback.activity.logTag, Integer.toString(which));
        callback.selectedIndex = which;
    }
}
