/*
 * Statistics screen with two pages, analysis data and sales ranking, over a date term handled by
 * TermDataActivity; loadData fills analysisItems with bookings found by end date within the
 * current term.
 */
package au.com.alrirex.activity.stats;

import app.db.mgr.BookingMgr;
import app.util.PackageUtil;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.Booking;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class BusinessAnalysisActivity extends TermDataActivity {
	List<Booking> analysisItems;

	@Override
	protected void setupContent(){
		setTitle(R.string.business_analysis);
		setTermLayout(R.layout.analytics);
		applyDefaultPreset();
		setupPages(new AnalyticsFragment(), new SalesRankingFragment()
		, R.id.analytics_1, R.id.analytics_2
		, getString(R.string.analysis_data), getString(R.string.sales_ranking));
	}

	@Override
	protected void loadData(Date _startDate, Date _endDate) {
		// When isTapPosOrTrial() is true no bookings are queried, and the list is set empty rather
		// than left null.
		if(PackageUtil.isTapPosOrTrial()){
			analysisItems = new ArrayList<>();
		} else {
			analysisItems = BookingMgr.findByEndDate(getStartDate(), getEndDate());
		}
	}

	@Override
	protected void onBeforeSetup() {
    	noTitleBar = true;
	}
}
