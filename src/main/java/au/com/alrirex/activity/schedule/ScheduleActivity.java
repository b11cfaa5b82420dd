package au.com.alrirex.activity.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.booking2.GoogleCalendarUtil;
import app.booking2.ToDoListAdapter;
import app.db.mgr.BookingMgr;
import app.ui.AlertDialogBuilder;
import app.util.AppPreferences;
import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.SystemTimeUtil;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Booking2;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.widget.StylistSpinner;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class ScheduleActivity extends BaseActivity {

	private static final int APPOINTMENT_REQUEST = 1;

	/**
	 * Set by BookingCell while a cell is being dragged, so that the drag is not taken for a fling
	 * to another day.
	 */
	boolean gestureDisabled;

	private View controlPanel;
	private ScrollView baseScrollView;
	private View topLabelBase;
	private View monthlyViewBase;
	private TextView dateLabel;
	private StylistSpinner stylistSpinner;
	private CheckBox monthlyCheckBox;
	private CheckBox googleCalendarCheckBox;
	private ExpandableListView toDoList;
	private GridView2 grid;
	private GestureDetector gestureDetector;
	private final Handler handler = new Handler();

	/** The day shown, at midnight; in the month view its month is shown. */
	private Calendar selectedDate;
	/**
	 * A booking not saved yet (new, rebook or online request), drawn as the red cell that is moved
	 * into place and double tapped to be edited.
	 */
	private Booking newBooking;
	/** Opened from checkout: a chosen booking is returned to it as the result. */
	private boolean fromCheckout;

	/** Moves the current-time line every minute. */
	private final Runnable timeLineUpdater = new Runnable() {
		@Override
		public void run() {
			if (grid != null) {
				grid.updateCurrentTimeLine();
			}
			handler.postDelayed(this, 60 * 1000);
		}
	};

	@Override
	protected void setupContent() {
		// the grid has a column per stylist
		if (EntityCache.getStylists().isEmpty()) {
			Toast.makeText(this, getString(R.string.msg_mandate_register_common, getString(R.string.stylist)), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setTitle(R.string.booking);
		setContentView(R.layout.schedule_activity);

		// on phones the control panel is a sliding menu, on tablets it is part of the layout
		controlPanel = findViewById(R.id.schedule_control);
		if (!BaseApplication.tablet) {
			slidingMenu = new SlidingMenu(this);
			slidingMenu.setMode(SlidingMenu.LEFT);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			slidingMenu.setBehindWidth((int) (BaseApplication.screenWidth * 0.85));
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			slidingMenu.setMenu(R.layout.schedule_control);
			slidingMenu.setSelectorEnabled(true);
			controlPanel = slidingMenu.getMenu();
		}

		baseScrollView = findViewById(R.id.baseScrollView);
		topLabelBase = findViewById(R.id.topLabelBase);
		monthlyViewBase = findViewById(R.id.monthly_view_base);
		dateLabel = controlPanel.findViewById(R.id.schedule_date);
		stylistSpinner = controlPanel.findViewById(R.id.stylist_book_spinner);
		monthlyCheckBox = controlPanel.findViewById(R.id.monthly);
		googleCalendarCheckBox = controlPanel.findViewById(R.id.show_google_calendar);
		toDoList = controlPanel.findViewById(R.id.to_do_list);

		selectedDate = Calendar.getInstance();
		readExtras();
		toMidnight(selectedDate);

		// first entry: all stylists on one day, otherwise the week of the chosen stylist
		stylistSpinner.addAllStylistOption();
		stylistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				reloadSchedule();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		controlPanel.findViewById(R.id.button_day_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveDate(-1);
			}
		});
		controlPanel.findViewById(R.id.button_day_forward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveDate(1);
			}
		});
		controlPanel.findViewById(R.id.button_today).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDate(new Date());
			}
		});
		controlPanel.findViewById(R.id.button_create_new_booking).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// placed at the start of the grid by reloadSchedule
				newBooking = new Booking();
				if (slidingMenu != null) {
					slidingMenu.showContent(true);
				}
				if (monthlyCheckBox.isChecked()) {
					monthlyCheckBox.setChecked(false);
				} else {
					reloadSchedule();
				}
			}
		});

		monthlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				reloadSchedule();
			}
		});

		googleCalendarCheckBox.setChecked(AppPreferences.isGoogleCalendarEventShown());
		googleCalendarCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.setShowGoogleCalendarEvent(isChecked);
				if (isChecked) {
					// reloads at once when permitted, otherwise after the permission answer
					CalendarPermissions.requestCalendarPermission(ScheduleActivity.this);
				} else {
					reloadSchedule();
				}
			}
		});

		toDoList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Booking booking = ((ToDoListAdapter) parent.getExpandableListAdapter()).getChild(groupPosition, childPosition);
				showBookingChoices(Collections.singletonList(booking));
				return true;
			}
		});

		// a horizontal fling moves to the next or previous day, week or month
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 != null && Math.abs(e2.getX() - e1.getX()) > 100 * BaseApplication.density
						&& Math.abs(velocityX) > Math.abs(velocityY) * 2) {
					moveDate(velocityX < 0 ? 1 : -1);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Reads what the opening screen asks for: a rebook of a booking (or of a customer without
	 * bookings, base -2), a booking from an online request, a booking to show, or checkout mode.
	 */
	private void readExtras() {
		Intent intent = getIntent();
		fromCheckout = intent.getBooleanExtra("fromCheckoutFlg", false);
		Customer customer = (Customer) intent.getSerializableExtra("customerEntity");
		Booking booking = (Booking) intent.getSerializableExtra("booking");

		if (intent.getBooleanExtra("rebookFlg", false)) {
			int baseId = intent.getIntExtra("intent.rebook.base", -2);
			if (baseId == -2) {
				newBooking = new Booking();
				newBooking.setCustomer(customer);
				newBooking.setCustomerId(customer.getId());
			} else {
				// same customer, stylist, services and time of day as the base booking
				Booking base = BookingMgr.getBookingById(baseId);
				newBooking = base.copy();
				newBooking.setMasterBookingId(null);
				newBooking.setStartDateTime(base.getStartDateTime());
				Calendar end = Calendar.getInstance();
				end.setTime(base.getStartDateTime());
				if (base.isUnassignedStylist()) {
					end.add(Calendar.HOUR_OF_DAY, 1);
				} else {
					end.setTime(base.getEndDateTime());
				}
				newBooking.setEndDateTime(end.getTime());
			}
			newBooking.setRebookBookingId(baseId);
		} else if (intent.getBooleanExtra("fromOnlineBooking", false)) {
			Booking2 request = (Booking2) intent.getSerializableExtra("onlineBooking");
			newBooking = new Booking();
			newBooking.setCustomer(customer);
			newBooking.setCustomerId(customer.getId());
			newBooking.setOnlineBookingFlg(true);
			newBooking.setMemo(request.getMemo());
			newBooking.setServiceMenuList(request.getServiceMenuList());
			newBooking.setStartDateTime(request.getBookingDateTime());
			newBooking.setEndDateTime(request.getEndDateTime());
			WeeklySchedule stylist = EntityCache.findStylistById(request.getStylistId());
			if (stylist != null) {
				newBooking.setStylist(stylist);
				newBooking.setStylistId2(stylist.getId());
			}
			if (request.getBookingDateTime() != null) {
				selectedDate.setTime(request.getBookingDateTime());
			}
		} else if (intent.getBooleanExtra("fromCustomerFlg", false) && booking != null) {
			// show the booking's day and open the booking
			selectedDate.setTime(booking.getStartDateTime());
			showBookingChoices(Collections.singletonList(booking));
		}
	}

	@Override
	protected void onOrientationResume() {
		reloadSchedule();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(timeLineUpdater);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!gestureDisabled && gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean isOneDayMode() {
		return stylistSpinner.getSelectedItemPosition() <= 0;
	}

	private void moveDate(int direction) {
		if (monthlyCheckBox.isChecked()) {
			selectedDate.add(Calendar.MONTH, direction);
		} else {
			selectedDate.add(Calendar.DAY_OF_MONTH, direction * (isOneDayMode() ? 1 : 7));
		}
		reloadSchedule();
	}

	private static void toMidnight(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Rebuilds the grid (one column per stylist for the day, or per day of the week for one
	 * stylist), the to-do list of the day and, when chosen, the month view.
	 */
	void reloadSchedule() {
		boolean oneDay = isOneDayMode();
		boolean monthly = monthlyCheckBox.isChecked();

		// columns: stylist i on date i
		List<WeeklySchedule> stylists = new ArrayList<>();
		List<Date> dates = new ArrayList<>();
		if (oneDay) {
			stylists.addAll(EntityCache.getStylists());
			StylistSpinner.addAllSpecialItems(this, stylists);
			for (int i = 0; i < stylists.size(); i++) {
				dates.add(selectedDate.getTime());
			}
		} else {
			Calendar day = (Calendar) selectedDate.clone();
			while (day.get(Calendar.DAY_OF_WEEK) != AppPreferences.getCalendarStartDayOfWeek()) {
				day.add(Calendar.DAY_OF_MONTH, -1);
			}
			for (int i = 0; i < 7; i++) {
				stylists.add(stylistSpinner.getSelectedItem());
				dates.add(day.getTime());
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		grid = new GridView2(this);
		grid.setOneDayMode(oneDay);
		grid.setScheduleData(stylists, dates);
		grid.setScheduleCount(stylists.size());
		grid.setCellHeight(grid.getCellHeight());
		baseScrollView.removeAllViews();
		baseScrollView.addView(grid);
		grid.updateTopLabels();

		GoogleCalendarUtil calendarUtil = new GoogleCalendarUtil(this);
		for (int i = 0; i < stylists.size(); i++) {
			WeeklySchedule stylist = stylists.get(i);
			Date date = dates.get(i);
			for (Booking booking : BookingMgr.findByDateAndStylist(date, stylist)) {
				if (!booking.isUnassignedStylist()) {
					addCell(booking, false);
				} else {
					// a kennel stay shows a check-in cell on its first day and a check-out cell on its last
					if (SystemTimeUtil.isSameDay(booking.getStartDateTime(), date)) {
						addCell(booking, false);
					}
					if (SystemTimeUtil.isSameDay(booking.getEndDateTime(), date)) {
						addCell(BookingMgr.getBookingById(booking.getId()), true);
					}
				}
			}
			// events of the stylist's device calendar, not for the non-named and kennel columns
			if (googleCalendarCheckBox.isChecked() && stylist.getId() != null && stylist.getId() != -11) {
				for (Booking event : calendarUtil.getBookingsForDate(date, stylist.getName())) {
					event.setStylist(stylist);
					event.setStylistId2(stylist.getId());
					addCell(event, false);
				}
			}
		}

		if (newBooking != null) {
			Calendar start = (Calendar) selectedDate.clone();
			if (newBooking.getStartDateTime() == null) {
				start.set(Calendar.MINUTE, Math.round(grid.getStartHour() * 60));
				newBooking.setStartDateTime(start.getTime());
				start.add(Calendar.MINUTE, Math.round(AppPreferences.getDefaultBookingLength() * 60));
				newBooking.setEndDateTime(start.getTime());
			} else if (oneDay || !isShown(dates, newBooking.getStartDateTime())) {
				// keeps its time of day and length on the day shown
				long length = newBooking.getEndDateTime().getTime() - newBooking.getStartDateTime().getTime();
				Calendar time = Calendar.getInstance();
				time.setTime(newBooking.getStartDateTime());
				start.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
				start.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
				newBooking.setStartDateTime(start.getTime());
				newBooking.setEndDateTime(new Date(start.getTimeInMillis() + length));
			}
			if (newBooking.getStylist() == null || !oneDay) {
				newBooking.setStylist(stylists.get(0));
				newBooking.setStylistId2(stylists.get(0).getId());
			}
			addCell(newBooking, false);
		}

		handler.removeCallbacks(timeLineUpdater);
		handler.postDelayed(timeLineUpdater, 500);

		// to-do list of the selected day, for the chosen stylist or all of them
		WeeklySchedule staff = oneDay ? null : stylistSpinner.getSelectedItem();
		ToDoListAdapter adapter = new ToDoListAdapter(this, selectedDate.getTime(),
				BookingMgr.findByDateAndType(selectedDate.getTime(), staff, BookingMgr.BookingType.BookingTypeService),
				BookingMgr.findByDateAndType(selectedDate.getTime(), staff, BookingMgr.BookingType.BookingTypeGeneralAppointment),
				BookingMgr.getGeneralAppointmentsOn(selectedDate.getTime()));
		toDoList.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			toDoList.expandGroup(i);
		}

		topLabelBase.setVisibility(monthly ? View.GONE : View.VISIBLE);
		baseScrollView.setVisibility(monthly ? View.GONE : View.VISIBLE);
		monthlyViewBase.setVisibility(monthly ? View.VISIBLE : View.GONE);
		if (monthly) {
			dateLabel.setText(FormatUtil.formatLocalizedYearMonth(selectedDate.getTime()));
			getSupportFragmentManager().beginTransaction().replace(R.id.monthly_view_base,
					MonthlyViewFragment.newInstance(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), staff == null ? null : staff.getId()))
					.commit();
		} else {
			dateLabel.setText(FormatUtil.formatDateWithWeekday(selectedDate.getTime()));
			setTitle(R.string.booking);
		}
	}

	private static boolean isShown(List<Date> dates, Date date) {
		for (Date d : dates) {
			if (SystemTimeUtil.isSameDay(d, date)) {
				return true;
			}
		}
		return false;
	}

	private void addCell(Booking booking, boolean end) {
		BookingCell cell = new BookingCell(this, booking, grid, end);
		// placeFromBooking changes the layout params of a cell already in the grid
		grid.addView(cell, new FrameLayout.LayoutParams(0, 0));
		cell.placeFromBooking();
	}

	/**
	 * Called by the month view for a tapped day: shows that day.
	 */
	void selectDate(Date date) {
		selectedDate.setTime(date);
		toMidnight(selectedDate);
		if (monthlyCheckBox.isChecked()) {
			monthlyCheckBox.setChecked(false);
		} else {
			reloadSchedule();
		}
	}

	/**
	 * Title of the month view on phones.
	 */
	void setMonthTitle(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		setTitle(FormatUtil.formatLocalizedYearMonth(cal.getTime()));
	}

	/**
	 * Opens the tapped booking; when cells overlap, the user picks one of them first.
	 * Device calendar events are not bookings of the app and are left out.
	 */
	void showBookingChoices(List<Booking> bookings) {
		final List<Booking> choices = new ArrayList<>();
		for (Booking booking : bookings) {
			if (!booking.isGoogleCalendarEvent()) {
				choices.add(booking);
			}
		}
		if (choices.size() == 1) {
			openBooking(choices.get(0));
		} else if (choices.size() > 1) {
			String[] items = new String[choices.size()];
			for (int i = 0; i < items.length; i++) {
				Booking booking = choices.get(i);
				String name = booking.getMemo();
				if (booking.getCustomer() != null) {
					name = booking.getCustomer().isWalkIn() ? getString(R.string.walk_in) : booking.getCustomer().getName();
				}
				items[i] = String.format("%s - %s  %s", FormatUtil.formatTime(booking.getStartDateTime()),
						FormatUtil.formatTime(booking.getEndDateTime()), name);
			}
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			builder.setTitle(R.string.select);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openBooking(choices.get(which));
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		}
	}

	private void openBooking(Booking booking) {
		if (fromCheckout && booking.getId() != null) {
			setResult(RESULT_OK, new Intent().putExtra("booking", booking));
			finish();
			return;
		}
		Intent intent = new Intent(this, AppointmentActivity.class);
		intent.putExtra("booking", booking);
		intent.putExtra("fromCheckoutFlg", fromCheckout);
		if (booking == newBooking) {
			// the online request is linked to the booking when it is saved
			intent.putExtra("onlineBooking", getIntent().getSerializableExtra("onlineBooking"));
			newBooking = null;
		}
		startActivityForResult(intent, APPOINTMENT_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a booking made from checkout goes back to checkout
		if (requestCode == APPOINTMENT_REQUEST && resultCode == RESULT_OK && fromCheckout) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Asks before saving a cell moved to another time or stylist; cancel puts the cell back.
	 * A kennel cell changes only the check-in or the check-out it stands for.
	 */
	void confirmMoveBooking(final BookingCell cell) {
		final Booking moved = cell.getBookingFromPosition();
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setTitle(R.string.confirmation);
		builder.setMessage(String.format("%s - %s\n%s", FormatUtil.formatDateAndTime(moved.getStartDateTime()),
				FormatUtil.formatTime(moved.getEndDateTime()), moved.getStylist().getName()));
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Booking booking = cell.getOriginalBooking();
				if (booking.isUnassignedStylist()) {
					if (cell.isFromEnd()) {
						booking.setEndDateTime(moved.getEndDateTime());
					} else {
						booking.setStartDateTime(moved.getStartDateTime());
					}
				}
				BookingMgr.updateBooking(booking);
				if (AppPreferences.isSyncGoogleCalendar()) {
					new GoogleCalendarUtil(ScheduleActivity.this).updateEvent(booking);
				}
				reloadSchedule();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cell.revertChanges();
			}
		});
		builder.show();
	}

	/**
	 * Called when calendar permission is refused: device calendar events are no longer shown.
	 */
	void uncheckGoogleCalendar() {
		googleCalendarCheckBox.setChecked(false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		CalendarPermissions.handlePermissionResult(this, requestCode, grantResults);
	}
}
