/*
 * Keeps the device's image folders in step with a Dropbox /images tree that has one subfolder per
 * SyncTarget. syncDownload fetches images that database records reference but the device lacks,
 * and deletes local files that no record references. uploadSyncWithCallback pushes local files
 * whose names are not found online. downloadImage and uploadImage move single files on AsyncTask's
 * thread pool. The two bulk syncs return at once while BaseApplication.isSessionRecent() is true,
 * set the session flag under the class lock, and clear it in a finally block; migrateSyncFolders
 * moves the old /sync folders to /images once.
 */
package app.util;

import android.os.AsyncTask;
import android.os.Handler;

import app.collection.ListUtil;
import app.db.mgr.BookingMgr;
import app.db.mgr.CatalogPhotoMgr;
import app.db.mgr.ExpenseMgr;
import app.db.mgr.GoodsMasterMgr;
import app.dropbox.DropboxClient;
import app.dropbox.DropboxManager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Expense;
import au.com.alrirex.db.entity.Goods;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSyncUtil {

    public enum SyncTarget {
        SYNC_TARGET_CUSTOMER,
        SYNC_TARGET_CATALOG,
        SYNC_TARGET_DRAWING,
        SYNC_TARGET_GOODS,
        SYNC_TARGET_EXPENSE;
    }

    /**
     * onFileDownloaded is called only by ImageDownloadTask and onSyncFinished only by
     * uploadSyncWithCallback, both on the thread that started the call, so listeners may touch UI.
     */
    public interface SyncListener {
        void onSyncFinished(boolean result);
        void onFileDownloaded(java.io.File file);
    }

    private static final String TAG = "ImageSyncUtil";

    /**
     * Reset to false at the start of each upload run, set by uploadMissing on any failure, and
     * read once after all five folders have been tried.
     */
    private static volatile boolean uploadFailed;

    /**
     * Holds the listener weakly so a pending download does not keep it alive; if it has been
     * collected by the time the download finishes, the result is dropped.
     */
    private static class ImageDownloadTask extends AsyncTask<String, Void, File> {
        private WeakReference<SyncListener> weakListener;

        ImageDownloadTask(SyncListener listener) {
            weakListener = new WeakReference<>(listener);
        }

        @Override
        protected File doInBackground(String... strings) {
            // Parameter order is fileName, Dropbox folder, local folder, which is the order
            // downloadImage passes them in.
            String dbxPath = strings[1];
            String fileName = strings[0];
            String targetFolder = strings[2];

            FileMetadata metaData;
            try {
                metaData = DropboxManager.downloadFile((dbxPath + fileName), new File(targetFolder), DropboxClient.getClient());
                // A null or nameless result counts as a failed download; onPostExecute then skips
                // the listener.
                if (metaData == null || metaData.getName() == null) return null;
                LogUtil.logDebugFormat(TAG, "file downloaded from imageSync : %s/%s", dbxPath, fileName);
                File f = new File(targetFolder, metaData.getName());
                return f;

            } catch (DbxException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(File downloadedFile) {
            SyncListener listener = weakListener.get();
            // Failures and collected listeners are silent, so the caller gets no callback at all
            // in those cases.
            if (downloadedFile == null || listener == null) return;
            listener.onFileDownloaded(downloadedFile);
        }
    }

    /**
     * Fire-and-forget: errors are only printed and nothing reports completion.
     */
    private static class ImageUploadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            try {
                DropboxManager.uploadFile(new File(strings[0]), strings[1], DropboxClient.getClient());
            } catch (DbxException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Creates the local folder first so the download has a destination; returns null on Dropbox or
     * I/O errors, and callers ignore the result.
     */
    private static FileMetadata downloadFile(String fileName, String prefix, String targetFolder) {
        File tempFolder = new File(targetFolder);
        LogUtil.logDebugFormat(TAG, "temp folder %s exists : %b", tempFolder.getName(), tempFolder.exists());
        if (!tempFolder.exists()) tempFolder.mkdirs();
        try {
            return DropboxManager.downloadFile(prefix + fileName , tempFolder, DropboxClient.getClient());
        } catch (DbxException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing when Dropbox is not linked; for example, a CUSTOMER target reads from
     * "/images/customer/" and writes into AppConstants.CUSTOMER_DIR.
     */
    public static void downloadImage(String fileName, SyncTarget target, SyncListener listener) {
        String dropBoxFolder = appendTargetFolder(target, "/images/");
        String targetFolder = getLocalFolder(target);

        if(DropboxManager.isLinked()) {
            new ImageDownloadTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileName, dropBoxFolder, targetFolder);
        }
    }

    /**
     * Runs on the sync thread and works only on file names. The download list is the database
     * names minus the local names, trimmed to names present online. The delete list is the local
     * names minus the database names. Taking subtract as set difference and intersect as common
     * names: db {a,b,c}, local {b,d}, online {a,b} gives download {a} and delete {d}.
     */
    private static void downloadIncremental(List<String> dbImageList, List<String> localImageList, String prefix, String targetFolder) {
        List<String> downloadList = ListUtil.subtract(dbImageList, localImageList);

        try {
            List<FileMetadata> onlineList = DropboxManager.listFiles(prefix, DropboxClient.getClient());
            List<String> onlineNames = new ArrayList<>();
            for (FileMetadata fm : onlineList) {
                onlineNames.add(fm.getName());
            }
            LogUtil.logDebugFormat(TAG, "before remove online non-existing %d", downloadList.size());
            // If listing the online folder fails, the exception is swallowed and the untrimmed
            // list is used, so downloads are attempted for names that may not exist online.
            downloadList = ListUtil.intersect(downloadList, onlineNames);
            LogUtil.logDebugFormat(TAG, "after remove online non-existing %d", downloadList.size());

        } catch (DbxException ignored) {
        }

        // Computed from the original lists, so it does not depend on whether the online listing
        // succeeded.
        List<String> deleteList = ListUtil.subtract(localImageList, dbImageList);

        LogUtil.logDebugFormat(TAG, "downlodIncrementalImageFiles %s: localImageSize %d localDBImageSize %d downloadSize %d deleteSize %d",
                prefix, localImageList.size(), dbImageList.size(), downloadList.size(), deleteList.size());

        // Downloads run one after another before any deletion; each failure is skipped and the
        // loop continues.
        for (String fileName : downloadList) {
            downloadFile(fileName, prefix, targetFolder);
        }

        for (String fileName : deleteList) {
            File file = new File(targetFolder, fileName);
            file.delete();
        }
    }

    public static void syncDownload() {
        // The check and the set happen under one lock so two callers cannot both pass the check
        // before either sets the flag.
        synchronized (ImageSyncUtil.class) {
            if (BaseApplication.isSessionRecent()) {
                LogUtil.logDebug(TAG, "another imageSync is running.");
                return;
            }
            BaseApplication.setSessionStart(true);
        }

        // All database reads and network work happen on this plain thread; the caller gets no
        // completion signal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is already set together with the check above; setting it again here
                // is harmless.
                BaseApplication.setSessionStart(true);

                try {
                    // local image files
                    List<String> localCustomerList = FileUtil.listFileNamesByExtension(new File(AppConstants.CUSTOMER_DIR), "jpg");
                    List<String> localCatalogList = FileUtil.listFileNamesByExtension(new File(AppConstants.CATALOG_DIR), "jpg");
                    List<String> localGoodsList = FileUtil.listFileNamesByExtension(new File(AppConstants.GOODS_DIR), "jpg");
                    List<String> localExpenseList = FileUtil.listFileNamesByExtension(new File(AppConstants.EXPENSE_DIR), "jpg");
                    List<String> localDrawingList = FileUtil.listFileNamesByExtension(new File(AppConstants.DRAWING_DIR), "png");

                    // db image files
                    List<String> customerList = BookingMgr.getPhotoPaths();
                    List<String> catalogList = CatalogPhotoMgr.getAllPhotoPaths();
                    List<String> goodsList = new ArrayList<>();
                    // Deleted goods are included so that their photos stay on the database side of
                    // the comparison and are not removed from the device.
                    for (Goods goods : GoodsMasterMgr.findAllIncludingDeleted()) {
                        if (!FormatUtil.isEmpty(goods.getPhotoFile())) {
                            goodsList.add(goods.getPhotoFile());
                        }
                    }
                    List<String> expenseList = new ArrayList<>();
                    for (Expense expense : ExpenseMgr.getAll()) {
                        if (!FormatUtil.isEmpty(expense.getReceiptFile())) {
                            expenseList.add(expense.getReceiptFile());
                        }
                    }
                    List<String> drawingList = BookingMgr.getDrawingPaths();

                    // sync each
                    downloadIncremental(customerList, localCustomerList, "/images/customer/", AppConstants.CUSTOMER_DIR);
                    downloadIncremental(catalogList, localCatalogList, "/images/catalog/", AppConstants.CATALOG_DIR);
                    downloadIncremental(goodsList, localGoodsList, "/images/goods/", AppConstants.GOODS_DIR);
                    downloadIncremental(expenseList, localExpenseList, "/images/expense/", AppConstants.EXPENSE_DIR);
                    downloadIncremental(drawingList, localDrawingList, "/images/drawing/", AppConstants.DRAWING_DIR);
                } finally {
                    LogUtil.logDebug(TAG, "Setting false for isImageSyncInProgress : syncDownload");
                    BaseApplication.setSessionStart(false);
                }
            }
        }).start();
    }

    /**
     * Returns null for a null target.
     */
    private static String getLocalFolder(SyncTarget target) {
        return (target == SyncTarget.SYNC_TARGET_CUSTOMER ?
                AppConstants.CUSTOMER_DIR :
                (target == SyncTarget.SYNC_TARGET_CATALOG ?
                        AppConstants.CATALOG_DIR :
                        (target == SyncTarget.SYNC_TARGET_DRAWING ?
                                    AppConstants.DRAWING_DIR :
                                    (target == SyncTarget.SYNC_TARGET_GOODS ? AppConstants.GOODS_DIR : (target == SyncTarget.SYNC_TARGET_EXPENSE ? AppConstants.EXPENSE_DIR : null)))));
    }

    /**
     * Lists /images with the recursive flag set and groups file names by the target folder their
     * path contains. Every target gets a list, empty if the listing fails, so callers can use the
     * map's get without a null check.
     */
    private static Map<SyncTarget, List<String>> listOnlineImages() throws DbxException {
        DbxClientV2 dbxClient = DropboxClient.getClient();
        Map<SyncTarget, List<String>> targetFileMap = new HashMap<>();
        for (SyncTarget target : SyncTarget.values()) {
            targetFileMap.put(target, new ArrayList<String>());
        }

        try {
            List<FileMetadata> fileLists = DropboxManager.listAllFiles("/images", true, dbxClient);
            for (FileMetadata fm : fileLists) {
                // Only names ending in ".jpg" or "png" are counted; other files are ignored.
                if (fm.getName().endsWith((".jpg")) || fm.getName().endsWith("png")) {
                    // The first matching folder wins, tested in the order customer, goods,
                    // catalog, expense, drawing.
                    if (fm.getPathLower().contains("customer/")) {
                        targetFileMap.get(SyncTarget.SYNC_TARGET_CUSTOMER).add(fm.getName());
                    } else if (fm.getPathLower().contains("goods/")) {
                        targetFileMap.get(SyncTarget.SYNC_TARGET_GOODS).add(fm.getName());
                    } else if (fm.getPathLower().contains("catalog/")) {
                        targetFileMap.get(SyncTarget.SYNC_TARGET_CATALOG).add(fm.getName());
                    } else if (fm.getPathLower().contains("expense/")) {
                        targetFileMap.get(SyncTarget.SYNC_TARGET_EXPENSE).add(fm.getName());
                    } else if (fm.getPathLower().contains("drawing/")) {
                        targetFileMap.get(SyncTarget.SYNC_TARGET_DRAWING).add(fm.getName());
                    }
                }
            }
        } catch (DbxException e) {
            // The failure is only logged, and the map comes back with empty lists, so the upload
            // step treats every local file as missing online.
            LogUtil.logDebug(TAG, "error loading /images folder ==> possible");
        }
        return targetFileMap;
    }

    /**
     * Appends the target's folder name to prefix, e.g. (SYNC_TARGET_DRAWING, "/images/") gives
     * "/images/drawing/"; a null target returns prefix unchanged.
     */
    static String appendTargetFolder(SyncTarget target, String prefix) {
        if (target == SyncTarget.SYNC_TARGET_CUSTOMER) {
            prefix += "customer/";
        } else if (target == SyncTarget.SYNC_TARGET_CATALOG) {
            prefix += "catalog/";
        } else if (target == SyncTarget.SYNC_TARGET_DRAWING) {
            prefix += "drawing/";
        } else if (target == SyncTarget.SYNC_TARGET_GOODS) {
            prefix += "goods/";
        } else if (target == SyncTarget.SYNC_TARGET_EXPENSE) {
            prefix += "expense/";
        }
        return prefix;
    }

    /**
     * Does nothing when Dropbox is not linked.
     */
    public static void uploadImage(File imageFile, SyncTarget target) {
        String dropboxFolderName = appendTargetFolder(target, "/images/");
        if(DropboxManager.isLinked()) {
            LogUtil.logDebug(TAG, "start uploading in background");
            new ImageUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageFile.getPath(), dropboxFolderName);
            // Logged right after scheduling, before the upload has run.
            LogUtil.logDebug(TAG, "end uploading in background");
        }
    }

    /**
     * Compares by bare file name against the online list (labelled dbFiles here) and uploads the
     * missing files in one call into "/images/" + prefix. A failure marks the whole run failed,
     * but later folders are still tried.
     */
    private static void uploadMissing(List<File> localFiles, List<String> dbFiles, String prefix) {
        try {
            LogUtil.logDebugFormat(TAG, "local size : %d online size : %d", localFiles.size(), dbFiles.size());
            List<File> uploadList = new ArrayList<>();
            for (File f : localFiles) {
                if (!dbFiles.contains(f.getName())){
                    uploadList.add(f);
                }
            }
            LogUtil.logDebugFormat(TAG, "upload size (%s) : %d", prefix, uploadList.size());
            if (uploadList.size() > 0) {
                DropboxManager.uploadFiles(uploadList, "/images/" + prefix, DropboxClient.getClient(), null);
            }
        } catch (DbxException | IOException e) {
            e.printStackTrace();
            uploadFailed = true;
        }
    }

    /**
     * The callback gets true only if no folder upload failed, and false if any upload failed or
     * the online listing threw. When another session is recent, this returns without calling the
     * callback at all.
     */
    public static void uploadSyncWithCallback(final SyncListener callback) {
        synchronized (ImageSyncUtil.class) {
            if (BaseApplication.isSessionRecent()) {
                LogUtil.logDebug(TAG, "another imageSync is running.");
                return;
            }
            BaseApplication.setSessionStart(true);
        }

        // The Handler binds to the calling thread's Looper, so with a callback this must be called
        // from a thread that has one; the result is then posted back to that thread.
        final Handler handler = callback == null ? null : new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseApplication.setSessionStart(true);
                    // local files
                    List<File> localCustomerList = FileUtil.listFilesByExtension(new File(AppConstants.CUSTOMER_DIR), "jpg");
                    List<File> localCatalogList = FileUtil.listFilesByExtension(new File(AppConstants.CATALOG_DIR), "jpg");
                    List<File> localGoodsList = FileUtil.listFilesByExtension(new File(AppConstants.GOODS_DIR), "jpg");
                    List<File> localExpenseList = FileUtil.listFilesByExtension(new File(AppConstants.EXPENSE_DIR), "jpg");
                    List<File> localDrawingList = FileUtil.listFilesByExtension(new File(AppConstants.DRAWING_DIR), "png");

                    // online copy
                    Map<SyncTarget, List<String>> targetFileMap = listOnlineImages();
                    List<String> onlineCustomerList = targetFileMap.get(SyncTarget.SYNC_TARGET_CUSTOMER);
                    List<String> onlineCatalogList = targetFileMap.get(SyncTarget.SYNC_TARGET_CATALOG);
                    List<String> onlineGoodsList = targetFileMap.get(SyncTarget.SYNC_TARGET_GOODS);
                    List<String> onlineExpenseList = targetFileMap.get(SyncTarget.SYNC_TARGET_EXPENSE);
                    List<String> onlineDrawingList = targetFileMap.get(SyncTarget.SYNC_TARGET_DRAWING);

                    // upload missing files
                    uploadFailed = false;
                    // Folders are processed in a fixed order, each independently; a failure in one
                    // does not stop the rest.
                    uploadMissing(localCustomerList, onlineCustomerList, "customer/");
                    uploadMissing(localCatalogList, onlineCatalogList, "catalog/");
                    uploadMissing(localGoodsList, onlineGoodsList, "goods/");
                    uploadMissing(localExpenseList, onlineExpenseList, "expense/");
                    uploadMissing(localDrawingList, onlineDrawingList, "drawing/");

                    // finish callback
                    final boolean result = !uploadFailed;
                    // Handler is non-null here because it was created exactly when callback is
                    // non-null.
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSyncFinished(result);
                            }
                        });
                    }

                } catch (DbxException e) {
                    // Only a DbxException from the listing step lands here; upload errors are
                    // already absorbed inside uploadMissing.
                    e.printStackTrace();

                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSyncFinished(false);
                            }
                        });
                    }
                } finally {
                    LogUtil.logDebug(TAG, "Setting false for isImageSyncInProgress : uploadSync");
                    BaseApplication.setSessionStart(false);
                }
            }
        }).start();
    }

    /**
     * Runs on AsyncTask's default serial executor. The existence of /images is the marker that
     * migration already happened, so once any /images folder exists, nothing is moved.
     */
    public static void migrateSyncFolders() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug(TAG, "migrating sync image folders to /images/ ");
                // Checked before any move, so a second call after a successful migration returns
                // immediately.
                if (DropboxManager.folderExists("/images")) {
                    // migrate only once
                    LogUtil.logDebug(TAG, "/images/ folder exists, skip migrating");
                    return;
                }

                // move every target folder from /sync/ to /images/
                BaseApplication.setSessionStart(true);
                // Each target is moved separately and its exception is caught, so one missing
                // /sync subfolder does not stop the others.
                for (SyncTarget target : SyncTarget.values()) {
                    try {
                        String from = ImageSyncUtil.appendTargetFolder(target, "/sync/");
                        // The trailing slash is stripped from both paths, e.g. "/sync/goods/"
                        // becomes "/sync/goods".
                        if (from.endsWith("/")) from = from.substring(0, from.length() - 1);

                        String to = ImageSyncUtil.appendTargetFolder(target, "/images/");
                        if (to.endsWith("/")) to = to.substring(0, to.length() - 1);
                        DropboxManager.move(from, to, DropboxClient.getClient());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Not in a finally block, so it runs only if the loop completes.
                BaseApplication.setSessionStart(false);
            }
        });
    }

    /**
     * Passing null means no Handler is created, so this can be called from a thread without a
     * Looper.
     */
    public static void uploadAllImages() {
        uploadSyncWithCallback(null);
    }
}
