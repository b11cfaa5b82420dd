/*
 * Robolectric tests of the device calendar link. Each test registers the in-memory calendar
 * provider and grants calendar permissions through AppStart helpers. One checks that turning sync
 * on is refused while a stylist has no calendar of their name. One checks that the schedule shows
 * each stylist's other calendar events snapped to quarter hours and skips the app's own event. One
 * checks that insertEvent needs permission and that deleteEvent removes only the event tagged with
 * the booking's id.
 */
package app.booking2;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.provider.CalendarContract.Events;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import app.db.mgr.BookingMgr;
import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.admin.SchedulePreferenceActivity;
import au.com.alrirex.activity.schedule.BookingCell;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import net.alrirex.tapbiz.R;

/** The device calendar link: calendars per stylist, the events of a day and the booking marker. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleCalendarUtilTest {

    /**
     * Today's date at the given hour and minute, with seconds and milliseconds cleared, in the
     * default time zone.
     */
    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Inserts through the app's ContentResolver, so the row reaches the registered provider the
     * same way app code would write it.
     */
    private static void event(long calendarId, String title, String description, long start, long end) {
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, calendarId);
        v.put(Events.TITLE, title);
        v.put(Events.DESCRIPTION, description);
        v.put(Events.DTSTART, start);
        v.put(Events.DTEND, end);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Events.CONTENT_URI, v);
    }

    @Test
    public void syncStaysOffWhileAStylistHasNoCalendar() throws Exception {
        // Only one of three stylists gets a calendar, so the message lists the other two, joined
        // by a comma.
        CalendarProviderStandIn.install().addCalendar("Emma");
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        SchedulePreferenceActivity prefs = schedulePreferences(home());
        click(prefs, R.id.sync_google_calendar);

        assertTrue(dialogTexts().contains(prefs.getString(R.string.msg_no_calendar_for_stylist, "Olivia, Jack", prefs.getString(R.string.stylist))));
        // Both the switch and the stored preference stay off.
        assertFalse(((CompoundButton) prefs.findViewById(R.id.sync_google_calendar)).isChecked());
        assertFalse(AppPreferences.isSyncGoogleCalendar());
    }

    @Test
    public void theScheduleShowsTheOtherEventsOfTheStylistsCalendarOnQuarterHours() throws Exception {
        CalendarProviderStandIn calendars = CalendarProviderStandIn.install();
        long emma = calendars.addCalendar("Emma");
        // An event from 15:07 to 15:52 is expected on the schedule as 15:00 to 15:45, since both
        // ends move down to the quarter hour.
        event(emma, "Dentist", null, at(15, 7), at(15, 52));
        event(emma, "Demo Customer 1", "#alrirex 1#", at(11, 0), at(12, 15)); // the app's own
        event(calendars.addCalendar("Olivia"), "Training", null, at(16, 0), at(17, 0));
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ScheduleActivity schedule = schedule();
        ((CheckBox) schedule.findViewById(R.id.show_google_calendar)).setChecked(true);
        idle();

        BookingCell dentist = cell(schedule, "Dentist");
        Booking shown = dentist.getOriginalBooking();
        assertEquals(at(15, 0), shown.getStartDateTime().getTime());
        assertEquals(at(15, 45), shown.getEndDateTime().getTime());
        assertEquals("Emma", shown.getStylist().getName());
        // The event from the second calendar is placed under the stylist whose name matches that
        // calendar.
        assertEquals("Olivia", cell(schedule, "Training").getOriginalBooking().getStylist().getName());
        // The description tag marks the event as the app's own booking, so the customer name
        // appears once, from the booking, and not again from the calendar.
        assertEquals(1, Collections.frequency(texts(schedule, R.id.baseScrollView), "Demo Customer 1"));
        // an event of the calendar is no booking of the app: a double tap opens nothing
        doubleTap(dentist);
        assertNull(shadowOf(schedule).getNextStartedActivity());
    }

    @Test
    public void anEventIsFoundByItsOwnBookingIdOnly() throws Exception {
        home();
        CalendarProviderStandIn calendars = CalendarProviderStandIn.install();
        long emma = calendars.addCalendar("Emma");
        Booking first = BookingMgr.getBookingById(1);
        // This event has booking 1's times but is tagged with id 12. It must survive, because the
        // lookup goes by the tag and not by the time.
        event(emma, "twelve", "#alrirex 12#", first.getStartDateTime().getTime(), first.getEndDateTime().getTime());
        GoogleCalendarUtil util = new GoogleCalendarUtil(RuntimeEnvironment.getApplication());
        // without calendar access nothing is written
        assertFalse(util.insertEvent(first));
        grant(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        // Before insertEvent, nothing carries booking 1's tag, so the delete finds no row. After
        // the insert, exactly one row is deleted.
        assertEquals(0, util.deleteEvent(first));
        assertTrue(util.insertEvent(first));
        assertEquals(1, util.deleteEvent(first));
        // Only the event tagged with id 12 remains in the calendar.
        assertEquals(1, calendars.events(emma).size());
        assertTrue(calendars.events(emma).get(0).startsWith("twelve"));
    }
}
