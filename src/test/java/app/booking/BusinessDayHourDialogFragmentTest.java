/*
 * Robolectric tests that open the business-hours dialog from the schedule preferences through
 * AppStart helpers, then check both the widgets and the stored preferences. One test sets Monday's
 * close earlier than its open and expects a warning, with the label and AppPreferences left
 * unchanged. The other unchecks Monday, checks that only non-Monday dates of the current month are
 * clickable, and taps one date twice to add and then remove a day off.
 */
package app.booking;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.db.mgr.DayOffMgr;
import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.admin.SchedulePreferenceActivity;
import net.alrirex.tapbiz.R;

/** The business hours dialog: a close before the open is refused, closed weekdays can't be picked, a date picked twice is open again. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessDayHourDialogFragmentTest {

    /**
     * Goes from the home screen to the schedule preferences, taps the business-hours entry and
     * returns the dialog that appears.
     */
    private static Dialog openHours() throws InterruptedException {
        SchedulePreferenceActivity prefs = schedulePreferences(home());
        click(prefs, R.id.business_day_hour);
        return dialog();
    }

    @Test
    public void aCloseBeforeTheOpenIsRefusedAndNothingStored() throws Exception {
        Dialog hours = openHours();
        TextView mondayClose = hours.findViewById(R.id.mon_end);
        String before = mondayClose.getText().toString();
        click(hours.getWindow().getDecorView(), R.id.mon_end);
        AlertDialog time = (AlertDialog) dialog();
        // Hour 8 is meant to fall before Monday's opening time, so confirming the picker should
        // raise the warning instead of saving.
        find(time.getWindow().getDecorView(), TimePicker.class).get(0).setHour(8);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(dialogTexts().contains(hours.getContext().getString(R.string.msg_open_must_before_close)));
        assertEquals(before, mondayClose.getText().toString());
        assertEquals(before, FormatUtil.formatTime(AppPreferences.getMonCloseTime()));
    }

    @Test
    public void closedWeekdaysCannotBePickedAndADatePickedTwiceIsOpenAgain() throws Exception {
        Dialog hours = openHours();
        ((CheckBox) hours.findViewById(R.id.mon)).setChecked(false);
        assertTrue(AppPreferences.isMonClosed());

        Calendar day = Calendar.getInstance();
        // Counts this month's Mondays and finds the first non-Monday date. For example, a 30-day
        // month starting on a Monday has five Mondays (1, 8, 15, 22, 29), so open becomes 2 and 25
        // cells are expected to be clickable.
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH), mondays = 0, open = 0;
        for (int i = 1; i <= days; i++) {
            day.set(Calendar.DAY_OF_MONTH, i);
            if (day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                mondays++;
            } else if (open == 0) {
                open = i;
            }
        }
        int clickable = 0;
        TextView openDay = null;
        for (TextView cell : find(hours.findViewById(R.id.calendar), TextView.class)) {
            // Only numeric labels that have a click listener are counted, so non-numeric cells
            // such as headers are left out.
            if (cell.getText().toString().matches("\\d+") && cell.hasOnClickListeners()) {
                clickable++;
                if (cell.getText().toString().equals(Integer.toString(open))) {
                    openDay = cell;
                }
            }
        }
        assertEquals(days - mondays, clickable);

        openDay.performClick();
        // The first tap records exactly one day off. Tapping the same date again toggles it back
        // to none.
        assertEquals(1, DayOffMgr.listDayOffs(-20, false).size());
        openDay.performClick();
        assertEquals(0, DayOffMgr.listDayOffs(-20, false).size());
    }
}
