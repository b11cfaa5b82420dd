/*
 * Feeds a list view with one row per sold item, showing the goods name, quantity and sale date.
 * The list is fixed at construction, and each row is read straight from it by position whenever
 * the view asks.
 */
package app.ui3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.FormatUtil;

import au.com.alrirex.db.entity.SaleItem;

import java.util.List;

import net.alrirex.tapbiz.R;

public class CustomerPurchasedGoodsAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<SaleItem> items;

    public CustomerPurchasedGoodsAdapter(Context context, List<SaleItem> items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view never calls getItem or getView, which
        // index the list without a check.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids say nothing about which sale item a row
        // holds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused; the annotation
        // silences the lint warning about that.
        @SuppressLint("ViewHolder")
        View v = inflater.inflate(R.layout.customer_purchased_goods_list_record, null);
        TextView name = v.findViewById(R.id.name);
        TextView quantity = v.findViewById(R.id.quantity);
        TextView date = v.findViewById(R.id.date);
        name.setText(items.get(position).getGoods().getName());
        quantity.setText(items.get(position).getQuantity().toString());
        date.setText(FormatUtil.formatDateOnly(items.get(position).getSaleDate()));
        return v;
    }
}
