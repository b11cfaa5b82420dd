/*
 * Runs the Dropbox backup and restore settings screen. setupContent wires the buttons, switches
 * and interval spinner to AppPreferences and to the backup, restore and delete actions.
 * refreshBackupStatus, called on each orientation resume, enables those controls only while
 * Dropbox is linked. Restore and delete both start in fetchBackupList, which lists the remote zip
 * files newest first into mDropboxFileList and then opens a single-choice restore dialog or a
 * multi-select delete dialog whose positions index that list. A confirmed restore hands the chosen
 * name to RestoreTask, which downloads and restores off the main thread; deletions run on a plain
 * thread and report back through a Handler.
 */
package au.com.alrirex.activity.admin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import app.dropbox.DropboxClient;
import app.dropbox.DropboxFileListTask;
import app.dropbox.DropboxManager;
import app.ui.AlertDialogBuilder;
import app.ui.ListDialogFragment;
import app.util.AppPreferences;
import app.util.BackupUtil;
import app.util.FileUtil;
import app.util.FormatUtil;
import app.util.ImageSyncUtil;
import app.util.LogUtil;
import app.util.NetworkUtil;
import app.util.SystemUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alrirex.tapbiz.R;

public class BackupRestoreActivity extends BaseActivity implements DropboxManager.DropboxLinkTask.DropboxLinkCallback
                                                            , ImageSyncUtil.SyncListener, ListDialogFragment.ListSelectionListener {

    /**
     * Zip backups from the last listing, sorted newest first; dialog positions and
     * selectedBackupIndex index into this list, so it must stay unchanged between listing and
     * selection.
     */
    private List<FileMetadata> mDropboxFileList;
    TextView emailView;
    /**
     * Position chosen in the restore dialog; it is reset to 0 each time that dialog opens and read
     * by RestoreConfirmOkListener when the restore is confirmed.
     */
    int selectedBackupIndex;
    SwitchCompat dropboxLinkSwitch;
    Button onlineBackupButton;
    Button restoreButton;
    Button deleteOnlineButton;
    CompoundButton autoBackupSwitch;
    /**
     * Stored interval values, one per entry of R.array.auto_backup_interval in the same order, so
     * spinner position pos maps to intervalOptions[pos]; for example, position 2 stores 14.
     */
    Integer[] intervalOptions = new Integer[]{1, 7, 14, 30, 90, 180, 365};

    @Override
    protected void onOrientationResume() {
        // Refreshes the Dropbox client first, then redraws the link state and last backup time
        // each time the screen resumes.
        super.onOrientationResume();
        LogUtil.logDebug(logTag, "onResume");
        DropboxClient.refresh();
        refreshBackupStatus();
    }

    /**
     * Mode 0 ends in the restore dialog and mode 1 in the delete dialog; any other value only
     * rebuilds the list. The progress shown here is hidden by either callback.
     */
    private void fetchBackupList(final int mode){
        showProgressWithMessage(null);
        new DropboxFileListTask(DropboxClient.getClient(),
                new DropboxFileListTask.FileListCallback() {
                    @Override
                    public void onFilesListed(List<FileMetadata> list) {
                        hideProgress();
                        mDropboxFileList = new ArrayList<>();
                        for(Metadata metadata: list){
                            LogUtil.logDebugFormat(logTag, "list file : %s", metadata.getName());
                            // Keeps only files, not folders, whose name ends with zip in any
                            // letter case: backup_x.ZIP passes, while notes.txt is dropped.
                            if(metadata instanceof FileMetadata && metadata.getName().toLowerCase().endsWith("zip")) {
                                mDropboxFileList.add((FileMetadata) metadata);
                            }
                        }

                        // sort list by latest first
                        Collections.sort(mDropboxFileList, new Comparator<FileMetadata>() {
                            @Override
                            public int compare(FileMetadata m1, FileMetadata m2) {
                                // Client-modified times are compared only when both files have
                                // one; otherwise both fall back to server-modified time. The
                                // arguments are reversed so the newest file comes first.
                                if(m1.getClientModified() != null && m2.getClientModified() != null) {
                                    return m2.getClientModified().compareTo(m1.getClientModified());
                                } else {
                                    return m2.getServerModified().compareTo(m1.getServerModified());
                                }
                            }
                        });

                        // An empty result shows an error instead of an empty dialog, which also
                        // guarantees that the restore dialog's preselected index 0 exists.
                        if(mDropboxFileList.size() == 0){
                            showErrorRes(R.string.msg_no_backup_file);
                        } else {
                            if(mode == 0) {
                                showRestoreDialog(mDropboxFileList);
                            } else if (mode == 1){
                                showDeleteDialog();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A listing failure is shown to the user as having no backup files, not as
                        // a separate error.
                        LogUtil.logDebugFormat(logTag, "listFolderFailed : %s" ,e.getMessage());
                        showInfoRes(R.string.msg_no_backup_file);
                        hideProgress();
                    }
                })
                .execute("");
    }

    /**
     * Labels follow the order of metadataList, so the index chosen here is the same index used to
     * read the list that RestoreConfirmListener holds.
     */
    private void showRestoreDialog(List<FileMetadata> metadataList) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        List<String> labels = new ArrayList<String>();
        for(FileMetadata metadata: metadataList) {
            labels.add(buildBackupLabel(metadata));
        }
        alertDialogBuilder.setTitle(R.string.select_backup_to_restore);;
        // the first item is preselected
        selectedBackupIndex = 0;
        alertDialogBuilder.setSingleChoiceItems(labels.toArray(new String[metadataList.size()]), 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.logDebug(logTag, Integer.toString(which));
                selectedBackupIndex = which;
            }
        });
        // Confirming does not restore directly; RestoreConfirmListener first asks again with a
        // warning dialog.
        alertDialogBuilder.setPositiveButton(R.string.restore, new RestoreConfirmListener(this, metadataList));
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Builds one row per entry of mDropboxFileList, holding the name with backup_ removed and its
     * short size, so the row positions reported to onItemsSelected index that list.
     */
    private void showDeleteDialog(){
        List<List<String>> data = new ArrayList<>();
        for(FileMetadata metadata: mDropboxFileList) {
            List<String> record = new ArrayList<>();
            record.add(metadata.getName().replace("backup_", ""));
            record.add(Formatter.formatShortFileSize(this, metadata.getSize()));
            data.add(record);
        }

        String[] columns = new String[] {getString(R.string.name), getString(R.string.size)};
        float[] weights = new float[] {1.0f, 0.5f};
        ListDialogFragment dialog = ListDialogFragment.newInstance(data, columns, weights, R.string.delete, false, this);
        dialog.show(getSupportFragmentManager(), "test");
    }

    private String buildBackupLabel(FileMetadata metadata) {
        // Every occurrence of backup_ is removed from the name; for example, backup_shop.zip of
        // about 1.5 MB becomes a label like shop.zip (1.5 MB).
        return String.format("%s (%s)", metadata.getName().replace("backup_", ""),
                Formatter.formatShortFileSize(this, metadata.getSize()));
    }

    /**
     * Returns true and shows a message when an import is running, or when an export is running or
     * BaseApplication reports a recent session; the backup and restore buttons stop on true.
     */
    boolean isBackupBusy(){
        if(BaseApplication.importing) {
            showInfoRes(R.string.msg_backup_already_executing);
            return true;
        }
        if(BaseApplication.exporting || BaseApplication.isSessionRecent()){
            showInfoRes(R.string.msg_sync_proc_running);
            return true;
        }
        return false;
    }

    @Override
    public void onLinkResult(String email) {
        if(email != null){
            emailView.setText(email);
        } else {
            refreshBackupStatus();
            showErrorRes(R.string.msg_dropbox_exception_authentication_fail);
        }
    }

    /**
     * Shows msg in a non-cancelable dialog whose OK button does nothing and whose neutral button
     * opens the Dropbox website, then hides any progress indicator.
     */
    public void showOnlineBackupError(String msg) {
        LogUtil.logDebugFormat(logTag, "onlineBakupFailed : %s" ,msg);
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setTitle(R.string.error);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.setNeutralButton("Dropbox", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Uri uri = Uri.parse("http://www.dropbox.com/");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
        alertDialogBuilder.show();
        hideProgress();
    }

    @Override
    protected void setupContent() {
        setTitle(R.string.backup_restore);
        setContentView(R.layout.admin_backup);

        dropboxLinkSwitch = (SwitchCompat) findViewById(R.id.switch_dropbox_link);
        dropboxLinkSwitch.setOnCheckedChangeListener(DropboxManager.createLinkChangeListener(this, new DropboxManager.DropboxLinkListener() {
            @Override
            public void onLinkChanged() {
                refreshBackupStatus();
            }
        }));

        // online backup button
        onlineBackupButton = (Button) findViewById(R.id.online_backup_now);
        onlineBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isBackupBusy()) {
                    return;
                }

                // The backup starts only when a network is available; progress stays visible until
                // a later callback hides it.
                if(NetworkUtil.checkNetworkAvailable(BackupRestoreActivity.this, true)) {
                    showProgressWithMessage(getString(R.string.msg_backup_running));
                    BackupUtil.runOnlineBackup(BackupRestoreActivity.this, false);
                }
            }
        });

        // restore from auto backup button
        restoreButton = (Button) findViewById(R.id.button_restore_from_auto_backup_file);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isBackupBusy()) {
                    return;
                }
                fetchBackupList(0);
            }
        });

        // auto backup switch
        autoBackupSwitch = (CompoundButton) findViewById(R.id.switch_automatic_backup);
        // Each preference control is set from AppPreferences before its listener is attached, so
        // the initial state is not written back.
        autoBackupSwitch.setChecked(AppPreferences.isAutoBackupEnabled());
        autoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                LogUtil.logDebugFormat(logTag, "checked changed %b", bChecked);
                AppPreferences.setAutoBackupEnabled(bChecked);
            }
        });

        // auto backup on wifi only
        final CheckBox localOnlyCheck = (CheckBox) findViewById(R.id.cb_auto_backup_wifi_only);
        localOnlyCheck.setChecked(AppPreferences.isAutoBackupWifiOnly());
        localOnlyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                AppPreferences.setAutoBackupWifiOnly(bChecked);
            }
        });

        // notify when backup complete
        final CheckBox notifyCheck = (CheckBox) findViewById(R.id.cb_notify_auto_backup_complete);
        notifyCheck.setChecked(AppPreferences.isAutoBackupNotifyWhenComplete());
        notifyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                AppPreferences.setAutoBackupNotifyWhenComplete(bChecked);
            }
        });

        // auto backup interval
        int interval = AppPreferences.getAutoBackupInterval();
        Spinner spinner = (Spinner)findViewById(R.id.auto_backup_interval);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.auto_backup_interval));
        spinner.setAdapter(adapter);
        // indexOf maps the stored value back to a position: a stored 30 selects position 3, and a
        // value not in intervalOptions gives -1.
        spinner.setSelection(Arrays.asList(intervalOptions).indexOf(interval));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // Stores the option value, not the spinner position.
                AppPreferences.setAutoBackupInterval(intervalOptions[pos]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        deleteOnlineButton = (Button) findViewById(R.id.button_delete_online_backup_file);
        deleteOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchBackupList(1);
            }
        });
        emailView = (TextView) findViewById(R.id.db_email);

        View clearBackupDateButton = findViewById(R.id.clear_last_backup_date);
        // The clear-date button is visible only in debuggable builds; it stores null, which
        // refreshBackupStatus shows as not available.
        if (BaseApplication.debuggable) {
            clearBackupDateButton.setVisibility(View.VISIBLE);
        } else {
            clearBackupDateButton.setVisibility(View.GONE);
        }
        clearBackupDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences.setAutoBackupDropboxLastTime(null);
                refreshBackupStatus();
            }
        });
    }

    /**
     * Redraws the last backup time and matches the enabled state of every Dropbox-dependent
     * control to DropboxManager.isLinked.
     */
    public void refreshBackupStatus(){
        TextView mLastBackUpDateTime = (TextView) findViewById(R.id.last_auto_backup_datetime);
        LogUtil.logDebug(logTag,"last backup : " + AppPreferences.getAutoBackupDropboxLastTime());
        mLastBackUpDateTime.setText(getString(R.string.last_backup, AppPreferences.getAutoBackupDropboxLastTime() == null ? getString(R.string.not_available) : FormatUtil.formatDateAndTime(AppPreferences.getAutoBackupDropboxLastTime())));

        boolean dropboxLinked = DropboxManager.isLinked();
        dropboxLinkSwitch.setChecked(dropboxLinked);

        autoBackupSwitch.setEnabled(dropboxLinked);
        restoreButton.setEnabled(dropboxLinked);
        onlineBackupButton.setEnabled(dropboxLinked);
        deleteOnlineButton.setEnabled(dropboxLinked);
        // The email is cleared here and filled in again by onLinkResult once DropboxLinkTask
        // finishes.
        emailView.setText(null);

        // When Dropbox is unlinked, auto backup is switched off both on screen and in preferences.
        if(!dropboxLinked) {
            autoBackupSwitch.setChecked(false);
            AppPreferences.setAutoBackupEnabled(false);
        } else {
            // THREAD_POOL_EXECUTOR runs the link task in parallel instead of queuing it behind
            // other AsyncTasks on the default serial executor.
            new DropboxManager.DropboxLinkTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Hiding progress here also ends the backup spinner on the success path of onSyncFinished.
        hideProgress();
    }

    // sync listener
    @Override
    public void onSyncFinished(boolean success){
        // Success shows a completion message and redraws the status; failure goes through
        // showOnlineBackupError, so both paths hide the progress.
        LogUtil.logDebugFormat(logTag, "imageSync For onlineBakupCompleted : %b", success);
        if(success) {
            showInfo(getString(R.string.completed));
            refreshBackupStatus();
        } else {
            showOnlineBackupError(getString(R.string.failed));
        }
    }

    public void startDropboxAuth(String userId) {
        // Starts an image upload sync with this activity passed as the callback; userId is not
        // read.
        ImageSyncUtil.uploadSyncWithCallback(this);
    }

    /**
     * Downloads one backup from the Dropbox root and restores it in the background, using only the
     * file name of the File argument. The Context must be an Activity, because onPostExecute casts
     * it.
     */
    class RestoreTask extends AsyncTask<File, Void, Boolean> {

        Context mContext;

        public RestoreTask(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(File... params) {
            boolean result = false;
            File backupFile = null;
            try {
                // The remote path is the name prefixed with a slash, and the local copy goes into
                // the backup directory under the same name.
                File tempDir = FileUtil.getBackupDir();
                // download
                backupFile = new File(tempDir, params[0].getName());
                DropboxManager.downloadFile("/" + params[0].getName(), tempDir, DropboxClient.getClient());

                // restore
                if(backupFile.getName().startsWith("backup_")){
                    result = BackupUtil.restoreFullBackup(backupFile);
                } else {
                    result = BackupUtil.restoreDatabaseBackup(backupFile, backupFile.getName().endsWith("a.zip"));
                    if(result) {
                        ImageSyncUtil.syncDownload();
                    }
                }
                // This flag is cleared after any restore attempt that did not throw, whether it
                // returned true or false.
                AppPreferences.setSirFlag(false);
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                // The downloaded copy is deleted whether the restore succeeded, failed or threw.
                if(backupFile != null) {
                    backupFile.delete();
                }
            }

            return result;
        }

        @Override
        protected void onPreExecute(){
            showProgressWithMessage(getString(R.string.msg_restore_running));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                showInfoRes(R.string.msg_restore_completed);
            } else {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(mContext);
                alertDialogBuilder.setMessage(mContext.getString(R.string.msg_data_format_not_supported)+ "\n" + mContext.getString(R.string.msg_update_app, mContext.getString(R.string.app_name)) + "\n\n" + getString(R.string.msg_check_disk_space));
                alertDialogBuilder.setTitle(R.string.error);
                alertDialogBuilder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SystemUtil.openAppInPlayStore(BackupRestoreActivity.this);
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                alertDialogBuilder.setCancelable(false);
                Dialog alertDialog = alertDialogBuilder.create();
                // The dialog is shown only while the activity is not finishing, because showing a
                // dialog for a finishing activity can throw.
                if (alertDialog != null && !((Activity) mContext).isFinishing()) {
                    alertDialog.show();
                }
            }
            hideProgress();
        }
    }

    @Override
    public void onFileDownloaded(File sharedFile) {

    }

    @Override
    public void onItemsSelected(SparseBooleanArray checked) {
        // Only keys whose value is true are collected, and each key indexes mDropboxFileList as
        // built for showDeleteDialog; for example, {0:true, 2:false, 3:true} selects entries 0 and
        // 3.
        final List<FileMetadata> selected = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                int pos = checked.keyAt(i);
                LogUtil.logDebugFormat(logTag, "selected pos : %d", pos);
                selected.add(mDropboxFileList.get(pos));
            }
        }

        if(selected.size() == 0){
            showError(getString(R.string.msg_common_select, getString(R.string.file)));
            return;
        }

        // Created on the calling main thread, so the worker thread can post the toast back to the
        // UI.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            // Set once any delete succeeds. A failed delete is only logged and the loop continues,
            // so the toast appears if at least one file was removed.
            boolean deleted;
                @Override
                public void run() {
                    for(int i = 0; i < selected.size(); i++) {
                        try {
                            DropboxManager.delete("/" + selected.get(i).getName(), DropboxClient.getClient());
                            deleted = true;
                        } catch (DbxException e) {
                            e.printStackTrace();
                        }
                    }
                    if(deleted) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BackupRestoreActivity.this, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
        }).start();
    }

    @Override
    public void onSelectionCancelled() {

    }
}
