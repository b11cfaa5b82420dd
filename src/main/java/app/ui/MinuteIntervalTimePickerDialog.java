/*
 * Time dialog whose minute spinner offers only multiples of the configured interval. It converts
 * between real minutes and spinner indexes on the way in and out, and falls back to plain minutes
 * when the platform minute spinner cannot be found.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Time picker whose minute spinner steps by AppPreferences.getTimeInterval(). The spinner holds an index,
 * and minute = index × interval.
 */
public class MinuteIntervalTimePickerDialog extends TimePickerDialog {

	private final OnTimeSetListener listener;

	private TimePicker timePicker;

	private int minuteInterval = AppPreferences.getTimeInterval();

	private int initialMinute;

	public MinuteIntervalTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		// Field initialisers run after super(), so the interval is read from AppPreferences directly here.
		// A null listener leaves the callback to this class's onClick.
		super(context, THEME_HOLO_LIGHT, null, hourOfDay, minute / AppPreferences.getTimeInterval(), is24HourView);
		this.listener = listener;
		// The real minute is kept for the fallback path, which shows it unscaled once the interval
		// is reset to 1.
		this.initialMinute = minute;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		NumberPicker minutePicker;
		try {
			// The platform's internal view ids are looked up by name; if a lookup fails, the
			// dialog switches to interval 1 and full minutes.
			timePicker = findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));

			// Blocks focus on the child views, so the spinners cannot be edited by typing.
			timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

			minutePicker = timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
		} catch (Exception e) {
			minuteInterval = 1;
			if (timePicker != null) {
				timePicker.setCurrentMinute(initialMinute);
			}
			e.printStackTrace();
			return;
		}
		if (minutePicker != null) {
			minutePicker.setMinValue(0);
			// With interval 15 the spinner ranges from 0 to 3 and shows 00, 15, 30 and 45.
			minutePicker.setMaxValue((60/minuteInterval)-1);
			List<String> displayedValues = new ArrayList<String>();
			for(int i=0; i<60; i+=minuteInterval) {
				displayedValues.add(String.format("%02d", i));
			}
			minutePicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
		}
		else {
			minuteInterval = 1;
			timePicker.setCurrentMinute(initialMinute);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			cancel();
			break;
		case DialogInterface.BUTTON_POSITIVE:
			if (listener != null) {
				// Reports the real minute: index 2 at interval 15 gives 30, and after a fallback
				// to interval 1 the value passes through unchanged.
				listener.onTimeSet(timePicker, timePicker.getCurrentHour()
						, timePicker.getCurrentMinute() * minuteInterval);
			}
			break;
		}
	}

	@Override
	public void updateTime(int hourOfDay, int minuteOfHour) {
		timePicker.setCurrentHour(hourOfDay);
		// Integer division rounds down to the step below: minute 40 at interval 15 becomes index
		// 2, shown as 30.
		timePicker.setCurrentMinute(minuteOfHour/minuteInterval);
	}
}
