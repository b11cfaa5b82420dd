/*
 * Adapts a list of online booking requests to swipeable rows. Each row shows the customer's
 * contact details, the booked and requested times, the stylist, the memo and icons for the service
 * menus. generateView inflates a row and caches its views in a holder on the row tag, and bindView
 * fills them from the booking at that position and attaches two click handlers. Tapping the row
 * surface opens customer search for a booking that has no booking id, or the schedule for one that
 * has an id. Tapping the bottom layout deletes the booking from storage and from the list.
 */
package app.booking;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking2;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import app.db.mgr.BookingMgr;
import app.db.mgr.OnlineBookingMgr;

import app.util.EntityCache;
import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ListItemAdapter;

import net.alrirex.tapbiz.R;

public class OnlineBookingListAdapter extends ListItemAdapter {

	private final String logTag = "OnlineBookingListAdapter";

	/**
	 * Holds the row's views, looked up once in generateView so that bindView does not search the
	 * layout again.
	 */
	static class OnlineBookingViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView emailView;
		TextView dateTimeView;
		TextView stylistView;
		TextView memoView;
		TextView requestDateTimeView;
		LinearLayout serviceMenuLayout;
		LinearLayout bottomLayout;
		LinearLayout surfaceLayout;
	}

	/**
	 * The list that getCount, getItem and getItemId read. setBookings swaps in the caller's list
	 * by reference and the delete handler removes from it, so that list is changed too.
	 */
	private List<Booking2> bookings;
	private LayoutInflater inflater;
	private Context context;

	public OnlineBookingListAdapter(Context context) {
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.bookings = new ArrayList<>();
		this.context = context;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View row = inflater.inflate(R.layout.online_booking_list_record, null);
		OnlineBookingViewHolder holder = new OnlineBookingViewHolder();
		holder.nameView = (TextView) row.findViewById(R.id.name);
		holder.emailView = (TextView) row.findViewById(R.id.email);
		holder.phoneView = (TextView) row.findViewById(R.id.phone);
		holder.dateTimeView = (TextView) row.findViewById(R.id.date_time);
		holder.stylistView = (TextView) row.findViewById(R.id.stylist);
		holder.serviceMenuLayout = (LinearLayout) row.findViewById(R.id.service_menu_layout);
		holder.memoView = (TextView) row.findViewById(R.id.memo);
		holder.requestDateTimeView = (TextView) row.findViewById(R.id.request_datetime);
		holder.bottomLayout = (LinearLayout) row.findViewById(com.fenvevo.identity.R.id.bottom);
		holder.surfaceLayout = (LinearLayout) row.findViewById(R.id.surface);
		row.setTag(holder);
		return row;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_layout;
	}

	@Override
	public void bindView(final int position, final View row) {
		// Depends on the holder that generateView stored in the row tag.
		OnlineBookingViewHolder holder = (OnlineBookingViewHolder) row.getTag();
		final Booking2 booking = bookings.get(position);
		holder.nameView.setText(booking.getName());
		holder.emailView.setText(booking.getEmail());
		holder.phoneView.setText(booking.getPhone());
		String startDateTime = FormatUtil.formatLongDateAndTime(booking.getBookingDateTime());
		String endTime = FormatUtil.formatTime(booking.getEndDateTime());
		holder.dateTimeView.setText(String.format("%s - %s", startDateTime, endTime));
		holder.stylistView.setText(booking.getStylistName());
		holder.requestDateTimeView.setText(FormatUtil.formatLongDateAndTime(booking.getRequestDateTime()));
		//replace new line characters ("\n") to be a space character (" ")
		holder.memoView.setText(booking.getMemo().replace("\n", " "));

		// A booking that has a booking id gets a light gray background, and any other booking gets
		// a transparent one. Both branches set a color, so the result never depends on the row's
		// earlier state.
		if (booking.getBookingId() != null) {
			holder.surfaceLayout.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
		} else {
			holder.surfaceLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}

		// Cleared before adding so icons from an earlier bind do not pile up. Service menu ids
		// that EntityCache cannot find are skipped.
		holder.serviceMenuLayout.removeAllViews();
		ServiceMenuIconView smiv;
		// Icons are 24 dp, or 32 dp on tablets. At density 2.0 that is 48 or 64 px.
		int iconSize = (int) ((BaseApplication.tablet ? 32 : 24) * BaseApplication.density); // icon size
		for (Integer smId : booking.getServiceMenuIdList()) {
			ServiceMenuMaster sm = EntityCache.findServiceMenuById(smId);
			if (sm != null) {
				smiv = new ServiceMenuIconView(context, sm);
				smiv.setIconSize(iconSize);
				smiv.applyRightMargin();
				holder.serviceMenuLayout.addView(smiv);
			}
		}

		// Deletes the booking from storage, then removes the entry at the position captured when
		// this row was bound. It then plays a 500 ms slide-out on the row, calls closeAllItems and
		// refreshes the list.
		holder.bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.logDebugFormat(logTag, "delete %d", position);
				OnlineBookingMgr.delete(booking);

				bookings.remove(position);

				Animation animation = AnimationUtils.loadAnimation(OnlineBookingListAdapter.this.context, com.fenvevo.identity.R.anim.slide_out_left);
				animation.setDuration(500);
				row.startAnimation(animation);
				closeAllItems();
				notifyDataSetChanged();
			}
		});

		// A booking without a booking id goes to customer search, carrying the whole online
		// booking. One with an id opens the schedule with the booking that BookingMgr finds by
		// that id.
		holder.surfaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(booking.getBookingId() == null) {
					Intent intent = new Intent(context, CustomerSearchActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("fromOnlineBooking", true);
					intent.putExtra("onlineBooking", booking);
					LogUtil.logDebugFormat(logTag, "navigate to cust search for online booking : %s", booking.getName());
					context.startActivity(intent);
				}
				else{
					Intent intent = new Intent(context, ScheduleActivity.class);
					intent.putExtra("fromCustomerFlg", true);
					intent.putExtra("booking", BookingMgr.getBookingById(booking.getBookingId()));
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Stores the reference without notifying, so callers must call notifyDataSetChanged for the
	 * rows to redraw.
	 */
	public void setBookings(List<Booking2> bookings){
		this.bookings = bookings;
	}

	@Override
	public int getCount() {
		return this.bookings.size();
	}

	@Override
	public Object getItem(int position) {
		return this.bookings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the booking's own id as the item id.
		return this.bookings.get(position).getId();
	}
}
