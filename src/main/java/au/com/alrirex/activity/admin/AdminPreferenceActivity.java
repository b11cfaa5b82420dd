/*
 * Builds the top-level admin settings list: setupContent places an AdminPreferenceFragment in the
 * container. The fragment inflates the admin preference XML, finds each item by using a string
 * resource's text as its key, and gives it a Font Awesome icon. Items that may be absent from the
 * XML are null-checked before use. Goods management opens its screen only after
 * WidgetUtil.checkSecurity reports success. The commission screen opens directly or through
 * SecureLauncher, depending on the accounting password settings. When isTapPosOrTrial is true,
 * several items are then removed from their categories.
 */
package au.com.alrirex.activity.admin;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceCategory;

import app.ui.AuthCallback;
import app.ui.SecureLauncher;
import app.ui.WidgetUtil;
import app.ui2.PreferenceMarginFragment;
import app.util.FontAwesomeDrawable;
import app.util.LogUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.admin.masterdata.StylistCommissionActivity;

import net.alrirex.tapbiz.R;

public class AdminPreferenceActivity extends BaseActivity {

    @Override
    protected void setupContent() {
        setTitle(R.string.setting);
        setContentView(R.layout.preference_main);

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fragment_container, new AdminPreferenceFragment()).commit();
    }

    public static class AdminPreferenceFragment extends PreferenceMarginFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.admin_preference);

            // set icon
            Preference stylists = findPreference(getString(R.string.stylists));
            if (stylists != null) {
                stylists.setIcon(FontAwesomeDrawable.create("fa-group", getActivity()));
            }

            Preference serviceMenu = findPreference(getString(R.string.service_menu));
            if (serviceMenu != null) {
                // heart for nail, calendar for biz, paw for groom, scissors otherwise
                serviceMenu.setIcon(FontAwesomeDrawable.create(PackageUtil.isTapNailApp() ? "fa-heart" : PackageUtil.isTapBizApp() ? "fa-calendar-minus-o"
                        : PackageUtil.isTapGroomApp() ? "fa-paw" : "fa-scissors", getActivity()));
            }

            Preference goods = findPreference(getString(R.string.goods_management));
            if (goods != null) {
                goods.setIcon(FontAwesomeDrawable.create("fa-shopping-cart", getActivity()));

                goods.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The intent is built before the check and captured by the callback. It
                        // starts only when onSuccess is called, and onFailure leaves the user on
                        // this screen.
                        final Intent intent = new Intent(getActivity(),
                                GoodsMasterActivity.class);
                        AuthCallback callback = new AuthCallback(){
                            @Override
                            public void onSuccess(){
                                startActivity(intent);
                            }
                            @Override
                            public void onFailure() {
                                // nothing to do
                            }
                        };
                        WidgetUtil.checkSecurity(callback, (BaseActivity)getActivity());
                        // Returning false leaves the click unhandled, so the preference's own
                        // default handling, such as an intent or fragment declared in the XML, can
                        // still run.
                        return false;
                    }
                });
            }

            // These lookups, like the later unchecked ones, are used without a null check, so the
            // XML has to contain these keys in every build.
            findPreference(getString(R.string.payment_method)).setIcon(FontAwesomeDrawable.create("fa-money", getActivity()));
            findPreference(getString(R.string.gift_voucher)).setIcon(FontAwesomeDrawable.create("fa-gift", getActivity()));

            Preference commission = findPreference(getString(R.string.commission_rate));
            if (commission != null) {
                commission.setIcon(FontAwesomeDrawable.create("fa-child", getActivity()));

                commission.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        LogUtil.logDebug("AdminPreferenceFragment", "stylistCommission click");
                        // If neither condition below holds, the intent is passed to
                        // SecureLauncher.launch instead of being started here.
                        final Intent intent = new Intent(getActivity(),
                                StylistCommissionActivity.class);
                        // if not password protected or password is 0000
                        if (!AppPreferences.isAccountingPasswordProtected()
                                || "0000".equals(AppPreferences.getAdminPassword()))
                            startActivity(intent);
                        else
                            SecureLauncher.launch(getActivity(), intent);
                        return false;
                    }
                });
            }

            Preference scheduleBooking = findPreference(getString(R.string.schedule_booking));
            if ( scheduleBooking != null ) {
                scheduleBooking.setIcon(FontAwesomeDrawable.create("fa-clock-o", getActivity()));
            }

            findPreference(getString(R.string.tax_rate)).setIcon(
                    FontAwesomeDrawable.create("fa-book", getActivity()));
            findPreference(getString(R.string.receipt_invoice)).setIcon(
                    FontAwesomeDrawable.create("fa-film", getActivity()));
            findPreference(getString(R.string.accounting)).setIcon(
                    FontAwesomeDrawable.create("fa-usd", getActivity()));
            findPreference(getString(R.string.email)).setIcon(
                    FontAwesomeDrawable.create("fa-envelope", getActivity()));
            findPreference(getString(R.string.security)).setIcon(
                    FontAwesomeDrawable.create("fa-medkit", getActivity()));

            Preference licence = findPreference(getString(R.string.license));
            if ( licence != null ) {
                licence.setIcon(FontAwesomeDrawable.create("fa-ticket", getActivity()));
            }

            findPreference(getString(R.string.display_option)).setIcon(
                    FontAwesomeDrawable.create("fa-picture-o", getActivity()));
            findPreference(getString(R.string.backup_restore)).setIcon(
                    FontAwesomeDrawable.create("fa-cloud-upload", getActivity()));
            findPreference(getString(R.string.data_sync)).setIcon(
                    FontAwesomeDrawable.create("fa-refresh", getActivity()));
            findPreference(getString(R.string.barcode_scanner)).setIcon(
                    FontAwesomeDrawable.create("fa-barcode", getActivity()));
            findPreference(getString(R.string.data_import)).setIcon(
                    FontAwesomeDrawable.create("fa-exchange", getActivity()));
            findPreference(getString(R.string.about)).setIcon(
                    FontAwesomeDrawable.create("fa-info-circle", getActivity()));
            findPreference(getString(R.string.reset)).setIcon(
                    FontAwesomeDrawable.create("fa-history", getActivity()));
            Preference onlineBooking = findPreference(getString(R.string.online_booking));
            if ( onlineBooking != null ) {
                onlineBooking.setIcon(FontAwesomeDrawable.create("fa-paper-plane-o", getActivity()));
            }
            Preference loyaltyProgram = findPreference(getString(R.string.loyalty_program));
            if ( loyaltyProgram != null ) {
                loyaltyProgram.setIcon(FontAwesomeDrawable.create("fa-star", getActivity()));
            }

            // Runs after all icons are set and reuses the same local references to remove items.
            if ( PackageUtil.isTapPosOrTrial() ) {
                // The category is looked up in the same way as the items, with its title string as
                // the key.
                PreferenceCategory cat = (PreferenceCategory)findPreference(getString(R.string.master_data));
                // The two flags are true when the category or the stylists item is missing.
                LogUtil.logDebugFormat("AdminPreferenceFragment", "cat:%b stylist:%b", cat == null, stylists == null);
                // stylists, commission and the others may be null here if absent from the XML;
                // removePreference is applied as is.
                cat.removePreference(stylists);
                cat.removePreference(commission);
                cat.removePreference(serviceMenu);
                cat.removePreference(goods);
                cat.removePreference(scheduleBooking);
                // preference
                cat = (PreferenceCategory)findPreference(getString(R.string.preference));
                // scheduleBooking is passed to both categories; removePreference changes only the
                // group that actually holds it, so whichever category contains it loses it.
                cat.removePreference(scheduleBooking);
                cat.removePreference(onlineBooking);
                cat.removePreference(loyaltyProgram);
                // license under Admin is only for the POS app
                if (PackageUtil.isTapPosApp()) {
                    // Inside the isTapPosOrTrial branch, a true isTapPosApp removes the license
                    // item from the administration category; when only the trial check holds, it
                    // stays.
                    cat = (PreferenceCategory) findPreference(getString(R.string.administration));
                    cat.removePreference(licence);
                }
            }
        }
    }
}
