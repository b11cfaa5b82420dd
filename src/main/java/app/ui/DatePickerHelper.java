package app.ui;

import android.widget.EditText;

import app.util.FormatUtil;

public class DatePickerHelper {

	// a tap on the field opens a clearable date picker; the day is written as a birthday (month and
	// day), the text the birthday search reads back with FormatUtil.parseBirthday
	public void showDatePicker(final EditText editText) {
		DatePickerUtil.setupDatePickerWithFlag(editText, new DatePickerUtil.OnDatePickedListener() {
			@Override
			public void onDatePicked() {
				editText.setText(FormatUtil.formatLongDate(FormatUtil.parseDate(editText.getText().toString())));
			}
		}, true);
	}

	// a tap on the field opens a clearable date picker
	public void attach(EditText editText) {
		DatePickerUtil.setupDatePickerWithFlag(editText, null, true);
	}
}
