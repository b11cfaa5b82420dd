package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.ui.stylist.ItemSelectListener;
import app.ui2.BaseFragment;

import com.mobeta.android.dslv.DragSortListView;

/**
 * Base list page for master-data screens. Subclasses build the layout and the adapter, and load
 * records into the hosting MasterDataActivity's items. This class wires row drops to
 * adapter.moveItem and row clicks to the host's onEntrySelected.
 */
public abstract class MasterDataCommonListFragment extends BaseFragment {

	protected DragSortListView listView;
	protected MasterDataListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflateLayout and then initListViews must set rootView, listView and adapter before the
		// lines below use them, or a NullPointerException follows.
		inflateLayout(inflater, container);
		initListViews();
		// The cast means the host activity must implement ItemSelectListener. The adapter uses
		// this callback after a drop to ask for the list page.
		adapter.callback = (ItemSelectListener) getActivity();
		listView.setAdapter(adapter);
		listView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				adapter.moveItem(from, to);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((ItemSelectListener) getActivity()).onEntrySelected(adapter.getItem(position));
			}
		});
		// The list is filled only after the adapter and listeners are wired.
		reloadList();
		return rootView;
	}

	public void reloadList() {
		// Deactivated records are listed too, so they can be selected and activated again.
		loadRecords(false);
		// The cast requires the host to be a MasterDataActivity, whose items loadRecords has just
		// filled.
		adapter.setItems(((MasterDataActivity) getActivity()).items);
		// This hook runs after every reload and is empty unless a subclass overrides it.
		onReload();
	}

	protected void onReload() {
	}

	/**
	 * Loads the records into the hosting MasterDataActivity's items.
	 */
	protected abstract void loadRecords(boolean activeOnly);

	/**
	 * Sets rootView and listView.
	 */
	protected abstract void inflateLayout(LayoutInflater inflater, ViewGroup container);

	/**
	 * Sets adapter.
	 */
	protected abstract void initListViews();
}
