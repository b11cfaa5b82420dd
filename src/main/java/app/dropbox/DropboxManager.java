/*
 * Handles Dropbox account linking and file transfers for the app. Linking goes through
 * DropboxClient: a switch listener either starts the login or clears the stored authorization.
 * DropboxLinkTask checks the link by fetching the account's e-mail and drops the link when the
 * token is rejected. The file helpers take a client and pass Dropbox and I/O errors up to the
 * caller, and their uploads overwrite files of the same name. upload() and release() form a pair
 * around a one-permit semaphore.
 */
package app.dropbox;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.CompoundButton;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.util.IOUtil;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import app.util.AppPreferences;
import app.util.FormatUtil;
import app.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Semaphore;

public class DropboxManager {

    private static final String TAG = "DropboxManager";

    // held from upload() until release(), so one backup upload runs at a time
    private static final Semaphore uploadLock = new Semaphore(1);

    public interface DropboxLinkListener {
        void onLinkChanged();
    }

    /**
     * Looks up the linked account's e-mail address and reports it, or reports null when the
     * stored authorization was rejected (the link is dropped then).
     */
    public static class DropboxLinkTask extends AsyncTask<Void, Void, String> {

        public interface DropboxLinkCallback {
            void onLinkResult(String email);
        }

        private final DropboxLinkCallback callback;

        public DropboxLinkTask(DropboxLinkCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            // InvalidAccessTokenException is caught before the broader DbxException, so only a
            // rejected token unlinks the account.
            try {
                return DropboxClient.getClient().users().getCurrentAccount().getEmail();
            } catch (InvalidAccessTokenException e) {
                // Clearing the stored authorization makes isLinked() false. onPostExecute uses
                // that to tell this case apart from other failures.
                DropboxClient.reset();
            } catch (DbxException e) {
                LogUtil.logDebugFormat(TAG, "account lookup failed : %s", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String email) {
            // other failures (no network etc.) leave the link and report nothing
            if (email != null || !isLinked()) {
                // Reports in two cases only: with the e-mail on success, or with null once the
                // link has been dropped.
                callback.onLinkResult(email);
            }
        }
    }

    /**
     * The account counts as linked when either the credential or the older access token is stored.
     * reset() clears both.
     */
    public static boolean isLinked() {
        return !FormatUtil.isEmpty(AppPreferences.getDropboxSltCredential())
                || !FormatUtil.isEmpty(AppPreferences.getDropboxAccessToken());
    }

    /**
     * For a link switch: checking it opens Dropbox's login, unchecking it unlinks the account and
     * tells the listener.
     */
    public static CompoundButton.OnCheckedChangeListener createLinkChangeListener(final Activity activity, final DropboxLinkListener listener) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The isLinked() checks make the switch do nothing when it is set to the state the
                // link already has.
                if (isChecked && !isLinked()) {
                    // The new credential is stored later, by DropboxClient.refresh(), so the
                    // listener is not told here.
                    DropboxClient.authenticate(activity);
                } else if (!isChecked && isLinked()) {
                    DropboxClient.reset();
                    listener.onLinkChanged();
                }
            }
        };
    }

    private static String remotePath(String folder, String name) {
        // Joins the parts with exactly one slash. Both "/backup" and "/backup/" with "x.db" give
        // "/backup/x.db".
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }

    /**
     * Downloads the file into the local folder, under the name Dropbox reports for it.
     */
    public static FileMetadata downloadFile(String path, File folder, DbxClientV2 client) throws DbxException, IOException {
        // The local file takes the name from the download response's metadata. Both resources are
        // closed when the block ends, the stream before the downloader.
        try (DbxDownloader<FileMetadata> downloader = client.files().download(path);
             OutputStream out = new FileOutputStream(new File(folder, downloader.getResult().getName()))) {
            // Writes the whole body into the file and returns its metadata.
            return downloader.download(out);
        }
    }

    public static Properties loadProperties(String path, DbxClientV2 client) throws DbxException, IOException {
        DbxDownloader<FileMetadata> downloader = client.files().download(path);
        Properties properties = new Properties();
        try {
            // The file is read as UTF-8 text, not the ISO-8859-1 that Properties.load(InputStream)
            // assumes.
            properties.load(new InputStreamReader(downloader.getInputStream(), "UTF-8"));
        } finally {
            // Runs even when parsing throws, so the response is always closed.
            downloader.close();
        }
        return properties;
    }

    public static FileMetadata uploadStream(InputStream in, String folder, String name, DbxClientV2 client) throws DbxException, IOException {
        // OVERWRITE replaces a file already at that path instead of adding a renamed copy.
        return client.files().uploadBuilder(remotePath(folder, name)).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
    }

    public static FileMetadata uploadFile(File file, String folder, DbxClientV2 client) throws DbxException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            return uploadStream(in, folder, file.getName(), client);
        }
    }

    public static void uploadFiles(List<File> files, String folder, DbxClientV2 client, IOUtil.ProgressListener listener) throws DbxException, IOException {
        for (File file : files) {
            try (InputStream in = new FileInputStream(file)) {
                // Each file gets its own stream and upload call, in list order, and the listener
                // is fed per call. The first failure ends the loop, and files uploaded before it
                // stay in Dropbox.
                client.files().uploadBuilder(remotePath(folder, file.getName())).withMode(WriteMode.OVERWRITE).uploadAndFinish(in, listener);
            }
        }
    }

    /**
     * Uploads a backup; the caller calls release() when it is done.
     */
    public static FileMetadata upload(File file, String folder, DbxClientV2 client) throws DbxException, IOException, InterruptedException {
        // Blocks until the previous upload() has been released. An interrupt while waiting throws
        // InterruptedException without taking the permit.
        uploadLock.acquire();
        // If this throws, the permit is still held, and the caller has to call release() either
        // way.
        return uploadFile(file, folder, client);
    }

    public static void release() {
        // Each call returns one permit. A call with no matching upload() would let two uploads run
        // at the same time.
        uploadLock.release();
    }

    public static List<FileMetadata> listFiles(String folder, DbxClientV2 client) throws DbxException {
        return listAllFiles(folder, false, client);
    }

    /**
     * Lists the files (not folders) in the folder, and in its subfolders when recursive.
     */
    public static List<FileMetadata> listAllFiles(String folder, boolean recursive, DbxClientV2 client) throws DbxException {
        // folder paths are given with or without a trailing slash; the API takes them without
        if (folder.endsWith("/")) folder = folder.substring(0, folder.length() - 1);
        List<FileMetadata> files = new ArrayList<>();
        // Results come in pages, and start() fetches the first one.
        ListFolderResult result = client.files().listFolderBuilder(folder).withRecursive(recursive).start();
        while (true) {
            for (Metadata entry : result.getEntries()) {
                // Only file entries are kept, so folder entries are skipped.
                if (entry instanceof FileMetadata) {
                    files.add((FileMetadata) entry);
                }
            }
            // False means the last page has been read.
            if (!result.getHasMore()) {
                return files;
            }
            // The cursor of the previous page fetches the next one.
            result = client.files().listFolderContinue(result.getCursor());
        }
    }

    public static void delete(String path, DbxClientV2 client) throws DbxException {
        client.files().deleteV2(path);
    }

    public static void move(String from, String to, DbxClientV2 client) throws DbxException {
        client.files().moveV2(from, to);
    }

    public static boolean folderExists(String path) {
        try {
            // Uses the shared client rather than one passed in. A path that is a file gives false.
            return DropboxClient.getClient().files().getMetadata(path) instanceof FolderMetadata;
        } catch (DbxException e) {
            // Any Dropbox error, such as a missing path or no network, also counts as "no folder".
            return false;
        }
    }
}
