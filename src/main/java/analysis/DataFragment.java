/*
 * Shows the ranking of the current CustomerAnalysisActivity mode in a plain ListView that is built
 * in code. onCreateView asks the activity to refresh its DETAIL target. refreshView then replaces
 * the adapter with one built from activity.getDataList() for the current mode.
 */
package analysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.activity.stats.CustomerAnalysisActivity;
import au.com.alrirex.activity.stats.CustomerAnalysisActivity.CustomerAnalysisType;
import au.com.alrirex.db.entity.SalesSummary;

import app.ui2.BaseFragment;
import app.util.FormatUtil;

import net.alrirex.tapbiz.R;

public class DataFragment extends BaseFragment {

	CustomerAnalysisActivity activity;

	ListView rankingList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity must be a CustomerAnalysisActivity, or this cast throws
		// ClassCastException.
		activity = (CustomerAnalysisActivity) getActivity();
		rankingList = new ListView(activity);
		rootView = rankingList;

		// refresh
		activity.refreshPages(TermDataActivity.RefreshTarget.DETAIL);

		return rootView;
	}

	@Override
	public void refreshView() {
		final CustomerAnalysisType mode = activity.getCurrentMode();
		// these types rank by a count (visits, days between visits, referrals), the others by an amount
		final boolean countType = mode == CustomerAnalysisType.mostVisit || mode == CustomerAnalysisType.shortIntervalVisit
				|| mode == CustomerAnalysisType.mostCustomerReferral;
		// A new adapter is built on each refresh, and ranks follow the list's own order. For
		// example, position 0 shows rank "1".
		rankingList.setAdapter(new ArrayAdapter<SalesSummary>(activity, R.layout.sales_ranking_list_record, R.id.name, activity.getDataList()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses the row and puts the item's toString in
				// R.id.name. The next lines then overwrite that text with getName().
				View row = super.getView(position, convertView, parent);
				SalesSummary item = getItem(position);
				((TextView) row.findViewById(R.id.rank)).setText(Integer.toString(position + 1));
				((TextView) row.findViewById(R.id.name)).setText(item.getName());
				((TextView) row.findViewById(R.id.sales)).setText(countType ? Integer.toString(item.getCount()) : FormatUtil.formatNumberPlain(item.getSales()));
				return row;
			}
		});
	}
}
