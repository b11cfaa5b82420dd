/*
 * Lists uncollected sale rows with a date, name, amount, an SR check mark and an invoice id, and
 * sorts them on request. sortBy sorts the list in place on one key, using a direction stored for
 * that key, then flips that direction and redraws. Repeated sorts on one key therefore alternate
 * between ascending and descending, and every other key keeps its own direction. getView fills
 * recycled rows through a view holder, and setItems swaps the list the adapter reads.
 */
package au.com.alrirex.activity.report;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.LogUtil;
import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alrirex.tapbiz.R;

import app.model.SaleRow;

public class UncollectedSalesListAdapter extends BaseAdapter {
    /**
     * Kept by reference, so the in-place sort in sortBy also reorders the caller's list.
     */
    private List<SaleRow> items;
    private LayoutInflater inflater;
    private Context context;
    // 1 sorts ascending, -1 descending
    private int dateOrder = 1;
    private int nameOrder = 1;
    private int salesOrder = 1;
    private int withSrOrder = 1;
    private int invoiceIdOrder = 1;

    /**
     * One check-mark drawable, built once in the constructor and shared by every row with SR.
     */
    FontAwesomeDrawable srIcon;

    public UncollectedSalesListAdapter(Context context, List<SaleRow> items) {
        super();
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        srIcon = new FontAwesomeDrawable("fa-check", 12, Color.GREEN, context);
    }

    enum SortKey {
        Date, Name, Sales, WithSR, InvoiceId;
    }

    /**
     * The first call on a key sorts ascending, the next descending, and so on; because the
     * directions are separate, a Name sort does not change how the next Date sort runs.
     */
    public void sortBy(final SortKey sortKey) {
        Collections.sort(items, new Comparator<SaleRow>() {
            @Override
            public int compare(SaleRow lhs, SaleRow rhs) {
                if(sortKey == SortKey.Date) {
                    // Every comparison in a date sort is logged.
                    int result = lhs.getDate().compareTo(rhs.getDate()) * dateOrder;
                    LogUtil.logDebugFormat("UncollectedSalesListAdapter", "sorting : %s %s %d %d",
                            FormatUtil.formatDateAndTime(lhs.getDate()), FormatUtil.formatDateAndTime(rhs.getDate()),
                            dateOrder, result);
                    return result;
                } else if(sortKey == SortKey.Name) {
                    // Rows with no name sort after named rows, following the current direction.
                    if(lhs.getName() == null || rhs.getName() == null) {
                        if(lhs.getName() == rhs.getName()) {
                            return 0;
                        }
                        return (lhs.getName() == null ? 1 : -1) * nameOrder;
                    }
                    return lhs.getName().compareTo(rhs.getName()) * nameOrder;
                } else if(sortKey == SortKey.Sales) {
                    return Double.valueOf(lhs.getSales()).compareTo(Double.valueOf(rhs.getSales())) * salesOrder;
                } else if(sortKey == SortKey.WithSR) {
                    // Rows with SR sort after rows without it, following the current direction.
                    if(lhs.isWithSr() == rhs.isWithSr()) {
                        return 0;
                    }
                    return (lhs.isWithSr() ? 1 : -1) * withSrOrder;
                } else if(sortKey == SortKey.InvoiceId) {
                    // Rows with no invoice id are placed like rows with no name: last while the
                    // order is ascending, first once it has flipped.
                    if(lhs.getInvoiceId() == null || rhs.getInvoiceId() == null) {
                        if(lhs.getInvoiceId() == rhs.getInvoiceId()) {
                            return 0;
                        }
                        return (lhs.getInvoiceId() == null ? 1 : -1) * invoiceIdOrder;
                    }
                    return lhs.getInvoiceId().compareTo(rhs.getInvoiceId()) * invoiceIdOrder;
                }
                // Reached only for a key not handled above, which leaves the order unchanged.
                return 0;
            }
        });
        // the next sort on the same key goes the other way
        if(sortKey == SortKey.Date) {
            dateOrder = dateOrder * (-1);
        } else if(sortKey == SortKey.Name) {
            nameOrder = nameOrder * (-1);
        } else if(sortKey == SortKey.Sales) {
            salesOrder = salesOrder * (-1);
        } else if(sortKey == SortKey.WithSR) {
            withSrOrder = withSrOrder * (-1);
        } else if(sortKey == SortKey.InvoiceId) {
            invoiceIdOrder = invoiceIdOrder * (-1);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SalesItemViewHolder holder;
        // A new row has its child views looked up once and stored as its tag, and a recycled row
        // reuses them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.uncollected_sales_list_record, null);
            holder = new SalesItemViewHolder();
            holder.dateView = convertView.findViewById(R.id.date);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.salesView = convertView.findViewById(R.id.sales);
            holder.srView = convertView.findViewById(R.id.sr);
            holder.invoicedView = convertView.findViewById(R.id.invoiced);
            convertView.setTag(holder);
        } else {
            holder = (SalesItemViewHolder) convertView.getTag();
        }
        SaleRow item = items.get(position);
        holder.dateView.setText(FormatUtil.formatDateAndTime(item.getDate()));
        holder.nameView.setText(item.getName());
        holder.salesView.setText(FormatUtil.formatNumberPlain(item.getSales()));
        if(item.isWithSr()) {
            holder.srView.setImageDrawable(srIcon);
        } else {
            // Cleared explicitly because a recycled row may still show the icon from an earlier
            // row with SR.
            holder.srView.setImageDrawable(null);
        }
        holder.invoicedView.setText(item.getInvoiceId());
        return convertView;
    }

    /**
     * Replaces the list but keeps the sort directions, so the next sortBy on a key continues its
     * alternation.
     */
    void setItems(List<SaleRow> items) {
        this.items = items;
    }

    private class SalesItemViewHolder {
        TextView dateView;
        TextView nameView;
        TextView salesView;
        ImageView srView;
        TextView invoicedView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int id) {
        return items.get(id);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each SaleRow's id, not from its position.
        return items.get(i).getId();
    }

}
