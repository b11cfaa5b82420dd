/*
 * Adapts stylists' weekly schedules for a drag-sortable master list. setItems swaps in the
 * schedules, and getView binds each row's name and seven day cells. The day cells use the shop's
 * closed days from AppPreferences together with each stylist's own day flags and hours. A drag
 * only stores the new view order; the rows change once the callback reloads the list page.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.WeeklySchedule;

import app.db.mgr.StylistDao;

import app.util.FormatUtil;
import app.util.OnlineBookingUtil;
import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Stylist rows show the name and the hours for each weekday; dragging moves a stylist within the
 * stored order.
 */
public class StylistListAdapter extends MasterDataListAdapter {

    private final String logTag = "StylistListAdapter";

    /**
     * Starts empty so that getCount returns 0 before setItems is called; setItems reuses the
     * caller's list, whose entries must all be WeeklySchedule.
     */
    private List<WeeklySchedule> stylists;

    public StylistListAdapter(Context context) {
        super(context);
        stylists = new ArrayList<>();
    }

    @Override
    public void setItems(List<BaseEntity> items) {
        stylists = (List<WeeklySchedule>) (List) items;
        notifyDataSetChanged();
    }

    @Override
    public void moveItem(int from, int to) {
        // Dropping a row where it started stores nothing.
        if (from == to)
            return;
        // The move is stored first, then the callback reloads, and then online booking data is
        // refreshed.
        StylistDao.moveViewOrder(getItem(from), getItem(to));
        callback.showListPage();
        OnlineBookingUtil.refreshMasterIfNeeded();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is rebound in full below, name and all seven days, so nothing from the
        // stylist it last showed remains.
        if (v == null) {
            v = inflater.inflate(R.layout.stylist_list_record, parent, false);
        }

        WeeklySchedule weeklySchedule = stylists.get(position);
        TextView name = (TextView) v.findViewById(R.id.name);
        name.setText(weeklySchedule.getName());

        // set schedule
        for (int i = 1; i <= 7; i++)
            bindDayHours(v, weeklySchedule, i);

        setRowBackground(v, weeklySchedule);

        return v;
    }

    /**
     * Picks the text view for day by its Calendar constant, 1 for Sunday through 7 for Saturday,
     * as in the loop in getView; any other value falls through default to the Sunday view.
     */
    private void bindDayHours(View view, WeeklySchedule stylist, int day) {
        TextView tv;
        switch (day) {
            case Calendar.SUNDAY:
            default:
                tv = (TextView) view.findViewById(R.id.sun_time);
                break;
            case Calendar.MONDAY:
                tv = (TextView) view.findViewById(R.id.mon_time);
                break;
            case Calendar.TUESDAY:
                tv = (TextView) view.findViewById(R.id.tue_time);
                break;
            case Calendar.WEDNESDAY:
                tv = (TextView) view.findViewById(R.id.wed_time);
                break;
            case Calendar.THURSDAY:
                tv = (TextView) view.findViewById(R.id.thu_time);
                break;
            case Calendar.FRIDAY:
                tv = (TextView) view.findViewById(R.id.fri_time);
                break;
            case Calendar.SATURDAY:
                tv = (TextView) view.findViewById(R.id.sat_time);
                break;
        }

        final String closed = context.getString(R.string.day_close);
        final String off = context.getString(R.string.day_off);

        // The cell is italic when the shop is closed or isDayEnabled returns true. The day-off
        // text is set first and the closed text second, so the closed text wins when both hold.
        // Otherwise the cell shows "start - end" formatted by formatTime.
        if (AppPreferences.isClosedOnDay(day) || stylist.isDayEnabled(day)) {
            tv.setTypeface(null, Typeface.ITALIC);
            if (stylist.isDayEnabled(day)) tv.setText(off);
            if (AppPreferences.isClosedOnDay(day)) tv.setText(closed);
        } else {
            // Text and typeface are set again on every bind, so italic text from a recycled row is
            // not carried over here.
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setText(String.format("%s - %s", FormatUtil.formatTime(stylist.getStartForDay(day)), FormatUtil.formatTime(stylist.getEndForDay(day))));
        }
    }

    @Override
    public WeeklySchedule getItem(int position) {
        return stylists.get(position);
    }

    @Override
    public int getCount() {
        return stylists.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is unboxed to long, so every stylist passed to setItems needs a non-null id.
        return stylists.get(position).getId();
    }
}
