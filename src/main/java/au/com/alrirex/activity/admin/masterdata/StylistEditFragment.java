/*
 * Builds the form for a stylist's name and seven-day schedule, and saves it. setupViews binds a
 * checkbox and a start and end time view for each weekday, then fills the form from an empty
 * WeeklySchedule; populateFields refills it from a stored one. The per-day times live in
 * startTimes and endTimes: pickTime changes them, and save copies them into the entity. save
 * checks the form, writes the entity through StylistDao and resets the editor, while saveEntity
 * and deleteEntity act on targetEntity without reading the form.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.WeeklySchedule;

import app.db.mgr.BookingMgr;
import app.db.mgr.StylistDao;
import app.ui.MinuteIntervalTimePickerDialog;
import app.util.AppPreferences;
import app.util.FormatUtil;
import app.util.OnlineBookingUtil;
import app.util.SystemTimeUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import net.alrirex.tapbiz.R;

/**
 * Edit form for a stylist: the name and, per weekday, whether the stylist works and from when to
 * when. A day the stylist does not work is stored with its flag set. Every change refreshes the
 * online booking master.
 */
public class StylistEditFragment extends MasterDataEditCommonFragment {

	/**
	 * These are parallel tables indexed from Monday (0) to Sunday (6). save writes index 0 to the
	 * Monday fields through index 6 to the Sunday fields, so every table here must keep this
	 * order.
	 */
	private static final int[] DAYS = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
			Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };
	private static final int[] DAY_IDS = { R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat, R.id.sun };
	private static final int[] START_IDS = { R.id.mon_start, R.id.tue_start, R.id.wed_start, R.id.thu_start,
			R.id.fri_start, R.id.sat_start, R.id.sun_start };
	private static final int[] END_IDS = { R.id.mon_end, R.id.tue_end, R.id.wed_end, R.id.thu_end, R.id.fri_end,
			R.id.sat_end, R.id.sun_end };

	private EditText nameEdit;
	private final CheckBox[] dayChecks = new CheckBox[7];
	private final TextView[] startViews = new TextView[7];
	private final TextView[] endViews = new TextView[7];
	/**
	 * Times chosen for each weekday. They stay null until showDays fills them, and pickTime
	 * changes only their hour and minute.
	 */
	private final Date[] startTimes = new Date[7];
	private final Date[] endTimes = new Date[7];

	@Override
	protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.stylist_edit_fragment, container, false);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		nameEdit = (EditText) rootView.findViewById(R.id.name);
		// getShortWeekdays is indexed by the Calendar day constants (Sunday is 1), so DAYS[i]
		// picks the right label directly.
		String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
		for (int i = 0; i < DAYS.length; i++) {
			// Copied into a final local so that each listener keeps its own day.
			final int day = i;
			dayChecks[i] = (CheckBox) rootView.findViewById(DAY_IDS[i]);
			dayChecks[i].setText(weekdays[DAYS[i]]);
			// Disables a day's start and end views while its box is unchecked. The listener runs
			// only when the checked state changes, and that includes setChecked in showDays.
			dayChecks[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					startViews[day].setEnabled(isChecked);
					endViews[day].setEnabled(isChecked);
				}
			});
			startViews[i] = (TextView) rootView.findViewById(START_IDS[i]);
			startViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Start and end share pickTime; the arrays passed in decide which of the two
					// is edited.
					pickTime(startTimes, startViews, day);
				}
			});
			endViews[i] = (TextView) rootView.findViewById(END_IDS[i]);
			endViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickTime(endTimes, endViews, day);
				}
			});
		}
		// Runs after the loop, because showDays writes to every view and time array the loop
		// fills.
		clearFields();
	}

	/**
	 * Opens the picker at the day's current time. On confirm it changes only the hour and minute,
	 * keeping the date, and shows the new time. times[day] must already hold a Date.
	 */
	private void pickTime(final Date[] times, final TextView[] views, final int day) {
		final Calendar time = Calendar.getInstance();
		time.setTime(times[day]);
		// The final argument is true only when the time format preference is "0".
		new MinuteIntervalTimePickerDialog(getActivity(), (view, hourOfDay, minute) -> {
			time.set(Calendar.HOUR_OF_DAY, hourOfDay);
			time.set(Calendar.MINUTE, minute);
			times[day] = time.getTime();
			views[day].setText(FormatUtil.formatTime(times[day]));
		}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), "0".equals(AppPreferences.getTimeFormatCode())).show();
	}

	/**
	 * Days that are flagged show the salon's hours, which WeeklySchedule gives for them.
	 */
	private void showDays(WeeklySchedule stylist) {
		for (int i = 0; i < DAYS.length; i++) {
			startTimes[i] = stylist.getStartForDay(DAYS[i]);
			endTimes[i] = stylist.getEndForDay(DAYS[i]);
			startViews[i].setText(FormatUtil.formatTime(startTimes[i]));
			endViews[i].setText(FormatUtil.formatTime(endTimes[i]));
			// Each box shows the inverse of isDayEnabled, just as save writes each day flag as the
			// inverse of its box.
			dayChecks[i].setChecked(!stylist.isDayEnabled(DAYS[i]));
		}
	}

	@Override
	protected void populateFields(BaseEntity entity) {
		nameEdit.setText(((WeeklySchedule) entity).getName());
		showDays((WeeklySchedule) entity);
	}

	@Override
	protected void clearFields() {
		nameEdit.setText("");
		// a new stylist works every day during the salon's hours
		showDays(new WeeklySchedule());
	}

	@Override
	protected void save(boolean isNew) {
		if (FormatUtil.isEmptyEditText(nameEdit)) {
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.name)));
			return;
		}
		for (int i = 0; i < DAYS.length; i++) {
			// Only checked days are validated: their end must be after their start, as
			// isAfterWithMillis judges it. Unchecked days may keep any times.
			if (dayChecks[i].isChecked() && !SystemTimeUtil.isAfterWithMillis(endTimes[i], startTimes[i])) {
				showMessageRes(R.string.msg_open_must_before_close);
				return;
			}
		}

		// An edit changes targetEntity itself before it is written.
		WeeklySchedule stylist = isNew ? new WeeklySchedule() : (WeeklySchedule) targetEntity;
		stylist.setName(nameEdit.getText().toString());
		// Each day flag is stored as the inverse of its box. The day's times are stored with it
		// even when the day is off.
		stylist.setMonFlg(!dayChecks[0].isChecked());
		stylist.setMonStart(startTimes[0]);
		stylist.setMonEnd(endTimes[0]);
		stylist.setTueFlg(!dayChecks[1].isChecked());
		stylist.setTueStart(startTimes[1]);
		stylist.setTueEnd(endTimes[1]);
		stylist.setWedFlg(!dayChecks[2].isChecked());
		stylist.setWedStart(startTimes[2]);
		stylist.setWedEnd(endTimes[2]);
		stylist.setThuFlg(!dayChecks[3].isChecked());
		stylist.setThuStart(startTimes[3]);
		stylist.setThuEnd(endTimes[3]);
		stylist.setFriFlg(!dayChecks[4].isChecked());
		stylist.setFriStart(startTimes[4]);
		stylist.setFriEnd(endTimes[4]);
		stylist.setSatFlg(!dayChecks[5].isChecked());
		stylist.setSatStart(startTimes[5]);
		stylist.setSatEnd(endTimes[5]);
		stylist.setSunFlg(!dayChecks[6].isChecked());
		stylist.setSunStart(startTimes[6]);
		stylist.setSunEnd(endTimes[6]);

		if (isNew) {
			StylistDao.insert(stylist);
		} else {
			StylistDao.update(stylist);
		}
		OnlineBookingUtil.refreshMasterIfNeeded();
		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
		resetEditor();
	}

	@Override
	protected void saveEntity() {
		// Writes targetEntity as it stands; the form is not read.
		StylistDao.update((WeeklySchedule) targetEntity);
		OnlineBookingUtil.refreshMasterIfNeeded();
	}

	@Override
	protected void deleteEntity() {
		StylistDao.delete((WeeklySchedule) targetEntity);
		OnlineBookingUtil.refreshMasterIfNeeded();
	}

	/**
	 * A stylist with bookings is kept; it can be deactivated instead.
	 */
	@Override
	protected boolean canDelete() {
		// Any booking at all under this stylist's id blocks the delete.
		boolean deletable = BookingMgr.findByStylistId(targetEntity.getId()).size() == 0;
		if (!deletable) {
			// deleteWarning takes the name and the kind of linked record, here bookings.
			showMessage(String.format(deleteWarning, ((WeeklySchedule) targetEntity).getName(), getString(R.string.booking)));
		}
		return deletable;
	}
}
