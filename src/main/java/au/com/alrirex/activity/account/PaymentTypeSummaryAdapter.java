/*
 * Adapter for the summary's per-method breakdown, where each item is a map holding one entry from
 * payment method name to total; getView shows that entry's key and its formatted value.
 */
package au.com.alrirex.activity.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.FormatUtil;

import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class PaymentTypeSummaryAdapter extends BaseAdapter {
	List<Map<String, Double>> items;
	LayoutInflater inflater;
	
	PaymentTypeSummaryAdapter(Context context, List<Map<String, Double>> items){
		this.items = items;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		convertView = inflater.inflate(R.layout.payment_review_summary_list_record, null);
		// Only the first key is read, so each map needs exactly one entry.
		String payment = items.get(position).keySet().iterator().next();
		((TextView)convertView.findViewById(R.id.payment_type)).setText(payment);
		((TextView)convertView.findViewById(R.id.total)).setText(FormatUtil.formatNumberPlain(items.get(position).get(payment)));
		return convertView;
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Items have no id of their own, so the position serves as the id.
		return position;
	}
	
}
