package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.PaymentMethod;

import app.db.mgr.PaymentMethodMgr;

import app.util.FormatUtil;

import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Lists payment methods in a drag-sort list, one row each with name and surcharge. Deactivated
 * methods get the shared grey background. A drop at another position reorders the methods through
 * PaymentMethodMgr, then the host is asked to show the list page again.
 */
public class PaymentMethodListAdapter extends MasterDataListAdapter {

	public PaymentMethodListAdapter(Context context) {
		super(context);
	}

	@Override
	public void setItems(List<BaseEntity> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void moveItem(int from, int to) {
		// Dropping a row where it started does nothing, so the store and the list stay untouched.
		if (from == to)
			return;
		// sync moves the first method to the position of the second
		PaymentMethodMgr.moveViewOrder(getItem(from), getItem(to));
		// The hosting MasterDataActivity, set by the list fragment, shows the list page again.
		callback.showListPage();
	}

	@Override
	public PaymentMethod getItem(int position) {
		// A ClassCastException is thrown if any non-PaymentMethod entity is in the list.
		return (PaymentMethod) items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.payment_method_list_record, parent, false);
		}
		PaymentMethod method = getItem(position);
		((TextView) v.findViewById(R.id.name)).setText(method.getName());
		((TextView) v.findViewById(R.id.surcharge)).setText(FormatUtil.formatNumberPlain(method.getSurcharge()));

		// The background is reset on every bind, so a recycled row never keeps the colour of its
		// previous record.
		setRowBackground(v, method);
		return v;
	}
}
