package app.booking;

import static au.com.alrirex.activity.schedule.AppStart.find;
import static au.com.alrirex.activity.schedule.AppStart.idle;
import static au.com.alrirex.activity.schedule.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.db.mgr.DayOffMgr;
import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.admin.SchedulePreferenceActivity;
import au.com.alrirex.activity.schedule.AppStart;
import net.alrirex.tapbiz.R;

/** The business hours dialog: a close before the open is refused, closed weekdays can't be picked, a date picked twice is open again. */
@RunWith(AppTestRunner.class)
public class BusinessDayHourDialogFragmentTest {

    private static Dialog openHours(SchedulePreferenceActivity prefs) {
        prefs.findViewById(R.id.business_day_hour).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aCloseBeforeTheOpenIsRefusedAndNothingStored() throws Exception {
        SchedulePreferenceActivity prefs = AppStart.schedulePreferences(AppStart.home());
        Dialog hours = openHours(prefs);
        TextView mondayClose = hours.findViewById(R.id.mon_end);
        String before = mondayClose.getText().toString();
        mondayClose.performClick();
        idle();
        android.app.AlertDialog time = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(time.getWindow().getDecorView(), TimePicker.class).get(0).setHour(8);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(prefs.getString(R.string.msg_open_must_before_close)));
        assertEquals(before, mondayClose.getText().toString());
        assertEquals(before, FormatUtil.formatTime(AppPreferences.getMonCloseTime()));
    }

    @Test
    public void closedWeekdaysCannotBePickedAndADatePickedTwiceIsOpenAgain() throws Exception {
        SchedulePreferenceActivity prefs = AppStart.schedulePreferences(AppStart.home());
        Dialog hours = openHours(prefs);
        ((CheckBox) hours.findViewById(R.id.mon)).setChecked(false);
        assertTrue(AppPreferences.isMonClosed());

        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        int mondays = 0, open = 0;
        for (int i = 1; i <= day.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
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
            if (cell.getText().toString().matches("\\d+")) {
                if (cell.hasOnClickListeners()) {
                    clickable++;
                    if (cell.getText().toString().equals(Integer.toString(open))) {
                        openDay = cell;
                    }
                }
            }
        }
        assertEquals(day.getActualMaximum(Calendar.DAY_OF_MONTH) - mondays, clickable);

        openDay.performClick();
        assertEquals(1, DayOffMgr.listDayOffs(-20, false).size());
        openDay.performClick();
        assertEquals(0, DayOffMgr.listDayOffs(-20, false).size());
        assertFalse(AppPreferences.isTueClosed());
    }
}
