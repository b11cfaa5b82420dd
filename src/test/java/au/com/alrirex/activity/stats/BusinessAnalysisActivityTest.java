/*
 * Seeds customers, bookings and payments, then opens business analysis from the stats menu for
 * last month and checks the averages, rates and sales ranking that the screen renders.
 */
package au.com.alrirex.activity.stats;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.db.mgr.BookingMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.ServiceMenuDao;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
public class BusinessAnalysisActivityTest {

    /**
     * Each child row of a group becomes "rank name qty sales", built with a null convertView and
     * read through text.
     */
    static List<String> group(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            View row = adapter.getChildView(group, i, false, null, list);
            rows.add(text(row, R.id.rank) + " " + text(row, R.id.name) + " " + text(row, R.id.qty) + " " + text(row, R.id.sales));
        }
        return rows;
    }

    @Test
    public void lastMonthsCustomersAndSalesRanking() {
        MenuActivity home = home();
        List<ServiceMenuMaster> menus = ServiceMenuDao.listAllServiceMenus();
        // The cut and the colour are the first and third services in the stored list.
        ServiceMenuMaster cut = menus.get(0), colour = menus.get(2);
        Customer woman = customer("Regular Woman", "11");
        Customer man = customer("New Man", "12");
        Booking earlier = booking(woman, 0, dayOfMonth(2, 10, 10), 60, 80d, cut);
        pay(woman, earlier.getEndDateTime(), 0, Collections.singletonList(earlier));
        // Only "again" and "first" count as last month's sales: the female average of 100.00
        // covers "again" alone, while "earlier" still gives the woman's repeat interval.
        Booking again = booking(woman, 0, dayOfMonth(1, 10, 10), 60, 100d, cut);
        again.setServiceCompleteFlg(true);
        BookingMgr.updateBooking(again);
        Booking first = booking(man, 1, dayOfMonth(1, 12, 10), 60, 60d, cut, colour);
        // The payment for "again" also carries a goods sale, and that sale shows up in the goods
        // ranking.
        pay(woman, again.getEndDateTime(), 0, Collections.singletonList(again), goodsSale(0, 2, 40d));
        pay(man, first.getEndDateTime(), 0, Collections.singletonList(first));

        click(home.findViewById(R.id.menu_stats));
        StatsPreferenceActivity menu = follow(home);
        clickPreference((androidx.preference.PreferenceFragmentCompat) menu.getSupportFragmentManager().getFragments().get(0),
                menu.getString(R.string.business_analysis));
        BusinessAnalysisActivity analysis = follow(menu);
        pick((Spinner) analysis.findViewById(R.id.term), analysis.getString(R.string.last_month));

        View page = analysis.findViewById(R.id.averageSalesServiceTotal).getRootView();
        assertEquals("100.00", text(page, R.id.averageSalesServiceFemale));
        assertEquals("60.00", text(page, R.id.averageSalesServiceMale));
        // The total is (100 + 60) / 2 = 80.00, shown with the working "160.00 / 2".
        assertEquals("80.00", text(page, R.id.averageSalesServiceTotal));
        assertEquals("160.00 / 2", text(page, R.id.averageSalesServiceTotalExp));
        // Whole days between the woman's two visits, by integer division of the milliseconds,
        // formatted as money; 30 days gives 30.00. The man came once, so his interval is 0.00.
        String interval = FormatUtil.formatMoney((double) ((again.getStartDateTime().getTime() - earlier.getStartDateTime().getTime()) / 86400000L));
        assertEquals(Arrays.asList(interval, "0.00", interval), Arrays.asList(text(page, R.id.repeatIntervalFemale),
                text(page, R.id.repeatIntervalMale), text(page, R.id.repeatIntervalTotal)));
        assertEquals(analysis.getString(R.string.exp_new_customer_rate, 1, 2), text(page, R.id.newCustomerRateExp));
        // One new customer out of two gives 50.00.
        assertEquals("50.00", text(page, R.id.newCustomerRate));
        assertEquals(analysis.getString(R.string.exp_no_show_rate, 1, 2), text(page, R.id.noShowRateExp));
        assertEquals(analysis.getString(R.string.exp_average_sales_per_payment, "40.00", 1), text(page, R.id.exp_average_sales_per_payment));

        // sales ranking: the fee of a booking is shared among its menus by their prices
        ExpandableListView ranking = analysis.findViewById(R.id.rankingList);
        // The 60 for "first" is split by price: with a cut at 30 and a colour at 50, the cut gets
        // 60 × 30 / 80 = 22.5 and the colour 37.5. So the cut shows quantity 2 and sales of 100
        // plus its share.
        double cutShare = 60 * cut.getPrice() / (cut.getPrice() + colour.getPrice());
        List<String> services = new ArrayList<>(Arrays.asList(
                cut.getMenu() + " 2 " + FormatUtil.formatNumberPlain(100 + cutShare),
                colour.getMenu() + " 1 " + FormatUtil.formatNumberPlain(60 - cutShare)));
        assertEquals(Arrays.asList("1 " + services.get(0), "2 " + services.get(1)), group(ranking, 0));
        // Group 1 holds goods: the first goods item, with quantity 2 and sales of 40.00.
        assertEquals(Collections.singletonList("1 " + GoodsMasterMgr.findAll().get(0).getName() + " 2 40.00"), group(ranking, 1));
    }
}
