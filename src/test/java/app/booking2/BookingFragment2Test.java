package app.booking2;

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

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.db.mgr.BookingMgr;
import app.db.mgr.PaymentRepository;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.activity.schedule.AppStart;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import net.alrirex.tapbiz.R;

/** The booking form's save, delete and checkout branches. */
@RunWith(AppTestRunner.class)
public class BookingFragment2Test {

    /** The booking screen as the schedule opens it for a booking. */
    private static AppointmentActivity open(Booking booking) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AppointmentActivity.class)
                .putExtra("booking", booking).putExtra("fromCheckoutFlg", false);
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String latestDialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void sameStartAndEndIsRefusedAndNothingIsSaved() throws Exception {
        AppStart.home();
        Booking before = BookingMgr.getBookingById(1);
        AppointmentActivity booking = open(before);
        TextView end = booking.findViewById(R.id.end_time);
        end.setText(((TextView) booking.findViewById(R.id.start_time)).getText());
        ((TextView) booking.findViewById(R.id.memo)).setText("changed");
        booking.findViewById(R.id.button_save).performClick();
        idle();

        assertTrue(latestDialogText(), latestDialogText().contains(booking.getString(R.string.msg_start_end_same)));
        assertFalse(booking.isFinishing());
        assertNull(shadowOf(booking).getNextStartedActivity());
        Booking after = BookingMgr.getBookingById(1);
        assertEquals(before.getEndDateTime(), after.getEndDateTime());
        assertEquals(before.getMemo(), after.getMemo());
    }

    @Test
    public void deleteIsRefusedForADoneBookingAndConfirmedForAnOpenOne() throws Exception {
        AppStart.home();
        Booking done = BookingMgr.getBookingById(1);
        done.setServiceCompleteFlg(true);
        BookingMgr.updateBooking(done);
        AppointmentActivity first = open(done);
        first.findViewById(R.id.button_delete).performClick();
        idle();
        assertTrue(latestDialogText().contains(first.getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists,
                first.getString(R.string.booking), first.getString(R.string.service_record))));
        assertNotNull(BookingMgr.getBookingById(1));

        AppointmentActivity open = open(BookingMgr.getBookingById(3));
        open.findViewById(R.id.button_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(BookingMgr.getBookingById(3));
        assertTrue(open.isFinishing());
    }

    @Test
    public void aRepeatIsDeletedAloneOrWithItsSeriesButDoneOnesStay() throws Exception {
        AppStart.home();
        // a weekly series of three made by a repeat save, the last one done
        Booking master = BookingMgr.getBookingById(3);
        master.setMasterBookingId(3);
        BookingMgr.updateBooking(master);
        List<Integer> ids = new ArrayList<>();
        for (int week = 1; week <= 3; week++) {
            Booking repeat = master.copy();
            Calendar c = Calendar.getInstance();
            c.setTime(master.getStartDateTime());
            c.add(Calendar.WEEK_OF_YEAR, week);
            repeat.setStartDateTime(c.getTime());
            c.add(Calendar.HOUR_OF_DAY, 1);
            repeat.setEndDateTime(c.getTime());
            repeat.setServiceMenuList(new ArrayList<>());
            repeat.setServiceCompleteFlg(week == 3);
            ids.add(BookingMgr.insertBooking(repeat));
        }

        open(BookingMgr.getBookingById(ids.get(0))).findViewById(R.id.button_delete).performClick();
        press(DialogInterface.BUTTON_NEGATIVE); // only this booking
        assertNull(BookingMgr.getBookingById(ids.get(0)));
        assertEquals(3, BookingMgr.findByMasterBookingId(3).size());

        open(BookingMgr.getBookingById(3)).findViewById(R.id.button_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // all
        assertNull(BookingMgr.getBookingById(3));
        assertNull(BookingMgr.getBookingById(ids.get(1)));
        assertNotNull(BookingMgr.getBookingById(ids.get(2)));
    }

    @Test
    public void fromCheckoutAWalkInGoesBackUnsavedAndASavedBookingIsPicked() throws Exception {
        AppStart.home();
        // the schedule as checkout's booking button opens it
        Intent fromCheckout = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ScheduleActivity.class).putExtra("fromCheckoutFlg", true);
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, fromCheckout).setup().get();
        idle();
        schedule.findViewById(R.id.button_create_new_booking).performClick();
        idle();
        AppStart.doubleTap(AppStart.cell(schedule, null));
        AppointmentActivity walkIn = follow(schedule, AppointmentActivity.class);
        assertFalse(walkIn.findViewById(R.id.button_save).isShown());
        ((TextView) walkIn.findViewById(R.id.memo)).setText("walk-in");
        walkIn.findViewById(R.id.button_add_walk_in).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(walkIn).getResultCode());
        Booking back = (Booking) shadowOf(walkIn).getResultIntent().getSerializableExtra("booking");
        assertNull(back.getId());
        assertEquals("walk-in", back.getMemo());
        assertEquals(3, BookingMgr.getCount());

        // a saved booking goes straight back to checkout
        AppStart.doubleTap(AppStart.cell(schedule, "Demo Customer 3"));
        assertTrue(schedule.isFinishing());
        assertEquals(Integer.valueOf(3), ((Booking) shadowOf(schedule).getResultIntent().getSerializableExtra("booking")).getId());
    }

    @Test
    public void savingIsRefusedOnceTheTrialRecordsAreUsedUp() throws Exception {
        AppStart.home();
        Booking demo = BookingMgr.getBookingById(2);
        while (BookingMgr.getCount() < AppConstants.pageLimit) {
            Booking copy = demo.copy();
            copy.setStartDateTime(demo.getStartDateTime());
            copy.setEndDateTime(demo.getEndDateTime());
            copy.setServiceMenuList(new ArrayList<>());
            BookingMgr.insertBooking(copy);
        }
        while (PaymentRepository.countPayments() < AppConstants.pageLimit) {
            Checkout payment = new Checkout();
            payment.setServiceSaleList(new ArrayList<>());
            payment.setGoodsSaleList(new ArrayList<>());
            payment.setVoucherSaleList(new ArrayList<>());
            PaymentRepository.insert(payment);
        }
        AppointmentActivity booking = open(demo);
        ((TextView) booking.findViewById(R.id.memo)).setText("over the limit");
        booking.findViewById(R.id.button_save).performClick();
        idle();

        String limit = android.text.Html.fromHtml(booking.getString(R.string.msg_trial_limit, AppConstants.pageLimit)).toString();
        assertTrue(latestDialogText(), latestDialogText().contains(limit));
        assertFalse(booking.isFinishing());
        assertEquals(demo.getMemo(), BookingMgr.getBookingById(2).getMemo());
    }

    @Test
    public void aBreakIsKeptInsideTheBookingAndWithoutConfirmationTheScreenCloses() throws Exception {
        AppStart.home();
        AppPreferences.setSendConfirmationMessage(false);
        // 11:45 to 14:00, a break asked for at 15:00
        AppointmentActivity booking = open(BookingMgr.getBookingById(3));
        ((CheckBox) booking.findViewById(R.id.break_cb)).setChecked(true);
        Calendar three = Calendar.getInstance();
        three.set(Calendar.HOUR_OF_DAY, 15);
        three.set(Calendar.MINUTE, 0);
        ((TextView) booking.findViewById(R.id.break_start_time)).setText(FormatUtil.formatTime(three.getTime()));
        booking.findViewById(R.id.button_save).performClick();
        idle();

        Booking saved = BookingMgr.getBookingById(3);
        assertEquals(2.0, saved.getBreakOffset(), 0.001);
        assertEquals(0.25, saved.getBreakLength(), 0.001);
        assertTrue(booking.isFinishing());
        assertNull(shadowOf(booking).getNextStartedActivity());
    }
}
