/*
 * Opens a dialog with a wheel for choosing the schedule time interval. The wheel shows the labels
 * array, and the pick is mapped to the matching entry of the intervals array. The OK handler gets
 * this listener, so it can reach the activity, both arrays and the locale.
 */
package au.com.alrirex.activity.admin;

import android.view.View;
import android.widget.NumberPicker;

import org.apache.commons.lang3.ArrayUtils;

import java.util.Locale;

import net.alrirex.tapbiz.R;

import app.ui.AlertDialogBuilder;

import app.util.AppPreferences;

class IntervalPickerListener implements View.OnClickListener {
	final SchedulePreferenceActivity activity;
	final String[] labels;
	final int[] intervals;
	final Locale locale;

	@Override
	public void onClick(View v) {
		AlertDialogBuilder builder = new AlertDialogBuilder(activity);
		NumberPicker numberPicker = new NumberPicker(activity);
		numberPicker.setMinValue(0);
		// Wheel positions run from 0 to labels.length - 1, one for each label, so labels and
		// intervals must be parallel arrays of the same length.
		numberPicker.setMaxValue(labels.length - 1);
		numberPicker.setDisplayedValues(labels);
		numberPicker.setWrapSelectorWheel(false);
		// The wheel starts at the stored interval's position in the intervals array; for example,
		// an interval of 15 in {5, 10, 15, 20, 30} gives position 2.
		numberPicker.setValue(ArrayUtils.indexOf(intervals, AppPreferences.getTimeInterval()));
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		builder.setView(numberPicker);
		builder.setTitle(activity.getString(R.string.schedule_time_interval));
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, null);
		// The picker goes to the OK handler, which reads the chosen position only when OK is
		// pressed; Cancel saves nothing.
		builder.setPositiveButton(R.string.ok, new IntervalPickerOkListener(this, numberPicker));
		builder.create().show();
	}

	IntervalPickerListener(SchedulePreferenceActivity activity, String[] labels, int[] intervals, Locale locale) {
		this.activity = activity;
		this.labels = labels;
		this.intervals = intervals;
		this.locale = locale;
	}
}
