/*
 * Shows the host activity's expenses in a ListView, narrowed by a category spinner and reordered
 * by tapping column headers. refreshView copies the activity's expenses into a new list and hands
 * that copy to the adapter. Unless "All" is selected, the copy keeps only the selected category's
 * entries. Header sorts therefore reorder only the copy, never the activity's list. Tapping a row
 * opens the expense editor. dataExport writes every expense the activity holds, not only the
 * filtered rows, to a CSV file in the cache directory and then shares it.
 */
package au.com.alrirex.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.mgr.CategoryRepository;
import app.ui.WidgetUtil;
import app.ui2.BaseFragment;
import app.util.DateFormatter;
import app.util.LogUtil;
import app.util.FileUtil;
import app.util.FormatUtil;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Expense;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class ExpenseListFragment extends BaseFragment {

	/**
	 * Set in onAttach. Its expenses field is the data source for both the display and the export.
	 */
	ExpenseManagementActivity activity;
	ExpenseListAdapter adapter;
	Spinner categoryFilter = null;

	private void setupSortHeader(final View view) {
		// Only TextView headers are underlined and made clickable; a missing view or any other
		// view type is skipped.
		if (!(view instanceof TextView)) {
			return;
		}
		TextView headerView = (TextView) view;
		// OR-ing keeps the existing paint flags and adds the underline.
		headerView.setPaintFlags(headerView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each header gets its own listener, and the column to sort is chosen from the
				// clicked view's id.
				if (adapter != null) {
					if (v.getId() == R.id.header_date) {
						adapter.sortBy(ExpenseListAdapter.ExpenseSortColumn.Date);
					} else if (v.getId() == R.id.header_category) {
						adapter.sortBy(ExpenseListAdapter.ExpenseSortColumn.Category);
					} else if (v.getId() == R.id.header_tax) {
						adapter.sortBy(ExpenseListAdapter.ExpenseSortColumn.Tax);
					} else if (v.getId() == R.id.header_net) {
						adapter.sortBy(ExpenseListAdapter.ExpenseSortColumn.Net);
					} else if (v.getId() == R.id.header_supplier) {
						adapter.sortBy(ExpenseListAdapter.ExpenseSortColumn.Supplier);
					} else if (v.getId() == R.id.header_memo) {
						adapter.sortBy(ExpenseListAdapter.ExpenseSortColumn.Memo);
					} else if (v.getId() == R.id.header_receipt) {
						adapter.sortBy(ExpenseListAdapter.ExpenseSortColumn.Receipt);
					}
				}
			}
		});
	}

	void setupCategoryFilter() {
		// getString below needs the fragment to be attached.
		if (!isAdded()) {
			return;
		}
		// The "All" entry has no id. Selecting it gives a null categoryId in refreshView, which
		// shows every expense. It is inserted at index 0 so it is selected by default.
		List<Category> l = CategoryRepository.findAll(2);
		Category c = new Category();
		c.setCategoryName(getString(R.string.all));
		// Requires findAll to return a mutable list.
		l.add(0, c);

		ArrayAdapter<Category> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, l);
		categoryFilter.setAdapter(adapter);
	}

	public void dataExport(View view) {
		// Checks the activity's full list, so export is refused only when the activity holds no
		// expenses at all.
		if (getExpenses() == null || getExpenses().size() == 0) {
			showMessageRes(R.string.msg_no_data_to_export);
			return;
		}
		exportCsv();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host is any other activity.
		activity = (ExpenseManagementActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.expense_list, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.ExpenseListView);
		// Starts with a null list, so getCount is 0 until refreshView supplies the data.
		adapter = new ExpenseListAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ExpenseEditActivity.class);
				// The expense travels as an intent extra, so it must be Serializable or
				// Parcelable. The editor is started from the activity, so the result for request
				// code 1 goes to the activity's onActivityResult, not to this fragment.
				intent.putExtra("expense", adapter.getItem(position));
				getActivity().startActivityForResult(intent, 1);
			}
		});

		categoryFilter = (Spinner) rootView.findViewById(R.id.category_filter_spinner);
		categoryFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Ignores selections made before the activity's expenses are loaded.
				if (getExpenses() != null) {
					refreshView();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The filter must have its adapter before the refresh, because refreshView reads the
		// selected item.
		setupCategoryFilter();
		((TermDataActivity) getActivity()).refreshPages(TermDataActivity.RefreshTarget.DETAIL);

		setupSortHeader(rootView.findViewById(R.id.header_date));
		setupSortHeader(rootView.findViewById(R.id.header_category));
		setupSortHeader(rootView.findViewById(R.id.header_tax));
		setupSortHeader(rootView.findViewById(R.id.header_net));
		setupSortHeader(rootView.findViewById(R.id.header_supplier));
		setupSortHeader(rootView.findViewById(R.id.header_memo));
		setupSortHeader(rootView.findViewById(R.id.header_receipt));

		return rootView;
	}

	@Override
	public void refreshView() {
		// There is nothing to show until the activity has loaded expenses, so the adapter keeps
		// its previous list.
		if(getExpenses() == null){
			LogUtil.logDebug("ExpenseManagementListFragment", "expenseList null null");
			return;
		}
		// Example: choosing a category with id 7 keeps only expenses whose categoryId equals 7.
		// Choosing "All", whose id is null, keeps them all.
		Integer categoryId = categoryFilter.getSelectedItem() == null ? null : ((Category) categoryFilter.getSelectedItem()).getId();
		// A fresh list is built on every refresh, so any earlier header sort is lost and rows
		// return in the activity's order.
		List<Expense> l = new ArrayList<Expense>();
		if (categoryId == null) {
			l.addAll(getExpenses());
		} else {
			for (Expense e : getExpenses()) {
				// equals compares the Integer values; == would compare the boxed objects instead.
				if (categoryId.equals(e.getCategoryId())) {
					l.add(e);
				}
			}
		}
		LogUtil.logDebug("ExpenseManagementListFragment",
				"original size : " + getExpenses().size() + " filtered size : " + l.size());
		adapter.setExpenses(l);
		adapter.notifyDataSetChanged();
	}

	void exportCsv() {
		List<String[]> csv = new ArrayList<String[]>();
		csv.add(new String[] {
				getString(R.string.date),
				getString(R.string.category),
				getString(R.string.net),
				getString(R.string.tax),
				getString(R.string.supplier),
				getString(R.string.memo)
		});
		// Dates in the CSV use this fixed pattern whatever the device locale.
		DateFormatter df = new DateFormatter("yyyy-MM-dd", Locale.US);
		for (Expense e : getExpenses()) {
			csv.add(new String[] {
					df.format(e.getPaymentDate()),
					e.getCategoryName(),
					e.getNet() == null ? "" : e.getNet().toString(),
					e.getTax() == null ? "" : e.getTax().toString(),
					e.getSupplier() == null ? "" : e.getSupplier(),
					e.getMemo() == null ? "" : e.getMemo()
			});
		}

		Date startDate = ((TermDataActivity) getActivity()).getStartDate();
		Date endDate = ((TermDataActivity) getActivity()).getEndDate();
		StringBuffer sb = new StringBuffer("expense_");
		DateFormatter sdf = new DateFormatter("yyyyMMdd", Locale.US);
		// The name has the form expense_<start>_to_<end>.csv, with both dates written as yyyyMMdd.
		// It is passed through sanitizeFileName before the file is created in the cache directory.
		sb.append(sdf.format(startDate)).append("_to_").append(sdf.format(endDate)).append(".csv");
		File file = new File(FileUtil.getCacheDir(), FormatUtil.sanitizeFileName(sb.toString()));
		// A previous export for the same period is removed so that createNewFile can create the
		// file afresh.
		if (file.exists()) {
			file.delete();
		}
		try {
			if (file.createNewFile()) {
				CSVWriter cw = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file)));
				try {
					// Passing false makes the writer quote only the fields that need quoting.
					cw.writeAll(csv, false);
				} finally {
					// Closing the CSVWriter also closes the underlying stream, and this runs even
					// when writing throws.
					cw.close();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			// On failure the user sees the error text and no share is attempted.
			showMessage(getString(R.string.msg_error_retry_later, e1.getMessage()));
			return;
		}

		WidgetUtil.shareFile(getActivity(), file);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	List<Expense> getExpenses() {
		// This is the same activity field the summary fragment reads.
		return activity.expenses;
	}

}
