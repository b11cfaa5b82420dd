/*
 * Checks how GraphUtil.populateBarChart places and labels the bars for two chart modes. bars reads
 * the chart's data field through Drive.field and writes each entry of the first data set as
 * label@x[y values], separated by spaces. In day-of-week mode a key is a weekday number and
 * becomes both the bar's x and a short day name. In daily mode x counts days from the first key
 * and the label is the date, so 1 March is at 0 and 4 March at 3.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.formatter.ValueFormatter;

import au.com.alrirex.AppTestRunner;
import au.com.alrirex.Drive;

@RunWith(AppTestRunner.class)
public class GraphUtilTest {

    static String bars(BarChart chart) {
        ChartData<?> data = Drive.field(chart, "data");
        // Only the first data set is read, which is enough for the single-value bars used here.
        BarDataSet set = (BarDataSet) data.getDataSets().get(0);
        ValueFormatter label = chart.getXAxis().getValueFormatter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < set.getEntryCount(); i++) {
            float x = set.getEntryForIndex(i).getX();
            // The label comes from the x axis's own formatter, so it is the text the chart would
            // draw under that bar.
            b.append(label.getFormattedValue(x)).append('@').append(x).append(Arrays.toString(set.getEntryForIndex(i).getYVals())).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void barsArePlacedAndLabelledByDayOfWeekAndByDay() {
        BarChart chart = new BarChart(RuntimeEnvironment.getApplication());
        Map<Long, Float[]> weekdays = new TreeMap<>();
        weekdays.put(0L, new Float[]{3f}); // SQLite's %w: Sunday
        weekdays.put(6L, new Float[]{1f}); // Saturday
        GraphUtil.populateBarChart(weekdays, GraphUtil.ChartMode.MODE_DAY_OF_WEEK_DIST, GraphUtil.ItemKind.goods, chart);
        // Keys 0 and 6 give Sun at x 0 and Sat at x 6; days without a key get no bar.
        assertEquals("Sun@0.0[3.0] Sat@6.0[1.0]", bars(chart));

        Map<Long, Float[]> days = new TreeMap<>();
        days.put(new GregorianCalendar(2024, Calendar.MARCH, 1).getTimeInMillis(), new Float[]{5f});
        // The TreeMap keeps the keys ascending, so 1 March is the first key.
        days.put(new GregorianCalendar(2024, Calendar.MARCH, 4).getTimeInMillis(), new Float[]{7f});
        GraphUtil.populateBarChart(days, GraphUtil.ChartMode.MODE_DAILY_TOTAL, GraphUtil.ItemKind.goods, chart);
        // 4 March is three days after 1 March, so its bar sits at x 3.0, and the two days between
        // have no entries.
        assertEquals("24/3/1@0.0[5.0] 24/3/4@3.0[7.0]", bars(chart));
    }
}
