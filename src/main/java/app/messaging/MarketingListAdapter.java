/*
 * Shows customers in a list, each row with a checkbox and one result column whose content depends
 * on the marketing type passed in with the records. Check states live in a sparse array keyed by
 * list position, not by customer. setRecords and clearChecked reset that array, and checkAll fills
 * one entry per current record. Each row's checkbox writes back into the array through a listener
 * set up once per inflated view, and getView reads it again when a recycled row is rebound;
 * getCheckedIds then collects the positions whose state is true.
 */
package app.messaging;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import au.com.alrirex.db.entity.Customer;

import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

public class MarketingListAdapter extends BaseAdapter {
    private static String TAG = "MarketingListAdapter";
    /**
     * Replaced as a whole by setRecords, which may pass null; getCount treats null as an empty
     * list.
     */
    private List<Customer> records = new ArrayList<Customer>();;
    private LayoutInflater inflater;
    /**
     * Maps position to checked flag; a missing key means unchecked, and an explicit false entry
     * stays behind after the user unticks a row.
     */
    private SparseArray<Boolean> checkedStates = new SparseArray<>();
    /**
     * Compared against button view ids in getView to choose what the result column shows.
     */
    private int marketingType;

    /**
     * Holds the row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView name;
        TextView phone;
        TextView email;
        TextView result;
        CheckBox checkbox;
    }

    public MarketingListAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void clearChecked() {
        checkedStates.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns list positions, not customer ids, and skips entries stored as false; with states
     * {0:true, 2:false, 5:true} the result is [0, 5].
     */
    public List<Integer> getCheckedIds() {
        List<Integer> idList = new ArrayList<>();
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.valueAt(i)) { // checked
                idList.add(checkedStates.keyAt(i));
            }
        }
        return idList;
    }

    /**
     * Clearing first drops stale positions beyond the current list size before positions 0..size-1
     * are marked checked.
     */
    public void checkAll() {
        checkedStates.clear();
        for (int i = 0; i < records.size(); i++) {
            checkedStates.put(i, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Check states are cleared because positions from the old list would otherwise point at
     * different customers in the new one.
     */
    public void setRecords(List<Customer> list, int type) {
        records = list;
        marketingType = type;
        checkedStates.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are the positions themselves, the same values used as keys in checkedStates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.marketing_list_record, parent, false);

            // cache view for performance
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
            viewHolder.email = (TextView) convertView.findViewById(R.id.email);
            viewHolder.result = (TextView) convertView.findViewById(R.id.result_1);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.marketing_checkbox);
            // Stops the checkbox from taking focus so the row itself can still receive clicks.
            viewHolder.checkbox.setFocusable(false);
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cb, boolean checked) {
                    // The position comes from the tag rather than from getView's parameter,
                    // because this listener is created once and the row is later rebound to other
                    // positions.
                    int position = (int) cb.getTag();
                    LogUtil.logDebugFormat(TAG, "cb: onCheckedChange %d %b",position, checked);
                    checkedStates.put(position, checked);
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // populate view with data
        boolean check = checkedStates.get(position) != null && checkedStates.get(position);
        LogUtil.logDebugFormat(TAG, "cb: setting check : %d %b", position, check);
        // The tag must be set before setChecked: setChecked fires the listener when the value
        // changes, and with the old tag it would write this row's state under the previously bound
        // position.
        viewHolder.checkbox.setTag(position);
        viewHolder.checkbox.setChecked(check);

        viewHolder.name.setText(records.get(position).getName());
        viewHolder.phone.setText(records.get(position).getPhoneNumber());
        viewHolder.email.setText(records.get(position).getEmail());
        // Result column by type: visit count (0 when there is no latest visit date), total sales,
        // birthday or referral count; any other type shows the latest visit date.
        if (marketingType == R.id.button_marketing4) {   // 離反・休眠
            if (records.get(position).getLatestVisitDate() == null) {
                viewHolder.result.setText("0");
            } else {
                viewHolder.result.setText(Integer.toString(records.get(position).getVisitCount()));
            }
        } else if (marketingType == R.id.button_marketing5) {   // 売上
            viewHolder.result.setText(FormatUtil.formatNumber(records.get(position).getTotalSales(), true));
        } else if (marketingType == R.id.button_marketing7) {   // 誕生日
            viewHolder.result.setText(FormatUtil.formatLongDate(records.get(position).getBirthday()));
        } else if (marketingType == R.id.button_marketing9) {   // 紹介者
            viewHolder.result.setText(Integer.toString(records.get(position).getReferralCount()));
        } else {
            viewHolder.result.setText(FormatUtil.formatDateOnly(records.get(position).getLatestVisitDate()));
        }
        return convertView;
    }
}
