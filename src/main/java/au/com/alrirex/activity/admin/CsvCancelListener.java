package au.com.alrirex.activity.admin;

import android.content.DialogInterface;

/**
 * Cancel button of the CSV file choice: nothing is imported.
 */
class CsvCancelListener implements DialogInterface.OnClickListener {
    final DropboxFileListCallback callback;

    CsvCancelListener(DropboxFileListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
