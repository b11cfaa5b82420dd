/*
 * Saves the interval chosen on the wheel when OK is pressed, and updates the screen to match.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;
import android.widget.NumberPicker;

import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.OnlineBookingUtil;

class IntervalPickerOkListener implements DialogInterface.OnClickListener {
	final IntervalPickerListener listener;
	final NumberPicker picker;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final int index = picker.getValue();
		// The wheel position indexes the parallel intervals array, so position 4 gives 30.
		final int newInterval = listener.intervals[index];

		LogUtil.logDebugFormat(listener.activity.logTag, "interval %d", newInterval);
		// Choosing the interval already saved changes nothing, so the booking length is not reset.
		if (newInterval != AppPreferences.getTimeInterval()) {
			listener.activity.intervalInput.setText(listener.labels[index]);
			AppPreferences.setTimeInterval(newInterval);
			// A new interval resets the default booking length to 1 hour, shown as 60 minutes in
			// the field below.
			AppPreferences.setDefaultBookingLength((float) 1);
			listener.activity.bookingLengthInput.setText(FormatUtil.formatMinutes(60, listener.locale));
			OnlineBookingUtil.refreshMasterIfNeeded();
		}
	}

	IntervalPickerOkListener(IntervalPickerListener listener, NumberPicker picker) {
		this.listener = listener;
		this.picker = picker;
	}
}
