/*
 * Moves the app's backup between local storage and a Dropbox folder. runUploadSync builds a zip
 * with BackupUtil and uploads it, with a sync.properties header, into a fresh temporary folder,
 * then replaces /sync_v2 with that folder. runRestore downloads the first Android or iOS zip from
 * /sync_v2 and restores it, keeping the device's own sync and backup settings.
 * BaseApplication.exporting and importing are shared flags that stop an upload from starting while
 * another upload or an import runs, and local work happens in two temp folders under the app data
 * path that are removed after each run.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import au.com.alrirex.BaseApplication;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;

import app.dropbox.DropboxClient;
import app.dropbox.DropboxManager;
import org.apache.commons.io.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

public class DataSyncExecutor {
    /**
     * Restores download into this folder and uploads build in the next one; clearTempFolder
     * deletes one of them after each run.
     */
    private static final String DOWNLOAD_TEMP_DIR = BaseApplication.appDataPath + "/tmp_dl";
    private static final String UPLOAD_TEMP_DIR = BaseApplication.appDataPath + "/tmp_ul";

    /*
     * sync properties
     */
    // upload sync properties file (sync.properties)
    private static void uploadSyncProperties(String itemType, String version, long time, String targetDir) throws DbxException, IOException {
        // The header records the app version, item type and database modified time; it is
        // serialised as UTF-8 text and uploaded from memory, with no local file.
        BackupHeader header = new BackupHeader(version, itemType, time);
        byte[] bytes = header.serialize().getBytes("UTF-8");
        InputStream in = new ByteArrayInputStream(bytes);
        DropboxManager.uploadStream(in, targetDir, "sync.properties", DropboxClient.getClient());
    }

    // download all file from dbox to local
    private static FileMetadata downloadSyncFile(String fileName) throws IOException, DbxException {
        // Ensures the download folder exists, because runRestore deletes it before each restore.
        File tmp = new File(DOWNLOAD_TEMP_DIR);
        LogUtil.logDebugFormat("DataSyncExecutor", "temp folder %s exists : %b", tmp.getName(), tmp.exists());
        if (!tmp.exists())  // make temp folder if not exists
            tmp.mkdirs();

        // download from dbox
        String prop = "/sync_v2/" + fileName;
        try {
            // Downloads /sync_v2/<fileName> into the temp folder; runRestore then opens it there
            // under the same name.
            FileMetadata metaData = DropboxManager.downloadFile(prop, tmp, DropboxClient.getClient());
            return metaData;
        } catch (DbxException | IOException ex) {
            ex.printStackTrace();
            LogUtil.logDebugFormat("DataSyncExecutor", "DbxException on downloading file %s",fileName);
            // The failure is rethrown so that runRestore aborts while its finally block still
            // runs.
            throw ex;
        }
    }

    // download and restore from dropbox
    // must run on background thread
    public static void runRestore() throws DbxException, IOException {
        // Device-local sync, reminder and backup settings are read before restoring because the
        // restored backup may carry another device's values; the finally block writes them back
        // whether the restore succeeds or fails.
        boolean isOn = AppPreferences.isAutoDataUploadEnabled();
        int interval = AppPreferences.getAutoDataUploadIntervalMins();
        boolean reminder = AppPreferences.isAutoReminderUse();
        String deviceName = AppPreferences.getDeviceNameForSync();
        boolean autoBackupOn = AppPreferences.isAutoBackupEnabled();
        int autoBackupInterval = AppPreferences.getAutoBackupInterval();
        int autoReminderMode = AppPreferences.getAutoReminderMode();
        boolean isAndroid = true;

        try {
            // clear old download folder
            try {
                // A leftover folder from an earlier run is removed; a failed delete is ignored.
                FileUtils.deleteDirectory(new File(DOWNLOAD_TEMP_DIR));
            } catch (IOException e) {
                if (BaseApplication.debuggable) e.printStackTrace();
            }

            FileMetadata foundFile = null;
            // find the first a.zip or i.zip backup file
            for (FileMetadata entry: DropboxManager.listFiles("/sync_v2", DropboxClient.getClient())) {
                if (entry.getName().endsWith("a.zip") || entry.getName().endsWith("i.zip")) {
                    foundFile = downloadSyncFile(entry.getName());
                    isAndroid = entry.getName().endsWith("a.zip");
                    break;
                }
            }
            // If /sync_v2 has no matching zip, the restore fails with an IOException.
            if (foundFile == null)
                throw new IOException();

            // import from downloaded file
            File zipFile = new File(DOWNLOAD_TEMP_DIR, foundFile.getName());
            BackupUtil.restoreDatabaseBackup(zipFile, isAndroid);
        } finally {
            // restore preference
            AppPreferences.setAutoDataUploadEnabled(isOn);
            AppPreferences.setAutoDataUploadIntervalMins(interval);
            AppPreferences.setAutoReminderUse(reminder);
            AppPreferences.setAutoReminderMode(autoReminderMode);
            AppPreferences.setDeviceNameForSync(deviceName);
            AppPreferences.setAutoBackupEnabled(autoBackupOn);
            AppPreferences.setAutoBackupInterval(autoBackupInterval);
            // remove temp data
            clearTempFolder(false);
            ImageSyncUtil.syncDownload();
        }
    }

    // load remote property fole
    public static BackupHeader loadRemoteProperties() {
        BackupHeader header;
        try {
            // Any failure, including a missing file, yields null rather than an exception, so
            // callers must check for null.
            Properties prop = DropboxManager.loadProperties("/sync_v2/sync.properties", DropboxClient.getClient());
            header = new BackupHeader(prop);
        } catch (Exception e) {
            // file not found
            LogUtil.logDebug("DataSyncExecutor", "sync.prop not found on dbox");
            header = null;
        }
        return header;
    }

    // check version level for online data import
    public static boolean isOnlineDataImportable(Context context, boolean isIOSData, int onlineVersion) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Android data needs the app's versionCode at or above the online version. iOS data
            // compares both values after integer division by 10, so app 1234 accepts online 1239
            // (123 >= 123) but not 1240.
            boolean ret = (!isIOSData && packageInfo.versionCode >= onlineVersion) ||
                    (isIOSData && (packageInfo.versionCode/10) >= (onlineVersion/10));
            LogUtil.logDebugFormat("DataSyncExecutor", "online data importable ? %b app ver %d online ver %d isIOSData %b ",
                    ret, packageInfo.versionCode, onlineVersion, isIOSData);
            return ret;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name counts as not importable.
            return false;
        }
    }

    // clear backup & restore working folder
    private static void clearTempFolder(boolean isSyncUpload) {
        // Resets exporting on both upload and restore runs, which releases the guard in
        // runUploadSync.
        BaseApplication.exporting = false;
        String dir = isSyncUpload ? UPLOAD_TEMP_DIR : DOWNLOAD_TEMP_DIR;
        // clear old download dir -- forget it if clear failed
        try {
            FileUtils.deleteDirectory(new File(dir));
        } catch (IOException e) {
            if (BaseApplication.debuggable)
                e.printStackTrace();
        }
    }

    // main export sync routine -- using dropbox client
    public static void runUploadSync(String itemType, String version) throws DbxException, IOException {

        // compare flag bet backup and sync upload task and b/n itself to prevent simultaneous running.
        if (BaseApplication.exporting || BaseApplication.importing) {
            // The method returns quietly, without an error, while an export or import is under
            // way.
            LogUtil.logDebug("DataSyncExecutor", "another upload sync / backup process runnning.");
            return;
        }

        // Once exporting is set, the finally block always clears it through clearTempFolder(true),
        // even when a step throws.
        try {
            // export flag as running
            BaseApplication.exporting = true;
            // temp folder name on dropbox with UUID and date
            String targetDir = null;
            DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String uuid = UUID.randomUUID().toString().substring(0, 6);
            // Gives a unique working folder such as /sync_temp_ab12cd_ followed by the yyyyMMdd
            // date, so a half-finished upload never lands in /sync_v2.
            targetDir = "/sync_temp" + "_" + uuid + "_" + df.format(new Date());

            // get db file modified time
            long lm = new File(AppConstants.DATABASE_FILE).lastModified();
            LogUtil.logDebug("DataSyncExecutor", "start uploading process");
            // create backup file
            File zipFile = BackupUtil.createBackup(UPLOAD_TEMP_DIR);
            // upload backup file
            uploadFile(zipFile, targetDir);
            // upload prop file
            uploadSyncProperties(itemType, version, lm, targetDir);

            // remove previous sync folder
            try {
                // Deleting the old folder may fail, for example when none exists yet; the failure
                // is logged and the move still runs.
                DropboxManager.delete("/sync_v2", DropboxClient.getClient());
            } catch (DbxException e) {
                LogUtil.logDebugFormat("DataSyncExecutor", "sync folder delete failed ---> ok %s", e.getMessage());
            }

            // rename temp sync folder to sync bf upload done
            DropboxManager.move(targetDir, "/sync_v2", DropboxClient.getClient());

            // save backup time
            AppPreferences.setAutoDataUploadLastTime(lm);
            LogUtil.logDebug("DataSyncExecutor", "end uploading process");
        } finally {
            clearTempFolder(true);
            // Images are uploaded after the temp folder is cleared, whether or not the data upload
            // succeeded.
            ImageSyncUtil.uploadAllImages();
        }
    }

    // upload file w/ local info and object
    private static void uploadFile(File file, String targetDir) throws IOException, DbxException {
        try {
            // The zip goes into targetDir under its local file name; the returned revision is only
            // logged, and failures are rethrown to runUploadSync.
            FileMetadata returnFile = DropboxManager.uploadFile(file, targetDir, DropboxClient.getClient());
            LogUtil.logDebugFormat("DataSyncExecutor", "The uploaded to DB : %s rev : %s",
                    file.getName(), returnFile.getRev());
        } catch (DbxException | IOException ex) {
            ex.printStackTrace();
            LogUtil.logDebugFormat("DataSyncExecutor", "DbxException on uploading file %s", file);
            throw ex;
        }
    }
}
