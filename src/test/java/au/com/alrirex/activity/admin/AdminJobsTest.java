/*
 * Drives the settings hub and the admin screens under Robolectric and checks what each action
 * leaves behind in preferences, the database, files and started intents. Every case starts by
 * building the home screen, either directly or through hub(). AdminRulesTest imports hub,
 * latestDialog, message and press from here, so their static signatures are shared with it.
 * Password-guarded entries are driven by typing into the dialog's password field and pressing its
 * positive button. The scanner case posts a sticky EventBus event that carries a Scanner, which
 * answers the screen's queries with fixed values.
 */
package au.com.alrirex.activity.admin;

import static au.com.alrirex.AppFlow.click;
import static au.com.alrirex.AppFlow.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import app.db.mgr.CustomerMgr;
import app.db.mgr.GoodsMasterMgr;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.admin.masterdata.StylistCommissionActivity;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Goods;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import net.alrirex.tapbiz.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ra.e_2;
import ua.f_2;
import ua.h_2;
import ua.i_2;

/** The settings hub and the admin screens, from the home screen of a fresh install. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdminJobsTest {

    /**
     * Reaches the hub the way a user does: build the home screen, then open settings from it.
     */
    static AdminPreferenceActivity hub() {
        return AppFlow.settings(AppFlow.home());
    }

    /**
     * Casts without checking, so this throws ClassCastException while the newest dialog is not an
     * AlertDialog; latestMessage guards against that case.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog, which may still be a progress spinner. */
    static String latestMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Returning null instead of failing lets this be polled inside AppFlow.waitFor until the
        // expected message dialog replaces a progress dialog.
        return dialog instanceof AlertDialog ? message((AlertDialog) dialog) : null;
    }

    static String message(AlertDialog dialog) {
        // Both steps tolerate null: a null dialog, or a dialog with no standard message view such
        // as a list or custom-view dialog, yields null rather than an exception.
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    static void press(int button) {
        // idle() runs whatever the click posted to the main looper, such as new dialogs, started
        // activities or toasts, before the caller asserts on them.
        latestDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void entriesOpenTheirScreensAndGoodsPassThePasswordFirst() {
        // A known admin password in single mode makes the guarded entries below ask for a typed
        // password.
        AppPreferences.setAdminPassword("4321");
        AppPreferences.setSecurityAuthMethod(AppConstants.MODE_SINGLE);
        AdminPreferenceActivity hub = hub();
        PackageManager pm = hub.getPackageManager();
        int[] linked = { R.string.stylists, R.string.service_menu, R.string.payment_method, R.string.gift_voucher,
                R.string.tax_rate, R.string.schedule_booking, R.string.online_booking, R.string.loyalty_program,
                R.string.receipt_invoice, R.string.accounting, R.string.email, R.string.display_option,
                R.string.barcode_scanner, R.string.security, R.string.license, R.string.backup_restore,
                R.string.data_sync, R.string.data_import, R.string.about, R.string.reset };
        // Each listed entry must carry an intent that resolves to a declared activity, and the
        // failure message names the entry's title.
        for (int key : linked) {
            Preference entry = AppFlow.entry(hub, key);
            assertNotNull(hub.getString(key), entry.getIntent().resolveActivity(pm));
        }
        // Opening one entry for real checks that the screen takes the entry's title.
        RegionLanguageActivity display = AppFlow.open(hub, R.string.display_option);
        assertEquals(hub.getString(R.string.display_option), display.getTitle().toString());

        AppFlow.entry(hub, R.string.goods_management).performClick();
        idle();
        ((EditText) latestDialog().findViewById(R.id.password)).setText("1111");
        // The wrong password "1111" is tried first, so nothing may be started.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(hub).getNextStartedActivity());
        // A fresh click brings up a new password dialog for the correct attempt.
        AppFlow.entry(hub, R.string.goods_management).performClick();
        idle();
        ((EditText) latestDialog().findViewById(R.id.password)).setText("4321");
        press(DialogInterface.BUTTON_POSITIVE);
        GoodsMasterActivity goods = AppFlow.next(hub);
        assertEquals(hub.getString(R.string.goods_management), goods.getTitle().toString());

        // Commission rate is guarded too: the click alone starts nothing until the password is
        // accepted.
        AppFlow.entry(hub, R.string.commission_rate).performClick();
        idle();
        assertNull(shadowOf(hub).getNextStartedActivity());
        ((EditText) latestDialog().findViewById(R.id.password)).setText("4321");
        press(DialogInterface.BUTTON_POSITIVE);
        StylistCommissionActivity rates = AppFlow.next(hub);
        assertEquals(hub.getString(R.string.commission_rate), rates.getTitle().toString());
    }

    @Test
    public void loyaltySettingsSavedWithFreeItemPoints() {
        LoyaltyProgramActivity loyalty = AppFlow.open(hub(), R.string.loyalty_program);
        // Turning the program on must hide the cover view, or the clicks below would land on it.
        click(loyalty.getWindow().getDecorView(), R.id.use_loyalty_program_switch);
        assertEquals(View.GONE, loyalty.findViewById(R.id.cover).getVisibility());
        // Earning by amount spent is stored as OPTION_ON, as asserted below, and the spinner
        // position 12 is expected to come back as an expiry of 12.
        click(loyalty.getWindow().getDecorView(), R.id.earn_type_amount_spent);
        ((EditText) loyalty.findViewById(R.id.amount_to_earn_1_point)).setText("20");
        ((Spinner) loyalty.findViewById(R.id.point_expiry_spinner)).setSelection(12);
        click(loyalty.getWindow().getDecorView(), R.id.redeem_free_item);
        click(loyalty.getWindow().getDecorView(), R.id.add_free_item);
        // The goods picker is a DialogFragment that the activity adds under its own logTag.
        DialogFragment select = (DialogFragment) loyalty.getSupportFragmentManager().findFragmentByTag(loyalty.logTag);
        ExpandableListView goods = select.getDialog().findViewById(R.id.GoodsListView);
        // Clicks flat position 1, the row just under the first group's header, passing the id of
        // child 0 of group 0 so that goods is chosen.
        goods.performItemClick(null, 1, goods.getExpandableListAdapter().getChildId(0, 0));
        idle();
        ((EditText) latestDialog().findViewById(R.id.point)).setText("30");
        press(DialogInterface.BUTTON_POSITIVE);

        // No save button is pressed, so these asserts show that each control wrote its preference
        // as it changed.
        assertTrue(AppPreferences.isUseLoyaltyProgram());
        assertEquals(AppConstants.OPTION_ON, AppPreferences.getLoyaltyEarnType());
        assertEquals(20f, AppPreferences.getLoyaltyEarnSpentReqAmount(), 0f);
        assertEquals(12, AppPreferences.getLoyaltyPointExpiry());
        // FILTER_ON is the stored reward type once free-item redemption is chosen.
        assertEquals(AppConstants.FILTER_ON, AppPreferences.getLoyaltyRewardType());
        Goods free = GoodsMasterMgr.findWithLoyaltyPoints().get(0);
        assertEquals(30, free.getLoyaltyPoint().intValue());
        // The chosen goods also appears as the only row of the free-item list.
        assertEquals(1, ((android.widget.ListView) loyalty.findViewById(R.id.free_item_list)).getAdapter().getCount());
    }

    @Test
    public void languageChangeRestartsAtHomeInIt() {
        RegionLanguageActivity display = AppFlow.open(hub(), R.string.display_option);
        // Year-first order and the 12-hour clock take effect for FormatUtil at once, without a
        // restart.
        click(display.getWindow().getDecorView(), R.id.radio_button_format_ymd);
        click(display.getWindow().getDecorView(), R.id.radio_button_format_12hr);
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 7, 14, 30);
        // A fixed afternoon time checks that the year leads the date and that the hour prints as 2
        // rather than 14.
        assertTrue(FormatUtil.formatDate(c.getTime(), false).startsWith("2026"));
        assertTrue(FormatUtil.formatTime(c.getTime()).contains("2:30"));
        assertFalse(FormatUtil.formatTime(c.getTime()).contains("14"));
        // Picking German saves the code and restarts the app at home.
        click(display.getWindow().getDecorView(), R.id.radio_button_german);

        assertEquals("de", AppPreferences.getLanguageCode());
        Intent restart = shadowOf(display).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TOP makes the restart drop the screens above home from the back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Building home from the restart intent checks that the new locale reaches its resources.
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class, restart).setup().get();
        assertEquals(Locale.GERMAN.getLanguage(), home.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** A scanner attached to the capture client: answers its name and a battery at 3/4. */
    static class Scanner implements f_2 {
        @Override
        public void f(e_2 property, va.a_2 callback) {
            // Answers at once with a null first argument, echoing the requested property's i()
            // with a fixed device name that the screen is expected to show as the scanner status.
            callback.a(null, new e_2(property.i(), 0, "S740 [A1B2C3]"));
        }

        @Override
        public void b(va.a_2 callback) {
            // The packed value holds 100 in the top byte and 75 in bits 8 to 15; the screen is
            // expected to render it as "75 %".
            callback.a(null, new e_2(65803, (100 << 24) | (0 << 16) | (75 << 8), null));
        }
    }

    @Test
    public void scannerEnabledShowsDeviceNameAndBatteryFromItsEvents() {
        AdminPreferenceActivity hub = hub();
        BarcodeScannerActivity scanner = AppFlow.open(hub, R.string.barcode_scanner);
        assertEquals(View.GONE, scanner.findViewById(R.id.scanner_detail_layout).getVisibility());
        // Enabling the scanner saves the setting and finishes the screen so that it starts again.
        click(scanner.getWindow().getDecorView(), R.id.enabled);
        assertTrue(AppPreferences.isSocketMobileCaptureEnabled());
        assertTrue(scanner.isFinishing());
        // AppFlow.next builds the restarted copy, and only that copy shows the detail layout.
        BarcodeScannerActivity restarted = AppFlow.next(scanner);
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.scanner_detail_layout).getVisibility());

        // A sticky post still reaches a subscriber that registers after the post.
        EventBus.getDefault().postSticky(new i_2(new Scanner(), new h_2(8)));
        idle();
        assertEquals("Ready", ((TextView) restarted.findViewById(R.id.service_status)).getText().toString());
        assertEquals("S740 [A1B2C3]", ((TextView) restarted.findViewById(R.id.scanner_status)).getText().toString());
        assertEquals("75 %", ((TextView) restarted.findViewById(R.id.battery_level)).getText().toString());
        // Sticky events stay in the default bus after the test ends, so they are removed to keep
        // later tests from receiving this scanner.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void eraseAllDataThenReseedDemoData() throws Exception {
        ResetActivity reset = AppFlow.open(hub(), R.string.reset);
        // A customer row and a goods photo file are added so the erase is seen to remove both
        // database rows and files.
        Customer walkIn = new Customer();
        walkIn.setName("Walk-in");
        CustomerMgr.register(walkIn);
        File photo = new File(AppConstants.GOODS_DIR, "old.jpg");
        assertTrue(photo.createNewFile());

        click(reset.getWindow().getDecorView(), R.id.erase_data);
        // Confirms the erase.
        press(DialogInterface.BUTTON_POSITIVE);
        // Once erasing is done the screen offers demo data, and the poll waits until that question
        // replaces any progress dialog.
        AppFlow.waitFor(() -> reset.getString(R.string.msg_add_demo_data).equals(latestMessage()));
        assertEquals(0, CustomerMgr.search(new Customer(), 0).size());
        assertFalse(photo.exists());
        // Accepting the offer reseeds the demo data, and the saved toast marks the end of that
        // background job.
        press(DialogInterface.BUTTON_POSITIVE);
        AppFlow.waitFor(() -> reset.getString(R.string.msg_saved).equals(ShadowToast.getTextOfLatestToast()));

        // Only the three demo customers remain; the walk-in customer is gone.
        assertEquals(3, CustomerMgr.search(new Customer(), 0).size());
        assertEquals(3, GoodsMasterMgr.findAll().size());
    }

    @Test
    public void firstRunSeedsDemoData() {
        // Opening home on a fresh install is what seeds the demo data.
        AppFlow.home();
        assertEquals(3, app.db.mgr.StylistDao.findAll().size());
        assertEquals(4, app.db.mgr.ServiceMenuDao.listAllServiceMenus().size());
        assertEquals(3, CustomerMgr.search(new Customer(), 0).size());
        assertEquals("Shampoo", GoodsMasterMgr.findAll().get(0).getName());
        // Three bookings are spread over the first two stylists; only their sum is checked, not
        // the split.
        assertEquals(3, app.db.mgr.BookingMgr.findByStylistId(app.db.mgr.StylistDao.findAll().get(0).getId()).size()
                + app.db.mgr.BookingMgr.findByStylistId(app.db.mgr.StylistDao.findAll().get(1).getId()).size());
    }

    @Test
    public void aboutShowsVersionAndLicencesAndDebugCopiesTheDatabase() throws Exception {
        AdminPreferenceActivity hub = hub();
        AboutInfoActivity about = AppFlow.open(hub, R.string.about);
        String version = hub.getPackageManager().getPackageInfo(hub.getPackageName(), 0).versionName;
        // The version label is "V " followed by the package's versionName.
        assertEquals("V " + version, ((TextView) about.findViewById(R.id.version)).getText().toString());
        String eula = ((TextView) about.findViewById(R.id.eula)).getText().toString();
        assertTrue(eula.contains(hub.getString(R.string.app_name)));
        // The EULA must have its app-name placeholder replaced by the app's name.
        assertFalse(eula.contains("@@app_name@@"));
        assertTrue(((TextView) about.findViewById(R.id.third_party_license)).getText().length() > 0);

        // declared in the manifest, started by nothing: opened as Android would open it
        AdminDebugActivity debug = Robolectric.buildActivity(AdminDebugActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdminDebugActivity.class)).setup().get();
        // The debug screen copies the database into the debug folder, which is checked by equal
        // length, and then finishes itself.
        File copy = new File(AppConstants.FILES_DIR + "/debug/alrirex.db");
        assertEquals(new File(AppConstants.DATABASE_FILE).length(), copy.length());
        assertTrue(debug.isFinishing());
    }
}
