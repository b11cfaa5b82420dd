/*
 * Loads image files into ImageViews off the UI thread, with an in-memory LRU cache of decoded
 * bitmaps. loadImage cancels any different load still pending for the view, tags the view with an
 * AsyncDrawable pointing at a new ImageLoadTask, and starts it. The task checks the cache, fetches
 * a missing file from Dropbox when linked, decodes it at thumbnail size and caches it. Back on the
 * UI thread it sets the bitmap or a placeholder. The ImageType chosen at construction fixes the
 * folder, thumbnail size and placeholder for every load made by that instance.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.collection.LruCache;

import au.com.alrirex.BaseApplication;

import com.dropbox.core.DbxException;

import app.dropbox.DropboxClient;
import app.dropbox.DropboxManager;
import app.util.AppConstants;
import app.util.FormatUtil;
import app.util.FontAwesomeDrawable;
import app.util.ImageUtil;
import app.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import net.alrirex.tapbiz.R;

public class LazyImageLoader {

    /**
     * Keyed by the url string given to loadImage, which is also the file name under imageFolder.
     */
    private LruCache<String, Bitmap> cache;

    private String imageFolder; // ImageType 으로 결정
    private ImageType imageType;
    /**
     * In pixels, used as both the width and the height bound when decoding; stays 0 for the two
     * catalog types unless setThumbnailSize is called.
     */
    private int thumbnailSize;
    private FontAwesomeDrawable placeholderDrawable;

    /**
     * Passes no Context, so it only suits the catalog types; the goods and customer types read
     * resources from the context.
     */
    public LazyImageLoader(ImageType imageType) {
        this(imageType, null);
    }

    // AsyncTask 현재 진행 중인 Task 확인용
    class AsyncDrawable extends BitmapDrawable {

        /**
         * Held weakly, so the drawable does not keep a dropped task alive; getTask then returns
         * null and the view counts as having no load in progress.
         */
        private WeakReference<ImageLoadTask> taskRef;

        public AsyncDrawable(Resources res, ImageLoadTask task) {
            super(res, (Bitmap) null);
            taskRef = new WeakReference<>(task);
        }

        public ImageLoadTask getTask() {
            return taskRef.get();
        }

    }

    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Set by loadImage before execute, so cancelPreviousLoad can compare urls at once;
         * doInBackground reassigns the same value.
         */
        public String url = null;
        private final WeakReference<ImageView> imageViewRef;

        public ImageLoadTask(ImageView imageView) {
            imageViewRef = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            url = params[0];
            if (url == null) return null;

            Bitmap bitmap = getCachedBitmap(url);

            // The url is treated as a path relative to imageFolder.
            File imageFile = new File(imageFolder, url);

            LogUtil.logDebugFormat("LazyImageLoadUtil", "imageFile : %s", imageFile.getPath());

            if (bitmap == null) {
                if (!imageFile.exists()) {
                    if (DropboxManager.isLinked()) {
                        try {
                            // The remote path is /images/, then the name of the local file's
                            // parent folder, then the file name. The download goes into
                            // imageFolder, and a failed download is only printed, leaving the file
                            // missing.
                            String path = "/images/" + imageFile.getParentFile().getName() + "/" + imageFile.getName();
                            DropboxManager.downloadFile(path, new File(imageFolder), DropboxClient.getClient());
                            LogUtil.logDebugFormat("LazyImageLoadUtil","file downloaded from imageSync : %s", path);
                        }
                        catch (DbxException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Checked again because the download may just have created the file; a file that
                // still does not exist leaves bitmap null.
                if (imageFile.exists()) {
                    LogUtil.logDebugFormat("LazyImageLoadUtil", "image NOT exists in cache : %s size %d", url, thumbnailSize);
                    bitmap = ImageUtil.decodeFittedBitmap(imageFile.getPath(), thumbnailSize, thumbnailSize);
                    // cacheBitmap keeps an existing entry for the url and skips a null decode
                    // result.
                    cacheBitmap(url, bitmap);
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (imageViewRef == null) return;

            ImageView imageView = imageViewRef.get();

            if (imageView == null) {
                return;
            }

            // Clearing first removes the AsyncDrawable, so findLoadTask stops seeing this task
            // once it has finished. AsyncTask does not call onPostExecute for a cancelled task, so
            // a superseded load does not reach here.
            imageView.setImageDrawable(null);
            imageView.setImageBitmap(null);

            if (bitmap != null) {
                if (imageType == ImageType.ImageTypeGoodsMaster) imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LogUtil.logDebugFormat("LazyImageLoadUtil", "setting image size : %d, %d", imageView.getWidth(), imageView.getHeight());
                imageView.setImageBitmap(bitmap);
            }
            else {

                if (imageType == ImageType.ImageTypeGoodsMaster || imageType == ImageType.ImageTypeCustomer) {
                    LogUtil.logDebug("LazyImageLoadUtil", "setting empty image");
                    if (imageType == ImageType.ImageTypeGoodsMaster) imageView.setScaleType(ImageView.ScaleType.CENTER);
                    // Goods and customer views show the placeholder when nothing could be loaded;
                    // catalog views are left empty.
                    imageView.setImageDrawable(placeholderDrawable);
                }
                else {
                    LogUtil.logDebug("LazyImageLoadUtil", "error : bitmap null for catalog");
                }
            }
        }
    }

    /**
     * The pending task is found through the view's current drawable, so a view whose drawable was
     * replaced after loadImage reports none.
     */
    private ImageLoadTask findLoadTask (ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    public void cacheBitmap(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) return;
        // An existing bitmap for the url is kept rather than replaced.
        if (getCachedBitmap(url) == null) cache.put(url, bitmap);
    }

    /* returns false if the view is already loading the same url; a task for another url is cancelled */
    public boolean cancelPreviousLoad (String url, ImageView imageView) {
        ImageLoadTask loadTask = findLoadTask(imageView);
        if (loadTask != null) {
            String loadUrl = loadTask.url;
            // The same URL in progress blocks a new load for this view. A task for another
            // URL is cancelled so it cannot overwrite the view.
            if (loadUrl != null && loadUrl.equals(url)) {
                return false;
            }
            loadTask.cancel(true);
        }
        return true;
    }

    public void clearCache() {
        LogUtil.logDebugFormat("LazyImageLoadUtil", "clearing image cache size of %d", cache.size());
        cache.evictAll();
        LogUtil.logDebugFormat("LazyImageLoadUtil", "cache cleaned %d", cache.size());
    }

    // cache 에 추가된 bitmap 을 반환 (없으면 null)
    public Bitmap getCachedBitmap(String url) {
        if (FormatUtil.isEmpty(url)) return null;
        Bitmap bitmap = cache.get(url);
        return bitmap;
    }

    public void loadImage(String url, ImageView imageView) {
        if (cancelPreviousLoad(url, imageView)) {
            ImageLoadTask task = new ImageLoadTask(imageView);
            task.url = url;
            // With a null view the task still runs and fills the cache, but its result has no view
            // to go to.
            if (imageView != null) imageView.setImageDrawable(new AsyncDrawable(imageView.getResources(), task));
            task.execute(url);
        }
    }

    public LazyImageLoader(ImageType imageType, Context context) {

        // Cache budget in bytes, one eighth of the heap limit; a 256 MB limit gives 32 MB.
        int MAXMEMORY = (int) (Runtime.getRuntime().maxMemory()/8);
        LogUtil.logDebug("adapter", "maxMemory =" + MAXMEMORY);

        cache = new LruCache<String, Bitmap>(MAXMEMORY) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // size in bytes
                return value.getRowBytes() * value.getHeight();
            }
        };

        this.imageType = imageType;
        if (imageType == ImageType.ImageTypeCatalog) {
            this.imageFolder = AppConstants.CATALOG_DIR;
        }
        else if (imageType == ImageType.ImageTypeCustomerForCatalog) {
            this.imageFolder = AppConstants.CUSTOMER_DIR;
        }
        else if (imageType == ImageType.ImageTypeGoodsMaster) {
            this.thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.goods_photo_thumbnail_size);
            this.imageFolder = AppConstants.GOODS_DIR;
            // The icon size divides pixels by the screen density and takes 40 percent of that; a
            // 200 px thumbnail at density 2 gives 100, then 40.
            this.placeholderDrawable = new FontAwesomeDrawable("fa-camera", (int) (thumbnailSize /BaseApplication.density *0.4), 0xFF888888, context);
        }
        else if (imageType == ImageType.ImageTypeCustomer) {
            this.imageFolder = AppConstants.CUSTOMER_DIR;
            this.thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.goods_photo_thumbnail_size);
            this.placeholderDrawable = new FontAwesomeDrawable("fa-camera", (int) (thumbnailSize /BaseApplication.density), 18, Color.LTGRAY, context.getResources().getColor(R.color.cyan_50), context);
        }
    }

    /**
     * Affects decodes that start afterwards. Bitmaps already cached keep the size they were
     * decoded at, since the cache key is only the url.
     */
    public void setThumbnailSize (int imageSize) {
        thumbnailSize = imageSize;
    }

    public enum ImageType {
        ImageTypeCatalog, ImageTypeGoodsMaster, ImageTypeCustomer, ImageTypeCustomerForCatalog
    }
}
