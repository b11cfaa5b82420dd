/*
 * Lists the files of a Dropbox folder on a background thread and reports to a callback on the main
 * thread. doInBackground stores a Dropbox failure in a field instead of throwing it. onPostExecute
 * then passes either that error or the file list to the callback.
 */
package app.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.util.List;

/**
 * Lists the files of the Dropbox folder given to execute() ("" is the app's root folder).
 */
public class DropboxFileListTask extends AsyncTask<String, Void, List<FileMetadata>> {

    public interface FileListCallback {
        void onFilesListed(List<FileMetadata> files);

        void onError(Exception e);
    }

    private final DbxClientV2 client;
    private final FileListCallback callback;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs these two in order and
     * makes the write visible to the main thread.
     */
    private Exception error;

    public DropboxFileListTask(DbxClientV2 client, FileListCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected List<FileMetadata> doInBackground(String... params) {
        try {
            // Only the first argument is used, and the listing is not recursive. Folders are left
            // out.
            return DropboxManager.listFiles(params[0], client);
        } catch (DbxException e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<FileMetadata> files) {
        // On failure the result is null, so the error is checked first.
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onFilesListed(files);
        }
    }
}
