/*
 * Deletes the /sync_v2 folder from Dropbox and, only if that succeeds, resets the last auto-upload
 * time to 0. Any exception is logged and recorded in failed instead of being thrown. The outcome
 * is always passed through the handler to ClearDoneRunnable, which reads failed and dismisses the
 * progress dialog.
 */
package au.com.alrirex.activity.admin;

import android.app.ProgressDialog;
import android.os.Handler;

import au.com.alrirex.BaseApplication;

import app.util.LogUtil;
import app.util.AppPreferences;

import app.dropbox.DropboxClient;
import app.dropbox.DropboxManager;

class ClearOnlineDataTask implements Runnable {

    final ClearConfirmListener confirmListener;
    final Handler handler;
    final ProgressDialog progressDialog;
    boolean failed;

    ClearOnlineDataTask(ClearConfirmListener confirmListener, Handler handler, ProgressDialog progressDialog) {
        this.confirmListener = confirmListener;
        this.handler = handler;
        this.progressDialog = progressDialog;
        failed = false;
    }

    @Override
    public void run() {
        try {
            DropboxManager.delete("/sync_v2", DropboxClient.getClient());
            // reset last backup time
            AppPreferences.setAutoDataUploadLastTime(0);
        } catch (Exception e) {
            LogUtil.logDebug(confirmListener.clearListener.activity.logTag, "error during clear");
            if (BaseApplication.debuggable) {
                e.printStackTrace();
            }
            failed = true;
        }
        handler.post(new ClearDoneRunnable(this));
    }
}
