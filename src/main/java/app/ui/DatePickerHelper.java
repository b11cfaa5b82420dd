package app.ui;

import android.widget.EditText;

public class DatePickerHelper {

	// a tap on the field opens a clearable date picker
	public void showDatePicker(EditText editText) {
		DatePickerUtil.setupDatePickerWithFlag(editText, null, true);
	}

	public void attach(EditText editText) {
		showDatePicker(editText);
	}
}
