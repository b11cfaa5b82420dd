/*
 * Opens a time picker seeded with the stored auto-reminder hour and minute, in 24-hour style when
 * the time format preference is "0". Its TimeSetListener reaches the fragment and the shared
 * calendar through this object to save the choice and update the time field.
 */
package au.com.alrirex.activity.marketing;

import android.app.TimePickerDialog;
import android.view.View;

import app.util.AppPreferences;

import java.util.Calendar;
import java.util.Objects;

class TimePickerClickListener implements View.OnClickListener
{
    final ReminderSendFragment fragment;
    final Calendar calendar;

    @Override
    public void onClick(View v) {
        final boolean is24Hour = Objects.equals(AppPreferences.getTimeFormatCode(), "0");

        final TimePickerDialog.OnTimeSetListener callBack = new TimeSetListener(this);
        new TimePickerDialog(
                fragment.getActivity(),
                callBack,
                AppPreferences.getAutoReminderSendTime(),
                AppPreferences.getAutoReminderSendMinutes(),
                is24Hour
        ).show();
    }

    TimePickerClickListener(ReminderSendFragment fragment, Calendar calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }
}
