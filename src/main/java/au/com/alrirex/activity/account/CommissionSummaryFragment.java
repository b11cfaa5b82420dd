/*
 * Totals commission per stylist for the review period. refreshView walks the host
 * CommissionReviewActivity's service map, then its goods map, and merges both into one SummaryRow
 * per stylist before filling the three total fields and a per-stylist list. Tapping a list row
 * passes that row's stylist id to the host's showDetail. The two section headers open the stylist
 * commission and goods master screens. The expense link forwards the displayed total and the text
 * built by buildSummaryText to ExpenseManagementActivity, so commissionSummary is null until
 * refreshView has run.
 */
package au.com.alrirex.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.admin.masterdata.StylistCommissionActivity;
import au.com.alrirex.db.entity.SalesItem;

import app.ui2.BaseFragment;

import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class CommissionSummaryFragment extends BaseFragment {

	// inner class
	class SummaryRow {
		/**
		 * One stylist's merged totals; the id and name come from the first record seen for that
		 * stylist.
		 */
		String stylistName;
		Integer stylistId;
		double serviceCommission;
		double goodsCommission;
	}

	TextView serviceTotal;
	TextView goodsTotal;
	TextView total;
	ListView stylistList;
	String commissionSummary;

	// add commission summary to sent to expense tracking
	private void buildSummaryText(List<SummaryRow> rows) {
		// The first line holds the period's date range, followed by one "name : amount" line per
		// stylist. For example, service 30 plus goods 12.5 gives a single line showing 42.5.
		StringBuilder sb = new StringBuilder();
		TermDataActivity activity = (TermDataActivity) getActivity();
		sb.append(FormatUtil.formatDateOnly(activity.getStartDate()));
		sb.append(" - ");
		sb.append(FormatUtil.formatDateOnly(activity.getEndDate()));
		sb.append("\n");
		for (SummaryRow row : rows) {
			// Stylists whose combined commission is zero or below are left out.
			if (row.goodsCommission + row.serviceCommission > 0) {
				sb.append(row.stylistName);
				sb.append(" : ");
				sb.append(FormatUtil.formatNumberPlain(row.goodsCommission + row.serviceCommission));
				sb.append("\n");
			}
		}
		commissionSummary = sb.toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// creates summary view
		rootView = inflater.inflate(R.layout.commission_review_summary, container, false);
		serviceTotal = (TextView) rootView.findViewById(R.id.service_total);
		goodsTotal = (TextView) rootView.findViewById(R.id.goods_total);
		total = (TextView) rootView.findViewById(R.id.total);

		rootView.findViewById(R.id.service_commission).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StylistCommissionActivity.class);
				startActivity(intent);
			}
		});

		rootView.findViewById(R.id.goods_commission).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GoodsMasterActivity.class);
				startActivity(intent);
			}
		});

		stylistList = (ListView) rootView.findViewById(R.id.stylist_commision_list);
		stylistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				LogUtil.logDebugFormat("CommissionReviewSummaryFragment", "item select at %d ", position);
				// The adapter's item is the SummaryRow itself, so its stylist id may be null.
				Integer stylistId = ((SummaryRow) arg0.getAdapter().getItem(position)).stylistId;
				((CommissionReviewActivity) getActivity()).showDetail(stylistId);
			}
		});

		((TermDataActivity) getActivity()).refreshPages(TermDataActivity.RefreshTarget.SUMMARY);

		// setup expense link
		rootView.findViewById(R.id.expense_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ExpenseManagementActivity.class);
				// ExpenseManagementActivity checks this flag and passes the whole intent on to
				// ExpenseEditActivity.
				intent.putExtra("fromCommission", true);
				LogUtil.logDebugFormat("CommissionReviewSummaryFragment", "passing total : %s", total.getText().toString());
				// The total is sent as the on-screen text, not as a number, so it carries whatever
				// formatting the last refresh produced.
				intent.putExtra("commissionVal", total.getText());
				intent.putExtra("commissionExp", commissionSummary);

				startActivity(intent);
			}
		});

		return rootView;
	}

	@Override
	public void refreshView() {
		// display data
		// get data map
		Map<Integer, List<SalesItem>> sumRecords = ((CommissionReviewActivity) getActivity()).serviceRecords;
		Map<Integer, List<SalesItem>> detailRecords = ((CommissionReviewActivity) getActivity()).goodsRecords;
		SummaryRow row;
		List<SummaryRow> rowList = new ArrayList<SummaryRow>();
		List<SalesItem> records;
		double totalServiceCommission = 0;
		double totalGoodsCommission = 0;
		// The first pass makes one row per service map key. A key with an empty list leaves a row
		// with a null id and name and zero totals.
		for (Integer stylistId : sumRecords.keySet()) {
			records = sumRecords.get(stylistId);
			row = new SummaryRow();
			rowList.add(row);
			for (SalesItem record : records) {
				if (row.stylistId == null) {
					row.stylistId = record.getStylistId();
					row.stylistName = record.getStylistName();
				}
				// A null commission counts as 0.
				row.serviceCommission += record.getCommissionAmount() == null ? 0 : record.getCommissionAmount();
			}
			totalServiceCommission += row.serviceCommission;
		}
		// The second pass adds each goods key to the matching service row, or to a new row when no
		// service row matches.
		for (Integer stylistId : detailRecords.keySet()) {
			records = detailRecords.get(stylistId);
			row = null;
			// find if exists in rowList
			for (SummaryRow r : rowList) {
				// The key is compared null-safely with the row's stylistId, which was taken from
				// that row's first record. If several rows match, the last one wins.
				if (stylistId == null ? r.stylistId == null : stylistId.equals(r.stylistId)) {
					row = r;
				}
			}
			if (row == null) {
				row = new SummaryRow();
				rowList.add(row);
			}
			for (SalesItem record : records) {
				if (row.stylistId == null) {
					row.stylistId = record.getStylistId();
					row.stylistName = record.getStylistName();
				}
				row.goodsCommission += record.getCommissionAmount() == null ? 0 : record.getCommissionAmount();
			}
			totalGoodsCommission += row.goodsCommission;
		}
		LogUtil.logDebugFormat("CommissionReviewSummaryFragment", "totalServiceCommission %b %f",
				(FormatUtil.formatNumberPlain(totalServiceCommission) == null), totalServiceCommission);
		serviceTotal.setText(FormatUtil.formatNumberPlain(totalServiceCommission));
		goodsTotal.setText(FormatUtil.formatNumberPlain(totalGoodsCommission));
		total.setText(FormatUtil.formatNumberPlain(totalServiceCommission + totalGoodsCommission));

		// list view
		SummaryListAdapter listAdapter = new SummaryListAdapter(rowList);
		// A new adapter is built on every refresh. Rows keep map iteration order, with service
		// stylists first, followed by goods-only stylists.
		stylistList.setAdapter(listAdapter);

		// create summary string
		buildSummaryText(rowList);
	}

	class SummaryListAdapter extends BaseAdapter {

		List<SummaryRow> rows;
		LayoutInflater inflater;

		SummaryListAdapter(List<SummaryRow> rows) {
			this.rows = rows;
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.commission_review_summary_list_record, parent, false);

			SummaryRow row = rows.get(position);
			((TextView) (convertView.findViewById(R.id.name))).setText(row.stylistName);
			((TextView) (convertView.findViewById(R.id.service))).setText(FormatUtil.formatNumberPlain(row.serviceCommission));
			((TextView) (convertView.findViewById(R.id.goods))).setText(FormatUtil.formatNumberPlain(row.goodsCommission));
			((TextView) (convertView.findViewById(R.id.total)))
					.setText(FormatUtil.formatNumberPlain(row.serviceCommission + row.goodsCommission));

			return convertView;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the SummaryRow itself, which the item click listener casts back.
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses stylistId when present, otherwise the row position.
			Integer stylistId = rows.get(position).stylistId;
			return stylistId == null ? position : stylistId;
		}
	}

}
