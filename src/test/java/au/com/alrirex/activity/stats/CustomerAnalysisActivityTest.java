/*
 * Seeds two customers' bookings, opens customer analysis from the stats menu for last month, picks
 * the first customer type, and checks the ranking of customers by sales on the next page.
 */
package au.com.alrirex.activity.stats;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.db.mgr.ServiceMenuDao;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
public class CustomerAnalysisActivityTest {

    /**
     * Each row becomes "rank name sales", built with a null convertView so that rows off screen
     * count too.
     */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            out.add(text(row, R.id.rank) + " " + text(row, R.id.name) + " " + text(row, R.id.sales));
        }
        return out;
    }

    @Test
    public void valuedCustomersOfLastMonth() {
        MenuActivity home = home();
        ServiceMenuMaster cut = ServiceMenuDao.listAllServiceMenus().get(0);
        Customer often = customer("Often", "11");
        Customer once = customer("Once", "12");
        // Often's two last-month bookings add up to 100 + 50 = 150.00.
        booking(often, 0, dayOfMonth(1, 3, 10), 60, 100d, cut);
        booking(often, 0, dayOfMonth(1, 17, 10), 60, 50d, cut);
        booking(once, 1, dayOfMonth(1, 5, 10), 60, 120d, cut);
        // This booking is left out of last month: Once ranks on 120.00 alone, not 620.00.
        booking(once, 1, dayOfMonth(0, 1, 0), 60, 500d, cut);

        click(home.findViewById(R.id.menu_stats));
        StatsPreferenceActivity menu = follow(home);
        clickPreference((androidx.preference.PreferenceFragmentCompat) menu.getSupportFragmentManager().getFragments().get(0),
                menu.getString(R.string.customer_analysis));
        CustomerAnalysisActivity analysis = follow(menu);
        pick((Spinner) analysis.findViewById(R.id.term), analysis.getString(R.string.last_month));

        ViewPager pages = analysis.findViewById(R.id.view_pager_main);
        ListView types = (ListView) ((androidx.fragment.app.FragmentStatePagerAdapter) pages.getAdapter()).getItem(0).getView();
        // Tapping the first customer type moves the pager on to the ranking page, and settle lets
        // that move finish.
        types.performItemClick(types.getChildAt(0), 0, 0);
        settle();

        assertEquals(1, pages.getCurrentItem());
        ListView ranking = (ListView) ((androidx.fragment.app.FragmentStatePagerAdapter) pages.getAdapter()).getItem(1).getView();
        assertEquals(Arrays.asList("1 Often 150.00", "2 Once 120.00"), rows(ranking));
    }
}
