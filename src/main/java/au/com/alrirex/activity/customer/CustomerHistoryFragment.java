/*
 * Lists a customer's bookings in an expandable list built from three BookingMgr queries, which are
 * passed to CustomerHistoryAdapter as future, closed and incomplete lists. The customer is read
 * from the host activity once, in onCreateView. The adapter is rebuilt on every onResume, so
 * returning from a detail screen shows fresh data. Clicking a child in group 1 opens service
 * records for the closed bookings; clicking in any other group opens ScheduleActivity for that
 * booking.
 */
package au.com.alrirex.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.activity.service.ServiceRecordActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;

import app.db.mgr.BookingMgr;
import app.ui2.BaseFragment;

import app.util.LogUtil;
import app.util.PackageUtil;

import adapter.CustomerHistoryAdapter;

import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Fragment to Show Customer Booking and Service History
 *
 */
public class CustomerHistoryFragment extends BaseFragment {

	/**
	 * Captured only in onCreateView, so a customer registered later on the basic tab is not seen
	 * here until the view is recreated.
	 */
	private Customer customer;
	private CustomerInfoActivity customerInfoActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logDebug("CustomerHistoryFragment", "onCreateView");

		customerInfoActivity = (CustomerInfoActivity) getActivity();
		customer = customerInfoActivity.customerEntity;

		rootView = inflater.inflate(R.layout.customer_info_history_fragment, container, false);
		// The pet column header is shown only in the grooming app.
		rootView.findViewById(R.id.header_pet).setVisibility(PackageUtil.isTapGroomApp() ? View.VISIBLE : View.GONE);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// With no customer, no adapter is set and the list stays empty.
		if (customer != null) {

			/* learn future schedule */
			List<Booking> fbl = BookingMgr.findByCustomerAndTime(customer.getId(), true);
			LogUtil.logDebug("CustomerHistoryFragment", "futureBookingList.size : " + fbl.size());

			/* learn incomplete (today's) booking */
			List<Booking> ibl = BookingMgr.findByCustomerAndTime(customer.getId(), false);
			LogUtil.logDebug("CustomerHistoryFragment", "incompleteServiceList.size : " + ibl.size());

			/* learn closed booking */
			List<Booking> cbl = BookingMgr.findByCustomer(customer.getId(), true);
			LogUtil.logDebug("CustomerHistoryFragment", "complete service list size : " + cbl.size());

			CustomerHistoryAdapter adapter = new CustomerHistoryAdapter(customerInfoActivity, fbl, cbl, ibl);

			/* set adapter */
			ExpandableListView listView = (ExpandableListView) rootView.findViewById(R.id.booking_list);
			listView.setAdapter(adapter);

			/* expand all groups by default */
			for(int i = 0; i < adapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}

			/* set on click listener */
			final int[] bookingIds = new int[cbl.size()];
			// Closed booking ids are stored in list order, so a child position indexes this array
			// directly; for example, childPosition 2 refers to the third closed booking.
			for (int i=0; i<bookingIds.length; i++) {
				bookingIds[i] = cbl.get(i).getId();
			}
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,	long id) {
					// The listener shows position 1 as completed bookings, which relies on the
					// adapter placing the closed list in that group.
					if (groupPosition == 1) {	// completed booking
						/* treatment record */
						Intent intent = new Intent(getActivity(), ServiceRecordActivity.class);
						intent.putExtra("treatmentRecordList", bookingIds);	// id array
						intent.putExtra("position", childPosition);
						startActivity(intent);
					} else {
						/* call booking screen to show booking information */
						Booking booking = (Booking) adapter.getChild(groupPosition, childPosition);
						LogUtil.logDebug("CustomerHistoryFragment", booking.getId().toString());
						Intent intent = new Intent(getActivity(), ScheduleActivity.class);
						intent.putExtra("fromCustomerFlg", true);
						intent.putExtra("booking", booking);
						startActivity(intent);
					}
					// Returning false leaves the click unconsumed.
					return false;
				}
			});
		}
	}
}
