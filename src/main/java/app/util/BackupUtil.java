/*
 * Builds local backup archives, restores them, and runs the online backup that uploads an archive
 * to Dropbox on a worker thread. createBackup zips the live database, the preferences XML and a
 * freshly exported preference JSON into a timestamped archive, and createDefaultBackup points it
 * at the app's backup directory. runOnlineBackup uploads that archive and then deletes it. Both
 * restore methods extract into the same temporary directory, copy the database and preferences
 * into place, then reopen the database, migrate settings and reinitialise the entity cache.
 * BaseApplication.importing and exporting act as a shared busy flag: runOnlineBackup refuses to
 * start while either is set, and holds importing until its thread finishes.
 */
package app.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.admin.BackupRestoreActivity;

import app.database.DatabaseHelper;
import app.db.mgr.DbHolder;
import app.dropbox.DropboxClient;
import app.dropbox.DropboxManager;
import org.apache.commons.io.FileUtils;
import app.ui.AlertDialogBuilder;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.alrirex.tapbiz.R;

import org.json.JSONObject;

public class BackupUtil {

    private static String TAG = "BackupUtil";

    /**
     * The pattern is year, month, day, then time to the second, so archive names of the form
     * bu_<yyyy-MM-dd_HHmmss>a.zip sort alphabetically in chronological order.
     */
    private static DateFormatter FILE_NAME_FORMAT = new DateFormatter("yyyy-MM-dd_HHmmss", Locale.US);
    /**
     * Maps each photo folder name under AppConstants.FILES_DIR to the archive that holds that
     * folder in an Android full backup. The iOS restore path uses only the keys, as names of
     * directories to copy. Iteration order of the HashMap is unspecified, which is harmless
     * because each entry touches only its own folder.
     */
    final static Map<String, String> photoArchives = new HashMap<>();

    static {
        photoArchives.put("customer", "customer_photo.zip");
        photoArchives.put("catalog", "catalog_photo.zip");
        photoArchives.put("drawing", "sr_drawing.zip");
        photoArchives.put("goods", "goods_photo.zip");
        photoArchives.put("expense", "expense_photo.zip");
    }

    /*
    Creating Backup
     */
    public static File createBackup(String dir) {
        // Collects the files to archive in this order: the live database file, the preferences
        // XML, then a JSON export of the preferences.
        LogUtil.logDebug(TAG, "start backup db");
        List<File> backupFiles = new ArrayList<>();

        File dbFile = new File(AppConstants.DATABASE_FILE);
        backupFiles.add(dbFile);

        // export preferences, and add exported file (Json)
        File prefFile = new File(AppConstants.PREFS_DIR, "pref_alrirex.xml");
        backupFiles.add(prefFile);
        File exportedPrefFile = new File(dir, "preference.json");
        // The directory has to exist before the JSON export is written into it; mkdirs does
        // nothing when the directory is already there.
        new File(dir).mkdirs();
        AppPreferences.exportPreferencesToFile(exportedPrefFile);
        backupFiles.add(exportedPrefFile);

        // archive the files
        LogUtil.logDebug(TAG, "start archive backup files");
        // zipFiles takes an array, so the list is copied into one sized to match.
        File[] archiveFiles = new File[backupFiles.size()];
        archiveFiles = backupFiles.toArray(archiveFiles);
        // Each call gets a name from the current second, so two backups within the same second
        // share a name.
        String archiveFileName = "bu_" + FILE_NAME_FORMAT.format(new Date()) + "a.zip";
        FileUtil.zipFiles(archiveFiles, dir, archiveFileName, false);

        // delete & return
        exportedPrefFile.delete();
        // Only the temporary JSON export is removed. The returned File is rebuilt from dir and the
        // generated name, giving callers the archive's location.
        return new File(dir, archiveFileName);
    }

    /**
     * Due only when auto backup is enabled and either no Dropbox backup time is stored or now is
     * past the last time plus the interval in days. For example, a last backup at noon on day 10
     * with an interval of 7 becomes due just after noon on day 17. When auto backup is disabled,
     * this always returns false.
     */
    public static boolean isAutoBackupDue() {
        LogUtil.logDebugFormat(TAG, "autobackup enabled %b", AppPreferences.isAutoBackupEnabled());
        if (AppPreferences.isAutoBackupEnabled()) {
            // if backup null then return true;
            if (AppPreferences.getAutoBackupDropboxLastTime() == null) {
                LogUtil.logDebug(TAG, "last backup null,, execute backup,,, ");
                return true;
            }

            // check interval,, need to run backup if more than interval
            Calendar lastBackupTime = new GregorianCalendar();
            lastBackupTime.setTime(AppPreferences.getAutoBackupDropboxLastTime());
            // Calendar.add carries across month and year ends, so an interval that crosses the new
            // year still lands on the right date.
            lastBackupTime.add(Calendar.DAY_OF_YEAR, AppPreferences.getAutoBackupInterval());
            LogUtil.logDebugFormat(TAG, "check if need to backup (auto periodic) last : %s interval: %d days", FormatUtil.formatDateAndTime(AppPreferences.getAutoBackupDropboxLastTime()), AppPreferences.getAutoBackupInterval());
            // after is strict, so at the exact boundary instant the backup is not yet due.
            if (new Date().after(lastBackupTime.getTime())) {
                // need to backup
                LogUtil.logDebug(TAG, "need to backup");
                return true;
            }
        }
        LogUtil.logDebug(TAG, "NO need to backup");
        return false;
    }

    /**
     * Returns as soon as the worker thread starts. The no-argument Handler binds to the calling
     * thread's Looper, so callers must be on a thread that has one, such as the UI thread, for
     * results to be posted back.
     */
    public static void runOnlineBackup(final Context context, boolean withImages) {
        if (!BaseApplication.importing && !BaseApplication.exporting) {
            // Set before the thread starts, so a second call made while this backup runs falls
            // into the else branch. Only the worker's finally block clears it.
            BaseApplication.importing = true; // new backup is prohibited
            final Handler handler = new Handler();
            Thread backupThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The archive is built on the worker thread so that zipping stays off the
                    // caller's thread; it is written to FileUtil.getBackupDir by
                    // createDefaultBackup.
                    final File backupFile = BackupUtil.createDefaultBackup();
                    try {
                        LogUtil.logDebug(TAG, "start backup on thread");
                        // Uploads the archive to the Dropbox root folder, using the backup
                        // directory plus the archive name. The last backup time is stored only
                        // when the upload returns without an exception, and that is the value
                        // isAutoBackupDue and showBackupReminder read.
                        DropboxManager.upload(new File(FileUtil.getBackupDir(), backupFile.getName()), "/", DropboxClient.getClient());
                        AppPreferences.setAutoBackupDropboxLastTime(new Date());

                        // if foreground, need to execute without notification
                        if (context instanceof BackupRestoreActivity) {
                            // When the caller is the backup screen, the archive name goes to that
                            // activity on the Handler's thread instead of a notification.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((BackupRestoreActivity) context).startDropboxAuth(backupFile.getName());
                                }
                            });
                        } else if (AppPreferences.isAutoBackupNotifyWhenComplete()) {
                            // notify backup result in background
                            String CHANNEL_ID = AppConstants.NOTIFICATION_CHANNEL_ID;// The id of the channel.

                            // A success notification is posted only for non-activity callers that
                            // have the notify-when-complete preference on.
                            NotificationCompat.Builder builder =
                                    new NotificationCompat.Builder(context, CHANNEL_ID);
                            builder.setAutoCancel(true);
                            builder.setTicker(context.getString(R.string.noti_title_auto_backup_complete));
                            builder.setContentTitle(context.getString(R.string.noti_title_auto_backup_complete));
                            builder.setContentText(context.getString(R.string.msg_online_backup_succeeded, backupFile.getName()));
                            builder.setSmallIcon(R.drawable.logo_icon);

                            //add bitmap one
                            Resources res = context.getResources();
                            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.logo_icon);
                            builder.setLargeIcon(bitmap);

                            NotificationManager notificationManager =
                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // From Android 8.0 (API 26) a notification needs a channel, so one is
                            // created with the shared channel ID before notify.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

                                // Configure the notification channel.
                                notificationChannel.setLightColor(Color.GREEN);
                                notificationChannel.enableVibration(true);
                                notificationManager.createNotificationChannel(notificationChannel);
                            }

                            // Success and failure both use ID 1, so a newer backup notification
                            // replaces an older one.
                            notificationManager.notify(1 /* ID of notification */, builder.build());

                        }
                    } catch (DbxException | IOException | InterruptedException e) {
                        LogUtil.logDebug(TAG, e.toString());

                        // handle dropbox exception
                        String errorMessage;
                        // The error is classified by searching the exception's text. 401 or 403
                        // disables auto backup and resets the Dropbox client, so later runs do not
                        // reuse the rejected credentials. 507 or insufficient_space gives the
                        // storage-shortage message, and anything else gives the unexpected-error
                        // message.
                        if (e.toString().contains("401") || e.toString().contains("403")) {
                            errorMessage = context.getString(R.string.msg_dropbox_exception_authentication_fail);
                            // clear auth
                            AppPreferences.setAutoBackupEnabled(false);
                            DropboxClient.reset();
                        } else if (e.toString().contains("507")) {
                            errorMessage = context.getString(R.string.msg_dropbox_exception_storage_shortage);
                        } else if (e.toString().contains("insufficient_space")) {
                            errorMessage = context.getString(R.string.msg_dropbox_exception_storage_shortage);
                        } else {
                            errorMessage = context.getString(R.string.msg_dropbox_exception_unexpected);
                        }

                        // The backup screen gets the classified message plus the raw exception
                        // message, shown on the Handler's thread.
                        if (context instanceof BackupRestoreActivity) {
                            final String message = errorMessage;
                            final Exception exception = e;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((BackupRestoreActivity) context).showOnlineBackupError(message + "\n\n" + exception.getMessage());
                                }
                            });

                        } else {
                            // notify backup result in background
                            String CHANNEL_ID = AppConstants.NOTIFICATION_CHANNEL_ID;// The id of the channel.

                            // Unlike success, a failure notification is posted whatever the
                            // notify-when-complete preference says.
                            NotificationCompat.Builder builder =
                                    new NotificationCompat.Builder(context, CHANNEL_ID);
                            builder.setAutoCancel(true);
                            builder.setTicker(context.getString(R.string.noti_title_auto_backup_failed));
                            builder.setContentTitle(context.getString(R.string.noti_title_auto_backup_failed));
                            builder.setContentText(errorMessage);
                            builder.setSmallIcon(R.drawable.logo_icon);

                            //add bitmap one
                            Resources res = context.getResources();
                            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.logo_icon);
                            builder.setLargeIcon(bitmap);

                            NotificationManager notificationManager =
                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

                                // Configure the notification channel.
                                notificationChannel.setLightColor(Color.GREEN);
                                notificationChannel.enableVibration(true);
                                notificationManager.createNotificationChannel(notificationChannel);
                            }

                            notificationManager.notify(1 /* ID of notification */, builder.build());
                        }
                    } finally {
                        // always delete the temporary file,,,,
                        try {
                            // Runs after both success and failure. The nested finally clears
                            // importing even if the delete throws, which lets runOnlineBackup
                            // accept new calls.
                            new File(FileUtil.getBackupDir(), backupFile.getName()).delete();
                        } finally {
                            BaseApplication.importing = false;
                        }
                    }

                    // The Dropbox manager is released once the upload attempt and its reporting
                    // are over.
                    DropboxManager.release();
                }
            });
            backupThread.start();

            if (withImages) {
                // Image upload starts on the calling thread right after the backup thread starts,
                // not after it finishes, and runs alongside the backup.
                ImageSyncUtil.uploadAllImages();
            }
        } else {
            // Either a backup or an import/export is already in progress, so this call does
            // nothing.
            LogUtil.logDebug(TAG, "online backup/sync already running,,,,");
        }
    }

    /**
     * Shows a dialog urging backup setup unless auto backup is on, or the last reminder, the last
     * Dropbox backup or the first install falls within the past 14 days. For example, with a
     * reminder 10 days ago, guardDay (now minus 14 days) is before it, so the method returns
     * early.
     */
    public static void showBackupReminder(final Activity activity) {
        // check condition to show backup reminder
        if (AppPreferences.isAutoBackupEnabled()) {
            LogUtil.logDebug(TAG, "Autobackup enabled");
            return;
        }

        // check 2 wks from last reminder
        Calendar guardDay = Calendar.getInstance();
        guardDay.add(Calendar.DAY_OF_YEAR, -14);
        if (AppPreferences.getLastBackupRemindDate() != null && guardDay.getTime().before(AppPreferences.getLastBackupRemindDate())) {
            LogUtil.logDebug(TAG, "2 wks within last backup reminder");
            return;
        }

        // check 2 wks from last local backup
        if (AppPreferences.getAutoBackupDropboxLastTime() != null && guardDay.getTime().before(AppPreferences.getAutoBackupDropboxLastTime())) {
            LogUtil.logDebug(TAG, "2 wks within last local backup");
            return;
        }

        // check 2 wks from app first install
        if (guardDay.getTime().before(new Date(SystemTimeUtil.getAppFirstInstallTime(activity)))) {
            LogUtil.logDebug(TAG, "2 wks within install");
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.warning);
        // Html.fromHtml lets the message resource carry markup. N/A fills the date slot when no
        // backup time is stored.
        builder.setMessage(Html.fromHtml(activity.getString(R.string.msg_backup_remind, (AppPreferences.getAutoBackupDropboxLastTime() == null ? "N/A" : FormatUtil.formatDateOnly(AppPreferences.getAutoBackupDropboxLastTime())))));
        builder.setNegativeButton(R.string.not_now,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // nothing to do
                    }
                });

        builder.setPositiveButton(R.string.setup,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // call backup activity
                        Intent intent = new Intent(activity, BackupRestoreActivity.class);
                        activity.startActivity(intent);
                    }
                });
        builder.setCancelable(true);
        builder.show();
        // The reminder date is stored as soon as the dialog is shown, whichever button is chosen
        // later, which starts the next 14-day quiet window.
        AppPreferences.setLastBackupRemindDate(new Date());
    }

    /*
    Restoring Backup --> use different methods for different sort, android vs ios
     */
    public static boolean restoreFullBackup(File zipFile) throws IOException {
        // extarct backup
        String tmpDir = BaseApplication.appDataPath + "/tmp/extract";
        // tmpDir is the same path restoreDatabaseBackup uses, and both delete it in finally, so
        // the two restores must not run at the same time.
        try {
            LogUtil.logDebug(TAG, "Restore... ");
            File tmpDirFile  = new File(tmpDir);
            tmpDirFile.mkdirs();

            FileUtil.unzipFiles(zipFile, tmpDirFile, true);
            LogUtil.logDebug(TAG, "db.zip, customer_photo.zip, catalog_photo.zip extracted.");

            //  check if full backup: the extracted content contains zip files
            boolean isFullbackup = false;
            // A nested .zip marks the Android full-backup layout. Without one, the loose files are
            // treated as an iOS backup.
            for (String path : tmpDirFile.list()) {
                if (path.endsWith(".zip")) {
                    isFullbackup = true;
                    break;
                }
            }
            File jsonPrefFile = new File(tmpDir, "preference.json");
            if (isFullbackup) {

                // db.zip --> unzip to tmp dir, check version with current, then unzip to database dir
                LogUtil.logDebug(TAG, "start restore database");
                File dbFior = new File(tmpDir, "db.zip");
                // db.zip is first extracted into tmp so the backup's schema version can be read
                // before the live database directory is touched.
                FileUtil.unzipFiles(dbFior, new File(tmpDir), false);
                // check prepare db version with current db version

                SQLiteDatabase sqDB = SQLiteDatabase.openDatabase(tmpDir + "/alrirex.db", null, SQLiteDatabase.OPEN_READWRITE);
                int tmpDBVer = sqDB.getVersion();
                LogUtil.logDebugFormat(TAG, "current db version : tmp db version  %d : %d", DatabaseHelper.getDatabaseVersion(), tmpDBVer);
                sqDB.close();
                // A backup newer than this app's schema is refused. For example, current version
                // 12 with backup version 13 returns false, the live database stays as it was, and
                // finally still removes tmp.
                if(DatabaseHelper.getDatabaseVersion() < tmpDBVer){
                    // backup is newer than current database: cancel restore
                    return false;
                }

                // The same archive is extracted a second time, straight into the database
                // directory, which overwrites the live file.
                FileUtil.unzipFiles(dbFior, new File(AppConstants.DATABASE_DIR), false);
                LogUtil.logDebug(TAG, "database restored");

                // restore photos from zips
                for (String key : photoArchives.keySet()) {
                    String zipName = photoArchives.get(key);
                    LogUtil.logDebugFormat(TAG, "start restore %s photo", key);
                    File photoZipFile = new File(tmpDir, zipName);
                    File photoDir = new File(AppConstants.FILES_DIR + "/" + key);

                    if (!photoDir.exists()) {
                        photoDir.mkdir();
                    }
                    FileUtil.unzipFiles(photoZipFile, photoDir, true);
                    LogUtil.logDebugFormat(TAG, "%s photo restored", key);
                }

                // then preference zip
                LogUtil.logDebug(TAG, "start restpre preference");
                // Preferences come from prefs.zip in this branch; preference.json is not imported
                // here.
                File prefZipFile = new File(tmpDir, "prefs.zip");
                FileUtil.unzipFiles(prefZipFile, new File(AppConstants.PREFS_DIR), false);
                LogUtil.logDebug(TAG, "preference restored");
                jsonPrefFile.delete();
            } else {
                LogUtil.logDebug(TAG, "extract backup file from iOS");

                // Backups named alrirex2.db are copied to alrirex.db so the code below has one
                // file name to work with.
                File iosSb = new File(tmpDir, "alrirex2.db");
                File iosDb = new File(tmpDir, "alrirex.db");

                // Copies the alternative file name onto the one the rest of this branch uses, then
                // removes the source.
                if (iosSb.exists()) {
                    LogUtil.logDebug(TAG, "alrirex2.db found, rename to alrirex.db");
                    FileUtils.copyFile(iosSb, iosDb);
                    iosSb.delete();
                }
                // migrate ios db
                DatabaseHelper.migrateFile(iosDb);
                // The iOS database is migrated in tmp before it replaces the live database file.
                FileUtils.copyFile(iosDb, new File(AppConstants.DATABASE_FILE), false);
                iosDb.delete();

                // migrate ios photo
                for (String key : photoArchives.keySet()) {
                    File photoDir = new File(AppConstants.FILES_DIR + "/" + key); // target
                    File srcIosDir = new File(tmpDir + "/" + key);
                    if (photoDir.exists()) {
                        FileUtils.cleanDirectory(photoDir);
                    }
                    if (srcIosDir.exists()) {
                        FileUtils.copyDirectory(srcIosDir, photoDir, true);
                    }
                    // safeguard to create target if not exist
                    if (!photoDir.exists()) {
                        photoDir.mkdir();
                    }
                }

                // import preference json file
                String prefJson;
                // Any failure to read or parse the JSON is swallowed and the current preferences
                // are kept, because older backups do not include this file.
                try {
                    prefJson = FileUtils.readFileToString(new File(tmpDir, "preference.json"), "UTF-8");
                    AppPreferences.importSettingsFromJson(new JSONObject(prefJson));
                } catch (Exception e) {
                    LogUtil.logDebugFormat(TAG, "pref json not found --> ok, old backup : %s", e.getMessage());
                }
            }

            // refresh database,, this will upgerde if need
            DbHolder.setDatabase(new DatabaseHelper(BaseApplication.getAppContext()).getWritableDatabase());
            ((BaseApplication)BaseApplication.getInstance()).migrateSettings();

            // The cache is rebuilt only after a new helper has opened the restored file and
            // settings are migrated, so it reads the restored data.
            EntityCache.initialize();
        } finally {
            // delete tmp dir
            try {
                // Cleanup errors are only printed, never rethrown, so they do not replace the
                // method's result or an exception raised in the try.
                FileUtils.deleteDirectory(new File(tmpDir));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // true means the restore completed. An IOException from extraction or copying propagates
        // to the caller.
        return true;
    }

    /**
     * Restores a database-only archive. extractAndroid chooses the Android layout (database plus
     * preferences XML) or the iOS layout (database migrated, preferences from JSON). Returns false
     * only when the backup's schema is newer, and a SQLiteException from opening an unreadable
     * database propagates.
     */
    public static boolean restoreDatabaseBackup(File zipFile, boolean extractAndroid) throws IOException, SQLiteException {
        // extarct backup
        String tmpDir = BaseApplication.appDataPath + "/tmp/extract";
        try {
            LogUtil.logDebug(TAG, "Restore... ");
            File tmpDirFile = new File(tmpDir );
            tmpDirFile.mkdirs();
            FileUtil.unzipFiles(zipFile, tmpDirFile, true);
            LogUtil.logDebug(TAG, "alrirex.db, preference.xml, preference.json extracted.");

            File jsonPrefFile = new File(tmpDir, "preference.json");
            File tmpAlrirexDB = new File(tmpDir, "alrirex.db");
            File dbFile = new File(AppConstants.DATABASE_FILE);

            // The extracted database's timestamp is read before copying, because Commons IO
            // copyFile with preserveFileDate false, and reopening through DatabaseHelper, give the
            // live file a new modification time.
            long lastDbModified = tmpAlrirexDB.lastModified();
            if (extractAndroid) {

                // get version of the extracted database
                SQLiteDatabase sqDB =  SQLiteDatabase.openDatabase(tmpAlrirexDB.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                int tmpDBVer = sqDB.getVersion();
                LogUtil.logDebugFormat(TAG, "current db version : tmp db version  %d : %d", DatabaseHelper.getDatabaseVersion(), tmpDBVer);
                sqDB.close();
                if(DatabaseHelper.getDatabaseVersion() < tmpDBVer){
                    // backup is newer than current database: cancel restore
                    return false;
                }
                // With false, the copy does not keep the source file's date; the date is set
                // separately further down.
                FileUtils.copyFile(tmpAlrirexDB, dbFile, false);
                LogUtil.logDebugFormat(TAG, "copying to %s", dbFile);
                LogUtil.logDebug(TAG, "database restored");
                LogUtil.logDebug(TAG, "start restpre preference");
                // The preferences XML is copied over the live one by file name; preference.json is
                // ignored in this branch.
                FileUtils.copyFile(new File(tmpDir, "pref_alrirex.xml"), new File(AppConstants.PREFS_DIR, "pref_alrirex.xml"), false);
                LogUtil.logDebug(TAG, "preference restored");
                jsonPrefFile.delete();
            } else {
                LogUtil.logDebug(TAG, "extract backup file from iOS");
                // migrate ios db
                DatabaseHelper.migrateFile(tmpAlrirexDB);
                // The database is migrated in tmp first, then copied over the live file.
                FileUtils.copyFile(tmpAlrirexDB, dbFile, false);
                tmpAlrirexDB.delete();

                // import preference json file
                String prefJson;
                try {
                    // A missing or malformed preference.json is tolerated, so older iOS backups
                    // without it still restore.
                    prefJson = FileUtils.readFileToString(jsonPrefFile, "UTF-8");
                    AppPreferences.importSettingsFromJson(new JSONObject(prefJson));
                } catch (Exception e) {
                    LogUtil.logDebugFormat(TAG, "pref json not found --> ok, old backup : %s", e.getMessage());
                }
            }

            // refresh database,, this will upgerde if need
            LogUtil.logDebugFormat(TAG, "db tstamp 1 : %s", FormatUtil.formatDateTimeWithSeconds(new Date(dbFile.lastModified())));
            // Opening a new writable helper makes the app use the restored file, upgrading its
            // schema if it is older.
            DbHolder.setDatabase(new DatabaseHelper(BaseApplication.getAppContext()).getWritableDatabase());
            LogUtil.logDebugFormat(TAG, "db tstamp 2  : %s", FormatUtil.formatDateTimeWithSeconds(new Date(dbFile.lastModified())));

            // Sets the live file's modification time back to that of the backed-up database, so it
            // reflects the backup rather than the restore. The surrounding timestamp logs show the
            // value before and after.
            dbFile.setLastModified(lastDbModified);
            LogUtil.logDebugFormat(TAG, "db tstamp 3  : %s", FormatUtil.formatDateTimeWithSeconds(new Date(dbFile.lastModified())));

            ((BaseApplication)BaseApplication.getInstance()).migrateSettings();

            // Rebuilt last so cached entities come from the restored database.
            EntityCache.initialize();
        } finally {
            // delete tmp dir
            try {
                FileUtils.deleteDirectory(new File(tmpDir));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public static File createDefaultBackup() {
        // runOnlineBackup depends on this directory, because it rebuilds the archive path from
        // FileUtil.getBackupDir and the archive name to upload and delete it.
        return BackupUtil.createBackup(FileUtil.getBackupDir().getPath());
    }
}
