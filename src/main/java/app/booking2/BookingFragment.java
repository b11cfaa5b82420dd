package app.booking2;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.db.mgr.BookingMgr;
import app.ui.MinuteIntervalTimePickerDialog;
import app.ui2.BaseFragment;
import app.util.AppPreferences;
import app.util.FormatUtil;
import app.util.PetSelectionUtil;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.util.widget.StylistSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public abstract class BookingFragment extends BaseFragment {

	/** Calendar fields for the repeat choices daily, weekly and monthly, in the spinner's order. */
	private static final int[] REPEAT_FIELDS = {Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH};

	protected Booking booking;
	/** The booking a rebook was made from; null unless the booking carries a real rebook id. */
	protected Booking rebookBooking;
	protected boolean formChanged;
	protected BaseActivity activity;
	protected StylistSpinner stylistSpinner;
	protected GoogleCalendarUtil googleCalendarUtil;

	protected View saveButton;
	protected View deleteButton;
	protected View serviceRecordButton;
	protected View kennelLayout;
	/** The service section, which a general appointment has no use for. */
	protected View serviceSection;
	/** The divider below the service section. */
	protected View serviceDivider;
	protected TextView startDateView;
	protected TextView startTimeView;
	protected TextView endTimeView;
	protected TextView kennelCheckInDate;
	protected TextView kennelCheckInTime;
	protected TextView kennelCheckOutDate;
	protected TextView kennelCheckOutTime;
	protected EditText memoInput;
	protected CheckBox repeatCheckBox;
	protected CheckBox syncCheckBox;
	/** Opens a time picker for the tapped time view and writes the picked time back into it. */
	protected View.OnClickListener timeClickListener;

	private Spinner repeatSpinner;
	private EditText repeatTimes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.booking_fragment, container, false);
		activity = (BaseActivity) getActivity();

		booking = (Booking) activity.getIntent().getSerializableExtra("booking");
		// -2 marks a rebook without a previous booking, so only a real id is loaded
		if (booking.isRebooked() && !booking.isRebookingMarked()) {
			rebookBooking = BookingMgr.getBookingById(booking.getRebookBookingId());
		}
		googleCalendarUtil = new GoogleCalendarUtil(activity);

		stylistSpinner = rootView.findViewById(R.id.stylist_spinner);
		saveButton = rootView.findViewById(R.id.button_save);
		deleteButton = rootView.findViewById(R.id.button_delete);
		serviceRecordButton = rootView.findViewById(R.id.button_service_record);
		kennelLayout = rootView.findViewById(R.id.kennel_layout);
		serviceSection = rootView.findViewById(R.id.LinearLayoutServices);
		serviceDivider = rootView.findViewById(R.id.divider);
		startDateView = rootView.findViewById(R.id.date);
		startTimeView = rootView.findViewById(R.id.start_time);
		endTimeView = rootView.findViewById(R.id.end_time);
		memoInput = rootView.findViewById(R.id.memo);
		repeatCheckBox = rootView.findViewById(R.id.repeat_cb);
		syncCheckBox = rootView.findViewById(R.id.sync_google_calendar);
		repeatSpinner = rootView.findViewById(R.id.repeat_spinner);
		repeatTimes = rootView.findViewById(R.id.repeat_times);

		timeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextView target = (TextView) v;
				final Calendar time = Calendar.getInstance();
				Date shown = FormatUtil.parseTime(target.getText().toString());
				if (shown != null) {
					time.setTime(shown);
				}
				new MinuteIntervalTimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						time.set(Calendar.HOUR_OF_DAY, hourOfDay);
						time.set(Calendar.MINUTE, minute);
						target.setText(FormatUtil.formatTime(time.getTime()));
						formChanged = true;
					}
				}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), "0".equals(AppPreferences.getTimeFormatCode())).show();
			}
		};
		startTimeView.setOnClickListener(timeClickListener);
		endTimeView.setOnClickListener(timeClickListener);

		repeatSpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item,
				new String[] {getString(R.string.daily), getString(R.string.weekly), getString(R.string.monthly)}));
		repeatSpinner.setSelection(1);
		repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rootView.findViewById(R.id.repeat_content).setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		return rootView;
	}

	/**
	 * Start at index 0 and end at index 1, read from the date and time views, or from the check-in
	 * and check-out views for a kennel booking.
	 */
	protected Calendar[] getSelectedCalendars() {
		if (booking.isUnassignedStylist()) {
			return new Calendar[] {readCalendar(kennelCheckInDate, kennelCheckInTime), readCalendar(kennelCheckOutDate, kennelCheckOutTime)};
		}
		return new Calendar[] {readCalendar(startDateView, startTimeView), readCalendar(startDateView, endTimeView)};
	}

	private Calendar readCalendar(TextView dateView, TextView timeView) {
		Calendar time = Calendar.getInstance();
		time.setTime(FormatUtil.parseTime(timeView.getText().toString()));
		Calendar cal = Calendar.getInstance();
		cal.setTime(FormatUtil.parseDateWithWeekday(dateView.getText().toString()));
		cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Inserts the repeats of the saved booking (the number of times given, one day, week or month
	 * apart) as one series and returns their start times in epoch milliseconds.
	 */
	protected Collection<Long> getRepeatDates() {
		List<Long> dates = new ArrayList<>();
		Integer times = FormatUtil.parseInteger(repeatTimes.getText().toString());
		if (times == null) {
			return dates;
		}
		// the first booking is the master of its series, so "delete all" works from any of them
		if (booking.getMasterBookingId() == null) {
			booking.setMasterBookingId(booking.getId());
			BookingMgr.updateBooking(booking);
		}
		List<Pet> pets = PetSelectionUtil.getBookingPets(booking);
		int field = REPEAT_FIELDS[repeatSpinner.getSelectedItemPosition()];
		for (int i = 1; i <= times; i++) {
			Booking repeat = booking.copy();
			Calendar cal = Calendar.getInstance();
			cal.setTime(booking.getStartDateTime());
			cal.add(field, i);
			repeat.setStartDateTime(cal.getTime());
			cal.setTime(booking.getEndDateTime());
			cal.add(field, i);
			repeat.setEndDateTime(cal.getTime());
			// own service rows, since copy() shares the list and insertBooking stamps its booking id on them
			List<BookingServiceMenu> menus = new ArrayList<>();
			for (BookingServiceMenu m : booking.getServiceMenuList()) {
				BookingServiceMenu menu = new BookingServiceMenu();
				menu.setServiceMenuMasterId(m.getServiceMenuMasterId());
				menu.setServiceMenuMaster(m.getServiceMenuMaster());
				menu.setServiceMenuName(m.getServiceMenuName());
				menus.add(menu);
			}
			repeat.setServiceMenuList(menus);
			BookingMgr.insertBooking(repeat);
			PetSelectionUtil.savePets(pets, repeat, false);
			if (AppPreferences.isSyncGoogleCalendar()) {
				googleCalendarUtil.insertEvent(repeat);
			}
			dates.add(repeat.getStartDateTime().getTime());
		}
		return dates;
	}

	/**
	 * Writes the booking to its stylist's device calendar: updates the event made for it, or adds
	 * one when there is none.
	 */
	protected void syncGoogleCalendar() {
		if (googleCalendarUtil.updateEvent(booking) == 0) {
			googleCalendarUtil.insertEvent(booking);
		}
	}

	protected void deleteSingleBooking() {
		BookingMgr.deleteBooking(booking);
		if (AppPreferences.isSyncGoogleCalendar()) {
			googleCalendarUtil.deleteEvent(booking);
		}
		Toast.makeText(activity, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
