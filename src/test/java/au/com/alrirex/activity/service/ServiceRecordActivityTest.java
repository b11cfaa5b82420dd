package au.com.alrirex.activity.service;

import static au.com.alrirex.activity.schedule.AppStart.follow;
import static au.com.alrirex.activity.schedule.AppStart.idle;
import static au.com.alrirex.activity.schedule.AppStart.press;
import static au.com.alrirex.activity.schedule.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;


import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.mgr.BookingMgr;
import app.ui.WidgetUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.schedule.AppStart;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.db.entity.Booking;
import net.alrirex.tapbiz.R;

/** The service record's paging, delete, colour check and camera. */
@RunWith(AppTestRunner.class)
public class ServiceRecordActivityTest {

    /** Demo Customer 1's record, opened from the booking screen. */
    private static ServiceRecordActivity openRecord() throws InterruptedException {
        AppointmentActivity booking = bookingScreen(BookingMgr.getBookingById(1));
        booking.findViewById(R.id.button_service_record).performClick();
        return follow(booking, ServiceRecordActivity.class);
    }

    private static AppointmentActivity bookingScreen(Booking booking) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppointmentActivity.class).putExtra("booking", booking);
        AppointmentActivity activity = org.robolectric.Robolectric.buildActivity(AppointmentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Demo Customer 1's today's booking and one a month before, both done. */
    private static void twoDoneRecords() {
        Booking today = BookingMgr.getBookingById(1);
        today.setServiceCompleteFlg(true);
        BookingMgr.updateBooking(today);
        Booking older = today.copy();
        Calendar c = Calendar.getInstance();
        c.setTime(today.getStartDateTime());
        c.add(Calendar.MONTH, -1);
        older.setStartDateTime(c.getTime());
        c.add(Calendar.HOUR_OF_DAY, 1);
        older.setEndDateTime(c.getTime());
        older.setServiceMenuList(new java.util.ArrayList<>());
        older.setServiceCompleteFlg(true);
        older.setMemo("last month");
        BookingMgr.insertBooking(older);
    }

    private static void swipe(Activity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
        idle();
    }

    @Test
    public void doneRecordsAreSwipedThroughNewestFirst() throws Exception {
        AppStart.home();
        twoDoneRecords();
        ServiceRecordActivity record = openRecord();
        ViewPager pages = record.findViewById(R.id.view_pager_main);

        // on the information page a swipe to the left asks for a newer one: there is none
        pages.setCurrentItem(1);
        swipe(record, 300, 10);
        assertEquals(record.getString(R.string.msg_no_newer_record), ShadowToast.getTextOfLatestToast());

        // on the picture page a swipe to the right goes to the older one
        pages.setCurrentItem(0);
        swipe(record, 10, 300);
        assertTrue(record.isFinishing());
        ServiceRecordActivity older = follow(record, ServiceRecordActivity.class);
        assertEquals("last month", ((TextView) older.findViewById(R.id.memo)).getText().toString());
        ((ViewPager) older.findViewById(R.id.view_pager_main)).setCurrentItem(0);
        swipe(older, 10, 300);
        assertEquals(older.getString(R.string.msg_no_older_record), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDoneRecordIsDeletedAfterAskingButAPaidOneIsKept() throws Exception {
        AppStart.home();
        twoDoneRecords();
        ServiceRecordActivity record = openRecord();
        record.findViewById(R.id.button_edit).performClick();
        record.findViewById(R.id.button_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(BookingMgr.getBookingById(1));
        assertEquals(1, shadowOf(record).getResultCode());
        assertTrue(record.isFinishing());

        Booking paid = BookingMgr.findByCustomer(1, true).get(0);
        paid.setPaymentId(7);
        BookingMgr.updateBooking(paid);
        AppointmentActivity booking = bookingScreen(paid);
        booking.findViewById(R.id.button_service_record).performClick();
        ServiceRecordActivity kept = follow(booking, ServiceRecordActivity.class);
        kept.findViewById(R.id.button_edit).performClick();
        kept.findViewById(R.id.button_delete).performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(kept.getString(
                R.string.msg_can_not_delete_parent_record_as_child_record_exists, kept.getString(R.string.service_record), kept.getString(R.string.payment_data))));
        assertNotNull(BookingMgr.getBookingById(paid.getId()));
    }

    @Test
    public void aColourMixWithoutItsColourStopsTheSave() throws Exception {
        AppStart.home();
        ServiceRecordActivity record = openRecord();
        View info = null;
        for (Fragment f : record.getSupportFragmentManager().getFragments()) {
            if (f instanceof ServiceRecordInfoFragment) {
                info = f.getView();
            }
        }
        info.findViewById(R.id.button_add_color).performClick();
        idle();
        View row = info.findViewById(R.id.hair_color_list);
        TextView tone = row.findViewById(R.id.tone);
        tone.requestFocus();
        tone.setText("Ash");
        ((TextView) info.findViewById(R.id.memo)).requestFocus();
        record.findViewById(R.id.button_save).performClick();
        idle();

        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                record.getString(R.string.msg_mandate_common, record.getString(R.string.item))));
        assertFalse(BookingMgr.getBookingById(1).isServiceCompleteFlg());
    }

    @Test
    public void theCameraNeedsACameraAndItsPictureGoesToTheCrop() throws Exception {
        AppStart.home();
        ServiceRecordActivity record = openRecord();
        shadowOf(record.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        shadowOf(record.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        record.findViewById(R.id.photo1).performClick();
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(record.getString(R.string.msg_device_no_camera)));

        shadowOf(record.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // FileProvider keeps the roots it read in a static map that outlives each test's app; a new process starts it empty
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        record.findViewById(R.id.photo1).performClick();
        Intent camera = shadowOf(record).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(WidgetUtil.getCaptureUri(), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(record).receiveResult(shadowOf(record).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        Intent crop = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(WidgetUtil.getCaptureUri(), crop.getParcelableExtra("com.yalantis.ucrop.InputUri"));
        assertEquals(Uri.fromFile(new java.io.File(record.getCacheDir(), "cropped")), crop.getParcelableExtra("com.yalantis.ucrop.OutputUri"));
    }
}
