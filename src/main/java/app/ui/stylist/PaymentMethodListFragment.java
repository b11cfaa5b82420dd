/*
 * List screen for payment methods on the common master-data list fragment. It supplies the layout,
 * the drag-sort list view and the adapter. Records go into the host activity's shared items list.
 */
package app.ui.stylist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.db.mgr.PaymentMethodMgr;

import au.com.alrirex.activity.admin.masterdata.MasterDataActivity;
import au.com.alrirex.activity.admin.masterdata.MasterDataCommonListFragment;
import au.com.alrirex.activity.admin.masterdata.PaymentMethodListAdapter;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import net.alrirex.tapbiz.R;

public class PaymentMethodListFragment extends MasterDataCommonListFragment {

	@Override
	protected void loadRecords(boolean activeOnly) {
		// The active-only switch picks between two manager queries, findAll and
		// findAllIncludingDeleted, instead of passing a flag to one call. The host must be a
		// MasterDataActivity.
		if(activeOnly){
			((MasterDataActivity) getActivity()).items = (List) PaymentMethodMgr.findAll();
		}else{
			((MasterDataActivity) getActivity()).items = (List) PaymentMethodMgr.findAllIncludingDeleted();
		}
	}

	@Override
	protected void inflateLayout(LayoutInflater inflater,
			ViewGroup container) {
		rootView = inflater.inflate(R.layout.payment_method_list_fragment, container, false);
		// Unlike the gift voucher list, the list view is found directly under the root view.
		listView = (DragSortListView) rootView.findViewById(R.id.list_view);
	}

	@Override
	protected void initListViews() {
		adapter = new PaymentMethodListAdapter(getActivity());
	}
	
	
}
