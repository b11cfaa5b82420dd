/*
 * Covers four schedule paths, and each test starts the app fresh through AppStart. They are a
 * double tap where two bookings overlap, which offers a list, and a booking moved to tomorrow
 * whose customer has a birthday today. The others are a drag cancelled in its confirmation dialog,
 * and a rebook started with the extras the customer screen sends. Results are read from the
 * database through BookingMgr, from the cells on the grid, and from the intents the schedule
 * starts.
 */
package au.com.alrirex.activity.schedule;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import net.alrirex.tapbiz.R;

/** The schedule's branches: overlapping cells, a cancelled move, and a rebook. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleActivityTest {

    @Test
    public void overlappingBookingsAreChosenFromAList() throws Exception {
        ScheduleActivity schedule = schedule();
        // 12:00 lies in Demo Customer 1 (11:00 to 12:15) and Demo Customer 2 (from 11:45), both Emma's
        doubleTap(cell(schedule, "Demo Customer 1"), 4 * slot(schedule));
        // The overlap gives a list dialog with one item per booking under the tap, and item 1 is
        // the later booking.
        ListView items = ((AlertDialog) dialog()).getListView();
        assertEquals(2, items.getAdapter().getCount());
        assertTrue(items.getAdapter().getItem(1).toString().endsWith("Demo Customer 2"));
        shadowOf(items).performItemClick(1);
        // Choosing that item starts the booking screen with booking id 2, passed whole as the
        // "booking" extra.
        assertEquals(Integer.valueOf(2), ((Booking) shadowOf(schedule).getNextStartedActivity().getSerializableExtra("booking")).getId());
    }

    @Test
    public void aBookingOnAnotherDayShowsTheNameOfACustomerWhoseBirthdayIsToday() throws Exception {
        ScheduleActivity schedule = schedule();
        Booking booking = BookingMgr.getBookingById(3);
        Customer customer = CustomerMgr.findById(booking.getCustomerId());
        // The birthday becomes today, and the booking is shifted by 86400000 ms, one day, so the
        // birthday and the booking fall on different days.
        customer.setBirthday(new Date());
        CustomerMgr.update(customer);
        booking.setStartDateTime(new Date(booking.getStartDateTime().getTime() + 86400000L));
        booking.setEndDateTime(new Date(booking.getEndDateTime().getTime() + 86400000L));
        BookingMgr.updateBooking(booking);

        // The schedule was built before these updates; stepping one day on shows the moved
        // booking, and its cell must still carry the customer's name.
        click(schedule, R.id.button_day_forward);
        assertNotNull(cell(schedule, "Demo Customer 3"));
    }

    @Test
    public void aCancelledMoveLeavesTheBookingWhereItWas() throws Exception {
        ScheduleActivity schedule = schedule();
        Booking before = BookingMgr.getBookingById(3);
        BookingCell cell = cell(schedule, "Demo Customer 3");
        int top = ((FrameLayout.LayoutParams) cell.getLayoutParams()).topMargin;
        // The cell is dragged eight slots down and the move dialog is cancelled. The database row,
        // the booking the cell derives from its position and its top margin must all be as they
        // were before.
        drag(cell, 8 * slot(schedule));
        press(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(before.getStartDateTime(), BookingMgr.getBookingById(3).getStartDateTime());
        assertEquals(before.getStartDateTime(), cell.getBookingFromPosition().getStartDateTime());
        assertEquals(top, ((FrameLayout.LayoutParams) cell.getLayoutParams()).topMargin);
    }

    @Test
    public void aRebookTakesTheCustomerServicesAndTimeOfTheLastBooking() throws Exception {
        home();
        Booking base = BookingMgr.getBookingById(3);
        // as the customer screen's booking button asks for it
        Intent rebook = new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)
                .putExtra("rebookFlg", true).putExtra("intent.rebook.base", 3);
        // The screen is built directly because nothing in this test starts it; home() runs first
        // for the demo data that the rebook reads.
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, rebook).setup().get();
        idle();
        // cell(schedule, null) finds the unsaved booking, the one without an id, which the rebook
        // has placed at booking 3's times.
        Booking fresh = cell(schedule, null).getOriginalBooking();
        assertEquals(base.getStartDateTime(), fresh.getStartDateTime());
        assertEquals(base.getEndDateTime(), fresh.getEndDateTime());
        assertEquals(Integer.valueOf(3), fresh.getRebookBookingId());

        doubleTap(cell(schedule, null));
        AppointmentActivity booking = follow(schedule, AppointmentActivity.class);
        assertEquals("Demo Customer 3", text(booking, R.id.name));
        // The booking screen is filled from booking 3, with its customer and three child views in
        // the service layout.
        assertEquals(3, ((ViewGroup) booking.findViewById(R.id.service_layout)).getChildCount());
    }
}
