/*
 * Lists unpaid items over a date range as rows for the summary and list pages: loadData turns each
 * unpaid booking and then each uncollected checkout into a SaleRow, with bookings first.
 */
package au.com.alrirex.activity.report;

import app.db.mgr.BookingMgr;
import app.db.mgr.PaymentRepository;
import app.model.SaleRow;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class UncollectedSalesActivity extends TermDataActivity {

	List<SaleRow> rows = new ArrayList<>();

	@Override
	protected void setupContent() {
		setTitle(R.string.uncollected_sales);
		setTermLayout(R.layout.sales_report);
		applyTermPreset(PresetTerm.TODAY);
		setupPages(new UncollectedSalesSummaryFragment(), new UncollectedListFragment(), R.id.sales_report_sales_layout, R.id.sales_report_info_layout,
				getString(R.string.summary), getString(R.string.list));
	}

	@Override
	protected void loadData(Date start, Date end) {
		List<Booking> bookings = BookingMgr.findUnpaidBookings(start, end);
		List<Checkout> checkouts = PaymentRepository.findUncollectedCheckouts(start, end, true);

		// A new list is built on each load, so rows from an earlier range are dropped; both
		// sources are fetched before the list is replaced.
		rows = new ArrayList<>();

		for (Booking b: bookings) {
			SaleRow row = new SaleRow();
			row.fromBooking(b);
			rows.add(row);
		}

		for (Checkout c: checkouts) {
			SaleRow row = new SaleRow();
			row.fromCheckout(c);
			rows.add(row);
		}
	}

}
