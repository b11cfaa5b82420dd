/*
 * Saves the weekday chosen on the wheel and shows its name in the start-weekday field.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.util.AppPreferences;

class WeekdayPickerOkListener implements DialogInterface.OnClickListener {
	final WeekdayPickerListener listener;
	final NumberPicker picker;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Wheel values start at 1 and the names list starts at 0; for example, value 2 reads
		// weekdays.get(1), which is Monday.
		listener.activity.weekdayInput.setText(listener.weekdays.get(picker.getValue() - 1));
		AppPreferences.setCalendarStartDayOfWeek(picker.getValue());
	}

	WeekdayPickerOkListener(WeekdayPickerListener listener, NumberPicker picker) {
		this.listener = listener;
		this.picker = picker;
	}
}
