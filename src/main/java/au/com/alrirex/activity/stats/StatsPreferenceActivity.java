/*
 * Shows the statistics menu as a preference screen: the activity places a fragment that loads
 * entries from the stats_preference XML and gives each a font icon.
 */
package au.com.alrirex.activity.stats;

import android.os.Bundle;

import androidx.preference.Preference;

import app.ui2.PreferenceMarginFragment;
import app.util.FontAwesomeDrawable;
import app.util.PackageUtil;

import au.com.alrirex.activity.BaseActivity;

import net.alrirex.tapbiz.R;

public class StatsPreferenceActivity extends BaseActivity{

	@Override
	protected void setupContent() {
		setTitle(R.string.statistics);
		setContentView(R.layout.preference_main);
		getSupportFragmentManager().beginTransaction()
				.replace(com.fenvevo.identity.R.id.fragment_container, new StatsPreferenceFragment()).commit();
	}
	
	public static class StatsPreferenceFragment extends PreferenceMarginFragment{
		
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			addPreferencesFromResource(R.xml.stats_preference);
			// The chart and business analysis entries are used without null checks, so their keys
			// must exist in the XML.
			Preference preference = findPreference(getString(R.string.sales_data_graph));
			preference.setIcon(FontAwesomeDrawable.create("fa-bar-chart-o", getActivity()));
			
			preference = findPreference(getString(R.string.business_analysis));
			preference.setIcon(FontAwesomeDrawable.create("fa-list-ol", getActivity()));
			
			// The customer analysis entry is checked for null, and is hidden when
			// isTapPosOrTrial() is true.
			preference = findPreference(getString(R.string.customer_analysis));
			if(preference != null) {
				if(PackageUtil.isTapPosOrTrial()){
					preference.setVisible(false);
				}
				preference.setIcon(FontAwesomeDrawable.create("fa-address-card-o", getActivity()));
			}
		}
	}		
}
