/*
 * Runs the main schedule jobs end to end from a fresh start. They cover day, week and month views,
 * a new booking with repeats, a general appointment saved, edited and deleted, an SMS
 * confirmation, and calendar sync through CalendarProviderStandIn. The private helpers chain
 * AppStart calls: newBooking places a new booking and opens its screen, and newGeneralAppointment
 * turns that screen to its second page. saveGeneral and deleteGeneral then act on that page. After
 * each save on the booking screen, comeBack pauses and resumes the schedule before its cells are
 * looked up again.
 */
package au.com.alrirex.activity.schedule;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.booking2.CalendarProviderStandIn;
import app.db.mgr.BookingMgr;
import app.ui2.MessageTemplate;
import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.activity.admin.SchedulePreferenceActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.db.entity.Booking;
import net.alrirex.tapbiz.R;

/** The schedule, bookings, general appointments, the confirmation and the calendar sync. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleJobsTest {

    /** The booking screen of the schedule's new booking. */
    private static AppointmentActivity newBooking(ScheduleActivity schedule) {
        // The create button places an unsaved booking on the grid, and a double tap on that cell,
        // the one without an id, starts the booking screen.
        click(schedule, R.id.button_create_new_booking);
        doubleTap(cell(schedule, null));
        return follow(schedule, AppointmentActivity.class);
    }

    /** Its general appointment page. */
    private static View newGeneralAppointment(ScheduleActivity schedule) {
        AppointmentActivity appointment = newBooking(schedule);
        // Page 1 of the pager is the general appointment fragment; idle() lets the page switch
        // finish before its view is read.
        appointment.viewPager.setCurrentItem(1);
        idle();
        return appointment.generalFragment.getView();
    }

    private static void saveGeneral(View page, String memo) {
        ((TextView) page.findViewById(R.id.memo)).setText(memo);
        // The save button is looked up under the page rather than the whole activity, so the
        // general page's own button is the one pressed.
        click(page, R.id.button_save);
    }

    private static void deleteGeneral(ScheduleActivity schedule, String memo) {
        doubleTap(cell(schedule, memo));
        // The appointment is opened by its memo, delete is pressed on its general page, and the
        // dialog that follows is confirmed.
        click(follow(schedule, AppointmentActivity.class).generalFragment.getView(), R.id.button_delete);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void scheduleShowsDayWeekMonthAndToDoAndOpensBookings() throws Exception {
        ScheduleActivity schedule = schedule();
        // The top labels are the stylist columns of the day view, in this order for the demo data.
        assertEquals(List.of("Emma", "Olivia", "Jack"), texts(schedule, R.id.topLabelBase));
        for (String name : new String[] {"Demo Customer 1", "Demo Customer 2", "Demo Customer 3"}) {
            assertNotNull(name, cell(schedule, name));
        }
        // The to-do list shows its count, three, in brackets.
        assertTrue(texts(schedule, R.id.to_do_list).contains("(3)"));

        // a double tap on a booking opens it
        doubleTap(cell(schedule, "Demo Customer 3"));
        // The intent is popped rather than followed, so no booking screen is built here.
        Intent open = shadowOf(schedule).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Demo Customer 3", ((Booking) open.getSerializableExtra("booking")).getCustomer().getName());

        // the next day has no bookings
        click(schedule, R.id.button_day_forward);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(FormatUtil.formatDateWithWeekday(tomorrow.getTime()), text(schedule, R.id.schedule_date));
        assertNull(cell(schedule, "Demo Customer 1"));

        // one stylist's week: seven day columns, her weekly day off (Thursday) marked
        ((Spinner) schedule.findViewById(R.id.stylist_book_spinner)).setSelection(1);
        idle();
        // Position 1 of the spinner switches to one stylist's week, with seven columns and the
        // weekly day off marked in the grid.
        assertEquals(7, ((ViewGroup) schedule.findViewById(R.id.topLabelBase)).getChildCount());
        assertTrue(texts(schedule, R.id.baseScrollView).contains(schedule.getString(R.string.day_off)));

        // the month view; a tap on the first day shows that day
        ((Spinner) schedule.findViewById(R.id.stylist_book_spinner)).setSelection(0);
        ((CheckBox) schedule.findViewById(R.id.monthly)).setChecked(true);
        idle();
        View month = schedule.findViewById(R.id.monthly_view_base);
        assertTrue(texts(month).contains("Demo Customer 1"));
        // The loop skips any "1" drawn in light gray and clicks the view two parents above the
        // first other "1". The month view then hides, and the date line shows this month's first
        // day.
        for (TextView day : find(month, TextView.class)) {
            if (day.getId() == R.id.date && day.getText().toString().equals("1")
                    && day.getCurrentTextColor() != schedule.getResources().getColor(R.color.light_gray)) {
                ((View) day.getParent().getParent()).performClick();
                break;
            }
        }
        idle();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(View.GONE, month.getVisibility());
        assertEquals(FormatUtil.formatDateWithWeekday(first.getTime()), text(schedule, R.id.schedule_date));

        // a new booking is placed on the grid and opened by a double tap
        click(schedule, R.id.button_today);
        // The schedule is back on today first; the stylist read back below shows which column the
        // new booking landed in.
        click(schedule, R.id.button_create_new_booking);
        doubleTap(cell(schedule, null));
        Booking fresh = (Booking) shadowOf(schedule).getNextStartedActivity().getSerializableExtra("booking");
        assertNull(fresh.getId());
        assertEquals("Emma", fresh.getStylist().getName());
    }

    @Test
    public void newBookingIsSavedWithCustomerServiceAndRepeats() throws Exception {
        AppointmentActivity appointment = newBooking(schedule());
        // the customer from the search screen
        click(appointment, R.id.button_identify);
        CustomerSearchActivity search = follow(appointment, CustomerSearchActivity.class);
        // Position 3 of the search list is taken as the third demo customer, and answer() hands
        // the result back as the finished search screen would.
        shadowOf((ListView) search.findViewById(R.id.customer_search_list)).performItemClick(3);
        answer(appointment, search);
        assertEquals("Demo Customer 3", text(appointment, R.id.name));
        // one service from the picker
        click(appointment, R.id.select_service);
        // One press of the plus button in the service picker, then OK, adds a single service.
        dialog().findViewById(R.id.qty_plus).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // twice more, a week apart
        ((CheckBox) appointment.findViewById(R.id.repeat_cb)).setChecked(true);
        // Two repeats plus the booking itself make the three bookings checked below.
        type(appointment, R.id.repeat_times, "2");
        type(appointment, R.id.memo, "first visit");
        click(appointment, R.id.button_save);

        List<Booking> saved = BookingMgr.findByCustomer(3, false);
        // Only the bookings carrying this test's memo are kept, since the customer already has a
        // demo booking.
        saved.removeIf(b -> !"first visit".equals(b.getMemo()));
        assertEquals(3, saved.size());
        for (Booking b : saved) {
            assertEquals(1, b.getServiceMenuList().size());
            assertEquals("Emma", b.getStylist().getName());
            // Every booking, that one included, names the third booking in the returned list as
            // its master.
            assertEquals(saved.get(2).getId(), b.getMasterBookingId());
        }
        Intent confirm = shadowOf(appointment).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmationMessageSendActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirmation screen is started for a result and gets one date per saved booking.
        assertEquals(3, confirm.getLongArrayExtra("bookDateList").length);
    }

    @Test
    public void generalAppointmentIsSavedEditedAndDeleted() throws Exception {
        ScheduleActivity schedule = schedule();
        saveGeneral(newGeneralAppointment(schedule), "Staff meeting");
        comeBack(schedule);
        Booking saved = BookingMgr.getBookingById(cell(schedule, "Staff meeting").getOriginalBooking().getId());
        // The appointment has no customer and takes the stylist of the column the new booking was
        // placed in.
        assertNull(saved.getCustomerId());
        assertEquals("Emma", saved.getStylist().getName());

        doubleTap(cell(schedule, "Staff meeting"));
        saveGeneral(follow(schedule, AppointmentActivity.class).generalFragment.getView(), "Team meeting");
        comeBack(schedule);
        assertEquals("Team meeting", BookingMgr.getBookingById(saved.getId()).getMemo());

        deleteGeneral(schedule, "Team meeting");
        assertNull(BookingMgr.getBookingById(saved.getId()));
    }

    @Test
    public void confirmationIsBuiltFromTheTemplateAndHandedToTheSmsApp() throws Exception {
        ScheduleActivity schedule = schedule();
        // the template as the template editor stores it
        AppPreferences.putTemplateConfirmationSmsBody("Dear " + MessageTemplate.CUSTOMER_PLACEHOLDER
                + ", see you at " + MessageTemplate.TIME_PLACEHOLDER + " with " + MessageTemplate.STYLIST_PLACEHOLDER);
        doubleTap(cell(schedule, "Demo Customer 3"));
        AppointmentActivity appointment = follow(schedule, AppointmentActivity.class);
        click(appointment, R.id.button_save);
        // peek leaves the intent queued, so follow() still gets it; the intent is kept to answer
        // the booking screen at the end.
        Intent sendIntent = shadowOf(appointment).peekNextStartedActivityForResult().intent;
        ConfirmationMessageSendActivity send = follow(appointment, ConfirmationMessageSendActivity.class);
        assertEquals("customer3@demo.example", text(send, R.id.email));

        // no mail account yet: the mail setup opens
        click(send, R.id.emailSend);
        // With no Gmail account set, the mail button starts the mail setup instead of sending.
        assertEquals(MailSettingActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());

        click(send, R.id.smsSend);
        Intent sms = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes out as ACTION_SENDTO to the customer's number, with the template filled in
        // with the name, the start time as FormatUtil formats it, and the stylist.
        assertEquals("smsto:0123456789", sms.getDataString());
        assertEquals("Dear Demo Customer 3, see you at " + FormatUtil.formatTime(BookingMgr.getBookingById(3).getStartDateTime())
                + " with Olivia", sms.getStringExtra("sms_body"));
        assertTrue(send.isFinishing());
        // A cancelled result is handed back to the booking screen by hand, and the booking screen
        // then finishes too.
        shadowOf(appointment).receiveResult(sendIntent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(appointment.isFinishing());
    }

    @Test
    public void calendarSyncWritesMovesAndDeletesTheEvent() throws Exception {
        // The three calendars carry the stylists' names, and only the first id is kept because
        // every event here is in that stylist's column.
        CalendarProviderStandIn calendars = CalendarProviderStandIn.install();
        long emma = calendars.addCalendar("Emma");
        calendars.addCalendar("Olivia");
        calendars.addCalendar("Jack");
        // settings: sync on, and calendar access allowed when asked
        MenuActivity menu = home();
        SchedulePreferenceActivity prefs = schedulePreferences(menu);
        click(prefs, R.id.sync_google_calendar);
        // Turning sync on asks for permissions first; the test grants what was asked and feeds
        // back two granted results.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(prefs).getNextStartedActivity().getAction());
        String[] asked = shadowOf(prefs).getLastRequestedPermission().requestedPermissions;
        grant(asked);
        prefs.onRequestPermissionsResult(shadowOf(prefs).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(AppPreferences.isSyncGoogleCalendar());

        click(menu, R.id.menu_schedule);
        ScheduleActivity schedule = follow(menu, ScheduleActivity.class);
        saveGeneral(newGeneralAppointment(schedule), "Supplier visit");
        comeBack(schedule);
        Booking saved = BookingMgr.getBookingById(cell(schedule, "Supplier visit").getOriginalBooking().getId());
        // The saved appointment appears as a single event in the first calendar.
        assertEquals(List.of(event(saved)), calendars.events(emma));

        // moved four hours later on the grid, after the demo bookings
        drag(cell(schedule, "Supplier visit"), 16 * slot(schedule));
        // Sixteen slots are four hours, a slot being 15 minutes, as 4 slots run from 11:00 to
        // 12:00 in ScheduleActivityTest. OK confirms the move, so the start shifts by 4 × 3600000
        // ms and the event follows it.
        press(DialogInterface.BUTTON_POSITIVE);
        Booking moved = BookingMgr.getBookingById(saved.getId());
        assertEquals(saved.getStartDateTime().getTime() + 4 * 3600000L, moved.getStartDateTime().getTime());
        assertEquals(List.of(event(moved)), calendars.events(emma));

        deleteGeneral(schedule, "Supplier visit");
        assertEquals(List.of(), calendars.events(emma));
    }

    private static String event(Booking b) {
        // Two events compare equal only when the memo, the start millis and the end millis all
        // match.
        return b.getMemo() + " " + b.getStartDateTime().getTime() + "-" + b.getEndDateTime().getTime();
    }
}
