/*
 * Fills an MPAndroidChart BarChart with stacked bars from a map of x keys to per-segment values.
 * For the period-total modes the keys are timestamps in milliseconds, turned into unit offsets
 * from the earliest key. The hour and weekday distributions use the key directly as x. An x-axis
 * formatter rebuilds a date label from the earliest key and the x value. Segments are labelled
 * from stylists or goods plus a final others entry, and a fixed visible window is set, with period
 * modes scrolled toward the current time.
 */
package app.util;

import android.graphics.Color;

import app.db.mgr.GoodsMasterMgr;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.WeeklySchedule;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class GraphUtil {
    public enum ChartMode { MODE_DAILY_TOTAL, MODE_WEEKLY_TOTAL, MODE_MONTHLY_TOTAL, MODE_YEARLY_TOTAL, MODE_TIME_DIST, MODE_DAY_OF_WEEK_DIST }
    public enum ItemKind { service, goods }

    /**
     * Hex RGB strings without the leading #; createColors cycles through them.
     */
    static String[] colorPalette = { "4DD0E1", "FF9100", "F48FB1", "4CAF50", "FF0000", "00FF00", "0000FF", "FFFF00", "FF00FF", "00FFFF", "CCCCCC", "800000", "008000", "000080", "808000", "800080", "008080", "808080", "C00000", "00C000", "0000C0", "C0C000", "C000C0", "00C0C0", "C0C0C0", "400000", "004000", "000040", "404000", "400040", "004040", "404040", "200000", "002000", "000020", "202000", "200020", "002020", "202020", "600000", "006000", "000060", "606000", "600060", "006060", "606060", "A00000", "00A000", "0000A0", "A0A000", "A000A0", "00A0A0", "A0A0A0", "E00000", "00E000", "0000E0", "E0E000", "E000E0", "00E0E0", "E0E0E0" };

    /**
     * Colour i is palette entry i modulo the palette length, so large counts repeat colours. Alpha
     * 180 of 255 keeps bars slightly see-through.
     */
    public static int[] createColors(int num) {
        int[] colors = new int[num];
        for(int i = 0 ; i < num ; i++) {
            int color = Color.parseColor("#" + colorPalette[i % colorPalette.length]);
            colors[i] = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 180);
        }
        return colors;
    }

    /**
     * values holds one Float array per x key, and each array becomes one stacked bar; kind chooses
     * the stack labels.
     */
    public static void populateBarChart(final Map<Long, Float[]> values, ChartMode mode, ItemKind kind, BarChart chart) {
        // A null or empty map clears the chart and leaves its styling untouched.
        if(values == null || values.size() == 0) {
            chart.clear();
            return;
        }

        // style
        chart.setGridBackgroundColor(chart.getContext().getResources().getColor(R.color.webview_background));
        chart.setDrawGridBackground(true);
        chart.setDrawBorders(true);
        chart.setExtraTopOffset(5);
        chart.setExtraBottomOffset(5);
        chart.setFitBars(true);  // Set to true to make the first and last bar completely visible

        Legend legend = chart.getLegend();
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setTextSize(12);
        legend.setWordWrapEnabled(true);

        // hide description
        chart.getDescription().setEnabled(false);

        // x axis
        XAxis xAxis =  chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        // A zero floor and granularity 1 on both y axes keep the labels on whole numbers starting
        // at zero.
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisRight().setAxisMinimum(0f);

        chart.getAxisLeft().setGranularity(1f);
        chart.getAxisLeft().setGranularityEnabled(true);
        chart.getAxisRight().setGranularity(1f);
        chart.getAxisRight().setGranularityEnabled(true);


        Iterator<Map.Entry<Long, Float[]>> iterator = values.entrySet().iterator();

        // get min date (for MODE_DAILY_TOTAL, MODE_WEEKLY_TOTAL, MODE_MONTHLY_TOTAL, MODE_YEARLY_TOTAL)
        long minDate = Collections.min(values.keySet()).longValue();

        // populate graph data
        List<BarEntry> barEntriesList = new ArrayList<BarEntry>();

        // set x axis label
        final long xAxisUnit;
        String dateFormatPattern = "";
        chart.getXAxis().setLabelRotationAngle(0f);
        xAxis.setGranularity(1f);
        // Patterns: "ha" shows the hour with an AM/PM marker (e.g. 2PM), and "EEE" the short
        // weekday name, both in the default locale.
        if(mode == ChartMode.MODE_TIME_DIST) {
            xAxisUnit = 1;
            dateFormatPattern = "ha";
        } else if(mode == ChartMode.MODE_DAY_OF_WEEK_DIST) {
            xAxisUnit = 1;
            xAxis.setGranularityEnabled(true);
            dateFormatPattern = "EEE";
        } else { // period totals
            if(mode == ChartMode.MODE_DAILY_TOTAL) {
                // Units are fixed lengths in milliseconds: one day, seven days, 30 days and 365
                // days.
                xAxisUnit = 86400000L;
                dateFormatPattern = "yy/M/d";
            } else if(mode == ChartMode.MODE_WEEKLY_TOTAL) {
                xAxisUnit = 604800000L;
                dateFormatPattern = "yy/M/d";
            } else if(mode == ChartMode.MODE_MONTHLY_TOTAL) {
                xAxisUnit = 2592000000L;
                dateFormatPattern = "MMM";
            } else if(mode == ChartMode.MODE_YEARLY_TOTAL) {
                xAxisUnit = 31536000000L;
                dateFormatPattern = "yyyy";
            } else {
                xAxisUnit = 86400000L;
            }
        }
        // need as member, must be final
        final SimpleDateFormat formatter = new SimpleDateFormat(dateFormatPattern, Locale.getDefault());

        // populate
        while(iterator.hasNext()) {
            Map.Entry<Long, Float[]> entry = iterator.next();
            LogUtil.logDebugFormat("GraphUtil", "item value array : %s", Arrays.toString(entry.getValue()));

            // x = diff of date for week/month/year, x = the value itself for time/day of week
            BarEntry barEntry;
            if(mode == ChartMode.MODE_TIME_DIST || mode == ChartMode.MODE_DAY_OF_WEEK_DIST) {
                // In these modes the key itself is the x value; e.g. 14 is labelled 2PM.
                barEntry = new BarEntry(entry.getKey(), org.apache.commons.lang3.ArrayUtils.toPrimitive(entry.getValue()));
            } else {
                // Example in monthly mode: a key 61 days after minDate gives x = 61 / 30 ≈ 2.03,
                // which the axis formatter truncates to 2 months after minDate.
                barEntry = new BarEntry((float)(entry.getKey() - minDate) / xAxisUnit, org.apache.commons.lang3.ArrayUtils.toPrimitive(entry.getValue()));
            }
            LogUtil.logDebugFormat("GraphUtil", "x axis %f days since first date", barEntry.getX());
            barEntriesList.add(barEntry);
        }

        // Create a data set of our bar entries
        BarDataSet barDataSet = new BarDataSet(barEntriesList, "");
        List<String> stackLabels = new ArrayList<String>();
        // Segment i of every bar takes stackLabels[i] and colour i, so each value array is read in
        // this order: stylists, then kennel on the grooming app, or else all goods, with others
        // last.
        if(kind == ItemKind.service) {
            for (WeeklySchedule stylist : EntityCache.getStylists()) {
                stackLabels.add(stylist.getName());
            }
            if(PackageUtil.isTapGroomApp()) stackLabels.add(chart.getContext().getString(R.string.kennel));
        } else {
            for(Goods goods : GoodsMasterMgr.findAll()) {
                stackLabels.add(goods.getName());
            }
        }
        stackLabels.add(chart.getContext().getString(R.string.others));
        barDataSet.setStackLabels(stackLabels.toArray(new String[0]));
        // blank labels for the bar values
        final String emptyString = "";
        barDataSet.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                return emptyString;
            }
        });

        int[] colorArray = createColors(stackLabels.size());
        barDataSet.setColors(colorArray);

        // The chart.invalidate method must have been called AFTER the setData method.
        final BarData barData = new BarData(barDataSet);

        // The mode is copied into a final local so the anonymous formatter can read it.
        final ChartMode currentMode = mode;
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                Calendar timeEntry = Calendar.getInstance();
                // Labels are rebuilt from the earliest key. In hour and weekday modes only the
                // hour or weekday shown by the pattern matters, so the date part of minDate has no
                // effect there.
                timeEntry.setTimeInMillis(minDate);
                if(currentMode == ChartMode.MODE_TIME_DIST) {
                    timeEntry.set(Calendar.HOUR_OF_DAY, (int)v);
                } else if(currentMode == ChartMode.MODE_DAY_OF_WEEK_DIST) {
                    // x is the SQLite weekday, 0 for Sunday; Calendar counts Sunday as 1
                    timeEntry.set(Calendar.DAY_OF_WEEK, (int)v + 1);
                } else if(currentMode == ChartMode.MODE_WEEKLY_TOTAL) {
                    timeEntry.add(Calendar.WEEK_OF_YEAR, (int) v);
                } else if(currentMode == ChartMode.MODE_MONTHLY_TOTAL) {
                    timeEntry.add(Calendar.MONTH, (int) v);
                    // need year for January
                    if (timeEntry.get(Calendar.MONTH) == 0) {
                        return new SimpleDateFormat("yyyy/MMM", Locale.getDefault()).format(timeEntry.getTime());
                    }

                } else if(currentMode == ChartMode.MODE_YEARLY_TOTAL) {
                    timeEntry.add(Calendar.YEAR, (int) v);
                } else {
                    // Daily totals add whole days; x 2.0 shows minDate plus two days.
                    timeEntry.add(Calendar.DAY_OF_YEAR, (int) v);
                }
                return formatter.format(timeEntry.getTime());
            }
        });

        chart.setData(barData);

        chart.animateXY(1000, 1000);
        chart.invalidate();

        int visibleRange = -1;
        if(mode == ChartMode.MODE_TIME_DIST) {
            // Read after setData, once the axis range reflects the data; hours 8 to 17 give a
            // window of 10.
            visibleRange = (int)(xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) + 1;
        } else if(mode == ChartMode.MODE_DAY_OF_WEEK_DIST) {
            visibleRange = 7;
        } else {
            if(mode == ChartMode.MODE_DAILY_TOTAL) {
                visibleRange = BaseApplication.tablet ? 60 : 45;
            } else if(mode == ChartMode.MODE_WEEKLY_TOTAL) {
                visibleRange = 30;
            } else if(mode == ChartMode.MODE_MONTHLY_TOTAL) {
                visibleRange = 12;
            } else if(mode == ChartMode.MODE_YEARLY_TOTAL) {
                visibleRange = 10;
            }

            // set scroll position
            long scrollOffset = (Calendar.getInstance().getTimeInMillis() - minDate) / xAxisUnit;
            LogUtil.logDebugFormat("GraphUtil", "x offset : %d", scrollOffset);
            // The offset is the number of whole units from minDate to now, so the view scrolls
            // toward the current period; e.g. 100 days after minDate in daily mode gives x 100.
            chart.moveViewToAnimated(scrollOffset, 0f, null, 1000L);
        }

        // Setting the maximum and minimum to the same value fixes the window width, so zooming
        // cannot change how many x units are shown.
        chart.setVisibleXRangeMaximum(visibleRange);
        chart.setVisibleXRangeMinimum(visibleRange);

    }
}
