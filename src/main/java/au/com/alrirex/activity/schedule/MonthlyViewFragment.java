/*
 * Builds the month grid for the schedule screen. displayMonth lays out one row per calendar week,
 * starting on the configured first weekday. Each in-month cell is filled with that day's bookings
 * and a count line, and is greyed on closed or day-off dates; cells from the neighbouring months
 * are greyed and show no totals. The fields year, month and stylistId hold what was last drawn,
 * and displayMonth rebuilds only when the fragment is attached and one of them differs. Tapping a
 * cell, or a booking in it, calls selectDate on the hosting ScheduleActivity.
 */
package au.com.alrirex.activity.schedule;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.MonthDisplayHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.mgr.BookingMgr;
import app.db.mgr.DayOffMgr;
import app.ui2.BaseFragment;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.PackageUtil;
import app.util.PetSelectionUtil;
import app.util.SystemTimeUtil;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.StylistDayOff;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.db.entity.WeeklySchedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * ScheduleActivityの月表示を処理する Fragment.
 *
 */
public class MonthlyViewFragment extends BaseFragment {

	private final static String TAG = "MonthlyViewFragment";

	private final static String ARG_YEAR = "year";
	private final static String ARG_MONTH = "month";
	private final static String ARG_STYLIST_ID = "stylist_id";

	LinearLayout calendarGrid;
	LinearLayout dayOfWeekHeader;
	private int year;
	private int month;
	/**
	 * Last drawn stylist, with -1 meaning all stylists. It starts null, so the first attached call
	 * never counts as unchanged and always draws.
	 */
	private Integer stylistId; // scyhduleのyear, month, stylistが変更した時だけリフレッシュ

	public static MonthlyViewFragment newInstance(int year, int month, Integer stylistId) {
		MonthlyViewFragment fragment = new MonthlyViewFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_YEAR, year);
		args.putInt(ARG_MONTH, month);
		// A Bundle cannot hold a null int, so null (all stylists) is stored as -1. displayMonth
		// treats -1 the same as null.
		args.putInt(ARG_STYLIST_ID, stylistId==null?-1:stylistId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//  create layout
		rootView = inflater.inflate(R.layout.monthly_view_main, container, false);

		Bundle args = getArguments();
		if(args == null) {
			LogUtil.logDebug(TAG, "argument null");
			return rootView;
		}

		// Argumentからカレンダーの年/月、スタイリストを取得
		int year = args.getInt(ARG_YEAR);
		int month = args.getInt(ARG_MONTH);
		Integer stylistId = args.getInt(ARG_STYLIST_ID);

		// create layout
		dayOfWeekHeader = (LinearLayout)rootView.findViewById(R.id.day_of_week_header);
		calendarGrid = (LinearLayout)rootView.findViewById(R.id.calendar_base_grid);
		LogUtil.logDebug(TAG, "view allocated");

		//  displays
		displayMonth(year, month, stylistId);

		return rootView;
	}

	// 表示するカレンダーの年、月を指定
	void displayMonth(int y, int m, Integer stId) {
		// Specified Stylist / stylistId can be null -> All stylists
		final Integer selectedId = stId==null?-1:stId;

		LogUtil.logDebugFormat(TAG, "display : %b %b %b %b", this.isAdded(), this.isVisible(), this.isResumed(), this.isInLayout());

		// Fragmentが追加済で、年/月またはスタイリストが変更された時だけ再表示
		if(isAdded() && !(this.year == y && this.month == m && selectedId.equals(this.stylistId))) {

			// スマホの場合は、タイトル表示
			if(!BaseApplication.tablet) {
				ScheduleActivity activity = (ScheduleActivity)getActivity();
				activity.setMonthTitle(y, m);
			}

			// clear views
			calendarGrid.removeAllViews();
			dayOfWeekHeader.removeAllViews();

			// find stylist
			WeeklySchedule stylist = selectedId==-1?null:EntityCache.findStylistById(selectedId);

			// create calendar
			Calendar calStart = Calendar.getInstance();
			// The day is set to 1 before the year and month. Otherwise, when today is the 31st,
			// setting a shorter month such as February would roll the date into early March.
			calStart.set(Calendar.DAY_OF_MONTH, 1);
			calStart.set(Calendar.YEAR, y);
			calStart.set(Calendar.MONTH, m);

			// create月計算補助
			MonthDisplayHelper helper = new MonthDisplayHelper(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), AppPreferences.getCalendarStartDayOfWeek());

			// query booking
			calStart.set(Calendar.DAY_OF_MONTH, 1);
			Date monthStartDate = calStart.getTime();
			calStart.set(Calendar.DAY_OF_MONTH, helper.getNumberOfDaysInMonth());
			Date monthEndDate = calStart.getTime();
			List<Booking> bookingList = BookingMgr.findByEndDate(monthStartDate, monthEndDate);

			// query day offs
			List<StylistDayOff> dayOffs = DayOffMgr.queryDayOffs(selectedId==-1?-20:selectedId, true, monthStartDate, monthEndDate);

			// create leyout
			int maxRow = helper.getRowOf(helper.getNumberOfDaysInMonth());
			int offset = helper.getOffset();
			calStart.set(Calendar.DAY_OF_MONTH, 1);
			// Steps back offset days from the 1st so that column 0 of row 0 is the configured
			// first weekday. With offset 3, the grid starts three days before the 1st, in the
			// previous month.
			calStart.add(Calendar.DAY_OF_MONTH, offset*-1); //表示を始める日付を算出
			for(int iRow = 0; iRow <= maxRow; iRow++) {
				LinearLayout calendarRow = new LinearLayout(requireActivity());
				calendarRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
				calendarGrid.addView(calendarRow);
				for(int iCol = 0; iCol < 7; iCol++) {
					final Date date = calStart.getTime();
					//  曜日ヘッダー設定
					if(iRow == 0) {
						TextView dayOfWeek = new TextView(requireActivity());
						dayOfWeek.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
						dayOfWeek.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
						dayOfWeek.setTextColor(getResources().getColor(R.color.cyan_900));
						dayOfWeek.setText(FormatUtil.formatWeekdayShortWithContext(date, getActivity()));
						dayOfWeekHeader.addView(dayOfWeek);
					}

					//  day layout設定
					View dayLayout = getLayoutInflater().inflate(R.layout.monthly_view_day, calendarRow, false);
					View dayInnerView = dayLayout.findViewById(R.id.inner_view);
					TextView dayOfMonth = (TextView)dayLayout.findViewById(R.id.total);
					TextView dayNo = (TextView)dayLayout.findViewById(R.id.date);
					dayNo.setText(String.valueOf(calStart.get(Calendar.DAY_OF_MONTH)));

					// Only the month is compared, so the padding dates from the previous or next
					// month in the first and last rows take this branch.
					if(calStart.get(Calendar.MONTH) != helper.getMonth()) {
						//  対象月以外の場合は、合計を表示しない
						dayNo.setTextColor(getResources().getColor(R.color.light_gray));
						dayNo.setTypeface(null, Typeface.ITALIC);
						dayInnerView.setBackgroundColor(getResources().getColor(R.color.indigo_a50));
						dayOfMonth.setVisibility(View.GONE);
					} else {
						List<Booking> bookingsOfTheDay = new ArrayList<>();
						int checkedIn = 0;
						// Bookings are matched only by the day of month of their start time. With
						// no stylist selected, every booking starting on the 14th goes into the
						// cell for the 14th; with a stylist, only those whose getStylistId2 equals
						// the selected id. checkedIn counts the matched bookings whose
						// isNewCustomerFlg is set.
						for(Booking booking : bookingList) {
							Calendar calBk = Calendar.getInstance();
							calBk.setTime(booking.getStartDateTime());

							if(calBk.get(Calendar.DAY_OF_MONTH) == calStart.get(Calendar.DAY_OF_MONTH)) {
								if(selectedId == -1 || booking.getStylistId2() == selectedId) {
									bookingsOfTheDay.add(booking);
									if(booking.isNewCustomerFlg()) {
										checkedIn++;
									}
								}
							}
						}
						ListView dayList = (ListView)dayLayout.findViewById(R.id.day_list);
						if(bookingsOfTheDay.size() > 0) {
							dayList.setAdapter(new CustomerListAdapter(requireActivity(), bookingsOfTheDay));
						} else {
							dayList.setVisibility(View.GONE);
						}
						// The total reads as the booking count, an icon, then the flagged count.
						// For example, 5 bookings with 2 flagged show as "5 (", the icon, " 2 )".
						SpannableStringBuilder totalString = new SpannableStringBuilder(String.format("%d (", bookingsOfTheDay.size()));
						FormatUtil.appendIconSpan(totalString, "\uf234", requireActivity().getResources().getColor(R.color.pink_a200));
						totalString.append(String.format(" %d )", checkedIn));
						dayOfMonth.setText(totalString);

						//  store day offを反映
						if(AppPreferences.isClosedOnDay(calStart.get(Calendar.DAY_OF_WEEK)) || (stylist != null && stylist.isDayEnabled(calStart.get(Calendar.DAY_OF_WEEK)))) {
							dayInnerView.setBackgroundColor(getResources().getColor(R.color.light_gray_clear));
						} else {
							// Stylist day off
							for(StylistDayOff dayOff : dayOffs) {
								LogUtil.logDebugFormat(TAG, "check day off : %s, %s", FormatUtil.formatDateOnly(dayOff.getOffDate()), FormatUtil.formatDateOnly(date));
								if(SystemTimeUtil.isSameDay(dayOff.getOffDate(), date)) {
									dayInnerView.setBackgroundColor(getResources().getColor(R.color.light_gray_clear));
									LogUtil.logDebugFormat(TAG, "# day off : %s, %s", FormatUtil.formatDateOnly(dayOff.getOffDate()), FormatUtil.formatDateOnly(date));
									break;
								}
							}
						}

						// Taps on list rows are handled by the ListView, not by the cell behind
						// it, so the rows need their own listener to select the date as well.
						dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								LogUtil.logDebugFormat(TAG, "customer list clicked %s", FormatUtil.formatDateOnly(date));
								((ScheduleActivity)requireActivity()).selectDate(date);
							}
						});
					}
					// date is captured for each cell before calStart advances, so each listener
					// keeps its own day.
					dayLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogUtil.logDebugFormat(TAG, "day View Clicked %s", FormatUtil.formatDateOnly(date));
							((ScheduleActivity)requireActivity()).selectDate(date);
						}
					});
					// Advances after every cell, padding days included, so each row holds seven
					// consecutive dates.
					calStart.add(Calendar.DAY_OF_MONTH, 1);
					calendarRow.addView(dayLayout);
				}
			}

			// These are recorded only after a full rebuild, so a repeat call with the same values
			// is skipped.
			this.year = y;
			this.month = m;
			this.stylistId = selectedId;
		} else {
			LogUtil.logDebug(TAG, "same data not refresh");
		}
	}

	/**
	 * Adapter over the bookings of one day cell. It uses the list as given and recycles rows
	 * through ViewHolder tags.
	 */
	public static class CustomerListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<Booking> bookings;

		public CustomerListAdapter(Context context, List<Booking> list) {
			bookings = list;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return bookings.size();
		}

		@Override
		public Object getItem(int getItem) {
			return bookings.get(getItem);
		}

		@Override
		public long getItemId(int pos) {
			return bookings.get(pos).getId();
		}

		static class ViewHolder {
			TextView nameView;
			TextView timeView;
			TextView petView;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parents) {
			View rowView = convertView;
			ViewHolder holder;
			// A new row is inflated and its views are looked up once; a recycled row reuses the
			// holder stored in its tag.
			if(rowView == null) {
				rowView = inflater.inflate(R.layout.monthly_view_customer_list_record, parents, false);
				holder = new ViewHolder();
				holder.nameView = (TextView)rowView.findViewById(R.id.name);
				holder.timeView = (TextView)rowView.findViewById(com.fenvevo.identity.R.id.time);
				holder.petView = (TextView)rowView.findViewById(R.id.pet);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder)rowView.getTag();
			}

			Booking b = bookings.get(pos);
			holder.nameView.setText(b.getCustomer().getName());
			holder.timeView.setText(FormatUtil.formatTime(b.getStartDateTime()));
			// The pet line appears only when the PackageUtil app check passes and the booking has
			// at least one pet. It is hidden explicitly in every other case, because a recycled
			// row may still show it from an earlier booking.
			if (!PackageUtil.isTapGroomApp()) {
				holder.petView.setVisibility(View.GONE);
			} else {
				List<Pet> pets = PetSelectionUtil.getBookingPets(b);
				if (pets.size() > 0) {
					holder.petView.setVisibility(View.VISIBLE);
					holder.petView.setText(PetSelectionUtil.joinPetNames(pets));
				} else {
					holder.petView.setVisibility(View.GONE);
				}
			}

			return rowView;
		}
	}
}
