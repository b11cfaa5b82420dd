/*
 * Lets the user move the app's database between this device and a Dropbox folder: upload local
 * data, download the online copy, clear the online copy, and set the device name and timed auto
 * upload. Every status change goes through refreshSyncStatus. It resets the shared fields and
 * button states, then, when linked, loads the remote header on a background task and enables only
 * the actions that header allows. The upload and download listeners read those fields to choose
 * the confirmation wording and to warn when the side being overwritten holds more than 20 extra
 * customers or bookings. The chosen action runs in SyncTask, whose result feeds showSyncResult and
 * another refresh.
 */
package au.com.alrirex.activity.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;

import app.ui.AlertDialogBuilder;

import app.util.AppConstants;
import app.util.BackupHeader;
import app.util.DataSyncExecutor;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.NetworkUtil;
import app.util.AppPreferences;
import app.util.SystemUtil;

import com.dropbox.core.DbxException;

import app.dropbox.DropboxClient;
import app.dropbox.DropboxManager;

import net.alrirex.tapbiz.R;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;

/**
 * Implements the link callback so DropboxLinkTask can report the linked account name, or null on
 * authentication failure, to onLinkResult.
 */
public class DataSyncActivity extends BaseActivity implements DropboxManager.DropboxLinkTask.DropboxLinkCallback {

    /**
     * Here the local code appears only in a log line; the online code is also passed to
     * isOnlineDataImportable.
     */
    int localVersionCode, onlineVersionCode;
    /**
     * localModified is the database file's last-modified time in milliseconds; onlineModified is
     * null until a remote header loads, which the upload listener checks before comparing.
     */
    Long onlineModified, localModified;
    /**
     * Captured once from the layout so each refresh can undo the red highlighting.
     */
    int defaultTextColor;
    /**
     * Counts from the remote header, compared with the CustomerMgr and BookingMgr counts for the
     * 20-record warnings; refreshSyncStatus does not reset them, so they keep the values of the
     * last header that loaded.
     */
    int onlineCustomerCount, onlineBookingCount;
    boolean onlineIsIos;

    EditText deviceNameField;
    Spinner uploadIntervalSpinner;
    TextView onlineTimestamp, localTimestamp, localVersion, onlineVersion, uploadedBy, dbEmail;
    Button syncButton, uploadButton, refreshButton, appUpdateButton, clearButton;

    private CompoundButton dropboxSwitch, dataSyncSwitch, autoUploadSwitch;

    @Override
    protected void setupContent() {
        setTitle(R.string.data_sync);
        setContentView(R.layout.data_sync);

        deviceNameField = (EditText) findViewById(R.id.device_name);
        Button updateDeviceNameButton = (Button) findViewById(R.id.update_device_name);

        uploadButton = (Button) findViewById(R.id.upload_current_data);
        uploadButton.setOnClickListener(uploadClickListener);

        syncButton = (Button) findViewById(R.id.sync_with_online_data);
        syncButton.setOnClickListener(syncClickListener);

        clearButton = (Button) findViewById(R.id.clear_online_data);
        clearButton.setOnClickListener(clearClickListener);

        refreshButton = (Button) findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshSyncStatus();
            }
        });

        appUpdateButton = (Button) findViewById(R.id.app_update);
        appUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtil.openAppInPlayStore(DataSyncActivity.this);
            }
        });

        localVersion = (TextView) findViewById(R.id.local_app_version);
        // If the package lookup fails, localVersionCode stays 0 and the version label keeps its
        // layout text, which SyncTask later sends as the app version.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            localVersionCode = pInfo.versionCode;
            localVersion.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        onlineVersion = (TextView) findViewById(R.id.online_app_version);
        localTimestamp = (TextView) findViewById(R.id.current_data_timestamp);
        onlineTimestamp = (TextView) findViewById(R.id.online_data_timestamp);
        defaultTextColor = localTimestamp.getTextColors().getDefaultColor();

        uploadedBy = (TextView) findViewById(R.id.uploaded_by);


        // set current name value
        deviceNameField.setText(AppPreferences.getDeviceNameForSync());
        // set event
        updateDeviceNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is rejected and the stored one stays as it was; the name is saved
                // only by this button, while SyncTask reads the field's current text at upload
                // time, even if it was never saved.
                if (FormatUtil.isEmptyEditText(deviceNameField)) {
                    showError(getString(R.string.msg_mandate_common, getString(R.string.device_name)));
                } else {
                    AppPreferences.setDeviceNameForSync(deviceNameField.getText().toString());
                    Toast.makeText(DataSyncActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // dropbox link button
        dropboxSwitch = (CompoundButton) findViewById(R.id.switch_dropbox_link);
        // set event.
        dropboxSwitch.setOnCheckedChangeListener(DropboxManager.createLinkChangeListener(this,
                new DropboxManager.DropboxLinkListener() {
                    @Override
                    public void onLinkChanged() {
                        // Any link or unlink re-runs the full status refresh so the buttons follow
                        // the new link state.
                        refreshSyncStatus();
                    }
                }));

        dbEmail = (TextView) findViewById(R.id.db_email);

        final LinearLayout coverLayout = (LinearLayout) findViewById(R.id.cover);
        // Clickable so the overlay swallows taps and the controls under it can't be used while
        // multi-device sync is off.
        coverLayout.setClickable(true);
        if (AppPreferences.isUseMultiDeviceSync()) {
            coverLayout.setVisibility(View.GONE);
        } else {
            coverLayout.setVisibility(View.VISIBLE);
        }

        // switch to use sync
        dataSyncSwitch = (CompoundButton) findViewById(R.id.switch_data_sync_enable);
        // The initial state is set before the listener is attached, so opening the screen neither
        // writes the preference nor triggers a refresh.
        dataSyncSwitch.setChecked(AppPreferences.isUseMultiDeviceSync());
        dataSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // enable/disable all components
                if (!isChecked) {
                    coverLayout.setVisibility(View.VISIBLE);
                    // Unchecking auto upload fires that switch's listener, which saves the
                    // preference and cancels the scheduled upload.
                    autoUploadSwitch.setChecked(false);
                } else {
                    coverLayout.setVisibility(View.GONE);
                }
                // change status
                AppPreferences.setUseMultiDeviceSync(isChecked);
                refreshSyncStatus();
            }
        });

        // auto upload
        autoUploadSwitch = (CompoundButton) findViewById(R.id.switch_auto_upload_enable);
        // Same ordering as above, so loading the screen doesn't schedule or cancel anything.
        autoUploadSwitch.setChecked(AppPreferences.isAutoDataUploadEnabled());
        autoUploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.setAutoDataUploadEnabled(isChecked);
                LogUtil.logDebugFormat(logTag, "auto upload set to %b", AppPreferences.isAutoDataUploadEnabled());
                if (isChecked) {
                    ((BaseApplication) getApplication()).scheduleAutoUpload();
                } else {
                    ((BaseApplication) getApplication()).cancelAutoUpload();
                }
            }
        });

        // upload interval spinner
        uploadIntervalSpinner = (Spinner) findViewById(R.id.spinner_upload_interval);
        // Values are minutes, kept as strings so the same array feeds the adapter and the lookup
        // of the saved value; getPosition returns -1 if the saved value is not one of them.
        final String intervals[] = new String[]{"1", "5", "10", "15", "30", "60"};
        ArrayAdapter<String> uploadIntervalAdapter = new ArrayAdapter<>(this, R.layout.spinner_textview, intervals);
        uploadIntervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        uploadIntervalSpinner.setAdapter(uploadIntervalAdapter);

        // set current save
        uploadIntervalSpinner.setSelection(
                uploadIntervalAdapter.getPosition(String.valueOf(AppPreferences.getAutoDataUploadIntervalMins())));

        uploadIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Maps the position back to minutes: position 3 gives "15" and stores 15. A
                // running schedule is cancelled and then rescheduled so the new interval takes
                // effect.
                AppPreferences.setAutoDataUploadIntervalMins(Integer.parseInt(intervals[position]));

                // if auto upload enabled, reschedule with the new interval
                if (AppPreferences.isAutoDataUploadEnabled()) {

                    ((BaseApplication) getApplication()).cancelAutoUpload();
                    ((BaseApplication) getApplication()).scheduleAutoUpload();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // do nothing.
            }
        });

        // help
        findViewById(R.id.data_sync_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp(360000884333L);
            }
        });
    }

    /**
     * Initialises the client before isLinked is queried, then aligns the switch with the actual
     * link state and reloads the status.
     */
    @Override
    protected void onOrientationResume() {
        // start dropbox
        DropboxClient.refresh();
        // refresh status
        dropboxSwitch.setChecked(DropboxManager.isLinked());
        refreshSyncStatus();
    }

    /**
     * Upload flow: a network check, refusal while an export or import is running, a confirmation
     * worded by timestamp, an optional record-count warning, then SyncTask in mode 1.
     */
    View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // check network
            if (!NetworkUtil.checkNetworkAvailable(DataSyncActivity.this, true)) {
                return;
            }
            // exporting and importing are static flags on the application class, so a sync or
            // backup started anywhere else blocks this one.
            if (BaseApplication.exporting) {
                showInfoRes(R.string.msg_sync_proc_running);
            } else if (BaseApplication.importing) {
                showInfoRes(R.string.msg_backup_already_executing);
            } else {
                AlertDialogBuilder builder = new AlertDialogBuilder(DataSyncActivity.this);
                builder.setTitle(R.string.data_sync);
                // The upload button is enabled before the header arrives, so onlineModified may be
                // null, and the null check must come first because the comparison unboxes it.
                // Local 1000 vs online 2000 picks the online-newer warning, equal values give the
                // same-data notice, and a null or older online value gives the plain confirmation.
                if (onlineModified != null && localModified <= onlineModified) {
                    // Compared as long values because == on two Long objects compares references.
                    if (localModified.longValue() == onlineModified.longValue()) {
                        builder.setMessage(R.string.msg_local_online_same_data_for_sync);
                    } else {
                        builder.setMessage(R.string.msg_online_data_newer_than_local_for_upload);
                    }
                } else {
                    builder.setMessage(R.string.msg_confirm_upload_for_sync);
                }
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Warns only when online exceeds local by more than 20 in either table:
                        // 150 online customers vs 120 local gives 30 and the warning, while 140 vs
                        // 120 gives exactly 20 and uploads straight away.
                        if ((onlineCustomerCount - CustomerMgr.count()) > 20
                                || (onlineBookingCount - BookingMgr.getCount()) > 20) {
                            String msg = getString(R.string.msg_online_has_more_record_than_local)
                                    + buildSyncSummary();
                            AlertDialogBuilder warnDialog = new AlertDialogBuilder(DataSyncActivity.this);
                            warnDialog.setTitle(R.string.warning);
                            warnDialog.setMessage(msg);
                            warnDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            });
                            warnDialog.setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new SyncTask(DataSyncActivity.this, 1).execute();
                                }
                            });
                            warnDialog.show();
                        } else {
                            new SyncTask(DataSyncActivity.this, 1).execute();
                        }
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        }
    };

    /**
     * The download flow mirrors upload, but it checks for running tasks before the network and
     * runs SyncTask in mode 2.
     */
    View.OnClickListener syncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (BaseApplication.exporting) {
                showInfoRes(R.string.msg_sync_proc_running);
            } else if (BaseApplication.importing) {
                showInfoRes(R.string.msg_backup_already_executing);
            } else if (!NetworkUtil.checkNetworkAvailable(DataSyncActivity.this, true)) {
                // check network and return
                return;
            } else {
                AlertDialogBuilder builder = new AlertDialogBuilder(DataSyncActivity.this);
                builder.setTitle(R.string.data_sync);
                // The sync button is enabled only after a header has set onlineModified, and each
                // refresh disables it again before clearing that field, so both values are
                // non-null here.
                if (localModified > onlineModified) {
                    builder.setMessage(R.string.msg_local_data_newer_than_online_for_download);
                } else if (localModified.longValue() == onlineModified.longValue()) {
                    builder.setMessage(R.string.msg_local_online_same_data_for_sync);
                } else {
                    builder.setMessage(R.string.msg_confirm_download_for_sync);
                }

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // && binds tighter than ||, so this reads: online is empty in both tables,
                        // or local exceeds online by at most 20 in both. Local 200 customers vs
                        // online 150 gives 50 and the warning, unless online holds no customers
                        // and no bookings.
                        if ((onlineCustomerCount == 0 && onlineBookingCount == 0)
                                || (CustomerMgr.count() - onlineCustomerCount) <= 20
                                && (BookingMgr.getCount() - onlineBookingCount) <= 20) {
                            new SyncTask(DataSyncActivity.this, 2).execute();
                        } else {
                            String msg = getString(R.string.msg_local_has_more_record_than_online)
                                    + buildSyncSummary();
                            AlertDialogBuilder warnDialog = new AlertDialogBuilder(DataSyncActivity.this);
                            warnDialog.setTitle(R.string.warning);
                            warnDialog.setMessage(msg);
                            warnDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            });
                            warnDialog.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new SyncTask(DataSyncActivity.this, 2).execute();
                                }
                            });
                            warnDialog.show();

                        }
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        }
    };

    /**
     * Clearing runs through ClearOnlineDataListener and the classes it hands off to, which call
     * refreshSyncStatus when done.
     */
    View.OnClickListener clearClickListener = new ClearOnlineDataListener(this);

    // sync mode: 1 = upload, 2 = download
    public class SyncTask extends AsyncTask<Void, Integer, String> {
    	
        Context context;
        ProgressDialog progressDialog;
        int syncMode;
        /**
         * Filled from the views in onPreExecute on the UI thread, so doInBackground never touches
         * views.
         */
        String deviceName;
        String appVersion;
   	
        public SyncTask(Context context, int mode) {
            this.context = context;
            this.syncMode = mode;
        }
   	    
   	    @Override
   	    protected String doInBackground(Void... voids) {
   	    	// Stays null on success; a caught failure turns it into user-facing text, and
   	    	// showSyncResult uses that to choose between a toast and a dialog.
   	    	String msg = null;
            try {
                // A mode other than 1 or 2 does nothing and reports success.
                if (syncMode == 2) {
                    DataSyncExecutor.runRestore();
                } else if (syncMode == 1) {
                    DataSyncExecutor.runUploadSync(deviceName, appVersion.toString());
                }
            } catch (DbxException | IOException | SQLiteException e) {
                LogUtil.logDebug(logTag, "error during upload/download");
                e.printStackTrace();
                // Failures are sorted in this order: a SocketTimeoutException cause, then
                // exception text containing insufficient_space, then a generic retry message that
                // carries the exception text.
                if (e.getCause() != null && e.getCause() instanceof SocketTimeoutException) {
                    // if error due to timeout
                    LogUtil.logDebug(logTag, "TIMEOUT!!");
                    msg = getString(R.string.msg_dropbox_timeout) + "\n\n" + e.getMessage();
                } else if (e.getMessage() != null && e.getMessage().contains("insufficient_space")) {
                    // if error due to storage space
                    msg = getString(R.string.msg_dropbox_exception_storage_shortage) + "\n\n" + e.getMessage();
                } else {
                    msg = getString(R.string.msg_error_retry_later, e.getMessage());
                }
            }
   	        return msg;
   	    }

   	    @Override
   	    protected void onPreExecute() {
   	    	progressDialog = new ProgressDialog(DataSyncActivity.this);
   	    	// Not cancelable, so the user can't dismiss it while the transfer runs.
   	    	progressDialog.setCancelable(false);
   	    	progressDialog.setMessage(getString(R.string.msg_synchronize_cont));
   	    	progressDialog.show();

   	    	// copy
            deviceName = deviceNameField.getText().toString();
            appVersion = localVersion.getText().toString();
        }

   	    @Override
   	    protected void onPostExecute(String msg) {
    		// All UI work is skipped if the activity is finishing or the dialog is no longer
    		// showing; the result is then neither shown nor followed by a refresh.
    		if (!isFinishing()) {
   	    		if (progressDialog != null && progressDialog.isShowing()) {
   	    			progressDialog.dismiss();

                    // handle
                    showSyncResult(msg);

                    // update content
                    refreshSyncStatus();
                }
            }
        }
    }

    /**
     * null means success and gives a short toast. Any text appears in a dialog that must be
     * dismissed with OK, and its neutral button opens the Dropbox website in a browser.
     */
    private void showSyncResult(String msg) {
        if (msg == null) {
            Toast.makeText(this, R.string.msg_success_to_synchronize_data, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            builder.setNeutralButton("Dropbox", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri url = Uri.parse("http://www.dropbox.com/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    /**
     * status refresh including button state/color/dropbox/timestamp and app version
     */
    final void refreshSyncStatus() {

        // Reset first so values from an earlier header or link state can't drive the listeners
        // while the new header loads.
        onlineModified = null;
        onlineIsIos = false;

        // buttons are enabled later if required
        syncButton.setEnabled(false);
        uploadButton.setEnabled(false);
        clearButton.setEnabled(false);
        refreshButton.setEnabled(false);
        appUpdateButton.setEnabled(false);

        onlineTimestamp.setText(R.string.not_available);
        uploadedBy.setText(R.string.not_available);
        onlineVersion.setText(R.string.not_available);

        // current data status
        localModified = new File(AppConstants.DATABASE_FILE).lastModified();
        // File.lastModified returns 0 when the database file is missing, which then shows as the
        // epoch time.
        localTimestamp.setText(FormatUtil.formatDateTimeWithSeconds(new Date(localModified)));
        localTimestamp.setTextColor(defaultTextColor);

        // default color
        onlineTimestamp.setTextColor(defaultTextColor);

        // dropbox
        dbEmail.setText(null);

        // if dropbox is linked, check link status and load the online data status
        if (DropboxManager.isLinked()) {
            // Upload and refresh need only a link; sync, clear and app update wait for the header
            // below.
            uploadButton.setEnabled(true);
            refreshButton.setEnabled(true);

            // The link task reports back through onLinkResult with the account name or null.
            DropboxManager.DropboxLinkTask linkTask = new DropboxManager.DropboxLinkTask(this);
            linkTask.execute();

            // Uses THREAD_POOL_EXECUTOR rather than execute(), whose default serial executor would
            // queue this load behind the link task.
            new AsyncTask<Void, Void, Void>() {
                BackupHeader header = null;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressWithMessage(getString(R.string.msg_refresh_data_cont));
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Runs off the UI thread; header is read only in onPostExecute.
                    header = DataSyncExecutor.loadRemoteProperties();
                    return null;
                }

                @Override
                protected void onPostExecute(Void arg0) {
                    super.onPostExecute(arg0);

                    // header
                    if (header != null) {
                        // A null header leaves everything in its reset state, so only upload and
                        // refresh stay enabled.
                        try {
                            onlineModified = header.getDbTimestamp();
                            // This flag adds the (iOS) suffix to the shown version and is passed
                            // on to the importability check.
                            onlineIsIos = header.isSecondsTimestamp();
                            String version = header.getAppVersion();
                            onlineVersionCode = header.getAppVersionCode();
                            String msg = onlineIsIos ? version + " (iOS)" : version;
                            onlineVersion.setText(msg);

                            LogUtil.logDebugFormat(logTag, "app ver online : %d local : %d", onlineVersionCode, localVersionCode);

                            // make text color red if modified timestamp does not match
                            LogUtil.logDebugFormat(logTag, "online : %d  local : %d", onlineModified, localModified);
                            // Whichever side is newer turns red: online 2000 vs local 1000 reds
                            // the online timestamp.
                            if (!(onlineModified.longValue() == localModified.longValue())) {
                                if (onlineModified > localModified) {
                                    onlineTimestamp.setTextColor(Color.RED);
                                } else { // if local is later than online
                                    localTimestamp.setTextColor(Color.RED);
                                }
                            }

                            // make text color red if app version is mismatch
                            if (!DataSyncExecutor.isOnlineDataImportable(DataSyncActivity.this, onlineIsIos, onlineVersionCode)) {
                                // Either the update button or the sync button is enabled, never
                                // both, so data that fails the importability check can't be
                                // downloaded.
                                onlineVersion.setTextColor(Color.RED);
                                appUpdateButton.setEnabled(true);
                            } else {
                                syncButton.setEnabled(true);
                            }

                            onlineCustomerCount = header.getCustRecordCount();
                            onlineBookingCount = header.getBookingRecordCount();

                            onlineTimestamp.setText(FormatUtil.formatDateTimeWithSeconds(new Date(onlineModified)));
                            uploadedBy.setText(header.getDeviceName());

                            // now enable Clear button
                            clearButton.setEnabled(true);

                        } catch (NumberFormatException nume) {
                            // A NumberFormatException from a header getter skips the remaining
                            // steps, so clear stays disabled and any later labels keep their reset
                            // text.
                            if (BaseApplication.debuggable) {
                                nume.printStackTrace();
                            }
                        }
                    }
                    // Runs whether or not a header loaded, closing the progress shown in
                    // onPreExecute.
                    hideProgress();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private String buildSyncSummary() {
        // Builds two blocks for the warning text: local counts from the database managers, then
        // the online counts from the last header.
        return String.format("\n\n%s\n %s : %d  %s : %d \n\n%s\n%s : %d  %s : %d",
                getString(R.string.local_data),
                getString(R.string.customer), CustomerMgr.count(),
                getString(R.string.booking), BookingMgr.getCount(),
                getString(R.string.online_data),
                getString(R.string.customer), onlineCustomerCount,
                getString(R.string.booking), onlineBookingCount);
    }

    @Override
    public void onLinkResult(String name) {
        // A null name is treated as an authentication failure: stored auth is reset and the status
        // refreshed before the error shows. Otherwise the name fills the account label.
        if (name == null) {
            DropboxClient.reset();
            refreshSyncStatus();
            showErrorRes(R.string.msg_dropbox_exception_authentication_fail);
        } else {
            dbEmail.setText(name);
        }
    }
}
