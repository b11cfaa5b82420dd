/*
 * List screen for gift voucher masters, built on the common master-data list fragment. It supplies
 * the layout, the drag-sort list view and the adapter. Loaded records go into the host activity's
 * shared items list, not into the fragment.
 */
package app.ui.stylist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.db.mgr.GiftVoucherMasterMgr;

import au.com.alrirex.activity.admin.masterdata.GiftVoucherMasterListAdapter;
import au.com.alrirex.activity.admin.masterdata.MasterDataActivity;
import au.com.alrirex.activity.admin.masterdata.MasterDataCommonListFragment;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import net.alrirex.tapbiz.R;

public class GiftVoucherMasterListFragment extends MasterDataCommonListFragment {

	@Override
	protected void loadRecords(boolean activeOnly) {
		((MasterDataActivity) getActivity()).items = (List) GiftVoucherMasterMgr.getAll(activeOnly);
	}

	@Override
	protected void inflateLayout(LayoutInflater inflater,
			ViewGroup container) {
		rootView = inflater.inflate(R.layout.gift_voucher_master_list_fragment, container, false);
		// The list view sits inside the gift_voucher_master_list container, so it is looked up
		// through that view.
		listView = (DragSortListView) rootView.findViewById(R.id.gift_voucher_master_list).findViewById(R.id.giftVoucherMasterListView);
	}

	@Override
	protected void initListViews() {
		adapter = new GiftVoucherMasterListAdapter(getActivity());
	}
	
	
}
