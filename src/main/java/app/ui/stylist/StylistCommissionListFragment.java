/*
 * Provides the commission list screen. It inflates a drag-sort list view and loads commissions
 * with StylistCommissionMgr.query, passing a null stylist id instead of one stylist's id. It
 * stores the result in the hosting MasterDataActivity's items list and installs
 * StylistCommissionListAdapter to group the rows under stylist headers.
 */
package app.ui.stylist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.db.mgr.StylistCommissionMgr;

import au.com.alrirex.activity.admin.masterdata.MasterDataActivity;
import au.com.alrirex.activity.admin.masterdata.MasterDataCommonListFragment;
import au.com.alrirex.db.entity.BaseEntity;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import net.alrirex.tapbiz.R;

public class StylistCommissionListFragment extends MasterDataCommonListFragment {

	@Override
	protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.stylist_commission_list, container,
				false);
		listView = (DragSortListView) rootView.findViewById(R.id.list_view);
	}

	/**
	 * The host must be a MasterDataActivity. The cast through Object lets the commission list be
	 * stored as a list of BaseEntity.
	 */
	@Override
	protected void loadRecords(boolean isEdited) {
		((MasterDataActivity) getActivity()).items = (List<BaseEntity>)(Object) StylistCommissionMgr.query(null,false);
	}
	
	@Override
	protected void initListViews(){
		adapter = new StylistCommissionListAdapter(getActivity());
	}
}
