/*
 * Screen for schedule and booking settings. setupContent loads each stored preference into its
 * widget before it attaches the change listeners, so loading the saved values writes nothing back.
 * Most controls save straight to AppPreferences when changed. The interval and start-weekday
 * fields open picker dialogs that write back into this activity's fields. Turning on calendar sync
 * asks for calendar permission first. The permission outcome comes back through
 * onRequestPermissionsResult to CalendarPermissions, and from there to verifyCalendarSync,
 * onNeverAskAgain or showPermissionDenied. Each of these can turn the checkbox off again.
 */
package au.com.alrirex.activity.admin;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.commons.lang3.ArrayUtils;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.WeeklySchedule;

import app.booking.BusinessDayHourDialogFragment;
import app.booking.CellColorDialog;

import app.booking2.GoogleCalendarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

import app.ui2.MessageTemplate;

import app.ui.WidgetUtil;

import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.PackageUtil;

public class SchedulePreferenceActivity extends BaseActivity {
	/**
	 * One listener serves three checkboxes, told apart by view id. Calendar sync is saved as true
	 * only after the permission request succeeds, but is saved as false at once when the box is
	 * cleared.
	 */
	CompoundButton.OnCheckedChangeListener calendarToggleListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == R.id.sync_google_calendar) {
				if (isChecked) {
					CalendarPermissions.requestCalendarPermission(SchedulePreferenceActivity.this);
				} else {
					AppPreferences.setSyncGoogleCalendar(false);
				}
			} else if (buttonView.getId() == R.id.non_named_booking) {
				AppPreferences.setShowNonNamedStylist(isChecked);
			} else if (buttonView.getId() == R.id.use_kennel) {
				AppPreferences.setUseKennel(isChecked);
			}
		}
	};

	private void openConfirmationTemplate() {
		Intent intent = new Intent(this, ConfirmationMessageTemplateActivity.class);
		intent.putExtra("messageType", MessageTemplate.MessageType.SmsConfirmation);
		startActivity(intent);
	}

	/**
	 * Kept as fields because the permission callbacks, the interval and weekday OK handlers, and
	 * verifyCalendarSync change them after setup.
	 */
	CompoundButton syncCalendarBox;
	CompoundButton sendConfirmationBox;
	EditText bookingLengthInput;
	EditText intervalInput;
	EditText weekdayInput;

	@Override
	protected void setupContent() {
		setTitle(R.string.schedule_booking);
		setContentView(R.layout.schedule_prefs);

		// business days, hours
		findViewById(R.id.business_day_hour).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusinessDayHourDialogFragment dialog = new BusinessDayHourDialogFragment();
				dialog.show(getSupportFragmentManager(), "businessDayHourDialogFragment");
			}
		});

		// kennel
		findViewById(R.id.kennel_layout).setVisibility(PackageUtil.isTapGroomApp() ? View.VISIBLE : View.GONE);

		CompoundButton namedStylistBox = (CompoundButton) findViewById(R.id.non_named_booking);
		CompoundButton useKennelBox = (CompoundButton) findViewById(R.id.use_kennel);
		syncCalendarBox = (CompoundButton) findViewById(R.id.sync_google_calendar);
		sendConfirmationBox = (CompoundButton) findViewById(R.id.send_confirmation_message);

		// restore settings
		sendConfirmationBox.setChecked(AppPreferences.isSendConfirmationMessage());
		// Values are restored while no listeners are attached, so this neither requests permission
		// nor opens the template screen.
		namedStylistBox.setChecked(AppPreferences.isShowNonNamedStylist());
		useKennelBox.setChecked(AppPreferences.isUseKennel());
		syncCalendarBox.setChecked(AppPreferences.isSyncGoogleCalendar());

		// set listeners
		namedStylistBox.setOnCheckedChangeListener(calendarToggleListener);
		useKennelBox.setOnCheckedChangeListener(calendarToggleListener);
		syncCalendarBox.setOnCheckedChangeListener(calendarToggleListener);

		// open help page
		findViewById(R.id.no_name_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHelp(360000884253L);
			}
		});
		findViewById(R.id.copy_google_calendar_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHelp(360000884233L);
			}
		});
		findViewById(R.id.kennel_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHelp(360007983713L);
			}
		});

		// default booking length
		Locale locale = getResources().getConfiguration().locale;

		bookingLengthInput = (EditText) findViewById(R.id.default_booking_length);
		// The default booking length is stored in hours, so it is shown as minutes; for example,
		// 1.5 hours becomes Math.round(90.0) = 90 minutes.
		bookingLengthInput.setText(FormatUtil.formatMinutes(Math.round(60 * AppPreferences.getDefaultBookingLength()), locale));
		WidgetUtil.setupTimeIntervalPicker(bookingLengthInput, false, getString(R.string.default_booking_length), new WidgetUtil.DurationCallback() {
			@Override
			public void setDuration(float value) {
				AppPreferences.setDefaultBookingLength(value);
			}

			@Override
			public float getDuration() {
				return AppPreferences.getDefaultBookingLength();
			}
		});

		// Time interval
		intervalInput = (EditText) findViewById(R.id.schedule_time_interval);
		// With no input type and no focus, tapping the field opens the picker and never the soft
		// keyboard.
		intervalInput.setInputType(InputType.TYPE_NULL);
		intervalInput.setFocusable(false);

		// Allowed schedule intervals in minutes; each one gets a locale-formatted label at the
		// same index.
		final int[] timeIntervalArray = {5, 10, 15, 20, 30};
		String[] timeIntervalLabel = new String[timeIntervalArray.length];

		for (int i = 0; i < timeIntervalArray.length; i++) {
			timeIntervalLabel[i] = FormatUtil.formatMinutes(timeIntervalArray[i], locale);
		}
		LogUtil.logDebugFormat(logTag, "schedule interval indes %d %d", AppPreferences.getTimeInterval(), ArrayUtils.indexOf(timeIntervalArray, AppPreferences.getTimeInterval()));
		// The stored interval must be one of these five values, because ArrayUtils.indexOf returns
		// -1 for any other.
		intervalInput.setText(timeIntervalLabel[ArrayUtils.indexOf(timeIntervalArray, AppPreferences.getTimeInterval())]);
		intervalInput.setOnClickListener(new IntervalPickerListener(this, timeIntervalLabel,
			timeIntervalArray, locale));
		LogUtil.logDebugFormat(logTag, "time interval : %s", TextUtils.join(",", timeIntervalLabel));

		// Schedule Cell Color
		findViewById(R.id.schedule_cell_colors).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CellColorDialog dialog = new CellColorDialog();
				dialog.show(getSupportFragmentManager(), "scheduleCellColorDialogFragment");
			}
		});

		// Attached after the restore above, so it reacts only to the user's taps.
		sendConfirmationBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.setSendConfirmationMessage(isChecked);
				// when click on the check without any template
				if (isChecked && FormatUtil.isEmpty(AppPreferences.getTemplateConfirmationSmsBody()) && FormatUtil.isEmpty(AppPreferences.getTemplateConfirmationOthersBody())) {
					openConfirmationTemplate();
				}
			}
		});

		findViewById(R.id.confirmation_message_template).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openConfirmationTemplate();
			}
		});

		// day of week

		weekdayInput = (EditText) findViewById(R.id.calendar_start_weekday);
		weekdayInput.setInputType(InputType.TYPE_NULL);
		weekdayInput.setFocusable(false);
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), the same range
		// WeekdayPickerListener uses for its wheel.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_WEEK, AppPreferences.getCalendarStartDayOfWeek());
		// "EEEE" gives the full weekday name in the default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
		weekdayInput.setText(dateFormat.format(calendar.getTime()));

		final List<String> weekdays = new ArrayList<String>();
		// Builds the names from Sunday to Saturday, so list index i holds the name of day i + 1;
		// WeekdayPickerOkListener relies on this.
		calendar.set(Calendar.DAY_OF_WEEK, 1);
		for (int i = 0; i < 7; i++) {
			weekdays.add(dateFormat.format(calendar.getTime()));
			calendar.add(Calendar.DATE, 1);
		}
		weekdayInput.setOnClickListener(new WeekdayPickerListener(this, weekdays));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Passes permission results to CalendarPermissions, which picks the follow-up method on
		// this activity.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		CalendarPermissions.onCalendarPermissionResult(this, requestCode, grantResults);
	}

	/**
	 * Turns on calendar sync only if every stylist has a calendar. Otherwise it shows an error
	 * that names the stylists without one and turns sync off. If GoogleCalendarUtil throws
	 * IllegalArgumentException, the calendar is treated as not supported and sync is turned off
	 * too.
	 */
	void verifyCalendarSync() {
		try {
			GoogleCalendarUtil calendar = new GoogleCalendarUtil(this);
			List<WeeklySchedule> noCals = calendar.getStylistsWithoutCalendar();

			if (noCals.size() > 0) {
				StringBuffer buf = new StringBuffer();
				Iterator<WeeklySchedule> it = noCals.iterator();

				while (it.hasNext()) {
					WeeklySchedule ws = it.next();
					buf.append(ws.getName()).append(", ");
				}
				// drop the trailing ", "
				buf.delete(buf.length() - 2, buf.length());

				showError(getString(R.string.msg_no_calendar_for_stylist, buf, getString(R.string.stylist)));

				// Clearing the box also fires calendarToggleListener, which saves false as well.
				syncCalendarBox.setChecked(false);
				AppPreferences.setSyncGoogleCalendar(false);
			} else {
				syncCalendarBox.setChecked(true);
				AppPreferences.setSyncGoogleCalendar(true);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			LogUtil.logDebug(logTag, "Calendar not supported");
			showErrorRes(R.string.msg_calendar_not_supported);

			syncCalendarBox.setChecked(false);
			AppPreferences.setSyncGoogleCalendar(false);
		}

	}

	/**
	 * Clearing the box goes through calendarToggleListener, which also saves sync as false.
	 */
	void onNeverAskAgain() {
		Toast.makeText(SchedulePreferenceActivity.this, "never ask", Toast.LENGTH_SHORT).show();
		syncCalendarBox.setChecked(false);
	}

	/**
	 * As with never-ask-again, clearing the box saves sync as false through the listener.
	 */
	void showPermissionDenied() {
		Toast.makeText(SchedulePreferenceActivity.this, R.string.msg_need_permission_to_operate, Toast.LENGTH_SHORT).show();
		syncCalendarBox.setChecked(false);
	}
}
