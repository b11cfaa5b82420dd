/*
 * Supplies the list side of the category screen for the activity's categoryMode. Records are
 * loaded from CategoryRepository into the activity's shared items list and shown with
 * ExpenseCategoryListAdapter, which gets the same mode so drag reorders apply to that category
 * kind.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import au.com.alrirex.db.entity.BaseEntity;

import app.db.mgr.CategoryRepository;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import net.alrirex.tapbiz.R;

public class ItemCategoryListFragment extends MasterDataCommonListFragment {

	@Override
	protected void loadRecords(boolean activeOnly) {
		// activeOnly picks between active categories and all categories including deleted ones;
		// both queries are limited to the current mode.
		if (activeOnly)
			((MasterDataActivity) getActivity()).items = (List<BaseEntity>) (List<?>) CategoryRepository
					.findAll(((ItemCategoryActivity) getActivity()).categoryMode);
		else
			((MasterDataActivity) getActivity()).items = (List<BaseEntity>) (List<?>) CategoryRepository
					.findAllIncludingDeleted(((ItemCategoryActivity) getActivity()).categoryMode);
	}

	@Override
	protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.item_category_list_fragment, container, false);
		listView = (DragSortListView) rootView.findViewById(R.id.list_view);
	}

	@Override
	protected void initListViews() {
		// The mode is read once here, so the adapter keeps reordering within the kind the activity
		// had when the list was built.
		adapter = new ExpenseCategoryListAdapter(getActivity(), ((ItemCategoryActivity) getActivity()).categoryMode);
	}
}
