/*
 * Exercises the service record screen of Demo Customer 1's booking: swiping between finished
 * records, deletion with its guards, the check that a colour row is complete, and the camera path
 * into the crop. Each test first calls home, seeds records with BookingMgr where it needs them,
 * and opens the record from the booking screen. Swipes are sent as raw touch events to the
 * activity after the pager is put on the page under test, and dialogs and toasts are read back to
 * check the messages.
 */
package au.com.alrirex.activity.service;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.db.mgr.BookingMgr;
import app.ui.WidgetUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.db.entity.Booking;
import net.alrirex.tapbiz.R;

/** The service record's paging, delete, colour check and camera. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceRecordActivityTest {

    /** The record of a booking, opened from its booking screen. */
    private static ServiceRecordActivity openRecord(Booking booking) {
        // The booking screen is built for the given booking, and its record button starts the
        // record that follow returns.
        AppointmentActivity screen = bookingScreen(booking);
        click(screen, R.id.button_service_record);
        return follow(screen, ServiceRecordActivity.class);
    }

    /** Demo Customer 1's booking of today and one a month before, both done. */
    private static void twoDoneRecords() {
        // Booking 1 is marked done and stored first, so that the copy taken next is also done.
        Booking today = BookingMgr.getBookingById(1);
        today.setServiceCompleteFlg(true);
        BookingMgr.updateBooking(today);
        Booking older = today.copy();
        Calendar c = Calendar.getInstance();
        c.setTime(today.getStartDateTime());
        // The start moves back one month, and the end is one hour after that new start.
        c.add(Calendar.MONTH, -1);
        older.setStartDateTime(c.getTime());
        c.add(Calendar.HOUR_OF_DAY, 1);
        older.setEndDateTime(c.getTime());
        // The older record gets no services and carries the memo "last month", which lets the test
        // tell it apart once opened.
        older.setServiceMenuList(new ArrayList<>());
        older.setServiceCompleteFlg(true);
        older.setMemo("last month");
        BookingMgr.insertBooking(older);
    }

    private static void swipe(Activity activity, int page, float fromX, float toX) {
        ((ViewPager) activity.findViewById(R.id.view_pager_main)).setCurrentItem(page);
        long t = SystemClock.uptimeMillis();
        // A horizontal drag at y = 200: down at fromX, a move to the midpoint, and up at toX, 20
        // ms apart; 300 to 10 goes left and 10 to 300 goes right.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
        idle();
    }

    @Test
    public void doneRecordsAreSwipedThroughNewestFirst() throws Exception {
        home();
        twoDoneRecords();
        ServiceRecordActivity record = openRecord(BookingMgr.getBookingById(1));
        // on the information page a swipe to the left asks for a newer one: there is none
        swipe(record, 1, 300, 10);
        assertEquals(record.getString(R.string.msg_no_newer_record), ShadowToast.getTextOfLatestToast());
        // on the picture page a swipe to the right goes to the older one, the last
        swipe(record, 0, 10, 300);
        // Going to the older record finishes this screen and starts a new one for that record.
        assertTrue(record.isFinishing());
        ServiceRecordActivity older = follow(record, ServiceRecordActivity.class);
        assertEquals("last month", text(older, R.id.memo));
        swipe(older, 0, 10, 300);
        assertEquals(older.getString(R.string.msg_no_older_record), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSwipeWhileEditingADoneRecordKeepsTheRecordOpen() throws Exception {
        home();
        twoDoneRecords();
        ServiceRecordActivity record = openRecord(BookingMgr.getBookingById(1));
        // In edit mode the same swipe that would open the older record leaves this one open.
        click(record, R.id.button_edit);
        swipe(record, 0, 10, 300);
        assertFalse(record.isFinishing());
    }

    @Test
    public void aRecordNotYetDoneOffersNoDelete() throws Exception {
        home();
        ServiceRecordActivity record = openRecord(BookingMgr.getBookingById(1));
        assertEquals(View.GONE, record.findViewById(R.id.button_delete).getVisibility());
    }

    @Test
    public void aDoneRecordIsDeletedAfterAskingButAPaidOneIsKept() throws Exception {
        home();
        twoDoneRecords();
        ServiceRecordActivity record = openRecord(BookingMgr.getBookingById(1));
        click(record, R.id.button_edit);
        // Delete is pressed in edit mode, and the confirmation's positive button removes booking 1
        // and sets result code 1.
        click(record, R.id.button_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(BookingMgr.getBookingById(1));
        assertEquals(1, shadowOf(record).getResultCode());

        // The record left is the older copy; any payment id on it blocks its deletion.
        Booking paid = BookingMgr.findByCustomer(1, true).get(0);
        paid.setPaymentId(7);
        BookingMgr.updateBooking(paid);
        ServiceRecordActivity kept = openRecord(paid);
        click(kept, R.id.button_edit);
        click(kept, R.id.button_delete);
        assertTrue(dialogTexts().contains(kept.getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists,
                kept.getString(R.string.service_record), kept.getString(R.string.payment_data))));
        // The refusal only shows a message; the paid booking stays stored.
        assertNotNull(BookingMgr.getBookingById(paid.getId()));
    }

    @Test
    public void aColourMixWithoutItsColourStopsTheSave() throws Exception {
        home();
        ServiceRecordActivity record = openRecord(BookingMgr.getBookingById(1));
        View info = ServiceJobsTest.page(record, ServiceRecordInfoFragment.class);
        click(info, R.id.button_add_color);
        TextView tone = info.findViewById(R.id.tone);
        tone.requestFocus();
        tone.setText("Ash");
        // Focus moves off the tone field before the save, as a user leaving that field would.
        info.findViewById(R.id.memo).requestFocus();
        click(record, R.id.button_save);

        assertTrue(dialogTexts().contains(record.getString(R.string.msg_mandate_common, record.getString(R.string.item))));
        // The failed save leaves the booking not done.
        assertFalse(BookingMgr.getBookingById(1).isServiceCompleteFlg());
    }

    @Test
    public void theCameraNeedsACameraAndItsPictureGoesToTheCrop() throws Exception {
        home();
        ServiceRecordActivity record = openRecord(BookingMgr.getBookingById(1));
        // With both the back and the front camera features off, tapping a photo slot only shows
        // the no-camera message.
        shadowOf(record.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        shadowOf(record.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        click(record, R.id.photo1);
        assertTrue(dialogTexts().contains(record.getString(R.string.msg_device_no_camera)));

        // Only the back camera is switched on again before the second tap.
        shadowOf(record.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        grant(Manifest.permission.CAMERA);
        // FileProvider keeps the roots it read in a static map that outlives each test's app; a new process starts it empty
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        click(record, R.id.photo1);
        Intent camera = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(WidgetUtil.getCaptureUri(), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera writes to the EXTRA_OUTPUT URI, so its result carries no data intent.
        shadowOf(record).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        Intent crop = shadowOf(record).getNextStartedActivityForResult().intent;
        // The crop reads from the capture URI and writes to the file "cropped" in the cache
        // directory.
        assertEquals(WidgetUtil.getCaptureUri(), crop.getParcelableExtra("com.yalantis.ucrop.InputUri"));
        assertEquals(Uri.fromFile(new File(record.getCacheDir(), "cropped")), crop.getParcelableExtra("com.yalantis.ucrop.OutputUri"));
    }
}
