/*
 * Totals the host activity's expenses per category and overall, and shows them on a summary
 * screen. refreshView runs aggregateByCategory in an AsyncTask and adds up the per-category slots
 * into grand totals. Only onPostExecute, on the UI thread, publishes the map to categoryTotals and
 * fills the text views. The inner adapter reads categoryTotals by position, which depends on the
 * LinkedHashMap keeping categories in first-seen order. A progress indicator is shown for the
 * duration of the background work.
 */
package au.com.alrirex.activity.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.db.mgr.CategoryRepository;
import app.ui2.BaseFragment;
import app.util.LogUtil;
import app.util.FormatUtil;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.Expense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class ExpenseSummaryFragment extends BaseFragment {

	TextView totalNetView;
	TextView totalTaxView;
	TextView totalExpenseView;
	CategoryExpenseListAdapter adapter;
	ExpenseManagementActivity activity;
	Map<Integer, Map<Integer, Double>> categoryTotals;

	// per category id: [0] net, [1] tax, [2] net + tax
	public static Map<Integer, Map<Integer, Double>> aggregateByCategory(List<Expense> expenses) {
		// LinkedHashMap keeps categories in the order they first occur, which gives the adapter's
		// position lookup a fixed order.
		Map<Integer, Map<Integer, Double>> result = new LinkedHashMap<Integer, Map<Integer, Double>>();
		for (Expense e : expenses) {
			Double tax = e.getNet();
			// The local named tax holds the expense's net and the one named net holds its tax,
			// matching the slot layout above. A null tax counts as 0. Example: in one category,
			// net 10 with tax 1 plus net 20 with null tax gives slot 0 = 30, slot 1 = 1 and slot 2
			// = 31.
			Double net = e.getTax() == null ? 0 : e.getTax().doubleValue();
			Double total = net + tax;
			Map<Integer, Double> m;
			m = result.get(e.getCategoryId());
			if (m == null) {
				m = new HashMap<Integer, Double>();
				m.put(0, tax);
				m.put(1, net);
				m.put(2, total);
			} else {
				m.put(0, m.get(0) + tax);
				m.put(1, m.get(1) + net);
				m.put(2, m.get(2) + total);
			}
			// For a category seen before this re-puts the same map; for a new one it stores the
			// new map. A null category id is a valid key.
			result.put(e.getCategoryId(), m);
		}
		return result;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only assigned here when the type matches, but onCreateView casts getActivity
		// unconditionally.
		if (context instanceof ExpenseManagementActivity) {
			activity = (ExpenseManagementActivity) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (ExpenseManagementActivity) getActivity();
		rootView = inflater.inflate(R.layout.expense_summary, container, false);
		totalNetView = (TextView) rootView.findViewById(R.id.total_net);
		totalTaxView = (TextView) rootView.findViewById(R.id.total_tax);
		totalExpenseView = (TextView) rootView.findViewById(R.id.total_expense);
		ListView listView = (ListView) rootView.findViewById(R.id.category_expense_list);
		((TermDataActivity) getActivity()).refreshPages(TermDataActivity.RefreshTarget.SUMMARY);
		// If the refreshPages call above starts a refresh, its results arrive in onPostExecute,
		// which runs after this method has returned. By then this adapter is already set.
		listView.setAdapter((adapter = new CategoryExpenseListAdapter()));
		return rootView;
	}

	@Override
	public void onResume() {
		LogUtil.logDebug("ExpenseManagementSummaryFragment", "onResume");
		super.onResume();
	}

	@Override
	public void refreshView() {
		LogUtil.logDebug("ExpenseManagementSummaryFragment", "displayData");
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			// These fields belong to this single run; each refresh creates a new task.
			double totalSum = 0;
			double taxSum = 0;
			double combinedSum = 0;
			Map<Integer, Map<Integer, Double>> totals;
			BaseActivity host;

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread. The new totals are built here and only assigned to
				// categoryTotals in onPostExecute, just before the adapter is notified.
				totals = aggregateByCategory(activity.expenses);
				totalSum = 0;
				taxSum = 0;
				combinedSum = 0;
				for (Integer i : totals.keySet()) {
					Map<Integer, Double> m = totals.get(i);
					Double combined = m.get(2);
					Double total = m.get(1);
					Double gst = m.get(0);
					// totalSum collects slot 1 (tax) and taxSum collects slot 0 (net).
					totalSum += total;
					taxSum += gst;
					combinedSum += combined;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void nothing) {
				super.onPostExecute(nothing);
				// Once detached, the fragment's views and getActivity are no longer usable, so
				// only the captured host is used to hide the progress.
				if (!isAdded()) {
					if (host != null && !host.isFinishing()) {
						host.hideProgress();
					}
					return;
				}
				categoryTotals = totals;
				adapter.notifyDataSetChanged();
				// The net label shows taxSum (the slot 0 sums) and the tax label shows totalSum
				// (the slot 1 sums). The overall figure is the sum of the two.
				totalNetView.setText(FormatUtil.formatNumberPlain(taxSum));
				totalTaxView.setText(FormatUtil.formatNumberPlain(totalSum));
				totalExpenseView.setText(FormatUtil.formatNumberPlain(taxSum + totalSum));
				((BaseActivity) getActivity()).hideProgress();
			}

			@Override
			protected void onPreExecute() {
				// The progress indicator shown here is hidden in onPostExecute, also when the
				// fragment has detached meanwhile.
				super.onPreExecute();
				// Captured here so that onPostExecute can still reach the activity after the
				// fragment detaches.
				host = (BaseActivity) getActivity();
				host.showProgress();
			}
		};
		task.execute();
	}

	class CategoryExpenseListAdapter extends BaseAdapter {

		/**
		 * Evaluated when onCreateView constructs the adapter, at which point the fragment has an
		 * activity.
		 */
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return categoryTotals == null ? 0 : categoryTotals.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows expose no item or id; everything is drawn from categoryTotals by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtil.logDebug("CategoryExpenseListAdapter", "getView");
			// Recycled rows are reused. Every field is overwritten below, so no stale values
			// remain.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.expense_summary_list_record, null);
			}
			// values() and keySet() iterate in the same order, so the same position picks both a
			// category's totals and its id. Each call copies the values into a new list.
			Map<Integer, Double> total = new ArrayList<Map<Integer, Double>>(categoryTotals.values()).get(position);
			Double combinedTotal = total.get(2);
			Double nonGstTotal = total.get(1);
			Double gstValue = total.get(0);
			// The category name is looked up in the repository for every row drawn.
			String category = CategoryRepository.findById((Integer) categoryTotals.keySet().toArray()[position], 2)
					.getName();
			((TextView) convertView.findViewById(R.id.category)).setText(category);
			((TextView) convertView.findViewById(R.id.net)).setText(FormatUtil.formatNumberPlain(gstValue));
			((TextView) convertView.findViewById(R.id.tax)).setText(FormatUtil.formatNumberPlain(nonGstTotal));
			((TextView) convertView.findViewById(R.id.total)).setText(FormatUtil.formatNumberPlain(combinedTotal));
			return convertView;
		}

	}

}
