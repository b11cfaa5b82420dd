/*
 * Lists the customer analysis types as single-choice rows. Tapping a row sets the activity's mode
 * to the enum constant at that position and forces a refresh of all pages. refreshView checks the
 * row of the current mode, so the string array and the enum must match in order and length.
 */
package analysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.activity.stats.CustomerAnalysisActivity;

import app.ui2.BaseFragment;

import net.alrirex.tapbiz.R;

public class SearchFragment extends BaseFragment {

	CustomerAnalysisActivity activity;

	ListView typeList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (CustomerAnalysisActivity) getActivity();
		typeList = new ListView(activity);
		rootView = typeList;
		// one entry per CustomerAnalysisType, in the enum's order
		typeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Row position maps straight to values()[position]. A string array longer than the enum
		// would throw ArrayIndexOutOfBoundsException on tap.
		typeList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.customer_analysis_types)));
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the ranking is reloaded for the new type even when the dates are unchanged
				activity.setCurrentMode(CustomerAnalysisActivity.CustomerAnalysisType.values()[position]);
				activity.refreshPagesForced(TermDataActivity.RefreshTarget.ALL, true);
			}
		});

		// refresh
		activity.refreshPages(TermDataActivity.RefreshTarget.SUMMARY);

		return rootView;
	}

	@Override
	public void refreshView() {
		// The mode's ordinal is used as the row index, which is the reverse of the lookup done on
		// tap.
		typeList.setItemChecked(activity.getCurrentMode().ordinal(), true);
	}
}
