/*
 * Checks the app version in the background and, back on the main thread, offers an update dialog
 * when the check returns nonzero. The update button opens the app's store page; with a result of 2
 * either button also finishes the activity, so that result forces leaving the screen. The context
 * must be an Activity, as both buttons and the show check cast it.
 */
package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.ui.AlertDialogBuilder;
import app.util.LogUtil;
import app.util.SystemUtil;
import app.util.VersionChecker;

import net.alrirex.tapbiz.R;

public class VersionCheckTask extends AsyncTask<Void, Void, Integer> {

    Context context;

    public VersionCheckTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        LogUtil.logDebug("VersionCheckTask", "VesionCheckTask doInBackground");
        return VersionChecker.checkAppVersion(context);
    }

    @Override
    protected void onPostExecute(final Integer result) {
        if (context == null) {
            return;
        }
        // A result of 0 shows nothing.
        if (result != 0) {
            AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder.setMessage(context.getString(R.string.msg_update_app, context.getString(R.string.app_name)));
            builder.setTitle(R.string.information);
            builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SystemUtil.openAppInPlayStore(context);
                    // a result of 2 closes the activity
                    if (result == 2) {
                        ((Activity) context).finish();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (result == 2) {
                        ((Activity) context).finish();
                    }
                }
            });
            // The dialog cannot be dismissed by back or outside taps, so one of the two buttons
            // must be chosen.
            builder.setCancelable(false);
            Dialog d = builder.create();
            // Showing the dialog is skipped when the activity is already finishing.
            if (d != null && !((Activity) context).isFinishing()) {
                d.show();
            }

        }
    }
}
