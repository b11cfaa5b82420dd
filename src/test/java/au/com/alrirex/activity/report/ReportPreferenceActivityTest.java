/*
 * Opens the report menu from home and checks that each of its four entries starts the matching
 * report activity.
 */
package au.com.alrirex.activity.report;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.assertEquals;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;

import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
public class ReportPreferenceActivityTest {

    @Test
    public void reportMenuOpensEachReport() {
        MenuActivity home = home();
        click(home.findViewById(R.id.menu_report));
        ReportPreferenceActivity menu = follow(home);
        // The first fragment in the manager is taken as the preference list, and the same fragment
        // is clicked for every entry.
        PreferenceFragmentCompat entries = (PreferenceFragmentCompat) menu.getSupportFragmentManager().getFragments().get(0);

        clickPreference(entries, menu.getString(R.string.yearly_report));
        assertEquals(AnnualReportActivity.class, follow(menu).getClass());
        clickPreference(entries, menu.getString(R.string.sales_report));
        assertEquals(SalesReportActivity.class, follow(menu).getClass());
        clickPreference(entries, menu.getString(R.string.sales_projection));
        assertEquals(SalesProjectionActivity.class, follow(menu).getClass());
        clickPreference(entries, menu.getString(R.string.uncollected_sales));
        assertEquals(UncollectedSalesActivity.class, follow(menu).getClass());
    }
}
