/*
 * Shows the host's gift vouchers in a sortable list, and on a tap opens a dialog with that
 * voucher's redemption history. onCreateView sets up the list, its adapter and the underlined
 * column headers, then asks the host TermDataActivity to refresh the DETAIL page. refreshView
 * pulls giftVouchers from the host and hands them to the adapter. Header clicks map the clicked
 * view id to a sort column on that same adapter. Item clicks build a RedeemHistoryDialog, which
 * loads its rows from GiftVoucherRedeemMgr itself.
 */
package au.com.alrirex.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.mgr.GiftVoucherRedeemMgr;
import app.ui2.BaseFragment;
import app.ui3.GiftVoucherRedeemAdapter;
import app.util.LogUtil;
import app.util.PackageUtil;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.GiftVoucherRedeem;

import java.util.List;

import net.alrirex.tapbiz.R;

public class GiftVoucherReviewListFragment extends BaseFragment {

	ListView listView;
	/**
	 * Shared by the item click, the header clicks and refreshView; it stays null until
	 * onCreateView runs.
	 */
	GiftVoucherReviewListAdapter adapter;

	/**
	 * Loads the redemptions for one voucher while the dialog is being built, so the lookup runs on
	 * the thread that builds it, here the item-click handler.
	 */
	private static class RedeemHistoryDialog extends AlertDialog {
		List<GiftVoucherRedeem> redeemedList;

		protected RedeemHistoryDialog(Context context, Integer voucherId) {
			super(context);
			this.setTitle(R.string.gift_voucher_redeem_history);

			redeemedList = GiftVoucherRedeemMgr.findByVoucherId(voucherId);
			LogUtil.logDebug("RedeemHistoryDialog", "redeemedList.size : " + redeemedList.size());
			// With no redemptions the dialog shows a message instead of a list.
			if (redeemedList.size() == 0) {
				this.setMessage(context.getString(R.string.msg_selected_voucher_not_used));
			} else {
				// The list is built in code rather than inflated: full width, and only as tall as
				// its content.
				ExpandableListView expList = new ExpandableListView(context);
				expList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				this.setView(expList);

				GiftVoucherRedeemAdapter adapter = new GiftVoucherRedeemAdapter(context);
				adapter.addChildren(redeemedList);
				expList.setAdapter(adapter);
				// expand all
				for (int i = 0; i < adapter.getGroupCount(); i++)
					expList.expandGroup(i);
			}
			// The OK button only closes the dialog, because AlertDialog dismisses itself on any
			// button click.
			this.setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		}
	}

	/**
	 * The instanceof check also rejects null, so a header id missing from the layout is skipped
	 * without error. The underline marks the header as clickable.
	 */
	private void attachSortHeader(View view) {
		if (!(view instanceof TextView)) {
			return;
		}

		TextView headerText = (TextView) view;
		headerText.setPaintFlags(headerText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		headerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A header whose id is not matched below does nothing, and no click sorts before
				// the adapter exists.
				if (adapter == null) {
					return;
				} else if (view.getId() ==  R.id.header_voucher_id) {
					adapter.sortBy(GiftVoucherReviewListAdapter.GiftVoucherSortColumn.VoucherId);
				} else if (view.getId() ==  R.id.header_customer) {
					adapter.sortBy(GiftVoucherReviewListAdapter.GiftVoucherSortColumn.Customer);
				} else if (view.getId() ==  R.id.header_purchase_date) {
					adapter.sortBy(GiftVoucherReviewListAdapter.GiftVoucherSortColumn.PurchaseDate);
				} else if (view.getId() ==  R.id.header_purchase_price) {
					adapter.sortBy(GiftVoucherReviewListAdapter.GiftVoucherSortColumn.PurchasePrice);
				} else if (view.getId() ==  R.id.header_valid_till) {
					adapter.sortBy(GiftVoucherReviewListAdapter.GiftVoucherSortColumn.ExpireDate);
				} else if (view.getId() ==  R.id.header_initial_value) {
					adapter.sortBy(GiftVoucherReviewListAdapter.GiftVoucherSortColumn.InitialValue);
				} else if (view.getId() ==  R.id.header_remain_value) {
					adapter.sortBy(GiftVoucherReviewListAdapter.GiftVoucherSortColumn.RemainValue);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.gift_voucher_review_list, container, false);

		listView = (ListView) rootView.findViewById(R.id.gift_voucher_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's voucher id, taken from the adapter at the same position,
				// decides which redemptions the dialog loads.
				RedeemHistoryDialog dialog = new RedeemHistoryDialog(getActivity(), adapter.getItem(position).getId());
				dialog.show();
			}
		});

		// Only the customer header view is hidden here; attachSortHeader still wires it, but a
		// GONE view cannot be clicked.
		if (PackageUtil.isTapPosOrTrial())
			rootView.findViewById(R.id.header_customer).setVisibility(View.GONE);

		// The adapter must exist before refreshPages, because that call can lead to refreshView,
		// which uses the adapter.
		adapter = new GiftVoucherReviewListAdapter(getActivity());
		listView.setAdapter(adapter);

		((TermDataActivity) getActivity()).refreshPages(TermDataActivity.RefreshTarget.DETAIL);

		// Each call is a no-op if the found view is not a TextView.
		attachSortHeader(rootView.findViewById(R.id.header_voucher_id));
		attachSortHeader(rootView.findViewById(R.id.header_customer));
		attachSortHeader(rootView.findViewById(R.id.header_purchase_date));
		attachSortHeader(rootView.findViewById(R.id.header_purchase_price));
		attachSortHeader(rootView.findViewById(R.id.header_valid_till));
		attachSortHeader(rootView.findViewById(R.id.header_initial_value));
		attachSortHeader(rootView.findViewById(R.id.header_remain_value));

		return rootView;
	}

	@Override
	public void refreshView() {
		// Both casts require the host to be a GiftVoucherReviewActivity and a TermDataActivity.
		// The adapter takes the host's current list and then redraws.
		adapter.setVouchers(((GiftVoucherReviewActivity) getActivity()).giftVouchers);
		LogUtil.logDebugFormat("GiftVoucherReviewListFragment", "display data %d", adapter.getCount());
		adapter.notifyDataSetChanged();
	}
}
