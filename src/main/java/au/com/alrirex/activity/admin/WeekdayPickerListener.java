/*
 * Opens a dialog with a wheel for choosing the day the calendar week starts on. It shows the
 * weekday names built by SchedulePreferenceActivity and starts at the stored day. The pick is
 * saved by WeekdayPickerOkListener only when OK is pressed.
 */
package au.com.alrirex.activity.admin;

import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

import net.alrirex.tapbiz.R;

import app.ui.AlertDialogBuilder;

import app.util.AppPreferences;

class WeekdayPickerListener implements View.OnClickListener {
	final SchedulePreferenceActivity activity;
	final List<String> weekdays;

	@Override
	public void onClick(View v) {
		AlertDialogBuilder builder = new AlertDialogBuilder(activity);
		NumberPicker numberPicker = new NumberPicker(activity);
		// Wheel values 1 to 7 match Calendar.DAY_OF_WEEK, so the stored day is used as the value
		// with no conversion. The seven displayed names are matched to these values in order,
		// starting from Sunday.
		numberPicker.setMinValue(1);
		numberPicker.setMaxValue(7);
		// toArray with an empty array returns a new String array sized to the list.
		String[] array = new String[0];
		numberPicker.setDisplayedValues(weekdays.toArray(array));
		numberPicker.setWrapSelectorWheel(false);
		numberPicker.setValue(AppPreferences.getCalendarStartDayOfWeek());
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		builder.setView(numberPicker);
		builder.setTitle(activity.getString(R.string.start_day_of_week_on_calendar));
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.ok, new WeekdayPickerOkListener(this, numberPicker));
		builder.create().show();
	}

	WeekdayPickerListener(SchedulePreferenceActivity activity, List<String> weekdays) {
		this.activity = activity;
		this.weekdays = weekdays;
	}
}
