package au.com.alrirex.activity.schedule;

import static au.com.alrirex.activity.schedule.AppStart.doubleTap;
import static au.com.alrirex.activity.schedule.AppStart.find;
import static au.com.alrirex.activity.schedule.AppStart.follow;
import static au.com.alrirex.activity.schedule.AppStart.idle;
import static au.com.alrirex.activity.schedule.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.db.mgr.BookingMgr;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.db.entity.Booking;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
public class ScheduleJobsTest {

    private static ScheduleActivity openSchedule() throws InterruptedException {
        return AppStart.schedule();
    }

    private static BookingCell cellOf(ScheduleActivity schedule, String name) {
        return AppStart.cell(schedule, name);
    }

    /** The general appointment page of the booking screen opened from the schedule's new booking. */
    private static View newGeneralAppointment(ScheduleActivity schedule) {
        schedule.findViewById(R.id.button_create_new_booking).performClick();
        idle();
        doubleTap(cellOf(schedule, null));
        AppointmentActivity appointment = follow(schedule, AppointmentActivity.class);
        appointment.viewPager.setCurrentItem(1);
        idle();
        return appointment.generalFragment.getView();
    }

    private static void clickDialogButton(int which) {
        AppStart.press(which);
    }

    /** S1: the day grid, moving between days, the week of one stylist, the month view and the to-do list; taps open bookings. */
    @Test
    public void s1_scheduleShowsDayWeekMonthAndToDoAndOpensBookings() throws Exception {
        ScheduleActivity schedule = openSchedule();

        assertEquals(List.of("Emma", "Olivia", "Jack"), texts(schedule.findViewById(R.id.topLabelBase)));
        for (String name : new String[] {"Demo Customer 1", "Demo Customer 2", "Demo Customer 3"}) {
            assertNotNull(name, cellOf(schedule, name));
        }
        assertTrue(texts(schedule.findViewById(R.id.to_do_list)).contains("(3)"));

        // a double tap on a booking opens it
        doubleTap(cellOf(schedule, "Demo Customer 3"));
        Intent open = shadowOf(schedule).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Demo Customer 3", ((Booking) open.getSerializableExtra("booking")).getCustomer().getName());

        // the next day has no bookings
        schedule.findViewById(R.id.button_day_forward).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(FormatUtil.formatDateWithWeekday(tomorrow.getTime()), ((TextView) schedule.findViewById(R.id.schedule_date)).getText().toString());
        assertNull(cellOf(schedule, "Demo Customer 1"));

        // one stylist's week: seven day columns, her weekly day off (Thursday) marked
        ((Spinner) schedule.findViewById(R.id.stylist_book_spinner)).setSelection(1);
        idle();
        assertEquals(7, ((ViewGroup) schedule.findViewById(R.id.topLabelBase)).getChildCount());
        assertTrue(texts(schedule.findViewById(R.id.baseScrollView)).contains(schedule.getString(R.string.day_off)));

        // the month view; a tap on a day shows that day
        ((CheckBox) schedule.findViewById(R.id.monthly)).setChecked(true);
        idle();
        View month = schedule.findViewById(R.id.monthly_view_base);
        assertEquals(View.VISIBLE, month.getVisibility());
        assertTrue(texts(month).contains("Demo Customer 1"));

        // a new booking is placed on the grid and opened by a double tap
        ((Spinner) schedule.findViewById(R.id.stylist_book_spinner)).setSelection(0);
        schedule.findViewById(R.id.button_today).performClick();
        schedule.findViewById(R.id.button_create_new_booking).performClick();
        idle();
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.baseScrollView).getVisibility());
        doubleTap(cellOf(schedule, null));
        Booking fresh = (Booking) shadowOf(schedule).getNextStartedActivity().getSerializableExtra("booking");
        assertNull(fresh.getId());
        assertEquals("Emma", fresh.getStylist().getName());
    }

    /** S2: a new booking with a customer, a service and a weekly repeat is saved, and the confirmation is offered. */
    @Test
    public void s2_newBookingIsSavedWithCustomerServiceAndRepeats() throws Exception {
        ScheduleActivity schedule = openSchedule();
        schedule.findViewById(R.id.button_create_new_booking).performClick();
        idle();
        doubleTap(cellOf(schedule, null));
        AppointmentActivity appointment = follow(schedule, AppointmentActivity.class);

        // pick the customer on the search screen
        appointment.findViewById(R.id.button_identify).performClick();
        Intent searchIntent = shadowOf(appointment).peekNextStartedActivityForResult().intent;
        CustomerSearchActivity search = follow(appointment, CustomerSearchActivity.class);
        idle();
        ListView list = search.findViewById(R.id.customer_search_list);
        shadowOf(list).performItemClick(3);
        shadowOf(appointment).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        assertEquals("Demo Customer 3", ((TextView) appointment.findViewById(R.id.name)).getText().toString());

        // one service from the picker
        appointment.findViewById(R.id.select_service).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.qty_plus).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ((CheckBox) appointment.findViewById(R.id.repeat_cb)).setChecked(true);
        ((TextView) appointment.findViewById(R.id.repeat_times)).setText("2");
        ((TextView) appointment.findViewById(R.id.memo)).setText("first visit");
        appointment.findViewById(R.id.button_save).performClick();
        idle();

        List<Booking> saved = BookingMgr.findByCustomer(3, false);
        assertEquals(3 + 1, saved.size());
        int repeats = 0;
        for (Booking b : saved) {
            if ("first visit".equals(b.getMemo())) {
                repeats++;
                assertEquals(1, b.getServiceMenuList().size());
                assertEquals("Emma", b.getStylist().getName());
                assertNotNull(b.getMasterBookingId());
            }
        }
        assertEquals(3, repeats);
        Intent confirm = shadowOf(appointment).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmationMessageSendActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(3, confirm.getLongArrayExtra("bookDateList").length);
    }

    /** S3: a general appointment without a customer is saved, edited and deleted. */
    @Test
    public void s3_generalAppointmentIsSavedEditedAndDeleted() throws Exception {
        ScheduleActivity schedule = openSchedule();
        View page = newGeneralAppointment(schedule);
        ((TextView) page.findViewById(R.id.memo)).setText("Staff meeting");
        page.findViewById(R.id.button_save).performClick();
        AppStart.comeBack(schedule);

        BookingCell cell = cellOf(schedule, "Staff meeting");
        Booking saved = BookingMgr.getBookingById(cell.getOriginalBooking().getId());
        assertNull(saved.getCustomerId());
        assertEquals("Emma", saved.getStylist().getName());

        doubleTap(cell);
        AppointmentActivity edit = follow(schedule, AppointmentActivity.class);
        page = edit.generalFragment.getView();
        ((TextView) page.findViewById(R.id.memo)).setText("Team meeting");
        page.findViewById(R.id.button_save).performClick();
        AppStart.comeBack(schedule);
        assertEquals("Team meeting", BookingMgr.getBookingById(saved.getId()).getMemo());

        doubleTap(cellOf(schedule, "Team meeting"));
        AppointmentActivity delete = follow(schedule, AppointmentActivity.class);
        delete.generalFragment.getView().findViewById(R.id.button_delete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(delete.isFinishing());
        assertNull(BookingMgr.getBookingById(saved.getId()));
    }

    /** S4: after a save the confirmation is built from the template and handed to the SMS app; mail first asks for the account. */
    @Test
    public void s4_confirmationIsBuiltFromTheTemplateAndHandedToTheSmsApp() throws Exception {
        ScheduleActivity schedule = openSchedule();
        // the template as the template editor stores it
        app.util.AppPreferences.putTemplateConfirmationSmsBody("Dear " + app.ui2.MessageTemplate.CUSTOMER_PLACEHOLDER
                + ", see you at " + app.ui2.MessageTemplate.TIME_PLACEHOLDER + " with " + app.ui2.MessageTemplate.STYLIST_PLACEHOLDER);
        doubleTap(cellOf(schedule, "Demo Customer 3"));
        AppointmentActivity appointment = follow(schedule, AppointmentActivity.class);
        appointment.findViewById(R.id.button_save).performClick();
        Intent sendIntent = shadowOf(appointment).peekNextStartedActivityForResult().intent;
        ConfirmationMessageSendActivity send = follow(appointment, ConfirmationMessageSendActivity.class);
        assertEquals("customer3@demo.example", ((TextView) send.findViewById(R.id.email)).getText().toString());

        // no mail account yet: the mail setup opens
        send.findViewById(R.id.emailSend).performClick();
        assertEquals(au.com.alrirex.activity.admin.MailSettingActivity.class.getName(),
                shadowOf(send).getNextStartedActivity().getComponent().getClassName());

        send.findViewById(R.id.smsSend).performClick();
        Intent sms = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0123456789", sms.getDataString());
        assertEquals("Dear Demo Customer 3, see you at " + FormatUtil.formatTime(BookingMgr.getBookingById(3).getStartDateTime())
                + " with Olivia", sms.getStringExtra("sms_body"));
        assertTrue(send.isFinishing());

        shadowOf(appointment).receiveResult(sendIntent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(appointment.isFinishing());
    }

    /** S5: with sync on, saving, moving and deleting a booking writes its event in the stylist's device calendar. */
    @Test
    public void s5_calendarSyncWritesMovesAndDeletesTheEvent() throws Exception {
        app.booking2.CalendarProviderStandIn calendars = app.booking2.CalendarProviderStandIn.install();
        long emma = calendars.addCalendar("Emma");
        calendars.addCalendar("Olivia");
        calendars.addCalendar("Jack");

        // Settings, schedule preferences: sync on, calendar access allowed
        MenuActivity menu = AppStart.home();
        au.com.alrirex.activity.admin.SchedulePreferenceActivity prefs = AppStart.schedulePreferences(menu);
        prefs.findViewById(R.id.sync_google_calendar).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(prefs).getNextStartedActivity().getAction());
        String[] asked = shadowOf(prefs).getLastRequestedPermission().requestedPermissions;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(asked);
        prefs.onRequestPermissionsResult(shadowOf(prefs).getLastRequestedPermission().requestCode, asked,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(app.util.AppPreferences.isSyncGoogleCalendar());

        menu.findViewById(R.id.menu_schedule).performClick();
        ScheduleActivity schedule = follow(menu, ScheduleActivity.class);
        View page = newGeneralAppointment(schedule);
        ((TextView) page.findViewById(R.id.memo)).setText("Supplier visit");
        page.findViewById(R.id.button_save).performClick();
        AppStart.comeBack(schedule);
        Booking saved = BookingMgr.getBookingById(cellOf(schedule, "Supplier visit").getOriginalBooking().getId());
        assertEquals(List.of(event(saved)), calendars.events(emma));

        // moved four hours later on the grid, after the demo bookings
        AppStart.drag(cellOf(schedule, "Supplier visit"), 16 * find(schedule.findViewById(R.id.baseScrollView), GridView2.class).get(0).getCellHeight());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Booking moved = BookingMgr.getBookingById(saved.getId());
        assertEquals(saved.getStartDateTime().getTime() + 4 * 3600000L, moved.getStartDateTime().getTime());
        assertEquals(List.of(event(moved)), calendars.events(emma));

        doubleTap(cellOf(schedule, "Supplier visit"));
        AppointmentActivity delete = follow(schedule, AppointmentActivity.class);
        delete.generalFragment.getView().findViewById(R.id.button_delete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), calendars.events(emma));
    }

    private static String event(Booking b) {
        return b.getMemo() + " " + b.getStartDateTime().getTime() + "-" + b.getEndDateTime().getTime();
    }
}
