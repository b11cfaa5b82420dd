/*
 * Shows one stylist's commission items in a two-group expandable list, with services in one group
 * and goods in the other. The list is rebuilt whenever the stylist spinner reports a selection or
 * selectStylist is called. refreshView reads the per-stylist maps serviceRecords and goodsRecords
 * from the hosting CommissionReviewActivity, takes the lists for the selected stylist id and
 * builds a fresh CommissionReviewExpandableListAdapter. Tapping an underlined column header asks
 * the current adapter to re-sort both groups by that column. The host must be both a
 * TermDataActivity and a CommissionReviewActivity, because the code casts to each.
 */
package au.com.alrirex.activity.account;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.SalesItem;
import au.com.alrirex.util.widget.StylistSpinner;

import app.ui2.BaseFragment;

import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class CommissionDetailFragment extends BaseFragment {

	StylistSpinner stylistSpinner;
	ExpandableListView detailList;
	CommissionReviewExpandableListAdapter adapter;

	/**
	 * Only TextView headers are made clickable; any other view, including null from an id the
	 * layout lacks, fails the instanceof test and is skipped.
	 */
	private void setupSortHeader(View v) {
		if (!(v instanceof TextView))
			return;
		TextView tv = (TextView) v;
		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // underline
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter is null until the first refreshView, so taps before then do nothing.
				// Each tap flips that key's direction inside the adapter, so repeated taps on one
				// header alternate ascending and descending.
				if (adapter != null) {
					if (v.getId() == R.id.header_date) {
						adapter.sortBy(CommissionReviewExpandableListAdapter.SortKey.Date);
					} else if (v.getId() == R.id.header_commission) {
						adapter.sortBy(CommissionReviewExpandableListAdapter.SortKey.Commission);
					} else if (v.getId() == R.id.header_rate) {
						adapter.sortBy(CommissionReviewExpandableListAdapter.SortKey.Rate);
					} else if (v.getId() == R.id.header_name) {
						adapter.sortBy(CommissionReviewExpandableListAdapter.SortKey.Name);
					}
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// creates detail view
		rootView = inflater.inflate(R.layout.commission_review_detail, container, false);
		stylistSpinner = (StylistSpinner) rootView.findViewById(R.id.stylist_spinner);
		stylistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		detailList = (ExpandableListView) rootView.findViewById(R.id.commission_detail_list);

		((TermDataActivity) getActivity()).refreshPages(TermDataActivity.RefreshTarget.DETAIL);

		// setup sort list header
		setupSortHeader(rootView.findViewById(R.id.header_date));
		setupSortHeader(rootView.findViewById(R.id.header_commission));
		setupSortHeader(rootView.findViewById(R.id.header_rate));
		setupSortHeader(rootView.findViewById(R.id.header_name));

		return rootView;
	}

	@Override
	public void refreshView() {
		// Both maps belong to the host activity and are keyed by stylist id. If either is not
		// loaded yet, the list is left as it is.
		Map<Integer, List<SalesItem>> sumRecords = ((CommissionReviewActivity) getActivity()).serviceRecords;
		Map<Integer, List<SalesItem>> detailRecords = ((CommissionReviewActivity) getActivity()).goodsRecords;
		if (sumRecords == null || detailRecords == null) {
			LogUtil.logDebug("CommissionReviewDetailFragment", "gathered data map null");
			return;
		}
		// With nothing selected the key is null, so the lookups return whatever the maps hold
		// under a null key. A missing entry becomes an empty list, so the adapter always gets two
		// lists.
		Integer stylistId = (stylistSpinner.getSelectedItem() == null) ? null : stylistSpinner.getSelectedItem().getId();
		List<SalesItem> serviceRecords = sumRecords.get(stylistId) == null ? new ArrayList<SalesItem>() : sumRecords.get(stylistId);
		List<SalesItem> goodsRecords = detailRecords.get(stylistId) == null ? new ArrayList<SalesItem>() : detailRecords.get(stylistId);

		LogUtil.logDebugFormat("CommissionReviewDetailFragment", "display detail list for stylist id : %d", stylistId);

		// A new adapter starts with every direction flag at ascending, so sorting state is lost on
		// each refresh.
		adapter = new CommissionReviewExpandableListAdapter(getActivity(), serviceRecords, goodsRecords);
		detailList.setAdapter(adapter);

		// open both
		for (int i = 0; i < adapter.getGroupCount(); i++)
			detailList.expandGroup(i);
	}

	/**
	 * The spinner is moved first so that refreshView reads the new selection.
	 */
	void selectStylist(Integer stylistId) {
		stylistSpinner.selectById(stylistId);
		refreshView();
	}

}
