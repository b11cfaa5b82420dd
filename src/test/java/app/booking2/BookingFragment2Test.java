/*
 * Robolectric tests of the booking screen's branches, driven through AppStart helpers against demo
 * data that holds three bookings after home(). They check that an equal start and end blocks
 * saving and that deletion is refused for a completed booking but confirmed for an open one. They
 * check how a repeat is deleted alone or with its series, and how the schedule opened from
 * checkout returns a walk-in unsaved and a saved booking directly. They also check that saving
 * stops once the trial record limit is reached.
 */
package app.booking2;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.db.mgr.BookingMgr;
import app.db.mgr.PaymentRepository;
import app.util.AppConstants;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import net.alrirex.tapbiz.R;

/** The booking form's save, delete and checkout branches. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookingFragment2Test {

    /**
     * Copies a booking shifted by whole weeks, made one hour long and given an empty service menu
     * list. For example, a booking on Monday at 10:00 with weeksLater 1 becomes next Monday from
     * 10:00 to 11:00.
     */
    private static Booking copy(Booking b, int weeksLater) {
        Booking copy = b.copy();
        Calendar c = Calendar.getInstance();
        c.setTime(b.getStartDateTime());
        c.add(Calendar.WEEK_OF_YEAR, weeksLater);
        copy.setStartDateTime(c.getTime());
        c.add(Calendar.HOUR_OF_DAY, 1);
        copy.setEndDateTime(c.getTime());
        copy.setServiceMenuList(new ArrayList<>());
        return copy;
    }

    @Test
    public void sameStartAndEndIsRefusedAndNothingIsSaved() throws Exception {
        home();
        Booking before = BookingMgr.getBookingById(1);
        AppointmentActivity booking = bookingScreen(before);
        // Copying the start time into the end field makes the two equal, the case the save must
        // refuse.
        type(booking, R.id.end_time, text(booking, R.id.start_time));
        type(booking, R.id.memo, "changed");
        click(booking, R.id.button_save);

        assertTrue(dialogTexts().contains(booking.getString(R.string.msg_start_end_same)));
        assertFalse(booking.isFinishing());
        assertNull(shadowOf(booking).getNextStartedActivity());
        // The stored end time and memo must still match the values read before the edit.
        assertEquals(before.getEndDateTime(), BookingMgr.getBookingById(1).getEndDateTime());
        assertEquals(before.getMemo(), BookingMgr.getBookingById(1).getMemo());
    }

    @Test
    public void deleteIsRefusedForADoneBookingAndConfirmedForAnOpenOne() throws Exception {
        home();
        Booking done = BookingMgr.getBookingById(1);
        // A completed booking must not be deletable. The refusal names the booking as the parent
        // record and the service record as the child.
        done.setServiceCompleteFlg(true);
        BookingMgr.updateBooking(done);
        AppointmentActivity first = bookingScreen(done);
        click(first, R.id.button_delete);
        assertTrue(dialogTexts().contains(first.getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists,
                first.getString(R.string.booking), first.getString(R.string.service_record))));
        assertNotNull(BookingMgr.getBookingById(1));

        AppointmentActivity open = bookingScreen(BookingMgr.getBookingById(3));
        click(open, R.id.button_delete);
        // An open booking asks for confirmation first. The positive button deletes it and closes
        // the screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(BookingMgr.getBookingById(3));
        assertTrue(open.isFinishing());
    }

    @Test
    public void aRepeatIsDeletedAloneOrWithItsSeriesButDoneOnesStay() throws Exception {
        home();
        // a weekly series as a repeat save leaves it, the last one done
        Booking master = BookingMgr.getBookingById(3);
        // Pointing booking 3 at itself makes it the master of the series.
        master.setMasterBookingId(3);
        BookingMgr.updateBooking(master);
        List<Integer> ids = new ArrayList<>();
        for (int week = 1; week <= 3; week++) {
            Booking repeat = copy(master, week);
            // Only the third weekly copy is marked done.
            repeat.setServiceCompleteFlg(week == 3);
            ids.add(BookingMgr.insertBooking(repeat));
        }

        click(bookingScreen(BookingMgr.getBookingById(ids.get(0))), R.id.button_delete);
        press(DialogInterface.BUTTON_NEGATIVE); // only this booking
        assertNull(BookingMgr.getBookingById(ids.get(0)));
        // Deleting just the first repeat leaves three bookings with master id 3: the master itself
        // and the other two repeats.
        assertEquals(3, BookingMgr.findByMasterBookingId(3).size());

        // Deleting from the master and choosing all removes the master and the open repeat. The
        // done repeat stays.
        click(bookingScreen(BookingMgr.getBookingById(3)), R.id.button_delete);
        press(DialogInterface.BUTTON_POSITIVE); // all
        assertNull(BookingMgr.getBookingById(3));
        assertNull(BookingMgr.getBookingById(ids.get(1)));
        assertNotNull(BookingMgr.getBookingById(ids.get(2)));
    }

    @Test
    public void fromCheckoutAWalkInGoesBackUnsavedAndASavedBookingIsPicked() throws Exception {
        home();
        // the schedule as checkout's booking button opens it
        Intent fromCheckout = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class).putExtra("fromCheckoutFlg", true);
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, fromCheckout).setup().get();
        click(schedule, R.id.button_create_new_booking);
        // A double tap on an empty cell, matched by a null label, starts a new booking. Opened
        // from checkout, the form hides its save button and offers the walk-in button instead.
        doubleTap(cell(schedule, null));
        AppointmentActivity walkIn = follow(schedule, AppointmentActivity.class);
        assertFalse(walkIn.findViewById(R.id.button_save).isShown());
        type(walkIn, R.id.memo, "walk-in");
        click(walkIn, R.id.button_add_walk_in);
        // The walk-in goes back with RESULT_OK and an unsaved booking: it has no id, carries the
        // typed memo, and the stored count stays at three.
        assertEquals(Activity.RESULT_OK, shadowOf(walkIn).getResultCode());
        Booking back = (Booking) shadowOf(walkIn).getResultIntent().getSerializableExtra("booking");
        assertNull(back.getId());
        assertEquals("walk-in", back.getMemo());
        assertEquals(3, BookingMgr.getCount());

        // a saved booking goes straight back to checkout
        doubleTap(cell(schedule, "Demo Customer 3"));
        // The schedule finishes at once and returns the tapped booking, id 3, without opening the
        // form.
        assertTrue(schedule.isFinishing());
        assertEquals(Integer.valueOf(3), ((Booking) shadowOf(schedule).getResultIntent().getSerializableExtra("booking")).getId());
    }

    @Test
    public void savingIsRefusedOnceTheTrialRecordsAreUsedUp() throws Exception {
        home();
        Booking demo = BookingMgr.getBookingById(2);
        // Copies of booking 2 are added until the booking count reaches AppConstants.pageLimit,
        // the point at which saving is expected to be refused.
        while (BookingMgr.getCount() < AppConstants.pageLimit) {
            BookingMgr.insertBooking(copy(demo, 1));
        }
        // Payments stay below the limit, so only the booking count is at it.
        assertTrue(PaymentRepository.countPayments() < AppConstants.pageLimit);
        AppointmentActivity booking = bookingScreen(demo);
        type(booking, R.id.memo, "over the limit");
        click(booking, R.id.button_save);

        // The message resource is HTML, so the dialog is expected to show its plain text after
        // Html.fromHtml.
        assertTrue(dialogTexts().contains(Html.fromHtml(booking.getString(R.string.msg_trial_limit, AppConstants.pageLimit)).toString()));
        assertFalse(booking.isFinishing());
        assertEquals(demo.getMemo(), BookingMgr.getBookingById(2).getMemo());
    }
}
