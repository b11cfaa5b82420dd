/*
 * Shows gift voucher master records in a drag-sort list, one row each with name, price, value and
 * valid days. When a row is dropped at another position, the pair of records is passed to
 * GiftVoucherMasterMgr.moveViewOrder and the host is asked to show the list page again. The drag
 * handle can be hidden so the same rows serve a list that only picks a voucher.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.alrirex.db.entity.GiftVoucherMaster;

import app.db.mgr.GiftVoucherMasterMgr;

import app.util.FormatUtil;

import java.util.List;

import net.alrirex.tapbiz.R;

public class GiftVoucherMasterListAdapter extends MasterDataListAdapter {

	private boolean dragHandleHidden;

	public GiftVoucherMasterListAdapter(Context context) {
		super(context);
	}

	/**
	 * Raw List, so the checkout screen can pass its List<GiftVoucherMaster> as well.
	 */
	@Override
	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * For the checkout screen, where the list only picks a voucher.
	 */
	public void hideDragHandle() {
		dragHandleHidden = true;
	}

	@Override
	public void moveItem(int from, int to) {
		// A drop back onto the same row changes nothing, so no order update or page refresh is
		// made.
		if (from == to)
			return;
		GiftVoucherMasterMgr.moveViewOrder(getItem(from), getItem(to));
		callback.showListPage();
	}

	@Override
	public GiftVoucherMaster getItem(int position) {
		// A ClassCastException is thrown if the list holds any entity that is not a
		// GiftVoucherMaster.
		return (GiftVoucherMaster) items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.gift_voucher_master_list_record, parent, false);
		}
		// The visibility is set on every bind, because a recycled row may come from either state.
		v.findViewById(R.id.drag_handle).setVisibility(dragHandleHidden ? View.GONE : View.VISIBLE);

		GiftVoucherMaster master = getItem(position);
		((TextView) v.findViewById(R.id.name)).setText(master.getName());
		((TextView) v.findViewById(R.id.price)).setText(FormatUtil.formatNumberPlain(master.getPrice()));
		((TextView) v.findViewById(R.id.value)).setText(FormatUtil.formatNumberPlain(master.getValue()));
		((TextView) v.findViewById(R.id.valid_days)).setText(Integer.toString(master.getValidDays()));

		setRowBackground(v, master);
		return v;
	}
}
