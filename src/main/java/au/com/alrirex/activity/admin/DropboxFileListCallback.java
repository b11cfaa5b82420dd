/*
 * Receives the Dropbox folder listing, keeps the names that end in csv in any case, and shows them
 * in a single-choice dialog whose choice and confirm listeners both share this object.
 * CsvChoiceListener stores the chosen position in selectedIndex and CsvImportConfirmListener reads
 * it, while view records which import button started the listing. Both outcomes close the progress
 * that importFromDropbox opened.
 */
package au.com.alrirex.activity.admin;

import android.view.View;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import app.dropbox.DropboxFileListTask;
import app.ui.AlertDialogBuilder;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * File list callback from Dropbox.
 */

class DropboxFileListCallback implements DropboxFileListTask.FileListCallback {

    final DataImportActivity activity;
    final View view;

    /**
     * Starts at 0, the item the dialog preselects, so pressing OK without tapping imports the
     * first file.
     */
    int selectedIndex;

    DropboxFileListCallback(DataImportActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onFilesListed(List<FileMetadata> result) {
        activity.hideProgress();
        // dialog show list of file (filter csv)
        final List<String> displayList = new ArrayList<String>();
        for (Metadata entry : result) {
            LogUtil.logDebugFormat(activity.logTag, "list file : %s", entry.getName());
            // The check lowercases the name first, so both Data.CSV and goods.csv are listed.
            if (entry.getName().toLowerCase().endsWith("csv")) {
                displayList.add(entry.getName());
            }
        }
        if (displayList.size() == 0) {
            activity.showErrorRes(R.string.msg_no_csv_file_found);
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle(R.string.select_csv_file_to_import);
            builder.setSingleChoiceItems(displayList.toArray(new CharSequence[displayList.size()]),
                    0, new CsvChoiceListener(this));
            builder.setPositiveButton(R.string.ok,
                    new CsvImportConfirmListener(this, displayList));
            builder.setNegativeButton(R.string.cancel,
                    new CsvCancelListener(this));
            builder.create().show();
        }
    }

    @Override
    public void onError(Exception e) {
        // show dropbox directory
        LogUtil.logDebugFormat(activity.logTag, "listFolderFailed : %s", e.getMessage());
        // The message names the Dropbox folder, Apps followed by the app name, to tell the user
        // where files are looked for.
        activity.showInfo(activity.getString(R.string.msg_no_csv_file_found) + " : " +
                "<DropBox>/Apps/" + activity.getString(R.string.app_name));
        activity.hideProgress();
    }
}
