/*
 * Feeds a ListView with one row per expense and reorders those rows on demand. The list is held by
 * reference, and sortBy sorts it in place, so whoever passed it in also sees the new order. Each
 * column keeps its own direction flag. sortBy compares using the current flag and then negates it,
 * so repeated sorts on one column alternate between ascending and descending while the other
 * columns keep their state. getCount treats a null list as empty, and sortBy ignores it.
 */
package au.com.alrirex.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;

import au.com.alrirex.db.entity.Expense;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alrirex.tapbiz.R;

public class ExpenseListAdapter extends BaseAdapter {

	/**
	 * May be null, and is replaced wholesale by setExpenses.
	 */
	private List<Expense> expenses;
	private LayoutInflater inflater;
	/**
	 * Direction multipliers, each 1 or -1, applied to the comparator result for their column. They
	 * start at 1, so the first sort of every column is ascending.
	 */
	private int dateOrder = 1;
	private int categoryOrder = 1;
	private int netOrder = 1;
	private int taxOrder = 1;
	private int supplierOrder = 1;
	private int memoOrder = 1;

	private int receiptOrder = 1;
	/**
	 * Built once in the constructor and shared by every row's receipt image.
	 */
	private Drawable receiptIcon;

	enum ExpenseSortColumn {
		Date,
		Category,
		Net,
		Tax,
		Supplier,
		Memo,
		Receipt
	}

	public ExpenseListAdapter(Context context, List<Expense> expenses) {
		this.expenses = expenses;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		receiptIcon = new FontAwesomeDrawable("fa-file-text-o", 24, 20,
				context.getResources().getColor(R.color.cyan_400), Color.TRANSPARENT, context);
	}

	@Override
	public int getCount() {
		return expenses == null ? 0 : expenses.size();
	}

	@Override
	public long getItemId(int position) {
		// The Integer id is narrowed with intValue and widened back to long, so getId must not
		// return null.
		return getItem(position).getId().intValue();
	}

	@Override
	public Expense getItem(int position) {
		return expenses.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, and convertView is not reused.
		View row = inflater.inflate(R.layout.expense_list_record, null);
		Expense e = expenses.get(position);
		((TextView) row.findViewById(R.id.payment_date)).setText(FormatUtil.formatDateOnly(e.getPaymentDate()));
		((TextView) row.findViewById(R.id.net)).setText(FormatUtil.formatNumberPlain(e.getNet()));
		((TextView) row.findViewById(R.id.gst)).setText(FormatUtil.formatNumberPlain(e.getTax()));
		((TextView) row.findViewById(R.id.memo)).setText(e.getMemo());
		((TextView) row.findViewById(R.id.supplier)).setText(e.getSupplier());
		((TextView) row.findViewById(R.id.expense_type)).setText(e.getCategoryName());

		ImageView imageView = (ImageView) row.findViewById(R.id.receipt_exists);
		imageView.setImageDrawable(receiptIcon);
		// INVISIBLE rather than GONE keeps the receipt column's width, so rows stay aligned
		// whether or not a receipt file is set.
		imageView.setVisibility(FormatUtil.isEmpty(e.getReceiptFile()) ? View.INVISIBLE : View.VISIBLE);

		return row;
	}

	/**
	 * Does not notify observers, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setExpenses(List<Expense> expenses) {
		this.expenses = expenses;
	}

	public void sortBy(final ExpenseSortColumn column) {
		if (expenses == null) {
			return;
		}
		// Sorts the held list itself. Collections.sort is stable, so rows with equal keys keep
		// their previous relative order, and an earlier sort acts as a tie-breaker.
		Collections.sort(expenses, new Comparator<Expense>() {
			@Override
			public int compare(Expense o1, Expense o2) {
				if (column == ExpenseSortColumn.Date) {
					// Example: with dateOrder 1 the earlier date comes first. After this call
					// dateOrder is -1, so the next Date sort puts the latest date first.
					return o1.getPaymentDate().compareTo(o2.getPaymentDate()) * dateOrder;
				} else if (column == ExpenseSortColumn.Category) {
					return o1.getCategoryName().compareTo(o2.getCategoryName()) * categoryOrder;
				} else if (column == ExpenseSortColumn.Net) {
					return o1.getNet().compareTo(o2.getNet()) * netOrder;
				} else if (column == ExpenseSortColumn.Tax) {
					// With taxOrder 1, an expense with a null tax sorts after one with a tax; two
					// null taxes compare equal.
					if (o1.getTax() != null && o2.getTax() != null) {
						return o1.getTax().compareTo(o2.getTax()) * taxOrder;
					} else {
						return o1.getTax() == o2.getTax() ? 0 : (o1.getTax() == null ? taxOrder : -1 * taxOrder);
					}
				} else if (column == ExpenseSortColumn.Supplier) {
					// Null suppliers and memos compare as empty strings, so with order 1 they sort
					// before any non-empty text.
					return (o1.getSupplier() == null ? "" : o1.getSupplier())
							.compareTo(o2.getSupplier() == null ? "" : o2.getSupplier()) * supplierOrder;
				} else if (column == ExpenseSortColumn.Memo) {
					return (o1.getMemo() == null ? "" : o1.getMemo())
							.compareTo(o2.getMemo() == null ? "" : o2.getMemo()) * memoOrder;
				} else if (column == ExpenseSortColumn.Receipt) {
					// With receiptOrder 1, expenses with no receipt file sort after those that
					// have one. Expenses that both have one are ordered by the file-name string.
					if (o1.getReceiptFile() == null) {
						return o2.getReceiptFile() == null ? 0 : receiptOrder;
					} else if (o2.getReceiptFile() == null) {
						return -1 * receiptOrder;
					} else {
						return o1.getReceiptFile().compareTo(o2.getReceiptFile()) * receiptOrder;
					}
				}
				// Reached by none of the seven enum values. A column added to the enum without a
				// branch here leaves the order unchanged.
				return 0;
			}
		});
		// The flag is flipped after the sort, so the comparator has already used the value for
		// this call.
		if (column == ExpenseSortColumn.Date) {
			dateOrder *= -1;
		} else if (column == ExpenseSortColumn.Category) {
			categoryOrder *= -1;
		} else if (column == ExpenseSortColumn.Net) {
			netOrder *= -1;
		} else if (column == ExpenseSortColumn.Tax) {
			taxOrder *= -1;
		} else if (column == ExpenseSortColumn.Supplier) {
			supplierOrder *= -1;
		} else if (column == ExpenseSortColumn.Memo) {
			memoOrder *= -1;
		} else if (column == ExpenseSortColumn.Receipt) {
			receiptOrder *= -1;
		}
		// Needed because getView reads rows straight from the list by position.
		notifyDataSetChanged();
	}

}
