/*
 * Lists SMS credit log entries, one row each with date, credit, sent count, balance and memo.
 * setRecords replaces the list as a whole. Rows are recycled, but their child views are looked up
 * again on every bind.
 */
package app.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.alrirex.db.entity.SmsCreditLog;

import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

public class SmsHistoryAdapter extends BaseAdapter {

    /**
     * Must not be null, since getCount calls size() on it directly.
     */
    private List<SmsCreditLog> records;
    private LayoutInflater inflater;
    private Context context;

    public SmsHistoryAdapter(Context context) {
        records = new ArrayList<SmsCreditLog>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void setRecords(List<SmsCreditLog> list) {
        records = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sms_history_list_record, null);
        }

        TextView dateTime = (TextView) convertView.findViewById(R.id.date_time);
        TextView credit = (TextView) convertView.findViewById(R.id.credit);
        TextView sent = (TextView) convertView.findViewById(R.id.sent);
        TextView balance = (TextView) convertView.findViewById(R.id.balance);
        TextView memo = (TextView) convertView.findViewById(R.id.memo);

        SmsCreditLog rec = records.get(position);

            // Only a dateless first row is labelled as the opening balance; a dateless row
            // anywhere else is passed to the date formatter.
            if(position == 0 && rec.getDateTime() == null) {
                dateTime.setText(context.getText(R.string.opening_balance));
            } else {
                dateTime.setText(FormatUtil.formatShortDateAndTime(rec.getDateTime()));
            }

        // Zero credit or sent amounts show as blank rather than "0", while the balance always
        // shows.
        credit.setText(rec.getCredit() == 0 ? null : Integer.toString(rec.getCredit()));
        sent.setText(rec.getDebit() == 0 ? null : Integer.toString(rec.getDebit()));
        balance.setText(Integer.toString(rec.getBalance()));

        memo.setText(rec.getDisplayMemo());
        // a dated credit entry without memo is shown as a purchase
        if(rec.getDateTime() != null && rec.getCredit() > 0 && FormatUtil.isEmpty(rec.getDisplayMemo())) {
            memo.setText(context.getString(R.string.purchase));
        }

        return convertView;
    }
}
