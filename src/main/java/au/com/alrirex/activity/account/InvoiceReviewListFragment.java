/*
 * Lists the host InvoiceReviewActivity's invoices with an optional hide-paid filter, sortable
 * headers and CSV export, and opens a tapped invoice in the payment review or checkout screen.
 * onCreateView builds an adapter over an empty list, takes any pending selected id from the host
 * and clears it, then asks the host TermDataActivity to refresh the DETAIL page. refreshView
 * copies the host's invoices, filtered by the switch, into a new list for the adapter, so sorting
 * reorders that copy rather than the host's list. exportCsv writes every host invoice, not only
 * the visible rows, to a cache file and shares it.
 */
package au.com.alrirex.activity.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.db.mgr.PaymentRepository;
import app.ui.WidgetUtil;
import app.ui2.BaseFragment;
import app.util.DateFormatter;
import app.util.LogUtil;
import app.util.FileUtil;
import app.util.FormatUtil;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.db.entity.Checkout;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class InvoiceReviewListFragment extends BaseFragment {

	InvoiceListAdapter adapter;
	/**
	 * Read by refreshView, so it must be assigned in onCreateView before any refresh reaches it.
	 */
	Switch hidePaidSwitch;

	private void attachSortHeader(View view) {
		if (!(view instanceof TextView)) {
			return;
		}

		TextView headerText = (TextView) view;
		headerText.setPaintFlags(headerText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		headerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (adapter == null) {
					return;
				} else if (view.getId() == R.id.header_id) {
					adapter.sortBy(InvoiceListAdapter.SortColumn.InvoiceId);
				} else if (view.getId() == R.id.header_bill_to) {
					adapter.sortBy(InvoiceListAdapter.SortColumn.BillTo);
				} else if (view.getId() == R.id.header_issue_date) {
					adapter.sortBy(InvoiceListAdapter.SortColumn.IssueDate);
				} else if (view.getId() == R.id.header_due_date) {
					adapter.sortBy(InvoiceListAdapter.SortColumn.DueDate);
				} else if (view.getId() == R.id.header_total) {
					adapter.sortBy(InvoiceListAdapter.SortColumn.Total);
				}
			}
		});
	}

	/**
	 * A null or empty host list shows a message instead of writing a file that holds only headers.
	 */
	public void dataExport(View view) {
		if (getInvoices() == null || getInvoices().size() == 0) {
			showMessageRes(R.string.msg_no_data_to_export);
		} else {
			exportCsv();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.invoice_review_list, container, false);

		final ListView listView = (ListView) rootView.findViewById(R.id.invoice_list);
		// The adapter starts empty, so the list shows no rows until refreshView supplies data.
		adapter = new InvoiceListAdapter(getActivity(), new ArrayList<Checkout>());

		// check if some selection for styling is coming
		int defaultSelectedId = ((InvoiceReviewActivity) getActivity()).selectedId;
		LogUtil.logDebugFormat("InvoiceReviewListFragment", "defaultSelectedId #2 : %d", defaultSelectedId);
		// A non-zero id is moved into the adapter and the host field set to zero, so the highlight
		// applies only to this view creation and not to later ones.
		if(defaultSelectedId != 0) {
			// if yes highlight it.
			adapter.setSelectedId(defaultSelectedId);
			((InvoiceReviewActivity) getActivity()).selectedId = 0; // reset
		}

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Checkout item = (Checkout) listView.getAdapter().getItem(position);
				// Paid invoices open the payment review for the calendar month of the payment;
				// unpaid ones reopen in checkout.
				if(item.getPaymentDateTime() != null) {
					Intent intent = new Intent(getActivity(), PaymentReviewActivity.class);
					Calendar cd = Calendar.getInstance();
					cd.setTime(item.getPaymentDateTime());
					// The start value is taken before the day is moved to month end. A payment on
					// day 14 of a 30-day month gives a start on day 1 and an end on day 30, both
					// keeping the payment's time of day.
					cd.set(Calendar.DAY_OF_MONTH, 1);
					intent.putExtra("start", cd.getTime());
					cd.set(Calendar.DAY_OF_MONTH, cd.getActualMaximum(Calendar.DAY_OF_MONTH));
					intent.putExtra("selectedId", item.getId());
					intent.putExtra("end", cd.getTime());
					startActivity(intent);
				} else {
					// The invoice is fetched again by id, and that result, not the list item, is
					// passed to checkout.
					Checkout payment = PaymentRepository.findById(item.getId());
					Intent intent = new Intent(getActivity(), CheckOutActivity.class);
					intent.putExtra("payment", payment);
					intent.putExtra("fromInvoiceList", true);
					startActivity(intent);
				}
			}
		});

		hidePaidSwitch =  (Switch) rootView.findViewById(R.id.hide_paid);

		hidePaidSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Any toggle refilters from the host's full list.
				refreshView();
			}
		});

		((TermDataActivity) getActivity()).refreshPages(TermDataActivity.RefreshTarget.DETAIL);

		// Each call is a no-op when the found view is not a TextView.
		attachSortHeader(rootView.findViewById(R.id.header_id));
		attachSortHeader(rootView.findViewById(R.id.header_bill_to));
		attachSortHeader(rootView.findViewById(R.id.header_issue_date));
		attachSortHeader(rootView.findViewById(R.id.header_due_date));
		attachSortHeader(rootView.findViewById(R.id.header_total));

		return rootView;
	}

	@Override
	public void refreshView() {
		// Null when the fragment is detached or the host has no list yet.
		if(getInvoices() == null) {
			LogUtil.logDebug("InvoiceReviewListFragment", "expenseList null null");
			return;
		}

		List<Checkout> filteredInvoiceList = new ArrayList<>();

		// Hiding paid keeps only invoices without a payment date time.
		if (hidePaidSwitch.isChecked()) {
			for(Checkout invoice : getInvoices()) {
				if(invoice.getPaymentDateTime() == null)
					filteredInvoiceList.add(invoice);
			}
		} else {
				filteredInvoiceList.addAll(getInvoices());
		}

		LogUtil.logDebug("InvoiceReviewListFragment", "original size : " + getInvoices().size()
				+ " filtered size : " + filteredInvoiceList.size());

		// A new list on every refresh drops any earlier sorted order, but the adapter's direction
		// multipliers persist, so the next header click may sort descending.
		adapter.setInvoices(filteredInvoiceList);
		adapter.notifyDataSetChanged();
	}

	void exportCsv(){
		List<String[]> data = new ArrayList<>();

		// A header row first, in the same column order as the rows below.
		data.add(new String[]{getString(R.string.invoice_id), getString(R.string.bill_to), getString(R.string.total),
				getString(R.string.issue_date), getString(R.string.due_date)});

		DateFormatter format = new DateFormatter("yyyy-MM-dd", Locale.US);
		for (Checkout invoice : getInvoices()) {
			data.add(new String[]{
					invoice.formatInvoiceNumber(),
					invoice.getCustomerName(),
					( invoice.calcTotal() == null ? "" : invoice.calcTotal().toString()),
					format.format(invoice.getInvoiceIssueDate()),
					format.format(invoice.getInvoiceDueDate())});
		}

		Date startDate = ((TermDataActivity) getActivity()).getStartDate();
		Date endDate = ((TermDataActivity) getActivity()).getEndDate();
		// The name follows the pattern invoice_<start yyyyMMdd>_to_<end yyyyMMdd>.csv, built from
		// the host's date range and then passed through sanitizeFileName.
		StringBuffer fileName = new StringBuffer("invoice_");
		DateFormatter fileDateFormat = new DateFormatter("yyyyMMdd", Locale.US);
		fileName.append(fileDateFormat.format(startDate)).append("_to_")
				.append(fileDateFormat.format(endDate)).append(".csv");

		File file = new File(FileUtil.getCacheDir(), FormatUtil.sanitizeFileName(fileName.toString()));
		// An old file with the same name is deleted first so createNewFile can create it anew.
		if (file.exists())
			file.delete();
		try {
			if (file.createNewFile()) {
				CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file)));
				try {
					// With false, opencsv quotes only the values that need quoting.
					csvWriter.writeAll(data, false);
				} finally {
					// Closing the writer also closes the file stream beneath it.
					csvWriter.close();
				}
			}

		} catch (IOException e) {
			// On failure the user sees the error text and nothing is shared.
			e.printStackTrace();
			showMessage(getString(R.string.msg_error_retry_later, e.getMessage()));
			return;
		}
		WidgetUtil.shareFile(getActivity(), file);
	}

	/**
	 * Null once the fragment is detached; otherwise the host's list, which may itself be null.
	 */
	List<Checkout> getInvoices() {
		return getActivity() == null ? null : ((InvoiceReviewActivity) getActivity()).invoices;
	}
}
