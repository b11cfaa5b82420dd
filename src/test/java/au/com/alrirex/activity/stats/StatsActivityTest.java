/*
 * Drives the sales graph end to end: it seeds two paid bookings and two goods sales through the
 * Drive helpers, opens the statistics menu from the home screen, and then checks three things.
 * These are the stacked bar data the chart holds, the CSV handed to the share sheet, and the
 * hourly chart for one goods item. The static helpers read the chart's data set through the
 * private data field, so the assertions compare plain strings rather than chart objects.
 */
package au.com.alrirex.activity.stats;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;

import app.db.mgr.ServiceMenuDao;
import app.util.DateFormatter;
import app.util.EntityCache;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import java.util.Locale;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
public class StatsActivityTest {

    /**
     * Reads the chart view's private data field through Drive's field helper and casts its first
     * data set to bars. A chart with no data sets throws on get(0), and one holding a data set of
     * another type throws on the cast.
     */
    static BarDataSet bars(StatsActivity stats) {
        ChartData<?> data = field(stats.findViewById(R.id.chart_view), "data");
        return (BarDataSet) data.getDataSets().get(0);
    }

    /**
     * Renders each bar as its x value followed by its stacked y values, one per stack label. For
     * example, an entry at x 0 whose first two stacks hold 100 and 60 becomes "0.0[100.0, 60.0,
     * 0.0, 0.0]", so a whole chart can be compared as a list of strings.
     */
    static List<String> rows(StatsActivity stats) {
        List<String> out = new ArrayList<>();
        BarDataSet set = bars(stats);
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            out.add(e.getX() + Arrays.toString(e.getYVals()));
        }
        return out;
    }

    @Test
    public void salesGraphsByStylistAndGoodsAndExportsTheDailyList() {
        MenuActivity home = home();
        ServiceMenuMaster menu = ServiceMenuDao.listAllServiceMenus().get(0);
        Customer customer = customer("Graph Customer", "11");
        Date first = dayOfMonth(2, 10, 10);
        Date second = dayOfMonth(2, 12, 11);
        // b1 and b2 differ in their second argument and in fee (100 and 60). The first monthly bar
        // asserted below shows them in the first two stacks.
        Booking b1 = booking(customer, 0, first, 60, 100d, menu);
        Booking b2 = booking(customer, 1, second, 60, 60d, menu);
        // Both payments pass 15 as the last argument. The hourly goods chart below keeps only one
        // bar, at x 15 with 40.0, so the goods spinner choice leaves out the second payment's 25.0
        // sale.
        pay(customer, dayOfMonth(2, 10, 15), 0, Collections.singletonList(b1), goodsSale(0, 2, 40d));
        pay(customer, dayOfMonth(2, 12, 15), 0, Collections.singletonList(b2), goodsSale(1, 1, 25d));

        click(home.findViewById(R.id.menu_stats));
        StatsPreferenceActivity menuScreen = follow(home);
        // The statistics menu is a preference screen held in the activity's first fragment.
        // Clicking its graph entry starts StatsActivity, which follow then returns.
        clickPreference((androidx.preference.PreferenceFragmentCompat) menuScreen.getSupportFragmentManager().getFragments().get(0),
                menuScreen.getString(R.string.sales_data_graph));
        StatsActivity stats = follow(menuScreen);

        // service sales by stylist, monthly: the month above and this month's demo bookings, which have no fee yet
        click(stats.findViewById(R.id.button_stats_mode_service_sales));
        ((Spinner) stats.findViewById(R.id.graph_range_spinner)).setSelection(2);
        // settle runs pending work, so the range change reaches the chart before the bar count and
        // rows are read.
        settle();
        assertEquals(2, bars(stats).getEntryCount());
        assertEquals("0.0[100.0, 60.0, 0.0, 0.0]", rows(stats).get(0));
        List<String> labels = new ArrayList<>();
        // The stack labels must be every cached stylist's name in cache order, followed by the
        // localized others label.
        for (WeeklySchedule s : EntityCache.getStylists()) labels.add(s.getName());
        labels.add(stats.getString(R.string.others));
        assertEquals(labels, Arrays.asList(bars(stats).getStackLabels()));

        // the daily list of service sales goes to the share sheet as CSV
        click(stats.findViewById(R.id.button_show_data));
        // The Export button is found by its visible text anywhere in the window's decor view
        // rather than by id.
        click(byText(stats.getWindow().getDecorView(), "Export"));
        String csv = sharedText(stats);
        // Dates in the CSV are written as yyyy-MM-dd in US locale, so each seeded day appears at
        // the start of its own line, followed by its fee.
        DateFormatter iso = new DateFormatter("yyyy-MM-dd", Locale.US);
        assertTrue(csv, csv.startsWith(stats.getString(R.string.date) + "," + stats.getString(R.string.sale) + ","));
        assertTrue(csv, csv.contains("\n" + iso.format(first) + ",100.0,"));
        assertTrue(csv, csv.contains("\n" + iso.format(second) + ",60.0,"));

        // goods sales of one goods item by hour of day
        click(byText(stats.findViewById(R.id.stats_mode_segment), "Goods"));
        ((Spinner) stats.findViewById(R.id.goods_spinner)).setSelection(1);
        click(stats.findViewById(R.id.time_distribution));
        assertEquals(Collections.singletonList("15.0[40.0, 0.0, 0.0, 0.0]"), rows(stats));
    }
}
