/*
 * Feeds an expandable to-do list with up to three groups: customer bookings, general appointments,
 * and kennel bookings when the kennel preference is on. Group headers show counts, and the kennel
 * header sums the pets checking in, checking out and staying on the selected date, with icon
 * glyphs styled by spans. Child rows show times, stylist, customer or truncated memo, service
 * icons and pets. Rows that have already ended relative to the last refresh are greyed.
 * notifyDataSetChanged moves that refresh moment forward.
 */
package app.booking2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import app.ui.WidgetUtil;
import app.util.AppPreferences;
import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.PackageUtil;
import app.util.PetSelectionUtil;
import app.util.SystemTimeUtil;

import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class ToDoListAdapter extends BaseExpandableListAdapter {
	Context context;
	List<Booking> bookings;
	List<Booking> generalAppointments;
	List<Booking> kennelBookings;
	LayoutInflater inflater;
	/**
	 * The moment rows are judged against for being past; it is set at construction and on every
	 * notifyDataSetChanged, not read live.
	 */
	Date lastRefresh;
	Date selectedDate;

	public ToDoListAdapter(Context context, Date selectedDate, List<Booking> bookings, List<Booking> generalAppointments, List<Booking> kennelBookings) {
		this.bookings = bookings;
		this.generalAppointments = generalAppointments;
		this.kennelBookings = kennelBookings;
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lastRefresh = new Date();
		this.selectedDate = selectedDate;
	}

	/**
	 * The third group exists only with kennel use on, so getChildrenCount and getChild send any
	 * position other than 0 or 1 to kennel bookings.
	 */
	@Override
	public int getGroupCount() {
		if (AppPreferences.isUseKennel()) {
			return 3;
		} else {
			return 2;
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition == 0) {
			return bookings.size();
		} else if (groupPosition == 1) {
			return generalAppointments.size();
		} else {
			return kennelBookings.size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Booking getChild(int groupPosition, int childPosition) {
		Booking booking = null;
		if (groupPosition == 0) {
			booking = bookings.get(childPosition);
		} else if (groupPosition == 1) {
			booking = generalAppointments.get(childPosition);
		} else {
			booking = kennelBookings.get(childPosition);
		}
		return booking;
	}

	/**
	 * Ids are plain positions, which is why hasStableIds reports false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.to_do_list_list_header, null);
		}

		TextView header1 = (TextView)convertView.findViewById(R.id.header_main);
		TextView header2 = (TextView)convertView.findViewById(R.id.header_sub);

		String groupTitle = "";
		if (groupPosition == 0) {
			groupTitle = context.getString(R.string.booking);
			String str = String.format("(%d)", bookings.size());
			header2.setText(str);
		} else if (groupPosition == 1) {
			groupTitle = context.getString(R.string.general_appointment);
			String str = String.format("(%d)", generalAppointments.size());
			header2.setText(str);
		} else {
			// Each kennel booking adds its pet count to in when it starts on the selected date, to
			// out when it ends then, and to stay otherwise. A two-pet booking starting today and
			// ending in three days therefore adds 2 to both in and stay.
			int chkIn = 0;
			int chkOut = 0;
			int stay = 0;
			groupTitle = context.getString(R.string.kennel);
			for (Booking booking : kennelBookings) {
				int petCount = PetSelectionUtil.getBookingPets(booking).size();
				if (SystemTimeUtil.isSameDay(booking.getStartDateTime(), selectedDate)) {
					chkIn = chkIn + petCount;
				}
				if (SystemTimeUtil.isSameDay(booking.getEndDateTime(), selectedDate)) {
					chkOut = chkOut + petCount;
				} else {
					stay = stay + petCount;
				}
			}

			// I - In, O - Out, s - stay
			String str = String.format("(i:%d o:%d s:%d)", chkIn, chkOut, stay);

			String in_txt = Integer.toString(chkIn);
			String stay_txt = Integer.toString(stay);

			// icon glyphs sit at index 2 and right after each count
			String strIcon = "( \uf090 : " + in_txt
					+ "  \uf236 : " + stay_txt
					+ "  \uf08b : " + chkOut + " )";
			SpannableStringBuilder sb = new SpannableStringBuilder(strIcon);
			sb.setSpan(new FormatUtil.IconTypefaceSpan(), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sb.setSpan(new FormatUtil.IconTypefaceSpan(), 8 + in_txt.length(), 9 + in_txt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sb.setSpan(new FormatUtil.IconTypefaceSpan(), 14 + in_txt.length() + stay_txt.length(), 15 + in_txt.length() + stay_txt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_a700)), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_a700)), 8 + in_txt.length(), 9 + in_txt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_a700)), 14 + in_txt.length() + stay_txt.length(), 15 + in_txt.length() + stay_txt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			header2.setText(sb);
		}
		header1.setText(groupTitle);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Views are recycled, so every field set below is reset on each call rather than only on
		// inflation.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.to_do_list_list_record, null);
			WidgetUtil.applyViewStyling(convertView);
		}

		Booking booking = getChild(groupPosition, childPosition);

		// A row is greyed when it ended before the last refresh. A multi-day booking that starts
		// on the selected date and has already started is greyed too, and every other row is
		// restored to white and full opacity.
		if (lastRefresh.after(booking.getEndDateTime()) || (SystemTimeUtil.isSameDay(selectedDate, booking.getStartDateTime())
				&& !SystemTimeUtil.isSameDay(booking.getStartDateTime(), booking.getEndDateTime()) && lastRefresh.after(booking.getStartDateTime()))) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.cyan_50));
			convertView.setAlpha(0.8f);
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			convertView.setAlpha(1.0f);
		}

		TextView name = (TextView)convertView.findViewById(R.id.name);
		TextView time1 = (TextView)convertView.findViewById(com.fenvevo.identity.R.id.time);
		TextView time2 = (TextView)convertView.findViewById(R.id.time2);

		// A booking with an unassigned stylist shows full start and end date-times on two lines
		// and skips the stylist and memo handling.
		time2.setVisibility(booking.isUnassignedStylist() ? View.VISIBLE : View.GONE);

		if (!booking.isUnassignedStylist()) {
			time1.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
			time1.setText(String.format("%s - %s",
					FormatUtil.formatTime(booking.getStartDateTime()),
					FormatUtil.formatTime(booking.getEndDateTime())));

			TextView stylist = (TextView)convertView.findViewById(R.id.stylist);
			if (booking.getStylistId2() == null) {
				stylist.setText(context.getString(R.string.non_named));
			} else {
				stylist.setText(booking.getStylist().getName());
			}

			// name is used for customer, so in case of general appointment, use memo
			if (booking.getCustomer() == null) {
				String memo = booking.getMemo();
				boolean truncate;
				// memo has limited length on smallest layout
				int maxLength;
				if (BaseApplication.tablet) {
					maxLength = 26;
				} else {
					maxLength = 18;
				}
				if (!FormatUtil.isEmpty(memo)) {
					memo = memo.replace("\n", " ").trim();
					truncate = (memo.length() > maxLength);
					name.setText(truncate ? memo.substring(0, maxLength) + "..." : memo);
				} else {
					name.setText("");
				}
			}
		} else {
			time1.setText(FormatUtil.formatDateAndTime(booking.getStartDateTime()));
			time2.setText(FormatUtil.formatDateAndTime(booking.getEndDateTime()));
			if (SystemTimeUtil.isSameDay(selectedDate, booking.getStartDateTime())) {
				time1.setTextColor(context.getResources().getColor(R.color.cyan_600));
			} else {
				time1.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
			}
			if (SystemTimeUtil.isSameDay(selectedDate, booking.getEndDateTime())) {
				time2.setTextColor(context.getResources().getColor(R.color.cyan_600));
			} else {
				time2.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
			}
		}

		LinearLayout serviceIconLayout = (LinearLayout)convertView.findViewById(R.id.service_icon_layout);
		// Cleared first so a recycled row does not keep the previous booking's service icons.
		serviceIconLayout.removeAllViews();

		if (booking.getCustomer() != null) {
			name.setText(booking.getCustomer().getName());

			// add icons
			int size = BaseApplication.tablet ? 32 : 24;
			int iconSize = (int)(size * BaseApplication.density);
			for (BookingServiceMenu bsm : booking.getServiceMenuList()) {
				ServiceMenuMaster sm = EntityCache.findServiceMenuById(bsm.getServiceMenuMasterId());
				ServiceMenuIconView icon = new ServiceMenuIconView(context, sm);
				icon.setIconSize(iconSize);
				icon.applyRightMargin();
				serviceIconLayout.addView(icon);
			}
		}

		// pet
		TextView pet = (TextView)convertView.findViewById(R.id.pet);
		// Hidden by default and shown with joined pet names only when the installed-app check
		// passes and the booking has pets.
		pet.setVisibility(View.GONE);
		if (PackageUtil.isTapGroomApp() && PetSelectionUtil.getBookingPets(booking).size() > 0) {
			pet.setVisibility(View.VISIBLE);
			pet.setText(PetSelectionUtil.joinPetNames(PetSelectionUtil.getBookingPets(booking)));
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		// Moving lastRefresh here makes rows that ended since the last refresh show as past on
		// redraw.
		lastRefresh = new Date(); // reset last refresh time
		super.notifyDataSetChanged();
	}
}
