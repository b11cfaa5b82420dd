/*
 * Shows a dialog for editing the business hours: a start and end time for each weekday, which
 * weekdays are closed, and single closed dates picked on a calendar. Every edit is written
 * straight to AppPreferences or DayOffMgr when it is made, so the OK button only dismisses.
 * onCreateDialog fills the fourteen time views and seven day checkboxes from preferences, then
 * sets up the calendar. The checkbox and time listeners share the view fields that onCreateDialog
 * assigns. A time edit goes through a picker, and applyTimeChange checks all seven start/end pairs
 * before it saves or reverts. refreshOffDates disables closed weekdays in the calendar month on
 * screen, and each saved change calls OnlineBookingUtil.refreshMasterIfNeeded.
 */
package app.booking;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.StylistDayOff;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import app.db.mgr.DayOffMgr;
import app.ui.AlertDialogBuilder;
import app.ui.MinuteIntervalTimePickerDialog;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.OnlineBookingUtil;
import app.util.SystemTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class BusinessDayHourDialogFragment extends DialogFragment {

	/**
	 * Assigned late in onCreateDialog, after the checkboxes are set, so it is still null while
	 * isInitializing is true.
	 */
	MaterialCalendarView calendar;
	View rootView;

	/**
	 * Start and end time views for each weekday, assigned in onCreateDialog; isRangeValid reads
	 * all of their texts on every time edit.
	 */
	TextView monStartView;
	TextView monEndView;
	TextView tueStartView;
	TextView tueEndView;
	TextView wedStartView;
	TextView wedEndView;
	TextView thuStartView;
	TextView thuEndView;
	TextView friStartView;
	TextView friEndView;
	TextView satStartView;
	TextView satEndView;
	TextView sunStartView;
	TextView sunEndView;

	/**
	 * callback for dismiss
	 *
	 */
	public interface DismissListener {
		/**
		 * Receives the dismissed dialog; onDismiss calls it only when the target fragment
		 * implements this interface.
		 */
		void onDismissed(DialogInterface dialog);
	}

	/**
	 * True only while onCreateDialog loads the saved checkbox states. It stops the checkbox
	 * listener from calling refreshOffDates before calendar has been assigned.
	 */
	boolean isInitializing = false;

	/**
	 * Maps each checkbox to its weekday. Checked means open, so the preference stores the inverse,
	 * and the day's off label shows only when the day is closed. For example, unchecking tue
	 * stores closed=true and shows tue_off_label.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == R.id.mon) {
				AppPreferences.setMonClosed(!isChecked);
				rootView.findViewById(R.id.mon_off_label).setVisibility(
						isChecked ? View.GONE : View.VISIBLE);
			} else if (buttonView.getId() == R.id.tue) {
				AppPreferences.setTueClosed(!isChecked);
				rootView.findViewById(R.id.tue_off_label).setVisibility(
						isChecked ? View.GONE : View.VISIBLE);
			} else if (buttonView.getId() == R.id.wed) {
				AppPreferences.setWedClosed(!isChecked);
				rootView.findViewById(R.id.wed_off_label).setVisibility(
						isChecked ? View.GONE : View.VISIBLE);
			} else if (buttonView.getId() == R.id.thu) {
				AppPreferences.setThuClosed(!isChecked);
				rootView.findViewById(R.id.thu_off_label).setVisibility(
						isChecked ? View.GONE : View.VISIBLE);
			} else if (buttonView.getId() == R.id.fri) {
				AppPreferences.setFriClosed(!isChecked);
				rootView.findViewById(R.id.fri_off_label).setVisibility(
						isChecked ? View.GONE : View.VISIBLE);
			} else if (buttonView.getId() == R.id.sat) {
				AppPreferences.setSatClosed(!isChecked);
				rootView.findViewById(R.id.sat_off_label).setVisibility(
						isChecked ? View.GONE : View.VISIBLE);
			} else if (buttonView.getId() == R.id.sun) {
				AppPreferences.setSunClosed(!isChecked);
				rootView.findViewById(R.id.sun_off_label).setVisibility(
						isChecked ? View.GONE : View.VISIBLE);
			}

			// Disables the newly closed or reopened weekday in the month the calendar is showing,
			// so the change appears at once.
			if (!isInitializing) {
				LogUtil.logDebug(
						"BusinessDayHourDialogFragment",
						"onCheckedChange when not clearing");
				refreshOffDates(calendar.getCurrentDate().getDate());
			}

			// Also runs during initialization, because setChecked in onCreateDialog fires this
			// listener whenever a checkbox changes state.
			OnlineBookingUtil.refreshMasterIfNeeded();

		}
	};

	/**
	 * One listener shared by all fourteen time views. It keeps the last picker dialog so that a
	 * second tap while that dialog is showing is ignored.
	 */
	View.OnClickListener timeClickListener = new View.OnClickListener() {

		MinuteIntervalTimePickerDialog dialog;

		@Override
		public void onClick(View v) {
			TextView target = (TextView) v;
			if (dialog != null ? dialog.isShowing() : false) {
				return;
			}
			// A view with no text, or with text that does not parse as a time, opens no picker.
			if (FormatUtil.isEmptyTextView(target)) {
				return;
			}
			final Calendar time = Calendar.getInstance();
			Date parsedTime = FormatUtil.parseTime(target.getText().toString());
			if(parsedTime == null) return;
			time.setTime(parsedTime);
			dialog = new MinuteIntervalTimePickerDialog(
					getActivity(),
					(view2, hourOfDay, minute) -> applyTime(time, target, view2, hourOfDay, minute),
					time.get(Calendar.HOUR_OF_DAY),
					time.get(Calendar.MINUTE),
					"0".equals(AppPreferences.getTimeFormatCode()));
			dialog.show();
		}

		// Writes the picked time into the view first, because applyTimeChange validates by reading
		// view text. If validation fails, the previous text is put back, so the view never keeps a
		// rejected time.
		private void applyTime(Calendar time, TextView target, TimePicker view2, int hourOfDay,
							   int minute) {
			time.set(Calendar.HOUR_OF_DAY, hourOfDay);
			time.set(Calendar.MINUTE, minute);
			String txtOrigin = target.getText().toString();
			target.setText(FormatUtil.formatTime(time.getTime()));
			if (!applyTimeChange(target)) {
				target.setText(txtOrigin);
			}
		}
	};

	/**
	 * Checks all seven days, not only the edited one, and closed days are checked too. Only then
	 * does it save the edited view's time to the preference that matches the view's id. For
	 * example, if Mon runs 09:00 to 17:00 and the end is changed to 08:00, the Mon pair fails, an
	 * error is shown and false is returned.
	 */
	private boolean applyTimeChange(TextView target) {
		if (isRangeValid(monStartView, monEndView) &&
				isRangeValid(tueStartView, tueEndView) &&
				isRangeValid(wedStartView, wedEndView) &&
				isRangeValid(thuStartView, thuEndView) &&
				isRangeValid(friStartView, friEndView) &&
				isRangeValid(satStartView, satEndView) &&
				isRangeValid(sunStartView, sunEndView)) {
			// Parsed again from the text the caller just set, so the saved value matches what the
			// view displays.
			Date time = FormatUtil.parseTime(target.getText().toString());
			if (target.getId() == R.id.mon_start) {
				AppPreferences.setMonOpenTime(time);
			} else if (target.getId() == R.id.tue_start) {
				AppPreferences.setTueOpenTime(time);
			} else if (target.getId() == R.id.wed_start) {
				AppPreferences.setWedOpenTime(time);
			} else if (target.getId() == R.id.thu_start) {
				AppPreferences.setThuOpenTime(time);
			} else if (target.getId() == R.id.fri_start) {
				AppPreferences.setFriOpenTime(time);
			} else if (target.getId() == R.id.sat_start) {
				AppPreferences.setSatOpenTime(time);
			} else if (target.getId() == R.id.sun_start) {
				AppPreferences.setSunOpenTime(time);
			} else if (target.getId() == R.id.mon_end) {
				AppPreferences.setMonCloseTime(time);
			} else if (target.getId() == R.id.tue_end) {
				AppPreferences.setTueCloseTime(time);
			} else if (target.getId() == R.id.wed_end) {
				AppPreferences.setWedCloseTime(time);
			} else if (target.getId() == R.id.thu_end) {
				AppPreferences.setThuCloseTime(time);
			} else if (target.getId() == R.id.fri_end) {
				AppPreferences.setFriCloseTime(time);
			} else if (target.getId() == R.id.sat_end) {
				AppPreferences.setSatCloseTime(time);
			} else if (target.getId() == R.id.sun_end) {
				AppPreferences.setSunCloseTime(time);
			}

			OnlineBookingUtil.refreshMasterIfNeeded();
			return true;
		} else {
			AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.msg_open_must_before_close);
			builder.setPositiveButton(
					R.string.ok,
					null);
			builder.create().show();

			return false;
		}
	}

	/**
	 * Both times come from the displayed text. The pair is valid only when
	 * SystemTimeUtil.isAfterWithMillis puts the end after the start.
	 */
	private boolean isRangeValid(TextView start, TextView end) {
		Date endTime = FormatUtil.parseTime(end.getText().toString());
		Date startTime = FormatUtil.parseTime(start.getText().toString());
		return SystemTimeUtil.isAfterWithMillis(endTime, startTime);
	}

	/**
	 * Builds the disabled list for the month that contains currentDate. It walks from day 1 to the
	 * month's last day and adds each date whose weekday AppPreferences reports as closed. For
	 * example, with only Sunday closed, a 31-day month that starts on a Wednesday gives days 5,
	 * 12, 19 and 26.
	 */
	private void refreshOffDates(Date currentDate) {
		List<CalendarDay> offdates = new ArrayList<CalendarDay>();
		Calendar current = Calendar.getInstance();
		current.setTime(currentDate);
		// The month length is taken from currentDate's month. Moving to day 1 below stays in that
		// month, so the loop covers each of its days exactly once.
		int maxdays = current.getActualMaximum(Calendar.DAY_OF_MONTH);
		current.set(Calendar.DAY_OF_MONTH, 1); // first day of month
		LogUtil.logDebugFormat(
				"BusinessDayHourDialogFragment", "first day of month %s",
				current.getTime().toString());
		for (int i = 1; i <= maxdays; i++) {
			int day = current.get(Calendar.DAY_OF_WEEK);
			if (AppPreferences.isClosedOnDay(day)) {
				CalendarDay off = CalendarDay.from(current);
				LogUtil.logDebugFormat("BusinessDayHourDialogFragment",
						"off %s", off.toString());
				offdates.add(off);
			}
			// Moves one day per pass. After the last pass, current is in the next month, but it is
			// not used again.
			current.add(Calendar.DATE, 1);
		}
		calendar.setDisabled(offdates);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		// Inflated without a parent, because the builder gets the view wrapped in a ScrollView.
		rootView = getActivity().getLayoutInflater().inflate(R.layout.work_hour, null);
		rootView.setBackgroundColor(Color.WHITE);
		float density = BaseApplication.density;
		// Converts dp to pixels: 20 left, 10 top, 0 right, 20 bottom. At density 2.0 that is 40,
		// 20, 0 and 40 px.
		rootView.setPadding((int) (20 * density), (int) (10 * density), 0, (int) (20 * density));
		builder.setTitle(R.string.business_hours);
		ScrollView scroller = new ScrollView(getActivity());
		scroller.addView(rootView);
		builder.setView(scroller);
		// OK only dismisses the dialog, since each edit was already saved when it was made.
		builder.setPositiveButton(
				R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BusinessDayHourDialogFragment.this.dismiss();
					}
				});
		TextView otherClosedDateLabel = (TextView) rootView.findViewById(R.id.other_off_dates_label);
		otherClosedDateLabel.setText(R.string.other_close_dates);
		CheckBox monCheck = (CheckBox) rootView.findViewById(R.id.mon);
		CheckBox tueCheck = (CheckBox) rootView.findViewById(R.id.tue);
		CheckBox wedCheck = (CheckBox) rootView.findViewById(R.id.wed);
		CheckBox thuCheck = (CheckBox) rootView.findViewById(R.id.thu);
		CheckBox friCheck = (CheckBox) rootView.findViewById(R.id.fri);
		CheckBox satCheck = (CheckBox) rootView.findViewById(R.id.sat);
		CheckBox sunCheck = (CheckBox) rootView.findViewById(R.id.sun);
		monStartView = (TextView) rootView.findViewById(R.id.mon_start);
		tueStartView = (TextView) rootView.findViewById(R.id.tue_start);
		wedStartView = (TextView) rootView.findViewById(R.id.wed_start);
		thuStartView = (TextView) rootView.findViewById(R.id.thu_start);
		friStartView = (TextView) rootView.findViewById(R.id.fri_start);
		satStartView = (TextView) rootView.findViewById(R.id.sat_start);
		sunStartView = (TextView) rootView.findViewById(R.id.sun_start);
		monEndView = (TextView) rootView.findViewById(R.id.mon_end);
		tueEndView = (TextView) rootView.findViewById(R.id.tue_end);
		wedEndView = (TextView) rootView.findViewById(R.id.wed_end);
		thuEndView = (TextView) rootView.findViewById(R.id.thu_end);
		friEndView = (TextView) rootView.findViewById(R.id.fri_end);
		satEndView = (TextView) rootView.findViewById(R.id.sat_end);
		sunEndView = (TextView) rootView.findViewById(R.id.sun_end);
		//***opening hours
		monStartView.setText(FormatUtil.formatTime(AppPreferences
				.getMonOpenTime()));
		tueStartView.setText(FormatUtil.formatTime(AppPreferences
				.getTueOpenTime()));
		wedStartView.setText(FormatUtil.formatTime(AppPreferences
				.getWedOpenTime()));
		thuStartView.setText(FormatUtil.formatTime(AppPreferences
				.getThuOpenTime()));
		friStartView.setText(FormatUtil.formatTime(AppPreferences
				.getFriOpenTime()));
		satStartView.setText(FormatUtil.formatTime(AppPreferences
				.getSatOpenTime()));
		sunStartView.setText(FormatUtil.formatTime(AppPreferences
				.getSunOpenTime()));
		monEndView.setText(FormatUtil.formatTime(AppPreferences
				.getMonCloseTime()));
		tueEndView.setText(FormatUtil.formatTime(AppPreferences
				.getTueCloseTime()));
		wedEndView.setText(FormatUtil.formatTime(AppPreferences
				.getWedCloseTime()));
		thuEndView.setText(FormatUtil.formatTime(AppPreferences
				.getThuCloseTime()));
		friEndView.setText(FormatUtil.formatTime(AppPreferences
				.getFriCloseTime()));
		satEndView.setText(FormatUtil.formatTime(AppPreferences
				.getSatCloseTime()));
		sunEndView.setText(FormatUtil.formatTime(AppPreferences
				.getSunCloseTime()));
		monStartView.setOnClickListener(timeClickListener);
		tueStartView.setOnClickListener(timeClickListener);
		wedStartView.setOnClickListener(timeClickListener);
		thuStartView.setOnClickListener(timeClickListener);
		friStartView.setOnClickListener(timeClickListener);
		satStartView.setOnClickListener(timeClickListener);
		sunStartView.setOnClickListener(timeClickListener);
		monEndView.setOnClickListener(timeClickListener);
		tueEndView.setOnClickListener(timeClickListener);
		wedEndView.setOnClickListener(timeClickListener);
		thuEndView.setOnClickListener(timeClickListener);
		friEndView.setOnClickListener(timeClickListener);
		satEndView.setOnClickListener(timeClickListener);
		sunEndView.setOnClickListener(timeClickListener);

		//***working days
		monCheck.setOnCheckedChangeListener(checkedChangeListener);
		tueCheck.setOnCheckedChangeListener(checkedChangeListener);
		wedCheck.setOnCheckedChangeListener(checkedChangeListener);
		thuCheck.setOnCheckedChangeListener(checkedChangeListener);
		friCheck.setOnCheckedChangeListener(checkedChangeListener);
		satCheck.setOnCheckedChangeListener(checkedChangeListener);
		sunCheck.setOnCheckedChangeListener(checkedChangeListener);
		
		// Loading the saved states fires the listener, which writes the same value back. The flag
		// keeps the listener from using calendar, which is still null here.
		isInitializing = true;

		monCheck.setChecked(!AppPreferences.isMonClosed());
		tueCheck.setChecked(!AppPreferences.isTueClosed());
		wedCheck.setChecked(!AppPreferences.isWedClosed());
		thuCheck.setChecked(!AppPreferences.isThuClosed());
		friCheck.setChecked(!AppPreferences.isFriClosed());
		satCheck.setChecked(!AppPreferences.isSatClosed());
		sunCheck.setChecked(!AppPreferences.isSunClosed());

		isInitializing = false;

		//***calendar
		calendar = (MaterialCalendarView) rootView.findViewById(R.id.calendar);
		calendar.setFirstDayOfWeek(AppPreferences.getCalendarStartDayOfWeek());
		// Multiple selection lets each selected date stand for one stored day off.
		calendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
		//calender event
		calendar.setOnDateChangedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(MaterialCalendarView widget, CalendarDay day, boolean isSelected) {
				// Selecting a date stores a day-off record under the fixed id -20. Deselecting
				// deletes a record built from the same id and date.
				if (isSelected) {
					DayOffMgr.insert(new StylistDayOff(-20, day.getDate()));
				} else {
					StylistDayOff offDate = new StylistDayOff(-20, day.getDate());
					DayOffMgr.deleteOne(offDate);
				}

				OnlineBookingUtil.refreshMasterIfNeeded();
			}
		});

		// When another month is shown, this works out again which of its dates fall on closed
		// weekdays.
		calendar.setOnMonthChangedListener(new OnMonthChangedListener() {
			@Override
			public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
				LogUtil.logDebugFormat(
						"BusinessDayHourDialogFragment", "current day %s",
						calendar.getCurrentDate());
				refreshOffDates(date.getDate());
			}
		});
		// Deferred until the calendar has been laid out. The listener removes itself first, so the
		// body runs only once.
		calendar.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						calendar.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						LogUtil.logDebug("BusinessDayHourDialogFragment",
								"calendar loaded");
						// Marks the stored day offs for id -20 as selected, then disables closed
						// weekdays in the current month.
						for (StylistDayOff off : DayOffMgr
								.listDayOffs(-20, false)) {
							CalendarDay date = CalendarDay.from(off
									.getOffDate());
							calendar.setDateSelected(date, true);
						}
						Date now = new Date();
						refreshOffDates(now);
					}
				});

		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Calls super first, then notifies the target fragment only if it implements
		// DismissListener; any other target gets no call.
		if (getTargetFragment() instanceof DismissListener) {
			DismissListener listener = (DismissListener) getTargetFragment();
			if(listener != null)
			listener.onDismissed(dialog);
		}
	}
}
