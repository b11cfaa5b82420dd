/*
 * Checks what the first launch of a fresh install leaves behind. The database file and customer
 * folder exist, the demo rows are seeded, every menu tile is shown and clickable, and the unpaid
 * banner is empty. The data-collection consent dialog has appeared, and the installed version code
 * has been recorded. startHome, waitForDemoData and openStarted are shared with the options-menu
 * test.
 */
package au.com.alrirex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.PaymentMethodMgr;
import app.db.mgr.StylistDao;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.SubscriptionUtil;
import au.com.alrirex.AppTestRunner;
import java.io.File;
import java.util.Date;
import net.alrirex.tapbiz.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class MenuActivityTest {

    /**
     * Launches home with a MAIN/LAUNCHER intent, the way the launcher starts it.
     */
    public static MenuActivity startHome() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MenuActivity.class, main).setup().get();
    }

    // the demo data is seeded on a thread of its own; waits for its last rows (the goods)
    public static void waitForDemoData() throws InterruptedException {
        // Polls up to 100 times at 100 ms, about ten seconds, until three goods rows exist. It
        // does not fail on timeout; the counts checked afterwards catch a short seed.
        for (int i = 0; i < 100 && GoodsMasterMgr.findAll().size() < 3; i++) {
            Thread.sleep(100);
        }
        // Delivers whatever the seeding posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // follows the activity's last startActivity to the screen it names and opens that screen
    public static void openStarted(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // starts in order.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // Setting up the started screen runs its creation code, so a crash there fails the test.
        Robolectric.buildActivity(expected.asSubclass(Activity.class), started).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freshInstallCreatesAndSeedsTheDatabaseAndShowsTheTiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both checks run before home is built, so the database and the customer folder must
        // already exist when the application starts.
        assertTrue(app.getDatabasePath("alrirex.db").exists());
        assertTrue(new File(AppConstants.CUSTOMER_DIR).isDirectory());
        MenuActivity home = startHome();
        waitForDemoData();

        // Seeded counts: five payment methods, three stylists and three customers. There are also
        // three bookings ending today and three goods.
        assertEquals(5, PaymentMethodMgr.findAll().size());
        assertEquals(3, StylistDao.findAll().size());
        assertEquals(3, CustomerMgr.count());
        assertEquals(3, BookingMgr.findByEndDateRange(new Date(), new Date(), false).size());
        assertEquals(3, GoodsMasterMgr.findAll().size());
        int[] tiles = {R.id.menu_customer, R.id.menu_schedule, R.id.menu_check_out, R.id.menu_catalog,
                R.id.menu_marketing, R.id.menu_stats, R.id.menu_accounting, R.id.menu_report};
        for (int id : tiles) {
            View tile = home.findViewById(id);
            assertTrue(tile.isShown());
            assertTrue(tile.hasOnClickListeners());
        }
        // The goods stock panel starts hidden.
        assertEquals(View.GONE, home.findViewById(R.id.goods_stock_layout).getVisibility());
        // unpaid: Play Billing finds no store here, the banner says nothing
        assertFalse(SubscriptionUtil.isPurchased());
        assertEquals("", ((TextView) home.findViewById(R.id.license_expire_soon)).getText().toString());
        // the first start asks for the data-collection consent and records the version
        assertEquals(home.getString(R.string.msg_data_collection_consent),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The recorded version equals the installed versionCode, so the consent question is tied
        // to this version.
        assertEquals(home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionCode,
                AppPreferences.getVersionHistoryChecked());
    }
}
