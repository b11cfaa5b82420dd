/*
 * Shows each PieItem of a list as one row with its label, count and formatted value.
 */
package item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.PieItem;
import app.util.FormatUtil;

import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Sales report detail rows: label, number of sales and summed value of each item.
 */
public class SalesItemListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * The caller's list is kept as given, not copied, so its size and order decide the rows.
	 */
	private final List<PieItem> items;

	public SalesItemListAdapter(Context context, List<PieItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PieItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they do not follow an item if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.sales_item_list_adapter, parent, false);
		}
		bindRow(v, items.get(position).getLabel(), items.get(position));
		return v;
	}

	/**
	 * The label is passed apart from the item, so the caller picks the text; the count is written
	 * as a plain integer.
	 */
	static void bindRow(View row, String label, PieItem item) {
		((TextView) row.findViewById(R.id.label)).setText(label);
		((TextView) row.findViewById(R.id.count)).setText(Integer.toString(item.getCount()));
		((TextView) row.findViewById(R.id.value)).setText(FormatUtil.formatNumberPlain(item.getValue()));
	}
}
