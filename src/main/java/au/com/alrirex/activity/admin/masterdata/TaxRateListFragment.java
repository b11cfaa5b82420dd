/*
 * Lists tax rates for the master-data screen. loadRecords asks TaxRateDao for either all rates or
 * only the active ones and puts them in the activity's shared items list. TaxRateListAdapter shows
 * them in the drag-sort list.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.db.mgr.TaxRateDao;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Tax rates with their default marks in a drag-sort list.
 */
public class TaxRateListFragment extends MasterDataCommonListFragment {

	/**
	 * Unlike the stylist list, this passes the active filter to TaxRateDao rather than choosing
	 * between two queries here.
	 */
	@Override
	protected void loadRecords(boolean activeOnly) {
		((MasterDataActivity) getActivity()).items = (List) TaxRateDao.findAll(activeOnly);
	}

	@Override
	protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.tax_rate_list_fragment, container, false);
		listView = (DragSortListView) rootView.findViewById(R.id.list_view);
	}

	@Override
	protected void initListViews() {
		adapter = new TaxRateListAdapter(getActivity());
	}
}
