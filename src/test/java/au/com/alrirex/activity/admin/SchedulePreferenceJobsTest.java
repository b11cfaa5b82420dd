/*
 * Changes schedule settings and business hours through SchedulePreferenceActivity and then checks
 * that ScheduleActivity reflects them: column labels, the height of a booking cell, the default
 * booking length, the first weekday of a week, opening times and closed days. The click, pick,
 * dialog, find, text, texts, cell and slot helpers all come from the static import of AppStart.
 * Both tests start at home and open the schedule from the same menu after the settings are saved.
 */
package au.com.alrirex.activity.admin;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.db.mgr.DayOffMgr;
import app.ui2.MessageTemplate;
import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import net.alrirex.tapbiz.R;

/** The schedule settings and the business hours, read back by the schedule. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchedulePreferenceJobsTest {
    /**
     * Indexed by Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY is 7, so index 0 is never
     * used. Each name is a view id, or an id prefix such as "mon_start", that is resolved with
     * getIdentifier.
     */
    private static final String[] DAYS = {null, "sun", "mon", "tue", "wed", "thu", "fri", "sat"};

    private static ScheduleActivity openSchedule(MenuActivity menu) {
        click(menu, R.id.menu_schedule);
        return follow(menu, ScheduleActivity.class);
    }

    @Test
    public void scheduleSettingsAreStoredAndReadByTheSchedule() throws Exception {
        MenuActivity menu = home();
        SchedulePreferenceActivity prefs = schedulePreferences(menu);
        click(prefs, R.id.schedule_time_interval);
        pick(4); // 30 minutes
        click(prefs, R.id.default_booking_length);
        pick(2); // 1 h 30 min, in steps of the interval
        click(prefs, R.id.calendar_start_weekday);
        pick(Calendar.SUNDAY);
        // Switching on non-named booking adds the extra non_named column checked below. One click
        // on send_confirmation_message turns that setting off.
        click(prefs, R.id.non_named_booking);
        click(prefs, R.id.send_confirmation_message);
        // The interval label uses the locale's minute format, so the expected text is built with
        // that same locale.
        assertEquals(FormatUtil.formatMinutes(30, prefs.getResources().getConfiguration().locale), text(prefs, R.id.schedule_time_interval));
        assertFalse(AppPreferences.isSendConfirmationMessage());
        // the template editor opens on the confirmation template
        click(prefs, R.id.confirmation_message_template);
        Intent template = shadowOf(prefs).getNextStartedActivity();
        assertEquals(ConfirmationMessageTemplateActivity.class.getName(), template.getComponent().getClassName());
        assertEquals(MessageTemplate.MessageType.SmsConfirmation, template.getSerializableExtra("messageType"));
        // cell colours: red from the palette for bookings
        click(prefs, R.id.schedule_cell_colors);
        // The first entry of the list dialog opens a palette grid, and item 10 of that grid is the
        // colour checked below.
        shadowOf(find(dialog().getWindow().getDecorView(), ListView.class).get(0)).performItemClick(0);
        idle();
        shadowOf(find(dialog().getWindow().getDecorView(), GridView.class).get(0)).performItemClick(10);
        idle();
        // OR-ing in 0xff000000 forces full alpha, so a stored colour without an alpha byte still
        // equals Color.RED.
        assertEquals(Color.RED, AppPreferences.getScheduleColorBooking() | 0xff000000);

        ScheduleActivity schedule = openSchedule(menu);
        // The three stylist columns are followed by the non-named column that was switched on
        // above.
        assertEquals(List.of("Emma", "Olivia", "Jack", schedule.getString(R.string.non_named)), texts(schedule, R.id.topLabelBase));
        // half-hour slots: the demo booking of 1 h 15 min spans two and a half
        assertEquals(5 * slot(schedule) / 2, cell(schedule, "Demo Customer 1").getLayoutParams().height);
        // a new booking takes the default length
        click(schedule, R.id.button_create_new_booking);
        Booking fresh = cell(schedule, null).getOriginalBooking();
        // 90 minutes is 5,400,000 ms, the default length picked above.
        assertEquals(90 * 60 * 1000L, fresh.getEndDateTime().getTime() - fresh.getStartDateTime().getTime());
        // a stylist's week starts on Sunday
        ((Spinner) schedule.findViewById(R.id.stylist_book_spinner)).setSelection(1);
        idle();
        Calendar sunday = Calendar.getInstance();
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        assertEquals(FormatUtil.formatWeekdayShort(sunday.getTime()), texts(schedule, R.id.topLabelBase).get(0));
    }

    @Test
    public void businessHoursAndClosedDaysAreSavedAndShownInTheGrid() throws Exception {
        MenuActivity menu = home();
        SchedulePreferenceActivity prefs = schedulePreferences(menu);
        click(prefs, R.id.business_day_hour);
        androidx.appcompat.app.AlertDialog hours = (androidx.appcompat.app.AlertDialog) dialog();
        Calendar today = Calendar.getInstance();
        // today opens at 9:00
        click(hours.getWindow().getDecorView(), prefs.getResources().getIdentifier(DAYS[today.get(Calendar.DAY_OF_WEEK)] + "_start", "id", prefs.getPackageName()));
        // The time picker opens as a platform AlertDialog, while the hours dialog is an AppCompat
        // one.
        AlertDialog time = (AlertDialog) dialog();
        find(time.getWindow().getDecorView(), TimePicker.class).get(0).setHour(9);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // tomorrow is a one-off closed date
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        View calendar = hours.findViewById(R.id.calendar);
        // When tomorrow falls in the next month, the calendar's second button is pressed to move
        // to that month first.
        if (tomorrow.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            find(calendar, android.widget.Button.class).get(1).performClick();
        }
        // Only clickable day cells whose text equals tomorrow's day of the month are pressed,
        // which skips labels with the same number.
        for (TextView day : find(calendar, TextView.class)) {
            if (day.hasOnClickListeners() && day.getText().toString().equals(Integer.toString(tomorrow.get(Calendar.DAY_OF_MONTH)))) {
                day.performClick();
            }
        }
        // the weekday after tomorrow is closed every week
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((CheckBox) hours.findViewById(prefs.getResources().getIdentifier(DAYS[tomorrow.get(Calendar.DAY_OF_WEEK)], "id", prefs.getPackageName()))).setChecked(false);
        hours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09:00", new java.text.SimpleDateFormat("HH:mm").format(AppPreferences.getOpenTimeByDay(today.get(Calendar.DAY_OF_WEEK))));
        // The single one-off date is the only day off that is stored. The weekly closed day is not
        // one of them.
        assertEquals(1, DayOffMgr.listDayOffs(-20, false).size());

        ScheduleActivity schedule = openSchedule(menu);
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        String closed = schedule.getString(R.string.day_close);
        // Today shows the 9:00 opening time and no closed label.
        assertTrue(texts(schedule, R.id.baseScrollView).contains(FormatUtil.formatTime(nine.getTime())));
        assertFalse(texts(schedule, R.id.baseScrollView).contains(closed));
        // Tomorrow, which is the one-off date, and the day after, which is the weekly closed day,
        // each show the closed label three times.
        for (int day = 1; day <= 2; day++) {
            click(schedule, R.id.button_day_forward);
            assertEquals(3, Collections.frequency(texts(schedule, R.id.baseScrollView), closed));
        }
    }
}
