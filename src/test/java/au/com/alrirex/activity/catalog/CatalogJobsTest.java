/*
 * Exercises the hair style photo catalog: filtering the grid by tag checkboxes, renaming a tag,
 * changing the column count, tapping to preview or open an entry, and dragging to reorder. It also
 * adds an entry from the gallery through a crop step, waits for its image to reach a local
 * DropboxServer, deletes the entry, and takes a photo from a booking. Entries are written straight
 * through CatalogPhotoMgr, each with a generated JPEG in the catalog directory. Screens are
 * reached through the AppStart helpers, and a result reaches the asking screen only when answer
 * hands it over. Gestures are built as MotionEvents plus a DragEvent made by reflection, and grids
 * are laid out at a fixed 320 by 470 so that child views exist to touch.
 */
package au.com.alrirex.activity.catalog;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.db.mgr.BookingMgr;
import app.db.mgr.CatalogPhotoMgr;
import app.dropbox.DropboxClient;
import app.util.AppConstants;
import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.HairStyle;
import net.alrirex.tapbiz.R;
import server.DropboxServer;

/** The catalog browser, an entry with its photos, and a customer photo for it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogJobsTest {

    /** Home, then the catalog tile. */
    static CatalogPhotoListActivity catalog() throws InterruptedException {
        MenuActivity menu = home();
        click(menu, R.id.menu_catalog);
        return follow(menu, CatalogPhotoListActivity.class);
    }

    static File picture(File dir, String name) throws Exception {
        // Creates the directory first, then writes a blank 300 by 400 bitmap as a JPEG at quality
        // 90, so screens that decode the file get a real image. A file with the same name is
        // overwritten.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** An entry as the detail screen saves it. */
    static HairStyle entry(String memo, boolean ladies, boolean mens, boolean shortHair, boolean longHair, boolean wedding) throws Exception {
        HairStyle h = new HairStyle();
        // The photo file is named after the memo, so two entries with the same memo share one
        // file.
        h.setPhoto1(picture(new File(AppConstants.CATALOG_DIR), memo + ".jpg").getName());
        h.setMemo(memo);
        h.setLadiesFlg(ladies);
        h.setMensFlg(mens);
        h.setShortFlg(shortHair);
        h.setLongFlg(longHair);
        h.setWeddingFlg(wedding);
        // The id returned by insert is set back on the object so tests can reopen the entry or
        // compare it.
        h.setId(CatalogPhotoMgr.insert(h));
        return h;
    }

    static List<String> memos(CatalogPhotoListActivity list) {
        List<String> memos = new ArrayList<>();
        // Reads through the adapter, not the child views, so the result follows the current filter
        // and order even before any layout.
        for (int i = 0; i < list.photoGrid.getAdapter().getCount(); i++) {
            memos.add(((HairStyle) list.photoGrid.getAdapter().getItem(i)).getMemo());
        }
        return memos;
    }

    static void layout(View grid) {
        // Child views, column counts and cell positions are read only after this exact measure and
        // layout pass.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 470);
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events sit at (5, 5) inside the view and share down time t. The up event comes 20
        // ms after the down.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** A tap the gesture detector confirms as single once the double-tap time has passed. */
    static void singleTap(View v) {
        tap(v);
        idle(Duration.ofSeconds(1));
    }

    /** Hands a finished screen's result to the screen that asked for it, as Android does. */
    static void answer(Activity asker, Intent request, Activity answering) {
        // Fails at once if the answering screen has not finished, because its result is read only
        // after finish.
        assertTrue(answering.isFinishing());
        shadowOf(asker).receiveResult(request, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
        idle();
    }

    /** Starts what the activity asked for with a result and returns the request, still to be answered. */
    static Intent requested(Activity from) {
        // peek leaves the request in the queue, so a later call can still start the requested
        // screen.
        return shadowOf(from).peekNextStartedActivityForResult().intent;
    }

    static void pinch(View v, float fromSpan, float toSpan) {
        // One finger goes down at (100, 300) and a second joins. The span between them then steps
        // from fromSpan through the midpoint to toSpan before both fingers lift. For 600 to 400
        // the spans are 600, 500 and 400, a shrinking spread.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        float[][] steps = {{fromSpan}, {(fromSpan + toSpan) / 2}, {toSpan}};
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        int i = 0;
        for (float[] s : steps) {
            // Only the first step is the second finger's pointer-down, with pointer index 1 packed
            // into the action bits. The later steps are moves. The ++i timing places the three
            // steps 20, 40 and 60 ms after the down.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(twoFingers(t, t + 20 * ++i, action, props, s[0]));
        }
        v.dispatchTouchEvent(twoFingers(t, t + 100, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, toSpan));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    static MotionEvent twoFingers(long down, long t, int action, MotionEvent.PointerProperties[] props, float span) {
        // Pointer 0 stays at x 10 and pointer 1 sits span pixels to its right on the same row, so
        // the distance between them equals span.
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
        MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
        a.x = 10;
        a.y = 300;
        b.x = 10 + span;
        b.y = 300;
        return MotionEvent.obtain(down, t, action, 2, props, new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The drop the system delivers to the grid when a dragged cell is let go over (x, y). */
    static DragEvent drop(float x, float y, ClipData data) throws Exception {
        // DragEvent.obtain is not public, so it is found by reflection as the overload with more
        // than eight parameters, and its arguments are filled by type. An int in position 0 is
        // ACTION_DROP and other ints are 0. The first float is x and the second is y, with later
        // floats 0. Booleans are false, the ClipData is passed in, and every other argument stays
        // null.
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (m.getName().equals("obtain") && m.getParameterCount() > 8) {
                m.setAccessible(true);
                Object[] args = new Object[m.getParameterCount()];
                Class<?>[] types = m.getParameterTypes();
                int floats = 0;
                for (int i = 0; i < args.length; i++) {
                    if (types[i] == int.class) args[i] = i == 0 ? DragEvent.ACTION_DROP : 0;
                    else if (types[i] == float.class) args[i] = floats++ == 0 ? x : floats == 2 ? y : 0f;
                    else if (types[i] == boolean.class) args[i] = false;
                    else if (types[i] == ClipData.class) args[i] = data;
                }
                return (DragEvent) m.invoke(null, args);
            }
        }
        // Reached only when no obtain overload with more than eight parameters exists.
        throw new AssertionError("no DragEvent.obtain");
    }

    @Test
    public void catalogIsFilteredResizedPreviewedOpenedAndReordered() throws Exception {
        entry("bob", true, false, true, false, false);
        entry("crew", false, true, true, false, false);
        entry("veil", true, false, false, true, true);
        CatalogPhotoListActivity list = catalog();
        // newest first
        assertEquals(List.of("veil", "crew", "bob"), memos(list));
        ((CheckBox) list.controlPanel.findViewById(R.id.flg_ladies)).setChecked(true);
        // Checking ladies leaves veil and bob, the two entries created with the ladies flag. Clear
        // restores all three.
        assertEquals(List.of("veil", "bob"), memos(list));
        click(list.controlPanel, R.id.button_clear);
        assertEquals(3, memos(list).size());

        // tag labels
        click(list.controlPanel, R.id.tag_edit);
        ((TextView) list.controlPanel.findViewById(R.id.tag_1_1_edit)).setText("Women");
        click(list.controlPanel, R.id.tag_save);
        // Saving the edited label shows it on the tag and makes that tag visible.
        assertEquals("Women", ((TextView) list.controlPanel.findViewById(R.id.tag_1_1)).getText().toString());
        assertEquals(View.VISIBLE, list.controlPanel.findViewById(R.id.tag_1_1).getVisibility());

        // columns by seek bar, then by pinch
        list.imageSizeBar.setProgress(1);
        layout(list.photoGrid);
        // Progress 1 gives 2 columns once the grid is laid out, and it is stored as the last
        // column setting 1. Pinching from a 600 to a 400 span then raises the count to 3.
        assertEquals(2, list.photoGrid.getNumColumns());
        assertEquals(1, AppPreferences.getLastCatalogListColumnNum());
        pinch(list.photoGrid, 600, 400);
        layout(list.photoGrid);
        assertEquals(3, list.photoGrid.getNumColumns());

        // a tap previews, a double tap opens the entry
        singleTap(list.photoGrid.getChildAt(0));
        // A confirmed single tap on child 0 opens a preview dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(list.photoGrid.getChildAt(1));
        idle(Duration.ofMillis(100));
        // Two taps 100 ms apart on child 1 form a double tap, which starts the detail screen for a
        // result. The entry, crew (second in the newest-first order), is passed under
        // catalogPhoto.
        tap(list.photoGrid.getChildAt(1));
        idle();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("crew", ((HairStyle) open.getSerializableExtra("catalogPhoto")).getMemo());

        // drag the first cell onto the last one
        View first = list.photoGrid.getChildAt(0);
        // The long click starts the drag. The drop lands 5 pixels inside the last cell and carries
        // the first cell's tag as the clip label, so veil moves to the end: crew, bob, veil.
        list.photoGrid.getOnItemLongClickListener().onItemLongClick(list.photoGrid, first, 0, 0);
        View last = list.photoGrid.getChildAt(2);
        list.photoGrid.onDragEvent(drop(last.getLeft() + 5, last.getTop() + 5, ClipData.newPlainText((String) first.getTag(), "0")));
        assertEquals(List.of("crew", "bob", "veil"), memos(list));
    }

    @Test
    public void entryWithAGalleryPhotoIsSavedSyncedAndDeleted() throws Exception {
        // Stopped in finally, so the port is freed even when an assertion fails.
        DropboxServer dropbox = dropbox();
        try {
            CatalogPhotoListActivity list = catalog();
            click(list.controlPanel, R.id.button_regist_new);
            Intent open = requested(list);
            CatalogPhotoDetailActivity detail = follow(list, CatalogPhotoDetailActivity.class);
            click(detail, R.id.toggle_photo);
            grant(Manifest.permission.READ_EXTERNAL_STORAGE);
            click(detail, R.id.photo1);
            Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
            // The gallery answers with a file URI to a generated picture. The detail screen then
            // asks for a crop, and once answer passes back the crop screen's result the trash
            // button for photo 1 appears.
            shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(detail.getCacheDir(), "g.jpg"))));
            idle();
            Intent cropRequest = requested(detail);
            UCropActivity crop = follow(detail, UCropActivity.class);
            answer(detail, cropRequest, crop);
            assertEquals(View.VISIBLE, detail.findViewById(R.id.trash_photo1).getVisibility());
            ((CheckBox) detail.findViewById(R.id.flg_wedding)).setChecked(true);
            ((TextView) detail.findViewById(R.id.memo)).setText("Updo");
            click(detail, R.id.button_save);
            // Saving finishes the detail screen. Answering the list's original request puts the
            // new entry at grid position 0.
            answer(list, open, detail);
            HairStyle saved = (HairStyle) list.photoGrid.getAdapter().getItem(0);
            assertEquals("Updo", saved.getMemo());
            assertTrue(saved.isWeddingFlg());
            File photo = new File(AppConstants.CATALOG_DIR, saved.getPhoto1());
            assertTrue(photo.isFile());
            // handed to image sync
            Path synced = DIR.resolve("dropbox/files/images/catalog/" + photo.getName());
            // Polls every 50 ms for up to 600 rounds, about 30 seconds, because the upload has not
            // finished when the save returns.
            for (int i = 0; i < 600 && !Files.exists(synced); i++) Thread.sleep(50);
            assertTrue(Files.exists(synced));

            // open it again, then delete it
            open = new Intent(list, CatalogPhotoDetailActivity.class).putExtra("catalogPhoto", saved);
            list.onPhotoDoubleTap(saved);
            detail = follow(list, CatalogPhotoDetailActivity.class);
            // The entry opens read-only, with delete hidden until edit is pressed.
            assertEquals(View.GONE, detail.findViewById(R.id.button_delete).getVisibility());
            click(detail, R.id.button_edit);
            click(detail, R.id.button_delete);
            answer(list, open, detail);
            // Deleting removes the entry from the grid and its photo file from disk.
            assertEquals(0, list.photoGrid.getAdapter().getCount());
            assertFalse(photo.exists());
        } finally {
            dropbox.stop();
        }
    }

    @Test
    public void aCustomerPhotoIsPickedForAnEntry() throws Exception {
        CatalogPhotoListActivity list = catalog();
        File customerPhoto = picture(new File(AppConstants.CUSTOMER_DIR), "customer1.jpg");
        Booking b = BookingMgr.getBookingById(1);
        b.setPhoto1(customerPhoto.getName());
        // Giving booking 1 a photo in the customer directory makes it the single photo the
        // selection grid shows.
        BookingMgr.updateBooking(b);
        click(list.controlPanel, R.id.button_regist_new);
        CatalogPhotoDetailActivity detail = follow(list, CatalogPhotoDetailActivity.class);
        click(detail, R.id.photo1);
        Intent pick = requested(detail);
        PhotoSelectActivity select = follow(detail, PhotoSelectActivity.class);
        layout(select.photoGrid);
        assertEquals(1, select.photoGrid.getChildCount());
        // A confirmed single tap selects the photo and finishes the selection screen.
        singleTap(select.photoGrid.getChildAt(0));
        answer(detail, pick, select);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.trash_photo1).getVisibility());
        click(detail, R.id.button_save);
        // After saving, a file with the name stored on the entry must exist in the catalog
        // directory.
        assertTrue(new File(AppConstants.CATALOG_DIR, CatalogPhotoMgr.search(null).get(0).getPhoto1()).isFile());
    }

    /**
     * Root for the local server's files, resolved against the working directory.
     */
    static final Path DIR = Paths.get("target/servers-test").toAbsolutePath();

    /** The Dropbox replacement (port 443, shared by all builds on this machine) with the app linked to it. */
    static DropboxServer dropbox() throws Exception {
        DropboxServer server = null;
        // While another build holds port 443, binding is retried every 100 ms. After about 60
        // seconds (601 retries) the BindException is rethrown.
        for (int i = 0; server == null; i++) {
            try {
                server = new DropboxServer(443, DIR.resolve("dropbox"));
            } catch (java.net.BindException e) {
                if (i > 600) throw e;
                Thread.sleep(100);
            }
        }
        // The server's certificate bundle is copied to where the client library looks up its
        // trusted certificates on the test classpath, so the client accepts the local TLS server.
        Path trust = Paths.get("target/test-classes/com/dropbox/core/trusted-certs.raw");
        Files.createDirectories(trust.getParent());
        Files.copy(DIR.resolve("dropbox/tls/com/dropbox/core/trusted-certs.raw"), trust, StandardCopyOption.REPLACE_EXISTING);
        // All four host roles point at localhost. commit writes synchronously, so the hosts and
        // the token are stored before DropboxClient.refresh runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_alrirex", Context.MODE_MULTI_PROCESS).edit()
                .putString("dropbox.host", "{\"api\":\"localhost\",\"content\":\"localhost\",\"web\":\"localhost\",\"notify\":\"localhost\"}").commit();
        AppPreferences.setDropboxAccessToken("local-token");
        DropboxClient.refresh();
        return server;
    }
}
