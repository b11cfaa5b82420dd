/*
 * Saves a picked auto-reminder time and reschedules the alarm when semi-auto or full-auto is on.
 * It then shows the new time in the fragment's field, using the shared calendar only for its hour
 * and minute.
 */
package au.com.alrirex.activity.marketing;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.util.AppPreferences;
import app.util.FormatUtil;

import au.com.alrirex.util.AutoBookingReminderReceiver;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
    final TimePickerClickListener listener;

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        AppPreferences.setAutoReminderSendMinutes(minute);
        AppPreferences.setAutoReminderSendTime(hourOfDay);
        if (AppPreferences.getAutoReminderMode() == 2 || AppPreferences.getAutoReminderMode() == 1) {
            AutoBookingReminderReceiver.scheduleAlarm(listener.fragment.requireActivity().getApplicationContext());
        }
        // Values are read back from preferences, so the field shows what was actually stored.
        listener.calendar.set(Calendar.HOUR_OF_DAY, AppPreferences.getAutoReminderSendTime());
        listener.calendar.set(Calendar.MINUTE, AppPreferences.getAutoReminderSendMinutes());
        listener.fragment.autoSendTimeEdit.setText(FormatUtil.formatTime(listener.calendar.getTime()));
    }

    TimeSetListener(TimePickerClickListener listener) {
        this.listener = listener;
    }
}
