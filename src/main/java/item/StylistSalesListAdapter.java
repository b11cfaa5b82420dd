/*
 * Feeds a ListView with one sales block per stylist. Each block is a three-element PieItem array
 * drawn as a total row and two indented split rows, and all three rows go through
 * SalesItemListAdapter.bindRow. Row views are reused through convertView, and the split rows are
 * hidden unless the stylist cache holds more than one stylist.
 */
package item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.model.PieItem;
import app.util.EntityCache;

import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Sales per stylist, each row an array of named bookings [0], non-named bookings [1] and the
 * total [2] that carries the stylist's name. The named / non-named split lines are shown only when
 * more than one stylist exists.
 */
public class StylistSalesListAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final List<PieItem[]> items;

	public StylistSalesListAdapter(Context context, List<PieItem[]> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PieItem[] getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.stylist_sales_list_adapter, parent, false);
		}
		PieItem[] item = items.get(position);
		// The total row takes its caption from item[2] itself, while the split rows get fixed,
		// indented captions from string resources. An array shorter than three elements throws
		// here.
		SalesItemListAdapter.bindRow(v.findViewById(R.id.total_row), item[2].getLabel(), item[2]);
		SalesItemListAdapter.bindRow(v.findViewById(R.id.named_row), "  " + context.getString(R.string.named), item[0]);
		SalesItemListAdapter.bindRow(v.findViewById(R.id.non_named_row), "  " + context.getString(R.string.non_named), item[1]);
		// Visibility is set on every bind, not only at inflation, because a reused view keeps
		// whatever visibility it last had. For example, with one cached stylist both split rows
		// become GONE and only the total shows.
		int splitVisibility = EntityCache.getStylists().size() > 1 ? View.VISIBLE : View.GONE;
		v.findViewById(R.id.named_row).setVisibility(splitVisibility);
		v.findViewById(R.id.non_named_row).setVisibility(splitVisibility);
		return v;
	}
}
