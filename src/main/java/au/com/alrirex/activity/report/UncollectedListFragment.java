package au.com.alrirex.activity.report;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.ui2.BaseFragment;

import au.com.alrirex.activity.TermDataActivity;

import net.alrirex.tapbiz.R;

/**
 * Detail page of the uncollected sales screen: the rows UncollectedSalesActivity loaded, sorted by
 * tapping a column header (a second tap reverses the order).
 */
public class UncollectedListFragment extends BaseFragment {

	private UncollectedSalesListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.uncollected_list_fragment, container, false);

		adapter = new UncollectedSalesListAdapter(getActivity(), ((UncollectedSalesActivity) getActivity()).rows);
		((ListView) rootView.findViewById(R.id.list_view)).setAdapter(adapter);

		attachSortHeader(R.id.header_date, UncollectedSalesListAdapter.SortKey.Date);
		attachSortHeader(R.id.header_name, UncollectedSalesListAdapter.SortKey.Name);
		attachSortHeader(R.id.header_sales, UncollectedSalesListAdapter.SortKey.Sales);
		attachSortHeader(R.id.header_sr, UncollectedSalesListAdapter.SortKey.WithSR);
		attachSortHeader(R.id.header_invoice, UncollectedSalesListAdapter.SortKey.InvoiceId);

		// the summary page loads nothing itself, so both pages are filled from here
		((TermDataActivity) getActivity()).refreshPages(TermDataActivity.RefreshTarget.ALL);
		return rootView;
	}

	private void attachSortHeader(int headerId, final UncollectedSalesListAdapter.SortKey sortKey) {
		TextView header = (TextView) rootView.findViewById(headerId);
		header.setPaintFlags(header.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.sortBy(sortKey);
			}
		});
	}

	@Override
	public void refreshView() {
		// the activity replaces its rows list on every load
		adapter.setItems(((UncollectedSalesActivity) getActivity()).rows);
		adapter.notifyDataSetChanged();
	}
}
