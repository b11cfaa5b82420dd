package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.alrirex.db.entity.DailySales;

import app.util.FormatUtil;

import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Data rows of the sales graph screen: one day with its sales (or visits) and the week, month and
 * year totals that the query puts on the last day of each period; other rows leave them blank.
 */
public class SalesListAdapter extends BaseAdapter {

	private final List<DailySales> salesList;
	private final LayoutInflater inflater;

	public SalesListAdapter(Context context, List<DailySales> salesList) {
		this.salesList = salesList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return salesList.size();
	}

	@Override
	public DailySales getItem(int position) {
		return salesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.sales_list_adapter, parent, false);
		}
		DailySales sales = salesList.get(position);
		((TextView) v.findViewById(R.id.date)).setText(FormatUtil.formatDateWithWeekday(sales.getSaleDate()));
		((TextView) v.findViewById(R.id.sales)).setText(FormatUtil.formatNumberPlain(sales.getSales()));
		((TextView) v.findViewById(R.id.week_total)).setText(FormatUtil.formatNumberPlain(sales.getWeekTotal()));
		((TextView) v.findViewById(R.id.month_total)).setText(FormatUtil.formatNumberPlain(sales.getMonthTotal()));
		((TextView) v.findViewById(R.id.year_total)).setText(FormatUtil.formatNumberPlain(sales.getYearTotal()));
		return v;
	}
}
