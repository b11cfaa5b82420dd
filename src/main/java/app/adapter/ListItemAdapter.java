package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the swipe lists: a row is made once by generateView, filled by bindView on every call,
 * and its SwipeLayout (found by getSwipeLayoutResourceId) is remembered so closeAllItems can slide
 * every row back.
 */
public abstract class ListItemAdapter extends BaseAdapter {

	private final Set<SwipeLayout> swipeLayouts = new HashSet<SwipeLayout>();

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void bindView(int position, View row);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = generateView(position, parent);
			swipeLayouts.add((SwipeLayout) row.findViewById(getSwipeLayoutResourceId(position)));
		}
		bindView(position, row);
		return row;
	}

	/**
	 * Slides every row's surface (the last child of its SwipeLayout) back over the bottom view.
	 */
	public void closeAllItems() {
		for (SwipeLayout swipeLayout : swipeLayouts) {
			swipeLayout.close();
		}
	}
}
