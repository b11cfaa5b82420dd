/*
 * Turns a TextView into a date field that opens a date dialog on touch and writes the picked date
 * back as text, and maps preset period labels in a Spinner to a from/to date range.
 * attachDatePicker installs a DatePickerTouchListener, which on each finger-up parses the current
 * text to seed a TsDatePickerDialog. The dialog's date callback goes to a
 * DatePickerDateSetListener, which formats the date into the same view and then notifies the
 * caller's OnDatePickedListener. The touch listener's active flag is shared with its dialog
 * buttons and the date callback, so a date that arrives after cancel or clear is dropped. The
 * setupDatePicker methods only fill in defaults and pass them on to attachDatePicker.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.AppPreferences;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.alrirex.tapbiz.R;

public class DatePickerUtil {

    /**
     * Holds the options fixed at attach time for one view and builds a fresh dialog, with its own
     * date-set listener, on every finger-up.
     */
    private static class DatePickerTouchListener implements View.OnTouchListener {

        final OnDatePickedListener listener;
        final TextView textView;
        final boolean hideDay;
        final boolean withWeekday;
        final boolean clearable;
        final Date minDate;
        final Date maxDate;

        /**
         * Set on each finger-up and cleared by the cancel and clear buttons.
         * DatePickerDateSetListener only writes a date while it is true, so a date callback
         * arriving after cancel or clear does not refill the view.
         */
        boolean active;

        DatePickerTouchListener(OnDatePickedListener listener, TextView textView, boolean hideDay, boolean withWeekday, boolean clearable, Date minDate,  Date maxDate) {
            this.listener = listener;
            this.textView = textView;
            this.hideDay = hideDay;
            this.withWeekday = withWeekday;
            this.clearable = clearable;
            this.minDate = minDate;
            this.maxDate = maxDate;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only the finger-up action opens the dialog, and it then returns false; every other
            // action returns true.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.active = true;

                LogUtil.logDebugFormat("DatePickerUtil", "Action down, listener == nil %b", listener == null);

                Calendar calendarCurrent = new GregorianCalendar();

                // Empty text opens the dialog on today. Otherwise the text is parsed with the same
                // format the date-set listener writes for the current flags, so a previously
                // picked value reopens on that date, and text that cannot be parsed falls back to
                // today.
                if (!FormatUtil.isEmpty(textView.getText().toString())) {
                    Date date;
                    if (hideDay) date = FormatUtil.parseYearMonth(textView.getText().toString());
                    else {
                        if (withWeekday) date = FormatUtil.parseDateWithWeekday(textView.getText().toString());
                        else date = FormatUtil.parseDate(textView.getText().toString());
                    }
                    // unparsable text : set to current
                    if (date == null) date = new Date();
                    calendarCurrent.setTime(date);
                }

                // TsDatePickerDialog is an inner, non-static class, so an enclosing DatePickerUtil
                // instance is created just to construct it. The dialog starts on calendarCurrent,
                // and the same Calendar is handed to the date-set listener, which writes the
                // picked date into it.
                DatePickerDialog datePickerDialog = new DatePickerUtil().new TsDatePickerDialog(textView.getContext(), new DatePickerDateSetListener(this, calendarCurrent)
                                                        , calendarCurrent.get(Calendar.YEAR)
                                                        , calendarCurrent.get(Calendar.MONTH)
                                                        , calendarCurrent.get(Calendar.DAY_OF_MONTH)
                                                        , hideDay );

                // The dialog itself is the positive button's listener; DatePickerDialog handles
                // that click by reporting the picker's date to its OnDateSetListener.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,view.getContext().getString(R.string.set),datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,view.getContext().getString(R.string.cancel), new DatePickerDialog.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        active = false;
                        LogUtil.logDebug("DatePickerUtil", "cancelled");
                    }
                });

                // The neutral button is added only for clearable fields; it empties the view but
                // does not call the OnDatePickedListener.
                if (clearable) {
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, view.getContext().getString(R.string.clear), new DatePickerDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            active = false;
                            LogUtil.logDebug("DatePickerUtil", "clearing : " + textView.getText().toString());
                            textView.setText(null);
                        }
                    });
                }

                // Limits are passed as epoch milliseconds; a null min or max leaves that side of
                // the picker unbounded.
                if (minDate != null) {
                    datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
                }

                LogUtil.logDebugFormat("DatePickerUtil", "setting max date for datepicker : %b %s", maxDate == null, FormatUtil.formatDateOnly(maxDate));
                if (maxDate != null) {
                    datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
                }

                datePickerDialog.show();

                return false;
            }
            return true;
        }
    }

    /**
     * Receives the picked date for one dialog and writes it into the owner's view, formatted
     * according to the owner's flags, before notifying the owner's listener.
     */
    private static class DatePickerDateSetListener  implements DatePickerDialog.OnDateSetListener {

        final DatePickerTouchListener owner;
        final Calendar calendar;
        /**
         * One instance exists per dialog, since each touch creates a new one. After the first
         * accepted date, later callbacks from the same dialog are dropped, so the view is written
         * and the listener notified at most once per dialog.
         */
        private boolean dateSet;

        DatePickerDateSetListener(DatePickerTouchListener owner, Calendar calendar) {
            this.owner = owner;
            this.calendar = calendar;
            this.dateSet = false;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            LogUtil.logDebugFormat("DatePickerUtil", "fired: %b needDataSet: %b listener == nil %b", this.dateSet, this.owner.active, this.owner.listener == null );

            // A date reported after the cancel or clear button ran is ignored.
            if (!this.owner.active) return;

            // ignore repeated callbacks

            if (this.dateSet) return;

            LogUtil.logDebug("DatePickerUtil", "date set");

            // Only year, month and day change; the time of day from when calendarCurrent was built
            // stays. With hideDay the day still comes from the hidden day spinner, but only year
            // and month reach the text.
            calendar.set(year, month, dayOfMonth);
            if (!this.owner.hideDay) { // full date

                if (this.owner.withWeekday) this.owner.textView.setText(FormatUtil.formatDateWithWeekday(calendar.getTime()));
                else this.owner.textView.setText(FormatUtil.formatDateOnly(calendar.getTime()));
            }
            else this.owner.textView.setText(FormatUtil.formatLocalizedYearMonth(calendar.getTime()));

            // The view already holds the new text when the listener runs, so the listener can read
            // the value back from the view.
            if (this.owner.listener != null) {
                LogUtil.logDebug("DatePickerUtil", "OnDateSetListener onDateSet");
                this.owner.listener.onDatePicked();
            }

            this.dateSet = true;
        }
    }

    public interface OnDatePickedListener {
        abstract void onDatePicked();
    }

    /**
     * Receives the range computed by bindTermSpinner; fromDate is null when the selected label
     * matches none of the known terms.
     */
    public interface TermSelectedListener {
        abstract void onTermSelected(Date fromDate, Date toDate);
    }

    /**
     * Makes an EditText read-only for typing and centred: it gets no input type and no focus, so
     * no keyboard appears. It then routes touches to a DatePickerTouchListener; a plain TextView
     * only gets the listener. Calling this again on the same view replaces the earlier touch
     * listener. The lint suppression covers a touch listener that does not call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void attachDatePicker(TextView textView, final OnDatePickedListener listener, boolean clearable, boolean hideDay, boolean withWeekday, Date minDate, Date maxDate) {

        LogUtil.logDebugFormat("DatePickerUtil", "setDatePickerOnEditText listener == null %b", listener == null);

        if (textView instanceof EditText) {
            textView.setInputType(InputType.TYPE_NULL);
            textView.setFocusable(false);
            textView.setGravity(Gravity.CENTER);
        }

        textView.setOnTouchListener(new DatePickerTouchListener(listener, textView, hideDay, withWeekday, clearable, minDate, maxDate));
    }

    /**
     * Each setup method fixes one more default and delegates down the chain to attachDatePicker;
     * none of them sets a minimum or maximum date.
     */
    public static void setupDatePicker(TextView textView) {
        DatePickerUtil.setupDatePickerWithListener(textView, null);
    }

    public static void setupDatePickerWithListener(TextView textView, final OnDatePickedListener listener) {
        DatePickerUtil.setupDatePickerWithFlag(textView, listener, false);
    }

    public static void setupDatePickerWithFlag(TextView textView, final OnDatePickedListener listener, boolean clearable) {
        DatePickerUtil.setupDatePickerWithOptions(textView, listener, clearable, false);
    }

    public static void setupDatePickerWithOptions(TextView textView, final OnDatePickedListener listener, boolean clearable, boolean hideDay) {
        attachDatePicker(textView, listener, clearable, hideDay, false, null, null);
    }

    /**
     * Same as setupDatePickerWithOptions plus the weekday flag; min and max dates are passed as
     * null.
     */
    public static void setupDatePickerWithRange(TextView textView, final OnDatePickedListener listener, boolean clearable, boolean hideDay, boolean withWeekday) {
        attachDatePicker(textView, listener, clearable, hideDay, withWeekday, null, null);
    }

    /**
     * Installs a selection listener that turns the selected label into a range and reports it to
     * termListener. Labels are compared with string resources read from context, so the spinner
     * items must be exactly those localized strings.
     */
    public static void bindTermSpinner(Spinner spinner, Context context, TermSelectedListener termListener) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                LogUtil.logDebugFormat("DatePickerUtil", "presetTerm onItemSelected %d", position);

                // No range is reported for position 0.
                if (position == 0) return;

                // Both ends keep the current time of day, since only date fields are changed
                // below.
                Calendar calendar = Calendar.getInstance();
                String selection = parent.getItemAtPosition(position).toString();
                Date from = null;
                Date to = null;

                // Used as a zero-based Calendar month, since it is compared with and set into
                // Calendar.MONTH below.
                int startMonthOfFiscalYear = AppPreferences.getFinancialYearStartMonth();

                if (selection.equals(context.getString(R.string.today))) {
                    from = calendar.getTime();
                    // For today and yesterday, from and to are the same Date object.
                    to = from;
                }
                else if (selection.equals(context.getString(R.string.yesterday))) {
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    from = calendar.getTime();
                    to = from;
                }
                else if (selection.equals(context.getString(R.string.this_week)) || selection.equals(context.getString(R.string.last_week))) {
                    // Moves to the locale's first day of the current week, and to is six days
                    // later. Example: with Monday as first day and today a Thursday, from is this
                    // Monday and to is Sunday; last week shifts both back seven days.
                    calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                    if (selection.equals(context.getString(R.string.last_week))) {
                        calendar.add(Calendar.DAY_OF_YEAR, -7);
                    }
                    from = calendar.getTime();
                    calendar.add(Calendar.DAY_OF_YEAR, 6);
                    to = calendar.getTime();
                }
                else {
                    // Every remaining term starts on day 1 of a month. Each branch leaves calendar
                    // on the range's last month, and the shared step after the chain moves it to
                    // that month's last day. A label matching no branch leaves from null while to
                    // becomes the end of the current month.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    if (selection.equals(context.getString(R.string.this_month)) || selection.equals(context.getString(R.string.last_month))) {
                        if (selection.equals(context.getString(R.string.last_month))) {
                            calendar.add(Calendar.MONTH, -1);
                        }
                        from = calendar.getTime();
                    }
                    else if (selection.equals(context.getString(R.string.this_quarter))         || selection.equals(context.getString(R.string.last_quarter))) {
                        if (selection.equals(context.getString(R.string.last_quarter))) {
                            calendar.add(Calendar.MONTH, -3);
                        }
                        // Rounds down to the first month of the quarter; subtracting three months
                        // first picks the previous quarter, across a year end too. Example: May is
                        // month 4, and 4 / 3 * 3 = 3, so from is 1 April and to, two months on, is
                        // 30 June. Last quarter from May goes back to February, month 1, giving
                        // January to March.
                        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 3 * 3);
                        from = calendar.getTime();
                        calendar.add(Calendar.MONTH, 2);
                    }
                    else if (selection.equals(context.getString(R.string.this_half_year))      || selection.equals(context.getString(R.string.last_half_year))) {
                        if (selection.equals(context.getString(R.string.last_half_year))) {
                            calendar.add(Calendar.MONTH, -6);
                        }
                        // Same rounding by six: September, month 8, gives 8 / 6 * 6 = 6, so the
                        // range is July to December. Last half year from January steps back to
                        // July of the previous year.
                        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) / 6 * 6);
                        from = calendar.getTime();
                        calendar.add(Calendar.MONTH, 5);
                    }
                    else if (selection.equals(context.getString(R.string.this_year))           || selection.equals(context.getString(R.string.last_year))) {
                        if (selection.equals(context.getString(R.string.last_year))) {
                            calendar.add(Calendar.YEAR, -1);
                        }
                        // January of this or the previous year; eleven months on is December, so
                        // to is 31 December.
                        calendar.set(Calendar.MONTH, 0);

                        from = calendar.getTime();
                        calendar.add(Calendar.MONTH, 11);
                    }
                    else if (selection.equals(context.getString(R.string.this_financial_year))  || selection.equals(context.getString(R.string.last_financial_year))) {
                        // determine start and end
                        if (calendar.get(Calendar.MONTH) < startMonthOfFiscalYear) { // previous year
                            // Before the start month, the current financial year began in the
                            // previous calendar year. Example: start month 6 (July) and today in
                            // March: 2 < 6, so from is 1 July of last year and to, eleven months
                            // on, is 30 June this year. Last financial year shifts both back one
                            // more year.
                            calendar.add(Calendar.YEAR, -1);
                        }
                        calendar.set(Calendar.MONTH, startMonthOfFiscalYear);
                        if (selection.equals(context.getString(R.string.last_financial_year))) {
                            calendar.add(Calendar.YEAR, -1);
                        }
                        from = calendar.getTime();
                        calendar.add(Calendar.MONTH, 11);
                    }
                    else if (selection.equals(context.getString(R.string.this_financial_half_year))  || selection.equals(context.getString(R.string.last_financial_half_year))) {
                        if (calendar.get(Calendar.MONTH) < startMonthOfFiscalYear) { // previous year
                            calendar.add(Calendar.YEAR, -1);
                        }
                        calendar.set(Calendar.MONTH, startMonthOfFiscalYear);
                        // Takes the second half of the current financial year, then steps back six
                        // months when that half starts after the first of this month, which lands
                        // on the half containing today. Example: start month 6 and today in
                        // September: July + 6 is January next year, later than 1 September, so the
                        // range is 1 July to 31 December. In February the second half is January
                        // of this year, which is not later, so the range is January to June.
                        calendar.add(Calendar.MONTH, 6);
                        Calendar today = Calendar.getInstance();
                        today.set(Calendar.DAY_OF_MONTH, 1);
                        if (calendar.getTimeInMillis() > today.getTimeInMillis()) {
                            calendar.add(Calendar.MONTH, -6);
                        }
                        if (selection.equals(context.getString(R.string.last_financial_half_year))) {
                            calendar.add(Calendar.MONTH, -6);
                        }
                        from = calendar.getTime();
                        calendar.add(Calendar.MONTH, 5);
                    }
                    // getActualMaximum follows the month's real length, including leap-year
                    // February.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    to = calendar.getTime();
                }

                LogUtil.logDebugFormat("DatePickerUtil", "%s from %s to %s", selection, FormatUtil.formatDateOnly(from), FormatUtil.formatDateOnly(to));

                // termListener must be non-null whenever a non-zero position is selected.
                termListener.onTermSelected(from, to);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Date dialog that can hide its day column for month-only fields; it is created per touch
     * through an enclosing DatePickerUtil instance.
     */
    public class TsDatePickerDialog extends DatePickerDialog
    {
        Context context;
        boolean hideDay;

        public TsDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener,
                                  int year, int month, int day, boolean hideDay) {
            super(context, listener, year, month, day);

            LogUtil.logDebugFormat("DatePickerUtil", "instantiate TSDatePickerDialog hideDay %b", hideDay);

            this.hideDay = hideDay;
            this.context = context;

            // Only fields declared on the picker's own runtime class are searched, for the day
            // spinner under either of two private names, and a match is hidden. If neither name is
            // present nothing is hidden. Any reflection error is printed, and the dialog still
            // opens with a day column.
            if (hideDay) {
                try {
                    DatePicker picker = getDatePicker();

                    Field f[] = picker.getClass().getDeclaredFields();
                    for (Field field : f) {

                        LogUtil.logDebugFormat("DatePickerUtil", "dayPicker %s", field.getName());

                        if ("mDayPicker".equals(field.getName()) || "mDaySpinner".equals(field.getName())) {
                            LogUtil.logDebug("DatePickerUtil", "mDayPicker found");
                            field.setAccessible(true);
                            Object dayPicker = field.get(picker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                // A fixed title replaces the date title, and the calendar view is turned off so
                // only the spinners remain.
                setTitle(context.getString(R.string.select));
                getDatePicker().setCalendarViewShown(false);
            }


        }

        @Override
        public void onDateChanged(DatePicker picker, int year, int month, int day) {

            // The base class may retitle the dialog with the new date on each change, so
            // month-only pickers set the fixed title again afterwards.
            super.onDateChanged(picker, year, month, day);

            if (hideDay) {
                setTitle(context.getString(R.string.select));
            }

        }
    }
}
