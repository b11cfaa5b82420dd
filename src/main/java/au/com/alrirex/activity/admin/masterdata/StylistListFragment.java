/*
 * Lists stylists for the master-data screen. loadRecords stores either the active stylists or all
 * of them in the activity's shared items list, and the drag-sort list shows them through
 * StylistListAdapter.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.db.mgr.StylistDao;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Stylists with their weekly hours in a drag-sort list.
 */
public class StylistListFragment extends MasterDataCommonListFragment {

	/**
	 * The raw List cast lets the stylist list stand in the activity's items field, whatever that
	 * field's element type.
	 */
	@Override
	protected void loadRecords(boolean activeOnly) {
		((MasterDataActivity) getActivity()).items = (List) (activeOnly ? StylistDao.findActive() : StylistDao.findAll());
	}

	@Override
	protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.stylist_list_fragment, container, false);
		listView = (DragSortListView) rootView.findViewById(R.id.list_view);
	}

	@Override
	protected void initListViews() {
		adapter = new StylistListAdapter(getActivity());
	}
}
