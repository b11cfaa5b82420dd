// Stand-in for material-calendarview's MaterialCalendarView: a month view with previous/next
// buttons, weekday headings from the first day of week, and day cells. Tapping a day that is not
// disabled toggles its selection (in multiple selection mode; otherwise it replaces the selection)
// and tells the date listener; changing the month tells the month listener.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MaterialCalendarView extends LinearLayout {
    public static final int SELECTION_MODE_MULTIPLE = 2;

    private final Calendar currentMonth = Calendar.getInstance();
    private final Set<CalendarDay> selectedDates = new LinkedHashSet<>();
    private final Set<CalendarDay> disabledDates = new HashSet<>();
    private int selectionMode = 1;
    private int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;
    private final TextView title;
    private final List<TextView> weekdayCells = new ArrayList<>();
    private final List<TextView> dayCells = new ArrayList<>();

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);
        int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(next);
        addView(header);

        LinearLayout weekdays = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            weekdays.addView(cell, new LayoutParams(0, cellHeight, 1f));
            weekdayCells.add(cell);
        }
        addView(weekdays);

        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                week.addView(cell, new LayoutParams(0, cellHeight, 1f));
                dayCells.add(cell);
            }
            addView(week);
        }
        refresh();
    }

    /**
     * Any mode other than SELECTION_MODE_MULTIPLE acts as single selection in this stub, and taps
     * still select, whereas in the library SELECTION_MODE_NONE (0) turns day selection off.
     */
    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    /** A java.util.Calendar day constant, e.g. Calendar.MONDAY. */
    public void setFirstDayOfWeek(int day) {
        firstDayOfWeek = day;
        refresh();
    }

    /** These days are shown greyed and cannot be tapped; any list set before is replaced. */
    public void setDisabled(List<CalendarDay> days) {
        disabledDates.clear();
        disabledDates.addAll(days);
        refresh();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    /** The first day of the shown month. */
    public CalendarDay getCurrentDate() {
        return CalendarDay.from(currentMonth);
    }

    /** Selects or deselects a day without telling the date listener. */
    public void setDateSelected(CalendarDay day, boolean selected) {
        if (selected) selectedDates.add(day); else selectedDates.remove(day);
        refresh();
    }

    private void changeMonth(int amount) {
        currentMonth.add(Calendar.MONTH, amount);
        refresh();
        if (monthListener != null) monthListener.onMonthChanged(this, getCurrentDate());
    }

    private void onDayTapped(CalendarDay day) {
        boolean selected = !selectedDates.contains(day);
        if (selectionMode != SELECTION_MODE_MULTIPLE) selectedDates.clear();
        if (selected) selectedDates.add(day); else selectedDates.remove(day);
        refresh();
        if (dateListener != null) dateListener.onDateSelected(this, day, selected);
    }

    private void refresh() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentMonth.getTime()));
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            weekdayCells.get(i).setText(names[(firstDayOfWeek - 1 + i) % 7 + 1]);
        }
        Calendar day = (Calendar) currentMonth.clone();
        int leading = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayCells.size(); i++) {
            TextView cell = dayCells.get(i);
            int dayOfMonth = i - leading + 1;
            if (dayOfMonth < 1 || dayOfMonth > days) {
                cell.setText("");
                cell.setBackground(null);
                cell.setOnClickListener(null);
                cell.setClickable(false);
                continue;
            }
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            final CalendarDay calendarDay = CalendarDay.from(day);
            boolean disabled = disabledDates.contains(calendarDay);
            boolean selected = selectedDates.contains(calendarDay);
            cell.setText(Integer.toString(dayOfMonth));
            cell.setTextColor(disabled ? Color.LTGRAY : selected ? Color.WHITE : Color.BLACK);
            if (selected) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(disabled ? Color.GRAY : Color.rgb(0x00, 0x97, 0xa7));
                cell.setBackground(circle);
            } else {
                cell.setBackground(null);
            }
            if (disabled) {
                cell.setOnClickListener(null);
                cell.setClickable(false);
            } else {
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayTapped(calendarDay);
                    }
                });
            }
        }
    }
}
