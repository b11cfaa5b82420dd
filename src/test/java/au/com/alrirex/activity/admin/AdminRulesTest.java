/*
 * Checks the rules behind the settings hub and the admin screens: which entries a POS build hides,
 * when the goods and commission entries ask for a password, what clearing settings and removing
 * demo data keep, how a language code becomes a locale, and how the scanner and loyalty screens
 * react to edge input. It reuses hub, latestDialog, message and press from AdminJobsTest and
 * drives screens through AppFlow. Preferences and the static package name are set before hub() or
 * home() is called, so the screens read them when they are created.
 */
package au.com.alrirex.activity.admin;

import static au.com.alrirex.AppFlow.click;
import static au.com.alrirex.AppFlow.idle;
import static au.com.alrirex.activity.admin.AdminJobsTest.hub;
import static au.com.alrirex.activity.admin.AdminJobsTest.latestDialog;
import static au.com.alrirex.activity.admin.AdminJobsTest.message;
import static au.com.alrirex.activity.admin.AdminJobsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;

import app.db.mgr.CustomerMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.PetDao;
import app.db.mgr.ServicedPetMgr;
import app.db.mgr.ServiceMenuDao;
import app.db.mgr.StylistDao;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.SystemUtil;
import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.admin.masterdata.StylistCommissionActivity;
import au.com.alrirex.db.entity.Customer;

import java.util.Locale;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The rules the settings hub and the admin screens rest on. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdminRulesTest {

    @Test
    public void posBuildHidesStaffServiceGoodsAndOnlineEntries() {
        // Set before hub(), so the hub is created under the POS package name.
        BaseApplication.packageName = "net.tappos";
        AdminPreferenceActivity hub = hub();
        for (int key : new int[] { R.string.stylists, R.string.commission_rate, R.string.service_menu,
                R.string.goods_management, R.string.schedule_booking, R.string.online_booking, R.string.loyalty_program,
                R.string.license }) {
            // A null entry means the entry is absent from the hub, not only disabled.
            assertNull(hub.getString(key), AppFlow.entry(hub, key));
        }
        // Payment and tax entries remain in the POS build.
        assertNotNull(AppFlow.entry(hub, R.string.payment_method));
        assertNotNull(AppFlow.entry(hub, R.string.tax_rate));
    }

    @Test
    public void commissionOpensWithoutAskingWhenAccountingIsNotProtected() {
        AppPreferences.setAdminPassword("4321");
        AppPreferences.setSecurityAuthMethod(AppConstants.MODE_SINGLE);
        // With accounting not protected, the commission entry opens at once even though a password
        // is set; the same entry asked for the password in AdminJobsTest.
        AppPreferences.setAccountingPasswordProtected(false);
        AdminPreferenceActivity hub = hub();
        StylistCommissionActivity rates = AppFlow.open(hub, R.string.commission_rate);
        assertEquals(hub.getString(R.string.commission_rate), rates.getTitle().toString());
    }

    @Test
    public void fingerprintModeWithoutHardwareFallsBackToThePassword() {
        // The permission is granted, but the emulated device reports no fingerprint hardware, so
        // multi mode cannot run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        AppPreferences.setAdminPassword("4321");
        AppPreferences.setSecurityAuthMethod(AppConstants.MODE_MULTI);
        AdminPreferenceActivity hub = hub();
        AppFlow.entry(hub, R.string.goods_management).performClick();
        idle();
        // The first click starts nothing and downgrades the stored method to single.
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertEquals(AppConstants.MODE_SINGLE, AppPreferences.getSecurityAuthMethod());

        // Because of that downgrade, the second click shows the typed-password dialog, which opens
        // goods management.
        AppFlow.entry(hub, R.string.goods_management).performClick();
        idle();
        ((EditText) latestDialog().findViewById(R.id.password)).setText("4321");
        press(DialogInterface.BUTTON_POSITIVE);
        GoodsMasterActivity goods = AppFlow.next(hub);
        assertNotNull(goods);
    }

    @Test
    public void clearSettingsRestartsAtHome() {
        AppPreferences.setAdminPassword("4321");
        ResetActivity reset = AppFlow.open(hub(), R.string.reset);
        click(reset.getWindow().getDecorView(), R.id.clear_setting);
        press(DialogInterface.BUTTON_POSITIVE);
        // Clearing settings brings back the default admin password, which differs from the "4321"
        // set above.
        assertEquals("0000", AppPreferences.getAdminPassword());
        Intent restart = shadowOf(reset).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), restart.getComponent().getClassName());
        // The restart goes to home with CLEAR_TOP, as a language change does.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(reset.getString(R.string.msg_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeDemoRecordsDeletesDemoCustomersAndRetiresTheRest() {
        ResetActivity reset = AppFlow.open(hub(), R.string.reset);
        Customer regular = new Customer();
        regular.setName("Regular");
        // A non-demo customer shows what removal keeps.
        CustomerMgr.register(regular);
        click(reset.getWindow().getDecorView(), R.id.remove_demo_data);
        // Before anything is removed, the confirmation lists the demo customer and demo goods
        // names joined by commas.
        String listed = message(latestDialog());
        assertTrue(listed, listed.contains("Demo Customer 1, Demo Customer 2, Demo Customer 3"));
        assertTrue(listed, listed.contains("Shampoo, Treatment, Hair wax"));
        press(DialogInterface.BUTTON_POSITIVE);
        AppFlow.waitFor(() -> reset.getString(R.string.msg_deleted).equals(ShadowToast.getTextOfLatestToast()));

        // The regular customer is the only row left, because demo customers are deleted outright.
        assertEquals("Regular", CustomerMgr.search(new Customer(), 0).get(0).getName());
        assertEquals(1, CustomerMgr.search(new Customer(), 0).size());
        assertEquals(0, GoodsMasterMgr.findAll().size());
        // Demo goods stay as deleted rows, so only the including-deleted query still finds all 3.
        assertEquals(3, GoodsMasterMgr.findAllIncludingDeleted().size());
        // Stylists and service menus are retired, so none remain in the active lists.
        assertEquals(0, StylistDao.findActive().size());
        assertEquals(0, ServiceMenuDao.listServiceMenus().size());
    }

    @Test
    public void languageKeepsTheDeviceCountryExceptForChinese() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        AppPreferences.setLanguageCode("fr");
        // Any language other than Chinese keeps the device's default country.
        Locale french = SystemUtil.updateLocale(app).getResources().getConfiguration().getLocales().get(0);
        assertEquals("fr", french.getLanguage());
        assertEquals(Locale.getDefault().getCountry(), french.getCountry());
        AppPreferences.setLanguageCode("zh");
        Locale chinese = SystemUtil.updateLocale(app).getResources().getConfiguration().getLocales().get(0);
        assertEquals("zh", chinese.getLanguage());
        // Chinese gets an empty country.
        assertEquals("", chinese.getCountry());
    }

    @Test
    public void scannerDisabledHidesItsDetailsWithoutRestart() {
        // Capture is already enabled, so the details show as soon as the screen opens.
        AppPreferences.setSocketMobileCaptureEnabled(true);
        BarcodeScannerActivity scanner = AppFlow.open(hub(), R.string.barcode_scanner);
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.scanner_detail_layout).getVisibility());
        click(scanner.getWindow().getDecorView(), R.id.disabled);
        assertFalse(AppPreferences.isSocketMobileCaptureEnabled());
        assertEquals(View.GONE, scanner.findViewById(R.id.scanner_detail_layout).getVisibility());
        // Disabling hides the details in place; unlike enabling in AdminJobsTest, the screen does
        // not finish.
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void loyaltyDiscountUnitChangeResetsTheAmountAndAPointNeedsANumber() {
        LoyaltyProgramActivity loyalty = AppFlow.open(hub(), R.string.loyalty_program);
        ((EditText) loyalty.findViewById(R.id.discount_amount)).setText("10");
        // Typing saves the amount at once.
        assertEquals(10f, AppPreferences.getLoyaltyDiscountAmount(), 0f);
        boolean percent = AppPreferences.getLoyaltyDiscountType() == AppConstants.GRID_OFF;
        // Clicks whichever unit is not current, judged by comparing the stored type with GRID_OFF.
        click(loyalty.getWindow().getDecorView(), percent ? R.id.disc_by_amount : R.id.disc_by_percent);
        // Changing the unit resets both the field and the stored amount to zero.
        assertEquals("0", ((EditText) loyalty.findViewById(R.id.discount_amount)).getText().toString());
        assertEquals(0f, AppPreferences.getLoyaltyDiscountAmount(), 0f);

        click(loyalty.getWindow().getDecorView(), R.id.redeem_free_item);
        click(loyalty.getWindow().getDecorView(), R.id.add_free_item);
        DialogFragment select = (DialogFragment) loyalty.getSupportFragmentManager().findFragmentByTag(loyalty.logTag);
        ExpandableListView goods = select.getDialog().findViewById(R.id.GoodsListView);
        // Same pick as in AdminJobsTest: flat position 1 with the id of child 0 of group 0.
        goods.performItemClick(null, 1, goods.getExpandableListAdapter().getChildId(0, 0));
        idle();
        ((EditText) latestDialog().findViewById(R.id.point)).setText("");
        // An empty point value is refused with the not-valid message naming the point field.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(loyalty.getString(R.string.msg_not_valid_common, loyalty.getString(R.string.point)),
                message(latestDialog()));
        // Nothing is saved after the refusal, so no goods has loyalty points.
        assertEquals(0, GoodsMasterMgr.findWithLoyaltyPoints().size());
    }

    @Test
    public void groomFirstRunAlsoSeedsPetsAndTheirVisits() {
        // The groom package name is set before home seeds its data.
        BaseApplication.packageName = "net.tapgroom";
        MenuActivity home = AppFlow.home();
        Customer first = CustomerMgr.search(new Customer(), 0).get(0);
        // Pets and their visits are written after home opens, so the test polls until the first
        // customer has two pets and the second pet has one visit.
        AppFlow.waitFor(() -> PetDao.listAllPetsByCustomer(first.getId()).size() == 2
                && ServicedPetMgr.findByPet(PetDao.listAllPetsByCustomer(first.getId()).get(1).getId()).size() == 1);
        // Service menus in this build carry groom icons.
        assertEquals("sm_groom_60_dog_2", ServiceMenuDao.listAllServiceMenus().get(0).getIcon());
        assertNotNull(home);
    }
}
