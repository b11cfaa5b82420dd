/*
 * Builds a one-day dashboard: two gauges for booked-time rate and sales against targets, pie
 * charts for the sales split, how bookings were made and walk-in versus prebooked visits, a
 * stacked hourly visit bar chart, online request counts and an editable daily memo. The selected
 * day lives only in the date label; getSelectedDate parses it, and refresh pulls every figure for
 * that day from the manager classes and redraws each chart. onResume resets to today and
 * refreshes, onPause zeroes the gauges and saves the memo, and the day buttons save the memo
 * before moving the date. A nested settings dialog checks and stores the gauge and sales targets
 * in AppPreferences, then calls back so the gauge colour bands are rebuilt.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Booking2;
import au.com.alrirex.db.entity.CalendarNote;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.widget.CountAnimationTextView;

import app.db.mgr.BookingMgr;
import app.db.mgr.DashboardMgr;
import app.db.mgr.OnlineBookingMgr;
import app.db.mgr.PaymentRepository;
import app.ui.AlertDialogBuilder;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.EntityCache;
import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;
import app.util.SystemTimeUtil;

import com.github.anastr.speedviewlib.Speedometer;
import com.github.anastr.speedviewlib.components.Section;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import kotlin.jvm.functions.Function2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.alrirex.tapbiz.R;

/**
 * View references are bound once in onCreateView and reused by every refresh, so refresh and the
 * update methods must not run before the view has been created.
 */
public class DashboardFragment extends BaseFragment {

    private CountAnimationTextView reservationRateText;
    private CountAnimationTextView salesRateText;
    private Speedometer reservationRateMeter;
    private Speedometer salesMeter;
    private PieChart salesDetailChart;
    private TextView onlineRequestCount;
    private TextView requestConfirmed;
    private TextView reservationRateBreakdown;
    private BarChart visitChart;
    private PieChart appointmentTypeChart;
    private PieChart  bookingMadeChart;
    private ImageButton dayNextButton;
    private TextView dateText;
    private EditText memoEdit;
    /**
     * Null means no note was found for the displayed day, which makes saveMemo insert a new note
     * instead of updating this one; refresh replaces it whenever the day changes.
     */
    private CalendarNote dailyNote; // need cashing for editing memo


    /**
     * Milliseconds used for every gauge, counter and chart animation on the screen.
     */
    final int animationDuration = 800;

    /**
     * Called by the settings dialog after new targets are stored; rebuilding the gauge sections
     * shows the new thresholds without a full refresh.
     */
    final SettingsDialogFragment.OnSettingsSavedListener settingsSavedListener = new SettingsDialogFragment.OnSettingsSavedListener() {
        @Override
        public void onSaved() {
            Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
            updateMeters();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dashboard, container, false);
        // a settings dialog kept through a recreated screen reports to this dashboard
        SettingsDialogFragment.saveListener = settingsSavedListener;

        // date
        dateText = rootView.findViewById(R.id.date);
        // Shows today first; the label text is later parsed back by getSelectedDate, so it must
        // stay in a form FormatUtil.parseDate accepts.
        dateText.setText(FormatUtil.formatDateOnly(new Date()));

        // reservation rate meter
        reservationRateMeter = rootView.findViewById(R.id.reservation_rate_meter);
        // sales meter
        salesMeter = rootView.findViewById(R.id.sales_meter);

        // sales detail chart
        salesDetailChart = rootView.findViewById(R.id.sales_detail_chart);

        // online request count
        onlineRequestCount = rootView.findViewById(R.id.online_request_count);

        // request confirmed
        requestConfirmed = rootView.findViewById(R.id.request_confirmed);

        // reservation rate
        reservationRateBreakdown = rootView.findViewById(R.id.reservation_rate_total_breakdown);
        reservationRateText = rootView.findViewById(R.id.reservation_rate);
        salesRateText = rootView.findViewById(R.id.sales_rate);

        // Only the colour sections are built here; the needle values are set later by refresh,
        // called from onResume.
        updateMeters();

        reservationRateText.setSuffix("%");
        // Tick labels print the tick value as a whole number, so 25.0 becomes "25", and print
        // nothing while the sales gauge reports zero ticks.
        reservationRateMeter.setOnPrintTickLabel(new Function2<Integer, Float, CharSequence>() {
            @Override
            public CharSequence invoke(Integer position, Float tickNumber) {
                if (salesMeter.getTickNumber() == 0) {
                    return "";
                } else {
                    return Integer.toString((int) ((float) tickNumber));
                }
            }
        });
        LogUtil.logDebugFormat("DashboardFragment", "tickNum:%d", salesMeter.getTickNumber());

        salesRateText.setSuffix("%");
        // Same labelling rule for the sales gauge, with each call also logged.
        salesMeter.setOnPrintTickLabel(new Function2<Integer, Float, CharSequence>() {
            @Override
            public CharSequence invoke(Integer position, Float tickNumber) {
                LogUtil.logDebugFormat("meter", "position : %d %f", position, tickNumber);
                if (salesMeter.getTickNumber() == 0) {
                    return "";
                } else {
                    return Integer.toString((int) ((float) tickNumber));
                }
            }
        });

        // visit chart
        visitChart = rootView.findViewById(R.id.visit_chart);
        visitChart.getDescription().setEnabled(false);

        // appointment type chart
        appointmentTypeChart = rootView.findViewById(R.id.appointment_type_chart);

        // visit chart setting
        XAxis xAxis = visitChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X values are hours of the day from updateVisitChart; the pattern "Ka" prints the hour
        // 0-11 with an AM/PM marker, so 14 becomes "2PM" in an English locale and 0 becomes "0AM".
        // One calendar and formatter are reused, and only the hour field is changed on each call.
        xAxis.setValueFormatter(new ValueFormatter() {
            final Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat formatter = new SimpleDateFormat("Ka", Locale.getDefault());

            @Override
            public String getFormattedValue(float value) {
                calendar.set(Calendar.HOUR_OF_DAY, (int) value);
                return formatter.format(calendar.getTime());
            }
        });
        // One label per whole hour, matching the integer hour keys of the bar entries.
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);

        visitChart.getAxisRight().setDrawLabels(false);
        visitChart.getAxisRight().setDrawGridLines(false);

        // Counts are whole visits, so the left axis steps by one and both axes start at zero even
        // on a day with no bookings.
        visitChart.getAxisLeft().setGranularity(1f);
        visitChart.getAxisLeft().setAxisMinimum(0f);
        visitChart.getAxisRight().setAxisMinimum(0f);

        // legend
        Legend legend = visitChart.getLegend();
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setTextSize(12f);

        // booking made chart
        bookingMadeChart = rootView.findViewById(R.id.booking_made_chart);

        ImageButton setting = rootView.findViewById(R.id.setting);
        // The icon is larger on tablets; the button opens the settings dialog wired to this
        // screen's listener.
        setting.setImageDrawable(new FontAwesomeDrawable("fa-wrench", BaseApplication.tablet ? 24 : 18, Color.WHITE, getActivity()));
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // newInstance stores the listener in a static field, not in arguments; the tag
                // lets the fragment manager find the dialog again.
                DialogFragment f = SettingsDialogFragment.newInstance(settingsSavedListener);
                f.show(requireActivity().getSupportFragmentManager(), "dashboard_setting");
            }
        });

        // day next button
        dayNextButton = rootView.findViewById(R.id.day_next);
        dayNextButton.setImageDrawable(new FontAwesomeDrawable("fa-chevron-circle-right", 20, Color.WHITE, getActivity()));
        // day previous button
        ImageButton dayPrevButton = rootView.findViewById(R.id.day_prev);
        dayPrevButton.setImageDrawable(new FontAwesomeDrawable("fa-chevron-circle-left", 20, Color.WHITE, getActivity()));

        // day change listener
        dayNextButton.setOnClickListener(dayChangeListener);
        dayPrevButton.setOnClickListener(dayChangeListener);
        // memo
        memoEdit = rootView.findViewById(R.id.memo);

        return rootView;
    }

    /**
     * Needles and counters snap to zero with no animation so the next refresh animates up from
     * zero; the bar chart is emptied and the memo for the displayed day is stored before the
     * screen leaves.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.logDebug("DashboardFragment", "onPause");
        reservationRateMeter.speedTo(0f, 0);
        salesMeter.speedTo(0f, 0);
        reservationRateText.animateValue(0, 0);
        salesRateText.animateValue(0, 0);
        visitChart.clear();
        saveMemo();
    }

    /**
     * The screen always comes back on today's date, and refresh reloads every figure and the memo
     * for it, replacing the cached note.
     */
    @Override
    public void onResume() {
        super.onResume();
        dailyNote = null; // clear cached daily note
        dateText.setText(FormatUtil.formatDateOnly(new Date()));
        refresh();
    }

    /**
     * The date label is the only record of the selected day; before the view exists, today is
     * used. dayChangeListener falls back to today if the parsed result is null.
     */
    private Date getSelectedDate() {
        if (dateText == null) {
            return new Date();
        } else {
            return FormatUtil.parseDate(dateText.getText().toString());
        }
    }

    /**
     * Writes only when something changed: an existing note is updated only if its text differs,
     * and a new note is inserted only when the field is non-empty, dated with the day in the
     * label. It must run before the label changes, because that date is read here.
     */
    private void saveMemo() {
        if (dailyNote != null) {
            if (!memoEdit.getText().toString().equals(dailyNote.getMemo())) {
                dailyNote.setMemo(memoEdit.getText().toString());
                DashboardMgr.update(dailyNote);
            }
        } else { // if not existing note
            if (!FormatUtil.isEmptyEditText(memoEdit)) {
                CalendarNote note = new CalendarNote();
                note.setDate(getSelectedDate());
                note.setMemo(memoEdit.getText().toString());
                DashboardMgr.insert(note);
            }
        }
    }

    /**
     * Rebuilds both gauges' colour bands from the two percentage targets. Section bounds are
     * fractions of the arc, so targets 60 and 80 give grey 0-0.6, orange 0.6-0.8 and green 0.8-1.
     * Targets saved through the dialog satisfy 1 <= target1 < target2 <= 100, so the bands stay in
     * order. Old sections are cleared first, or each call would add another set.
     */
    private void updateMeters() {
        reservationRateMeter.clearSections();
        salesMeter.clearSections();

        float target1 = (float) AppPreferences.getDashboardGaugeTarget1() / 100;
        float target2 = (float) AppPreferences.getDashboardGaugeTarget2() / 100;

        reservationRateMeter.addSections(
            new Section(0, target1, getResources().getColor(R.color.gray), reservationRateMeter.getSpeedometerWidth()),
            new Section(target1, target2, getResources().getColor(R.color.orange_a200), reservationRateMeter.getSpeedometerWidth()),
            new Section(target2, 1, getResources().getColor(R.color.green_500), reservationRateMeter.getSpeedometerWidth())
        );
        salesMeter.addSections(
            new Section(0, target1, getResources().getColor(R.color.gray), reservationRateMeter.getSpeedometerWidth()),
            new Section(target1, target2, getResources().getColor(R.color.orange_a200), reservationRateMeter.getSpeedometerWidth()),
            new Section(target2, 1, getResources().getColor(R.color.green_500), reservationRateMeter.getSpeedometerWidth())
        );
    }

    /**
     * Splits bookings registered on the given day into new and repeat customers and draws them as
     * a pie with the total in its centre.
     */
    private void updateBookingMadeChart(Date date) {
        // get data
        int newCust = 0;
        int repeat = 0;

        // data source
        List<Booking> bookings = BookingMgr.findByRegisterDateRange(date, date, false);

        for (Booking b : bookings) {
            if (b.isNewCustomerFlg()) {
                newCust++;
            } else {
                repeat++;
            }
        }
        // total is captured by the value formatter below, so it is final; it is never zero when a
        // slice exists, since slices are only added for counts above zero.
        final int total = newCust + repeat;

        // dataset
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Zero counts get no slice, so an empty day draws an empty pie. Colours are added under
        // the same conditions and in the same order, so each colour lines up with its slice.
        if (repeat > 0) {
            entries.add(new PieEntry(repeat, getString(R.string.repeat)));
        }
        if (newCust > 0) {
            entries.add(new PieEntry(newCust, getString(R.string.new_str)));
        }

        // make Data set
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3);
        dataSet.setSelectionShift(5);

        // colors
        final ArrayList<Integer> colors = new ArrayList<>();
        if (repeat > 0) {
            colors.add(getResources().getColor(R.color.cyan_300));
        }
        if (newCust > 0) {
            colors.add(getResources().getColor(R.color.orange_a200));
        }
        dataSet.setColors(colors);

        // value text posit
        dataSet.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        dataSet.setValueLineColor(Color.DKGRAY);
        // Shows the count and its whole percent of the day: with 3 repeat and 1 new the total is 4
        // and the repeat slice reads "3 (75%)". The percent is truncated, not rounded.
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format("%d (%d%%)", (int) value, (int) (value / total *100));
            }
        });

        // Chart
        ChartData<IPieDataSet> data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.DKGRAY);

        bookingMadeChart.setData(data);
        bookingMadeChart.animateXY(animationDuration, animationDuration);
        bookingMadeChart.setCenterText(String.format("%d\n%s", total, getString(R.string.total)));
        bookingMadeChart.setDescription(null);
        bookingMadeChart.setEntryLabelColor(Color.DKGRAY);
        bookingMadeChart.setHoleColor(Color.TRANSPARENT);
        bookingMadeChart.getLegend().setEnabled(false);
    }


    /**
     * Reloads everything for the day shown in the label, so callers set the label first. Each
     * update method queries its own data, and the same date value is passed to all of them.
     */
    private void refresh() {
        final Date date = getSelectedDate();

        // reservation rate
        updateReservationRate(date);

        // sales status
        updateSalesChart(date);

        // visit chart
        updateVisitChart(date);

        // booking made chart
        updateBookingMadeChart(date);

        // daily memo
        memoEdit.setText(null);
        // The field is cleared first so a day without a note shows an empty memo rather than the
        // previous day's text; the fetched note becomes the cache that saveMemo updates.
        dailyNote = DashboardMgr.findByDate(date);
        if (dailyNote != null) {
            memoEdit.setText(dailyNote.getMemo());
        }

        // online request
        List<Booking2> requests = OnlineBookingMgr.findByRequestDate(date, date);
        // A request counts as confirmed once it has a booking id; the large number is all requests
        // made on the day.
        int confirmed = 0;
        for (Booking2 b : requests) {
            if (b.getBookingId() != null) {
                confirmed++;
            }
        }
        onlineRequestCount.setText(String.valueOf(requests.size()));
        requestConfirmed.setText(String.format("%s (%d)", getString(R.string.confirmed), confirmed));

    }

    /**
     * Computes booked minutes as a percentage of staff minutes for the day. Work time sums the
     * start-to-end minutes of each cached schedule whose isDayEnabled check returns false for that
     * weekday, and the minutes of bookings without a customer are then subtracted. Customer
     * bookings add their own length, or the default booking length times 60 when no stylist is
     * assigned.
     */
    private void updateReservationRate(Date date) {
        // work time total
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int workTimeTotal = 0;
        for (WeeklySchedule w : EntityCache.getStylists()) {
            if (!w.isDayEnabled(dayOfWeek)) {
                int workTime = SystemTimeUtil.minutesBetween(w.getStartForDay(dayOfWeek), w.getEndForDay(dayOfWeek));
                workTimeTotal += workTime;
            }
        }
        // booking time total of the day
        int bookingTimeTotal = 0;
        int generalAppointmentTotal = 0;
        List<Booking> bookings = BookingMgr.findByEndDateRange(date, date, true);
        for (Booking b : bookings) {
            int time = SystemTimeUtil.minutesBetween(b.getStartDateTime(), b.getEndDateTime());
            if (b.getCustomer() != null) {
                if (!b.isUnassignedStylist()) {
                    bookingTimeTotal += time;
                } else {
                    bookingTimeTotal += (int) (60 * AppPreferences.getDefaultBookingLength());
                }
            } else {
                generalAppointmentTotal += time;
            }
        }

        // Example: two schedules of 9:00-17:00 give 960 minutes, and a 60-minute general
        // appointment leaves 900. Customer bookings of 300 minutes plus one unassigned booking
        // with a default length of 1.5 (adding 90) give 390, so the rate is 390 / 900 * 100 ≈ 43.3
        // and the counter shows 43.
        workTimeTotal -= generalAppointmentTotal;

        // A zero or negative remainder would divide by zero or give a negative rate, so the gauge
        // drops to zero and the breakdown shows not available.
        if (workTimeTotal > 0) {
            final Locale locale = getActivity().getResources().getConfiguration().locale;
            float rate = (float) bookingTimeTotal / workTimeTotal * 100;

            LogUtil.logDebugFormat("DashboardFragment", "work %d service %d general %d rate %f", workTimeTotal, bookingTimeTotal, generalAppointmentTotal, rate);

            reservationRateMeter.speedTo(rate, animationDuration);
            reservationRateBreakdown.setText(String.format("%s / %s", FormatUtil.formatMinutes(bookingTimeTotal, locale), FormatUtil.formatMinutes(workTimeTotal, locale)));

            // The counter animates from whatever it currently shows, which is zero after onPause,
            // to the truncated rate.
            reservationRateText.setAnimationDuration(animationDuration).animateValue(reservationRateText.getCurrentValue(), (int) rate);
        } else { // if no available time
            reservationRateMeter.speedTo(0f, animationDuration);
            reservationRateBreakdown.setText(R.string.not_available);

            reservationRateText.setAnimationDuration(animationDuration).animateValue(reservationRateText.getCurrentValue(), 0);
        }
    }

    /**
     * Compares the day's sales total with the weekday or weekend target and splits it into service
     * and goods slices.
     */
    private void updateSalesChart(Date date) {
        Checkout sales = PaymentRepository.getSalesSummary(date, date);
        double bookingTotal = sales.getSumBookingFee();
        double shoppingTotal = sales.getSumGoodsSales();
        final double total = bookingTotal + shoppingTotal;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar numbers Sunday as 1 and Saturday as 7, so these two days use the weekend
        // target.
        boolean weekend = cal.get(Calendar.DAY_OF_WEEK) == 7 || cal.get(Calendar.DAY_OF_WEEK) == 1;
        TextView salesBreakdown = (TextView) rootView.findViewById(R.id.sales_progress_breakdown);
        double target = weekend ? AppPreferences.getWeekendSalesTarget() : AppPreferences.getWeekdaySalesTarget();
        salesBreakdown.setText(String.format("%s / %s", FormatUtil.formatNumber(total, true), FormatUtil.formatNumber(target, true)));

        // sales meter
        float rate = (float) (total / target * 100);
        salesMeter.speedTo(rate, animationDuration);

        salesRateText.setAnimationDuration(animationDuration).animateValue(salesRateText.getCurrentValue(), (int) rate);

        // dataset
        ArrayList<PieEntry> entries = new ArrayList<>();
        if (bookingTotal > 0) {
            entries.add(new PieEntry((float) bookingTotal, getString(R.string.service_sales)));
        }
        if (shoppingTotal > 0) {
            entries.add(new PieEntry((float) shoppingTotal, getString(R.string.goods_sales)));
        }

        // make Data set
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3);
        dataSet.setSelectionShift(5);

        // colors
        final ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.cyan_300));
        colors.add(getResources().getColor(R.color.orange_a200));

        dataSet.setColors(colors);

        // value text posit
        dataSet.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);

        dataSet.setValueLineColor(Color.DKGRAY);
        // Slice text is the formatted amount and its truncated share of the total, so 300 out of
        // 1200 ends with "(25%)".
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format("%s (%d%%)", FormatUtil.formatNumber((double) value, true), (int) (value / total * 100));
            }
        });

        ChartData<IPieDataSet> data = new PieData(dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.DKGRAY);

        salesDetailChart.setData(data);
        salesDetailChart.animateXY(animationDuration, animationDuration);
        salesDetailChart.setCenterText(String.format("%s\n%s", FormatUtil.formatNumber(total, true), getString(R.string.total)));
        salesDetailChart.setDescription(null);
        salesDetailChart.setEntryLabelColor(Color.DKGRAY);
        salesDetailChart.setHoleColor(Color.TRANSPARENT);
        salesDetailChart.getLegend().setEnabled(false);
    }

    /**
     * Groups bookings ending on the day by start hour into stacked bars of new and repeat
     * customers, counts walk-ins, and draws the walk-in versus prebooked pie. The visit total
     * shown is the size of the booking list.
     */
    void updateVisitChart(final Date date) {
        List<Booking> bookings = BookingMgr.findByEndDateRange(date, date, false);
        TextView custCount = rootView.findViewById(R.id.total_customer_visit);
        custCount.setText(String.valueOf(bookings.size()));

        // TreeMap keeps entries sorted by hour, so the bar data set receives x values in ascending
        // order, and lets later bookings in the same hour reuse that hour's entry.
        final Map<Integer, BarEntry> entries = new TreeMap<>();
        Calendar cal = Calendar.getInstance();
        int newCustCount = 0;
        int repeatCustCount = 0;
        int walkInCount = 0;
        for (Booking b : bookings) {
            cal.setTime(b.getStartDateTime());
            int hour = cal.get(Calendar.HOUR_OF_DAY);

            // find existing data
            BarEntry e = entries.get(hour);
            if (e != null) {
                LogUtil.logDebugFormat("DashboardFragment", "find existing data for hour %d", hour);
            } else { // add new entry if not exist
                LogUtil.logDebugFormat("DashboardFragment", "creating new barentry for hour %d", hour);
                // Stack index 0 holds new customers and index 1 repeat customers, matching the
                // colour and stack label order below.
                e = new BarEntry(hour, new float[]{0, 0});
                entries.put(hour, e);
            }

            // increase each type count
            float[] values = e.getYVals();
            if (b.isNewCustomerFlg()) {
                LogUtil.logDebugFormat("DashboardFragment", "add new cust count for time %d", hour);
                values[0] += 1;
                newCustCount++;
            } else {
                values[1] += 1;
                repeatCustCount++;
            }

            // mark new booking
            if (SystemTimeUtil.isSameDay(date, b.getRegisterTstamp())) {
                walkInCount++;
            }

            e.setVals(values);
        }

        final BarDataSet dataSet = new BarDataSet(new ArrayList<>(entries.values()), "");
        dataSet.setColors(getResources().getColor(R.color.orange_a200), getResources().getColor(R.color.cyan_500));

        // The legend labels carry the day's totals, such as the new label followed by "(3)".
        dataSet.setStackLabels(new String[]{String.format("%s (%d)", getString(R.string.new_str), newCustCount),
                String.format("%s (%d)", getString(R.string.repeat), repeatCustCount)
        });
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return Integer.toString((int) value);
            }
        });

        final BarData data = new BarData(dataSet);
        visitChart.setData(data);
        visitChart.animateXY(animationDuration, animationDuration);

        // appointment type chart
        ArrayList<PieEntry> typeEntries = new ArrayList<>();
        // Scheduled is the remainder, so the two slices always add up to the booking total; slice
        // colours follow the same conditions and order as the entries.
        int scheduledCount = bookings.size() - walkInCount;
        if (walkInCount > 0) {
            typeEntries.add(new PieEntry(walkInCount, getString(R.string.walk_in)));
        }
        if (scheduledCount > 0) {
            typeEntries.add(new PieEntry(scheduledCount, getString(R.string.prebooked)));
        }

        // make Data set
        PieDataSet typeDataSet = new PieDataSet(typeEntries, "");
        typeDataSet.setDrawIcons(false);
        typeDataSet.setSliceSpace(3);
        typeDataSet.setSelectionShift(5);

        // colors
        ArrayList<Integer> colors = new ArrayList<>();
        if (walkInCount > 0) {
            colors.add(getResources().getColor(R.color.light_gray));
        }
        if (scheduledCount > 0) {
            colors.add(getResources().getColor(R.color.pink_a200));
        }

        typeDataSet.setColors(colors);

        // value text posit
        typeDataSet.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        typeDataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);

        typeDataSet.setValueLineColor(Color.DKGRAY);
        // The percent is taken over all visits of the day, so 1 walk-in out of 4 reads "1 (25%)";
        // bookings is effectively final, which lets this formatter capture it.
        typeDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format("%d (%d%%)", (int) value, (int) (value / bookings.size() * 100));
            }
        });

        // Chart
        ChartData<IPieDataSet> typeData = new PieData(typeDataSet);
        typeData.setValueTextSize(11f);
        typeData.setValueTextColor(Color.DKGRAY);

        appointmentTypeChart.setData(typeData);
        appointmentTypeChart.animateXY(animationDuration, animationDuration);
        appointmentTypeChart.setCenterText(String.format("%d\n%s", bookings.size(), getString(R.string.total)));
        appointmentTypeChart.setDescription(null);
        appointmentTypeChart.setEntryLabelColor(Color.DKGRAY);
        appointmentTypeChart.setHoleColor(Color.TRANSPARENT);
        appointmentTypeChart.getLegend().setEnabled(false);


    }


    /**
     * Dialog for editing the two gauge percentage targets and the weekday and weekend sales
     * targets, all kept in AppPreferences.
     */
    public static class SettingsDialogFragment extends DialogFragment {
        public interface OnSettingsSavedListener {
            void onSaved();
        }

        /**
         * The listener is held in a static field so it is still reachable from a dialog recreated
         * by the fragment manager, which keeps no constructor arguments; it always refers to the
         * callback of the dashboard whose view was made last.
         */
        static OnSettingsSavedListener saveListener;

        EditText reservationRateTarget1;
        EditText reservationRateTarget2;
        EditText salesTargetWeekday;
        EditText salesTargetWeekend;
        TextView target1Label;
        TextView target2Label;

        /**
         * Only stores the listener; the fragment holds no arguments, so the values shown are read
         * from preferences each time the dialog is built.
         */
        public static SettingsDialogFragment newInstance(OnSettingsSavedListener listener) {
            saveListener = listener;
            SettingsDialogFragment frag = new SettingsDialogFragment();
            return frag;
        }

        /**
         * Fills the fields from current preferences. The positive button is given a handler here
         * only so the button exists; onResume replaces its click listener.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            final View view = getActivity().getLayoutInflater().inflate(R.layout.dashboard_setting, null);

            // init default value
            reservationRateTarget1 = (EditText) view.findViewById(R.id.reservation_rate_target_1);
            reservationRateTarget2 = (EditText) view.findViewById(R.id.reservation_rate_target_2);
            salesTargetWeekday = (EditText) view.findViewById(R.id.sales_target_weekday);
            salesTargetWeekend = (EditText) view.findViewById(R.id.sales_target_weekend);

            target1Label = (TextView) view.findViewById(R.id.target_1_label);
            target2Label = (TextView) view.findViewById(R.id.target_2_label);
            target1Label.setText(getString(R.string.goal) + " 1");
            target2Label.setText(getString(R.string.goal) + " 2");

            reservationRateTarget1.setText(String.valueOf(AppPreferences.getDashboardGaugeTarget1()));
            reservationRateTarget2.setText(String.valueOf(AppPreferences.getDashboardGaugeTarget2()));
            salesTargetWeekday.setText(String.valueOf(AppPreferences.getWeekdaySalesTarget()));
            salesTargetWeekend.setText(String.valueOf(AppPreferences.getWeekendSalesTarget()));

            builder.setView(view);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // save preference value by overriding, to avoid default dismiss()
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.setTitle(R.string.setting);
            builder.setCancelable(false); // disable outside touch for cancel
            return builder.create();
        }

        /**
         * getButton returns the button only after the dialog has been shown, which has happened by
         * onResume. Setting the button view's own click listener bypasses the dialog's automatic
         * dismiss, so the dialog stays open on bad input and closes only after a successful save.
         */
        @Override
        public void onResume() {
            super.onResume();
            final AlertDialog alertDialog = (AlertDialog) getDialog();
            if (alertDialog != null) {
                Button positive = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards against a click arriving after the fragment is detached, since
                        // the error display and the keyboard service both need the activity.
                        if (getActivity() == null) {
                            return;
                        }

                        // A blank or non-integer field makes parseInt throw NumberFormatException,
                        // which shows one generic error without a field name.
                        try {
                            int target1Value = Integer.parseInt(reservationRateTarget1.getText().toString());
                            int target2Value = Integer.parseInt(reservationRateTarget2.getText().toString());
                            int salesWeekdayValue = Integer.parseInt(salesTargetWeekday.getText().toString());
                            int salesWeekendValue = Integer.parseInt(salesTargetWeekend.getText().toString());

                            String invalidField = null;

                            // outside of range check
                            if ((target1Value > 100) || (target1Value <= 0)) {
                                invalidField = target1Label.getText().toString();
                            } else if ((target2Value > 100 || (target2Value <= 0))) {
                                invalidField = target2Label.getText().toString();
                            } else if (salesWeekdayValue <= 0) {
                                invalidField = getString(R.string.weekday_goal);
                            } else if (salesWeekendValue <= 0) {
                                invalidField = getString(R.string.weekend_goal);
                            }

                            if (invalidField != null) {
                                ((BaseActivity) getActivity()).showError(String.format(getString(R.string.msg_not_valid_common), invalidField));
                                return;
                            }

                            // target order check
                            if (target1Value >= target2Value) {
                                ((BaseActivity) getActivity()).showError(String.format(getString(R.string.msg_x_must_be_larger_than_y),
                                        target2Label.getText(), target1Label.getText()));
                                return;
                            }

                            // save all
                            AppPreferences.setDashboardGaugeTarget1(target1Value);
                            AppPreferences.setDashboardGaugeTarget2(target2Value);
                            AppPreferences.setDashboardSalesTargetWeekday(salesWeekdayValue);
                            AppPreferences.setDashboardSalesTargetWeekend(salesWeekendValue);

                        } catch (NumberFormatException e) {
                            ((BaseActivity) getActivity()).showError(String.format(getString(R.string.msg_not_valid_common), getString(R.string.value)));
                            return;
                        }

                        // emulate onSave
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The soft keyboard opened for the number fields is closed explicitly
                        // before the dialog is dismissed.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // Preferences are already written at this point, so the listener's call to
                        // updateMeters reads the new targets.
                        if (saveListener != null) {
                            saveListener.onSaved();
                        }
                        alertDialog.dismiss();
                    } //onclick
                });
            } //if
        } //onresume
    } //dialog


    /**
     * Moves the displayed day one day forward or back. The memo is saved first because saveMemo
     * dates a new note from the label; after the label changes, refresh loads the new day's note
     * into the cache.
     */
    View.OnClickListener dayChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveMemo();
            Date date = getSelectedDate();
            if (date == null) {
                date = new Date();
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int offset = 1;
            if (v != dayNextButton) {
                offset = -1;
            }
            // DAY_OF_YEAR rolls over month and year ends, so 31 December plus one gives 1 January
            // of the next year.
            cal.add(Calendar.DAY_OF_YEAR, offset);
            dateText.setText(FormatUtil.formatDateOnly(cal.getTime()));

            refresh();
        }
    };

}
