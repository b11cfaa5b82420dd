package app.ui;

import android.app.DatePickerDialog;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import app.util.FormatUtil;

import java.util.Calendar;

public class DatePickerHelper {

	// a tap on the field opens a date picker; the day is written as a birthday (month and day),
	// the text the birthday search reads back with FormatUtil.parseBirthday
	public void showDatePicker(final EditText editText) {
		editText.setInputType(InputType.TYPE_NULL);
		editText.setFocusable(false);
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final Calendar day = Calendar.getInstance();
					new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
							day.set(year, month, dayOfMonth);
							editText.setText(FormatUtil.formatLongDate(day.getTime()));
						}
					}, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
				}
				return true;
			}
		});
	}

	// a tap on the field opens a clearable date picker
	public void attach(EditText editText) {
		DatePickerUtil.setupDatePickerWithFlag(editText, null, true);
	}
}
