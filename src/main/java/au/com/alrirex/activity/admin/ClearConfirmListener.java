package au.com.alrirex.activity.admin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * OK button of the clear-online-data confirmation: shows a progress dialog and runs
 * ClearOnlineDataTask on a worker thread; the task reports back through a handler on this thread.
 */
class ClearConfirmListener implements DialogInterface.OnClickListener {
    final ClearOnlineDataListener clearListener;

    ClearConfirmListener(ClearOnlineDataListener clearListener) {
        this.clearListener = clearListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProgressDialog progressDialog = new ProgressDialog(clearListener.activity);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new ClearOnlineDataTask(this, new Handler(), progressDialog)).start();
    }
}
