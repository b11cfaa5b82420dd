/*
 * Shows each two-string item as one row, with the first string on the left half and the second
 * right-aligned on the right half, building rows in code and reusing recycled ones.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;

import java.util.List;

public class RedeemDetailAdapter extends ArrayAdapter<String[]> {

	// each item is { voucher id, redeemed value }
	public RedeemDetailAdapter(Context context, List<String[]> list) {
		// Resource id 0 is passed because getView builds its own rows and never inflates a layout.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// A recycled row already holds its two TextViews, so they are built only once; the setText
		// calls below depend on their child order.
		if (row == null) {
			row = new LinearLayout(getContext());
			// Padding scales with density: 8 at density 2 gives 16 pixels.
			int padding = (int) (8 * BaseApplication.density);
			row.setPadding(padding, padding, padding, padding);
			TextView idText = new TextView(getContext());
			row.addView(idText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			TextView valueText = new TextView(getContext());
			valueText.setGravity(Gravity.END);
			row.addView(valueText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		String[] item = getItem(position);
		((TextView) row.getChildAt(0)).setText(item[0]);
		((TextView) row.getChildAt(1)).setText(item[1]);
		return row;
	}
}
