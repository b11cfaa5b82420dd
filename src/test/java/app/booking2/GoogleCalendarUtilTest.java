package app.booking2;

import static au.com.alrirex.activity.schedule.AppStart.follow;
import static au.com.alrirex.activity.schedule.AppStart.idle;
import static au.com.alrirex.activity.schedule.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.mgr.BookingMgr;
import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.admin.SchedulePreferenceActivity;
import au.com.alrirex.activity.schedule.AppStart;
import au.com.alrirex.activity.schedule.BookingCell;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import net.alrirex.tapbiz.R;

/** The device calendar link: access, calendars per stylist, events of a day and the booking marker. */
@RunWith(AppTestRunner.class)
public class GoogleCalendarUtilTest {

    private static void allowCalendar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static void event(long calendarId, String title, String description, long start, long end) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DESCRIPTION, description);
        v.put(CalendarContract.Events.DTSTART, start);
        v.put(CalendarContract.Events.DTEND, end);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
    }

    @Test
    public void withoutCalendarAccessNothingIsReadOrWritten() throws Exception {
        AppStart.home();
        CalendarProviderStandIn calendars = CalendarProviderStandIn.install();
        long emma = calendars.addCalendar("Emma");
        event(emma, "Dentist", null, at(13, 0), at(14, 0));
        GoogleCalendarUtil util = new GoogleCalendarUtil(RuntimeEnvironment.getApplication());
        Booking booking = BookingMgr.getBookingById(1);

        assertFalse(util.insertEvent(booking));
        assertEquals(0, util.updateEvent(booking));
        assertEquals(0, util.deleteEvent(booking));
        assertEquals(List.of(), util.getBookingsForDate(booking.getStartDateTime(), "Emma"));
        assertEquals(List.of(), util.getStylistsWithoutCalendar());
        assertEquals(1, calendars.events(emma).size());
    }

    @Test
    public void syncStaysOffWhileAStylistHasNoCalendar() throws Exception {
        CalendarProviderStandIn.install().addCalendar("Emma");
        allowCalendar();
        MenuActivity menu = AppStart.home();
        SchedulePreferenceActivity prefs = AppStart.schedulePreferences(menu);
        prefs.findViewById(R.id.sync_google_calendar).performClick();
        idle();

        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains(prefs.getString(R.string.msg_no_calendar_for_stylist, "Olivia, Jack", prefs.getString(R.string.stylist))));
        assertFalse(((CompoundButton) prefs.findViewById(R.id.sync_google_calendar)).isChecked());
        assertFalse(AppPreferences.isSyncGoogleCalendar());
    }

    @Test
    public void theScheduleShowsTheOtherEventsOfTheStylistsCalendarOnQuarterHours() throws Exception {
        CalendarProviderStandIn calendars = CalendarProviderStandIn.install();
        long emma = calendars.addCalendar("Emma");
        long olivia = calendars.addCalendar("Olivia");
        event(emma, "Dentist", null, at(15, 7), at(15, 52));
        event(emma, "Demo Customer 1", "#alrirex 1#", at(11, 0), at(12, 15)); // the app's own
        event(olivia, "Training", null, at(16, 0), at(17, 0));
        allowCalendar();
        ScheduleActivity schedule = AppStart.schedule();
        ((CheckBox) schedule.findViewById(R.id.show_google_calendar)).setChecked(true);
        idle();

        BookingCell dentist = AppStart.cell(schedule, "Dentist");
        Booking shown = dentist.getOriginalBooking();
        assertEquals(at(15, 0), shown.getStartDateTime().getTime());
        assertEquals(at(15, 45), shown.getEndDateTime().getTime());
        assertEquals("Emma", shown.getStylist().getName());
        assertEquals("Olivia", AppStart.cell(schedule, "Training").getOriginalBooking().getStylist().getName());
        assertEquals(1, java.util.Collections.frequency(texts(schedule.findViewById(R.id.baseScrollView)), "Demo Customer 1"));
        // an event of the calendar is not a booking of the app: a double tap opens nothing
        AppStart.doubleTap(dentist);
        assertNull(shadowOf(schedule).getNextStartedActivity());
    }

    @Test
    public void anEventIsFoundByItsOwnBookingIdOnly() throws Exception {
        AppStart.home();
        CalendarProviderStandIn calendars = CalendarProviderStandIn.install();
        long emma = calendars.addCalendar("Emma");
        allowCalendar();
        Booking first = BookingMgr.getBookingById(1);
        event(emma, "twelve", "#alrirex 12#", first.getStartDateTime().getTime(), first.getEndDateTime().getTime());
        GoogleCalendarUtil util = new GoogleCalendarUtil(RuntimeEnvironment.getApplication());

        assertEquals(0, util.deleteEvent(first));
        assertTrue(util.insertEvent(first));
        assertEquals(1, util.deleteEvent(first));
        assertEquals(1, calendars.events(emma).size());
        assertTrue(calendars.events(emma).get(0).startsWith("twelve"));
    }
}
