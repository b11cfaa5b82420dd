/*
 * Shows the report menu as a preference screen. The activity sets its title and layout, then puts
 * a fragment into the container. The fragment inflates the report entries and gives each one a
 * Font Awesome icon, and on some package builds it hides two of them.
 */
package au.com.alrirex.activity.report;

import android.os.Bundle;

import androidx.preference.Preference;

import app.ui2.PreferenceMarginFragment;
import app.util.FontAwesomeDrawable;
import app.util.PackageUtil;

import au.com.alrirex.activity.BaseActivity;

import net.alrirex.tapbiz.R;

public class ReportPreferenceActivity extends BaseActivity {

    @Override
    protected void setupContent() {
        setTitle(R.string.report);
        setContentView(R.layout.preference_main);

        // Uses replace rather than add, so the container holds only this one fragment.
        getSupportFragmentManager().beginTransaction().replace(com.fenvevo.identity.R.id.fragment_container, new ReportPreferenceFragment()).commit();
    }

    public static class ReportPreferenceFragment extends PreferenceMarginFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.report_preference);

            findPreference(getString(R.string.yearly_report)).setIcon(FontAwesomeDrawable.create("fa-calendar", getActivity()));
            findPreference(getString(R.string.sales_report)).setIcon(FontAwesomeDrawable.create("fa-file-text-o", getActivity()));
            findPreference(getString(R.string.uncollected_sales)).setIcon(FontAwesomeDrawable.create("fa-file-text-o", getActivity()));
            Preference sp = findPreference(getString(R.string.sales_projection));
            Preference up = findPreference(getString(R.string.uncollected_sales));
            // If either entry is missing from the XML, neither entry is removed or given a new
            // icon.
            if (sp != null && up != null) {
                // On TapPos or trial packages both the projection and uncollected entries are
                // removed; otherwise the uncollected entry's icon set above is replaced with a
                // check-circle icon.
                if (PackageUtil.isTapPosOrTrial()) {
                    getPreferenceScreen().removePreference(sp);
                    getPreferenceScreen().removePreference(up);
                } else {
                    sp.setIcon(FontAwesomeDrawable.create("fa-eye", getActivity()));
                    up.setIcon(FontAwesomeDrawable.create("fa-check-circle-o", getActivity()));
                }
            }
        }
    }
}
