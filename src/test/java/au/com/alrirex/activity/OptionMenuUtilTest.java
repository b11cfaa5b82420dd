/*
 * Builds home's options menu into a RoboMenu and checks that the visible items are exactly the six
 * expected ids. It then clicks each one in insertion order and opens the screen that click starts.
 * Hidden items are skipped, so only a missing or an extra visible id fails the key-set check.
 */
package au.com.alrirex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.admin.AdminPreferenceActivity;
import au.com.alrirex.activity.catalog.CatalogPhotoListActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import java.util.LinkedHashMap;
import java.util.Map;
import net.alrirex.tapbiz.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;

@RunWith(AppTestRunner.class)
public class OptionMenuUtilTest {

    @Test
    public void eachOptionMenuItemOpensItsScreen() throws Exception {
        MenuActivity home = MenuActivityTest.startHome();
        MenuActivityTest.waitForDemoData();
        // LinkedHashMap keeps the click order fixed. The key-set comparison itself is Set equality
        // and ignores order.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.menu_home, MenuActivity.class);
        screens.put(R.id.menu_schedule, ScheduleActivity.class);
        screens.put(R.id.menu_customer, CustomerSearchActivity.class);
        screens.put(R.id.menu_catalog, CatalogPhotoListActivity.class);
        screens.put(R.id.menu_checkout, CheckOutActivity.class);
        screens.put(R.id.menu_setting, AdminPreferenceActivity.class);

        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        Map<Integer, Class<?>> shown = new LinkedHashMap<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                // An unexpected id maps to null here, but only the keys are compared, so it fails
                // through the key sets.
                shown.put(item.getItemId(), screens.get(item.getItemId()));
            }
        }
        assertEquals(screens.keySet(), shown.keySet());
        for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
            // openStarted removes the intent this click started, so each later click is checked
            // against its own intent.
            shadowOf(home).clickMenuItem(e.getKey());
            MenuActivityTest.openStarted(home, e.getValue());
        }
    }
}
