/*
 * Shows online booking requests whose request date falls in a range the user picks. onCreateView
 * fills both date fields with the last 30 days and attaches an empty adapter. onResume and each
 * date pick then reread both fields, query OnlineBookingMgr and hand the list to the adapter, so
 * onCreateView must run before any load.
 */
package app.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import au.com.alrirex.db.entity.Booking2;

import app.util.FormatUtil;

import app.db.mgr.OnlineBookingMgr;

import app.ui.DatePickerUtil;

import app.ui2.BaseFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class OnlineBookingListFragment extends BaseFragment implements DatePickerUtil.OnDatePickedListener{

    // view
    EditText fromDate;
    EditText toDate;

    // data
    List<Booking2> bookings;

    // adapter
    OnlineBookingListAdapter adapter;

    public OnlineBookingListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.online_booking_list, container, false);
        fromDate = rootView.findViewById(R.id.from);
        toDate = rootView.findViewById(R.id.to);

        // setup date picker
        DatePickerUtil.setupDatePickerWithListener(fromDate, this);
        DatePickerUtil.setupDatePickerWithListener(toDate, this);
        // set initial value
        Calendar now = Calendar.getInstance();
        toDate.setText(FormatUtil.formatDateOnly(now.getTime()));
        // The same Calendar is moved back after the end date is written, so the start is exactly
        // 30 days before the end, and Calendar handles month and year roll-over.
        now.add(Calendar.DAY_OF_YEAR, -30);
        fromDate.setText(FormatUtil.formatDateOnly(now.getTime()));
        // set adapter
        ListView listView = rootView.findViewById(R.id.booking_request_list);
        adapter = new OnlineBookingListAdapter(getActivity());
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBookings();
    }

    private void loadBookings() {
        // Both bounds are taken from the field text on every load rather than kept in fields, so
        // the query always uses whatever the pickers last wrote.
        Date startDate = FormatUtil.parseDate(fromDate.getText().toString());
        Date endDate = FormatUtil.parseDate(toDate.getText().toString());

        bookings = OnlineBookingMgr.findByRequestDate(startDate, endDate);
        adapter.setBookings(bookings);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDatePicked() {
        loadBookings();
    }

}
