/*
 * Shows the accounting settings screen. The activity sets the title and layout, then puts a
 * preference fragment into the fragment container. The fragment loads the account preference XML
 * and gives each entry a FontAwesome icon. The commission and tip entries are removed instead of
 * given icons when PackageUtil.isTapPosOrTrial() is true. The tip entry is also removed when tips
 * are disabled in AppPreferences.
 */
package au.com.alrirex.activity.account;

import android.os.Bundle;

import androidx.preference.Preference;

import app.ui2.PreferenceMarginFragment;
import app.util.FontAwesomeDrawable;
import app.util.PackageUtil;
import app.util.AppPreferences;

import au.com.alrirex.activity.BaseActivity;

import net.alrirex.tapbiz.R;

public class AccountPreferenceActivity extends BaseActivity {
    @Override
    protected void setupContent() {
        setTitle(R.string.accounting);
        setContentView(R.layout.preference_main);
        // The layout set just above supplies R.id.fragment_container, so it must be in place
        // before this transaction runs.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new AccountPreferenceActivity.AccountPreferenceFragment())
                .commit();
    }

    public static class AccountPreferenceFragment extends PreferenceMarginFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The XML must be loaded before any findPreference call. Each lookup uses a string
            // resource value as the key. If that key is missing from the XML, findPreference
            // returns null and the setIcon call on it fails.
            addPreferencesFromResource(R.xml.account_preference);
            findPreference(getString(R.string.payment)).setIcon(FontAwesomeDrawable.create("fa-credit-card", getActivity()));
            findPreference(getString(R.string.gift_voucher)).setIcon(FontAwesomeDrawable.create("fa-gift", getActivity()));
            findPreference(getString(R.string.expense)).setIcon(FontAwesomeDrawable.create("fa-external-link", getActivity()));
            findPreference(getString(R.string.profit)).setIcon(FontAwesomeDrawable.create("fa-usd", getActivity()));
            findPreference(getString(R.string.invoice)).setIcon(FontAwesomeDrawable.create("fa-file-text-o", getActivity()));

            Preference commission = findPreference(getString(R.string.commission));
            if (PackageUtil.isTapPosOrTrial()) {
                getPreferenceScreen().removePreference(commission);
            } else {
                commission.setIcon(FontAwesomeDrawable.create("fa-handshake-o", getActivity()));
            }

            Preference tip = findPreference(getString(R.string.tip));
            // The tip entry is kept only when tips are enabled and isTapPosOrTrial is false. In
            // every other case it is taken off the screen.
            if (!AppPreferences.isTipEnabled() || PackageUtil.isTapPosOrTrial()) {
                getPreferenceScreen().removePreference(tip);
            } else {
                tip.setIcon(FontAwesomeDrawable.create("fa-heart-o", getActivity()));
            }
        }
    }
}
