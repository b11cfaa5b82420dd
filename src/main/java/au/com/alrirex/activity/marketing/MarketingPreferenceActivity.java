/*
 * Shows the marketing settings screen as a preference fragment placed into the preference_main
 * layout. The fragment loads its entries from the marketing_preference XML and gives three of them
 * icons.
 */
package au.com.alrirex.activity.marketing;

import android.os.Bundle;

import app.ui2.PreferenceMarginFragment;
import app.util.FontAwesomeDrawable;

import au.com.alrirex.activity.BaseActivity;

import net.alrirex.tapbiz.R;

public class MarketingPreferenceActivity extends BaseActivity {

	@Override
	protected void setupContent() {
		setTitle(R.string.marketing);
		setContentView(R.layout.preference_main);

		// replace() makes sure only this fragment sits in the container.
		getSupportFragmentManager().beginTransaction().replace(com.fenvevo.identity.R.id.fragment_container, new MarketingPreferenceFragment()).commit();
	}

	public static class MarketingPreferenceFragment extends PreferenceMarginFragment {

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			addPreferencesFromResource(R.xml.marketing_preference);
			// Preferences are looked up by keys that equal these string resources, so the XML keys
			// must match them, or findPreference returns null.
			findPreference(getString(R.string.targeted_direct_mail)).setIcon(FontAwesomeDrawable.create("fa-smile-o", getActivity()));
			findPreference(getString(R.string.booking_reminder)).setIcon(FontAwesomeDrawable.create("fa-lightbulb-o", getActivity()));
			findPreference(getString(R.string.customer_referral_map)).setIcon(FontAwesomeDrawable.create("fa-share-alt", getActivity()));
		}
	}
}
