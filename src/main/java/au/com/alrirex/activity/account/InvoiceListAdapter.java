/*
 * Backs a ListView of Checkout invoices, drawing one row per invoice coloured by selection,
 * payment and overdue state. sortBy sorts the held list object in place, so whoever passed that
 * list sees the new order too. Each column keeps its own direction multiplier, which flips after
 * every sort on that column. setSelectedId marks one invoice id to highlight.
 */
package au.com.alrirex.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.alrirex.db.entity.Checkout;

import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alrirex.tapbiz.R;

public class InvoiceListAdapter extends BaseAdapter {

	/**
	 * Package-private so the list fragment can name the column that a header click sorts by.
	 */
	enum SortColumn {
		InvoiceId,
		BillTo,
		IssueDate,
		DueDate,
		Total
	}

	private List<Checkout> invoices;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Each multiplier starts at 1, so the first sort on a column follows natural compareTo order,
	 * and later sorts alternate. Clicking Total twice sorts ascending, then descending.
	 */
	private int invoiceIdOrder = -1 * -1;
	private int billToOrder = -1 * -1;
	private int issueDateOrder = -1 * -1;
	private int dueDateOrder = -1 * -1;
	private int totalOrder = -1 * -1;

	/**
	 * Zero means nothing is selected; any other value is compared with each invoice's getId.
	 */
	int selectedId;

	public InvoiceListAdapter(Context context, List<Checkout> invoices) {
		this.invoices = invoices;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Does not redraw; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setInvoices(List<Checkout> invoices) {
		this.invoices = invoices;
	}

	@Override
	public int getCount() {
		return invoices.size();
	}

	@Override
	public Checkout getItem(int position) {
		return invoices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return invoices.get(position).getId();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every branch below sets the background and the due-date style
		// explicitly; otherwise a reused row would keep another invoice's look.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.invoice_review_list_record, null);

		Checkout invoice = invoices.get(position);

		// highlight selected
		if(selectedId != 0 && invoice.getId() == selectedId) {
			// Selection takes priority over the paid gray.
			convertView.setBackgroundColor(context.getResources().getColor(R.color.cyan_50));
		}  else {
			// check if paid.
			if (invoice.getPaymentDateTime() != null) {
				// paid
				convertView.setBackgroundColor(context.getResources().getColor(R.color.lighter_gray));
			} else {
				// normal
				convertView.setBackgroundColor(0);
			}
		}

		TextView invoiceId = (TextView) convertView.findViewById(R.id.invoice_id);
		TextView issueDate = (TextView) convertView.findViewById(R.id.issue_date);
		TextView billTo = (TextView) convertView.findViewById(R.id.bill_to);
		TextView total = (TextView) convertView.findViewById(R.id.total);
		TextView dueDate = (TextView) convertView.findViewById(R.id.due_date);

		invoiceId.setText(invoice.formatInvoiceNumber());
		issueDate.setText(FormatUtil.formatDateOnly(invoice.getInvoiceIssueDate()));
		billTo.setText(invoice.getCustomerName());
		total.setText(FormatUtil.formatNumberPlain(invoice.calcTotal()));
		dueDate.setText(FormatUtil.formatDateOnly(invoice.getInvoiceDueDate()));
		// Logs once for every row drawn.
		LogUtil.logDebugFormat("InvoiceReviewListAdapter", "invoice due : %s",
				FormatUtil.formatDateOnly(invoice.getInvoiceDueDate()));

		// display red color for overdue and gray for paid already
		if (invoice.isOverdue()) {
			// Overdue is tested first, so when isOverdue is true the paid style is not applied.
			dueDate.setTypeface(null, Typeface.BOLD);
			dueDate.setTextColor(Color.RED);
		} else if (invoice.getPaymentDateTime() != null) {
			dueDate.setTypeface(null, Typeface.ITALIC);
			dueDate.setTextColor(Color.GRAY);
		}
		else {
			// Resets bold or red left on a recycled row.
			dueDate.setTypeface(null, Typeface.NORMAL);
			dueDate.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
		}

		return convertView;
	}

	/**
	 * The comparator multiplies natural compareTo by the column's current multiplier, so 1 keeps
	 * the order and -1 reverses it.
	 */
	public void sortBy(final SortColumn column) {
		Collections.sort(invoices, new Comparator<Checkout>() {
			@Override
			public int compare(Checkout o1, Checkout o2) {
				if (column == SortColumn.InvoiceId)
					return invoiceIdOrder * o1.formatInvoiceNumber().compareTo(o2.formatInvoiceNumber());
				else if (column == SortColumn.BillTo)
					return billToOrder * o1.getCustomerName().compareTo(o2.getCustomerName());
				else if (column == SortColumn.IssueDate)
					return issueDateOrder * o1.getInvoiceIssueDate().compareTo(o2.getInvoiceIssueDate());
				else if (column == SortColumn.DueDate)
					return dueDateOrder * o1.getInvoiceDueDate().compareTo(o2.getInvoiceDueDate());
				else if (column == SortColumn.Total)
					return totalOrder * o1.calcTotal().compareTo(o2.calcTotal());

				return 0;
			}
		});

		// The flip comes after sorting, so this sort used the value from before the click, and
		// only this column's direction changes.
		if (column == SortColumn.InvoiceId)
			invoiceIdOrder *= -1;
		else if (column == SortColumn.BillTo)
			billToOrder *= -1;
		else if (column == SortColumn.IssueDate)
			issueDateOrder *= -1;
		else if (column == SortColumn.DueDate)
			dueDateOrder *= -1;
		else if (column == SortColumn.Total)
			totalOrder *= -1;

		// Redraws the rows in the new order.
		notifyDataSetChanged();
	}

	/**
	 * Does not redraw; the value is read in getView.
	 */
	public void setSelectedId(int selectedId) {

		this.selectedId = selectedId;
	}
}
