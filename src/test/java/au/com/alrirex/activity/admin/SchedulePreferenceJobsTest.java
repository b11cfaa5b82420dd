package au.com.alrirex.activity.admin;

import static au.com.alrirex.activity.schedule.AppStart.find;
import static au.com.alrirex.activity.schedule.AppStart.follow;
import static au.com.alrirex.activity.schedule.AppStart.idle;
import static au.com.alrirex.activity.schedule.AppStart.pick;
import static au.com.alrirex.activity.schedule.AppStart.press;
import static au.com.alrirex.activity.schedule.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.db.mgr.DayOffMgr;
import app.ui2.MessageTemplate;
import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.schedule.AppStart;
import au.com.alrirex.activity.schedule.BookingCell;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
public class SchedulePreferenceJobsTest {

    private static ScheduleActivity openScheduleFrom(MenuActivity menu) {
        menu.findViewById(R.id.menu_schedule).performClick();
        return follow(menu, ScheduleActivity.class);
    }

    /** S6: each schedule setting is stored and read back by the schedule. */
    @Test
    public void s6_scheduleSettingsAreStoredAndReadByTheSchedule() throws Exception {
        MenuActivity menu = AppStart.home();
        SchedulePreferenceActivity prefs = AppStart.schedulePreferences(menu);

        prefs.findViewById(R.id.schedule_time_interval).performClick();
        pick(4); // 30 minutes
        prefs.findViewById(R.id.default_booking_length).performClick();
        pick(2); // 1 h 30 min, in steps of the interval
        prefs.findViewById(R.id.calendar_start_weekday).performClick();
        pick(Calendar.SUNDAY);
        prefs.findViewById(R.id.non_named_booking).performClick();
        prefs.findViewById(R.id.send_confirmation_message).performClick();
        assertEquals(FormatUtil.formatMinutes(30, prefs.getResources().getConfiguration().locale),
                ((TextView) prefs.findViewById(R.id.schedule_time_interval)).getText().toString());
        assertFalse(AppPreferences.isSendConfirmationMessage());

        // the template editor opens on the confirmation template
        prefs.findViewById(R.id.confirmation_message_template).performClick();
        Intent template = shadowOf(prefs).getNextStartedActivity();
        assertEquals(ConfirmationMessageTemplateActivity.class.getName(), template.getComponent().getClassName());
        assertEquals(MessageTemplate.MessageType.SmsConfirmation, template.getSerializableExtra("messageType"));

        // cell colours: the booking colour from the palette
        prefs.findViewById(R.id.schedule_cell_colors).performClick();
        idle();
        Dialog colours = ShadowDialog.getLatestDialog();
        shadowOf(find(colours.getWindow().getDecorView(), android.widget.ListView.class).get(0)).performItemClick(0);
        idle();
        Dialog palette = ShadowDialog.getLatestDialog();
        shadowOf(find(palette.getWindow().getDecorView(), android.widget.GridView.class).get(0)).performItemClick(10);
        idle();
        assertEquals(android.graphics.Color.RED, AppPreferences.getScheduleColorBooking() | 0xff000000);

        ScheduleActivity schedule = openScheduleFrom(menu);
        assertEquals(List.of("Emma", "Olivia", "Jack", schedule.getString(R.string.non_named)),
                texts(schedule.findViewById(R.id.topLabelBase)));
        // half-hour slots: the demo booking of 1 h 15 min spans two and a half slots
        BookingCell demo = AppStart.cell(schedule, "Demo Customer 1");
        assertEquals(5 * find(schedule.findViewById(R.id.baseScrollView), au.com.alrirex.activity.schedule.GridView2.class).get(0).getCellHeight() / 2,
                demo.getLayoutParams().height);
        // a new booking takes the default length
        schedule.findViewById(R.id.button_create_new_booking).performClick();
        idle();
        Booking fresh = AppStart.cell(schedule, null).getOriginalBooking();
        assertEquals(90 * 60 * 1000L, fresh.getEndDateTime().getTime() - fresh.getStartDateTime().getTime());
        // a stylist's week starts on Sunday
        ((Spinner) schedule.findViewById(R.id.stylist_book_spinner)).setSelection(1);
        idle();
        Calendar sunday = Calendar.getInstance();
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        assertEquals(FormatUtil.formatWeekdayShort(sunday.getTime()), texts(schedule.findViewById(R.id.topLabelBase)).get(0));
    }

    /** S7: weekly hours, a closed weekday and a one-off closed date are saved and shown closed in the grid. */
    @Test
    public void s7_businessHoursAndClosedDaysAreSavedAndShownInTheGrid() throws Exception {
        MenuActivity menu = AppStart.home();
        SchedulePreferenceActivity prefs = AppStart.schedulePreferences(menu);
        prefs.findViewById(R.id.business_day_hour).performClick();
        idle();
        Dialog hours = ShadowDialog.getLatestDialog();

        Calendar today = Calendar.getInstance();
        String[] days = {null, "sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        // today opens at 9:00
        hours.findViewById(prefs.getResources().getIdentifier(days[today.get(Calendar.DAY_OF_WEEK)] + "_start", "id", prefs.getPackageName())).performClick();
        idle();
        Dialog time = ShadowDialog.getLatestDialog();
        find(time.getWindow().getDecorView(), TimePicker.class).get(0).setHour(9);
        ((android.app.AlertDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // tomorrow is a one-off closed date
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        View calendar = hours.findViewById(R.id.calendar);
        if (tomorrow.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            find(calendar, android.widget.Button.class).get(1).performClick();
        }
        for (TextView day : find(calendar, TextView.class)) {
            if (day.hasOnClickListeners() && day.getText().toString().equals(Integer.toString(tomorrow.get(Calendar.DAY_OF_MONTH)))) {
                day.performClick();
            }
        }
        // the weekday after tomorrow is closed every week
        Calendar later = (Calendar) tomorrow.clone();
        later.add(Calendar.DAY_OF_MONTH, 1);
        ((CheckBox) hours.findViewById(prefs.getResources().getIdentifier(days[later.get(Calendar.DAY_OF_WEEK)], "id", prefs.getPackageName()))).setChecked(false);
        ((androidx.appcompat.app.AlertDialog) hours).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("09:00", new java.text.SimpleDateFormat("HH:mm").format(AppPreferences.getOpenTimeByDay(today.get(Calendar.DAY_OF_WEEK))));
        assertEquals(1, DayOffMgr.listDayOffs(-20, false).size());

        ScheduleActivity schedule = openScheduleFrom(menu);
        List<String> grid = texts(schedule.findViewById(R.id.baseScrollView));
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        assertTrue(grid.toString(), grid.contains(FormatUtil.formatTime(nine.getTime())));
        assertFalse(grid.contains(schedule.getString(R.string.day_close)));
        String closed = schedule.getString(R.string.day_close);
        schedule.findViewById(R.id.button_day_forward).performClick();
        assertEquals(3, java.util.Collections.frequency(texts(schedule.findViewById(R.id.baseScrollView)), closed));
        schedule.findViewById(R.id.button_day_forward).performClick();
        assertEquals(3, java.util.Collections.frequency(texts(schedule.findViewById(R.id.baseScrollView)), closed));
    }
}
