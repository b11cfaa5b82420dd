/*
 * Checks that each home menu tile leads where it should, driving the tiles the way a finger would.
 * tap sends a down event and an up event 50 ms apart, then drains the main looper so the click
 * that follows them runs. One test walks a table of tile ids and expected activity classes,
 * waiting before every tap, and then reads the privacy link in the info dialog. The other test
 * switches the package name before the menu starts and follows the goods tile to the goods master.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.MenuActivityTest;
import au.com.alrirex.activity.account.AccountPreferenceActivity;
import au.com.alrirex.activity.admin.AdminPreferenceActivity;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.catalog.CatalogPhotoListActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.marketing.MarketingPreferenceActivity;
import au.com.alrirex.activity.report.ReportPreferenceActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.activity.stats.StatsPreferenceActivity;
import java.time.Duration;
import net.alrirex.tapbiz.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class MenuFragmentTest {

    // a finger's tap: the press effect on touch, then the click
    static void tap(View view) {
        // Both events share this down time, the up event comes 50 ms later, and the point (1, 1)
        // lies inside the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // A view handles the click after ACTION_UP by posting it, so the looper has to run before
        // any activity is started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        MenuActivity home = MenuActivityTest.startHome();
        MenuActivityTest.waitForDemoData();
        // Each row pairs a tile's view id with the activity class its tap must start; because the
        // array is untyped, the loop casts each entry back.
        Object[][] tiles = {
                {R.id.menu_customer, CustomerSearchActivity.class},
                {R.id.menu_schedule, ScheduleActivity.class},
                {R.id.menu_check_out, CheckOutActivity.class},
                {R.id.menu_catalog, CatalogPhotoListActivity.class},
                {R.id.menu_marketing, MarketingPreferenceActivity.class},
                {R.id.menu_stats, StatsPreferenceActivity.class},
                {R.id.menu_accounting, AccountPreferenceActivity.class},
                {R.id.menu_report, ReportPreferenceActivity.class},
                {R.id.menu_admin, AdminPreferenceActivity.class}};
        for (Object[] tile : tiles) {
            // taps within a second of the last one are dropped
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            tap(home.findViewById((Integer) tile[0]));
            MenuActivityTest.openStarted(home, (Class<?>) tile[1]);
        }
        // The info tile opens a dialog rather than an activity, so it is checked after the loop
        // through the newest dialog.
        tap(home.findViewById(R.id.menu_info));
        TextView link = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_policy_link);
        assertEquals("https://www.tapbiz.example/privacy.php", link.getText().toString());
    }

    @Test
    public void posGoodsTileOpensTheGoodsMaster() throws Exception {
        // The static package name is changed before the menu is started, so the menu is built with
        // it, and the goods tile is reached under that package.
        BaseApplication.packageName = "net.tappos";
        MenuActivity home = MenuActivityTest.startHome();
        MenuActivityTest.waitForDemoData();
        // The same two-second wait as in the loop, so this tap is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(home.findViewById(R.id.goods_manage));
        MenuActivityTest.openStarted(home, GoodsMasterActivity.class);
    }
}
