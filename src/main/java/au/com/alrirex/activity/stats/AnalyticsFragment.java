/*
 * Computes a page of business ratios for the date range held by the hosting
 * BusinessAnalysisActivity and writes them into fixed text views. onCreateView binds each view
 * once and then asks the activity to refresh the summary target. refreshView runs an AsyncTask in
 * two stages. Its doInBackground gathers raw figures into the task's own fields: for services, the
 * gender sales rows, repeat intervals, and no-show, walk-in and new-customer counts; for goods,
 * sales per sale item and stock value. Its onPostExecute turns those figures into ratios on the UI
 * thread. When PackageUtil.isTapPosOrTrial() is true, the service section is hidden and every
 * service step is skipped, so only goods figures are computed and shown.
 */
package au.com.alrirex.activity.stats;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.SaleItem;
import au.com.alrirex.db.entity.SalesSummary;

import app.db.mgr.BookingMgr;
import app.db.mgr.ExpenseTotals;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.StatsQueries;

import app.ui2.BaseFragment;

import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.PackageUtil;

import java.util.GregorianCalendar;
import java.util.List;

import net.alrirex.tapbiz.R;

public class AnalyticsFragment extends BaseFragment {

	private static final String TAG = "AnalyticsDataFragment";

	/**
	 * Host activity, set in onAttach and again in onCreateView; it supplies the date range, the
	 * analysisItems booking list and the progress indicator.
	 */
	BusinessAnalysisActivity activity;

	/**
	 * Result views bound once in onCreateView; each plain view shows a ratio, and each matching
	 * ...Exp view shows the numbers that ratio was built from.
	 */
	TextView averageSalesServiceTotalView;
	TextView averageSalesServiceFemaleView;
	TextView averageSalesServiceMaleView;
	TextView averageSalesServiceTotalExpView;
	TextView averageSalesServiceFemaleExpView;
	TextView averageSalesServiceMaleExpView;
	TextView repeatIntervalTotalView;
	TextView repeatIntervalFemaleView;
	TextView repeatIntervalMaleView;
	TextView newCustomerRateView;
	TextView noShowRateView;
	TextView newCustomerRateExpView;
	TextView noShowRateExpView;
	TextView walkInRateView;
	TextView walkInRateExpView;
	TextView averageSalesGoodsView;
	TextView averageSalesPerPaymentExpView;
	TextView inventoryTurnoverView;
	TextView inventoryTurnoverExpView;
	TextView calcDaysView;
	TextView yearlyTurnoverView;
	TextView yearlyTurnoverExpView;
	TextView averageStockCycleView;
	TextView averageStockCycleExpView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host to be a BusinessAnalysisActivity; any other host throws
		// ClassCastException here.
		activity = (BusinessAnalysisActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logDebug(TAG, "load onCreateView");
		rootView = inflater.inflate(R.layout.analytics_1, container, false);
		activity = (BusinessAnalysisActivity) getActivity();

		averageSalesServiceTotalView = (TextView) rootView.findViewById(R.id.averageSalesServiceTotal);
		averageSalesServiceFemaleView = (TextView) rootView.findViewById(R.id.averageSalesServiceFemale);
		averageSalesServiceMaleView = (TextView) rootView.findViewById(R.id.averageSalesServiceMale);
		averageSalesServiceTotalExpView = (TextView) rootView.findViewById(R.id.averageSalesServiceTotalExp);
		averageSalesServiceFemaleExpView = (TextView) rootView.findViewById(R.id.averageSalesServiceFemaleExp);
		averageSalesServiceMaleExpView = (TextView) rootView.findViewById(R.id.averageSalesServiceMaleExp);
		repeatIntervalTotalView = (TextView) rootView.findViewById(R.id.repeatIntervalTotal);
		repeatIntervalFemaleView = (TextView) rootView.findViewById(R.id.repeatIntervalFemale);
		repeatIntervalMaleView = (TextView) rootView.findViewById(R.id.repeatIntervalMale);
		newCustomerRateView = (TextView) rootView.findViewById(R.id.newCustomerRate);
		noShowRateView = (TextView) rootView.findViewById(R.id.noShowRate);
		newCustomerRateExpView = (TextView) rootView.findViewById(R.id.newCustomerRateExp);
		noShowRateExpView = (TextView) rootView.findViewById(R.id.noShowRateExp);
		walkInRateView = (TextView) rootView.findViewById(R.id.walkInRate);
		walkInRateExpView = (TextView) rootView.findViewById(R.id.walkInRateExp);
		averageSalesGoodsView = (TextView) rootView.findViewById(R.id.averageSalesGoods);
		averageSalesPerPaymentExpView = (TextView) rootView.findViewById(R.id.exp_average_sales_per_payment);
		inventoryTurnoverView = (TextView) rootView.findViewById(R.id.inventoryTurnover);
		inventoryTurnoverExpView = (TextView) rootView.findViewById(R.id.inventoryTurnoverExp);
		calcDaysView = (TextView) rootView.findViewById(R.id.calcDays);
		yearlyTurnoverView = (TextView) rootView.findViewById(R.id.yearlyTurnover);
		yearlyTurnoverExpView = (TextView) rootView.findViewById(R.id.yearlyTurnoverExp);
		averageStockCycleView = (TextView) rootView.findViewById(R.id.averageStockCycle);
		averageStockCycleExpView = (TextView) rootView.findViewById(R.id.averageStockCycleExp);

		// hide TapPos layout
		if(PackageUtil.isTapPosOrTrial()) {
			// The whole service block is removed from the layout; refreshView likewise leaves the
			// service fields at their defaults in this mode.
			rootView.findViewById(R.id.sectionService).setVisibility(View.GONE);
		}

		// refresh
		activity.refreshPages(TermDataActivity.RefreshTarget.SUMMARY);

		return rootView;
	}

	@Override
	public void refreshView(){
		LogUtil.logDebug(TAG, "refreshing data");

		// The task's fields carry results from doInBackground, on a worker thread, to
		// onPostExecute, on the UI thread; AsyncTask runs the two calls in that order, so the
		// fields are not shared with any other thread.
		new AsyncTask<Void, Void, Void>(){

			// service
			double averageSalesPerTimeFemale;
			// Going by the code, the averageSalesPerTime... and averageDays... fields hold sums
			// until onPostExecute divides them by the matching counts. The ...Other repeat counter
			// counts every repeat, while the ...Other sales pair takes only rows whose code is
			// neither "11" nor "12".
			double averageSalesPerTimeMale;
			double averageSalesPerTimeOther;
			int numberOfTimeFemale;
			int numberOfTimeMale;
			int numberOfTimeOther;
			double averageDays;
			double averageDaysFemale;
			double averageDaysMale;
			int numberOfRepeatFemale;
			int numberOfRepeatMale;
			int numberOfRepeatOther;
			int numberOfPastBooking;
			int numberOfNoShowBooking;
			int numberOfWalkInBooking;
			int numberOfCustomers;
			int numberOfNewCustomers;

			// goods
			double salesTotal;
			List<SaleItem> saleItems;
			double inventoriesTotal;
			int calcDays;
			double yearlyTurnover;
			double averageCycle;

			@Override
			protected Void doInBackground(Void... v) {
				// TapPos doesn't have booking data
				if (!PackageUtil.isTapPosOrTrial()) {
					// gender summary - Sales Report
					final List<SalesSummary> flist = StatsQueries.customerGenderSummary(activity.getStartDate(), activity.getEndDate());
					averageSalesPerTimeFemale = 0;
					numberOfTimeFemale = 0;
					averageSalesPerTimeMale = 0;
					numberOfTimeMale = 0;
					averageSalesPerTimeOther = 0;
					numberOfTimeOther = 0;
					// A row with code "11" fills the female pair and a row with "12" fills the
					// male pair, by plain assignment, so a second row with the same code replaces
					// the first. Every other code, null included, is added into the other pair.
					for (SalesSummary sr : flist) {
						if ("11".equals(sr.getGenderCode())) {
							averageSalesPerTimeFemale = sr.getSales();
							numberOfTimeFemale = sr.getCount();
						} else if ("12".equals(sr.getGenderCode())) {
							averageSalesPerTimeMale = sr.getSales();
							numberOfTimeMale = sr.getCount();
						} else {
							averageSalesPerTimeOther += sr.getSales();
							numberOfTimeOther += sr.getCount();
						}
					}

					// from booking list
					averageDaysFemale = 0;
					averageDaysMale = 0;
					averageDays = 0;
					numberOfRepeatFemale = 0;
					numberOfRepeatMale = 0;
					numberOfRepeatOther = 0;
					numberOfPastBooking = 0;
					numberOfNoShowBooking = 0;
					numberOfWalkInBooking = 0;
					for (Booking b : activity.analysisItems) {
						// A null previous booking means this booking is not counted as a repeat;
						// it still counts towards the booking rates below.
						Booking previousBooking = BookingMgr.findPreviousBooking(b);
						// repeat intervals
						if (previousBooking != null) {
							// calculate days
							double days = (b.getStartDateTime().getTime() - previousBooking.getStartDateTime().getTime()) / 24 / 60 / 60 / 1000;
							// add to total
							if ("11".equals(b.getCustomer().getGenderCode())) {
								averageDaysFemale += days;
								numberOfRepeatFemale++;
							} else if ("12".equals(b.getCustomer().getGenderCode())) {
								averageDaysMale += days;
								numberOfRepeatMale++;
							}
							// days comes from long division of the millisecond gap, so it is
							// truncated to whole days before widening to double; a 36-hour gap
							// gives 1. Every repeat, whatever its code, feeds this overall total
							// shown in repeatIntervalTotalView.
							averageDays += days;
							numberOfRepeatOther++;
						}
						// booking rates
						if (b.getStartDateTime().before(new GregorianCalendar().getTime())) {
							// Only bookings that start before the current time count towards the
							// rates. A past booking without the service-complete flag counts as a
							// no-show, a special booking counts as a walk-in, and one booking can
							// be both.
							numberOfPastBooking++;
							if (!b.isServiceCompleteFlg()) {
								numberOfNoShowBooking++;
							}
							if (b.isSpecialBooking()) {
								numberOfWalkInBooking++;
							}
						}
					}

					// number of customers
					numberOfCustomers = BookingMgr.countCustomers(activity.getStartDate(), activity.getEndDate(), false);
					// The true flag makes countCustomers count only new customers in the same
					// range; the pair of counts feeds the new-customer percentage.
					numberOfNewCustomers = BookingMgr.countCustomers(activity.getStartDate(), activity.getEndDate(), true);

				}

				// goods
				saleItems = ExpenseTotals.getSaleItems(activity.getStartDate(), activity.getEndDate());
				// Goods figures are computed in every mode; salesTotal is the sum of the sales of
				// every sale item in the range.
				salesTotal = 0;
				for(SaleItem i : saleItems) {
					salesTotal += i.getSales();
				}

				// Stock value is price times current stock, taken over every goods record from
				// findAll with no date filter.
				List<Goods> goodsList = GoodsMasterMgr.findAll();
				inventoriesTotal = 0;
				for(Goods g : goodsList) {
					inventoriesTotal += g.getPrice() * g.getStock();
				}

				// Range length in whole days, truncated by long division before the int cast; an
				// end 10.9 days after the start gives 10.
				int days = (int) ((activity.getEndDate().getTime() - activity.getStartDate().getTime()) / 24 / 60 / 60 / 1000);
				calcDays = days;
				// Example: sales 1000, stock value 500 and 73 days give yearlyTurnover 1000 / 500
				// / 73 * 365 = 10 and averageCycle 500 * 73 / 1000 = 36.5 days.
				yearlyTurnover = salesTotal / inventoriesTotal / calcDays * 365;
				averageCycle = inventoriesTotal * calcDays / salesTotal;

				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				super.onPostExecute(v);

				// The fragment may have been detached while the task ran, and getString needs it
				// attached, so in that case the method only clears the progress indicator and
				// returns.
				if(!isAdded()) {
					activity.hideProgress();
					return;
				}

				// service
				// TapPos doesn't have booking data - sales summary, total booking report
				if(!PackageUtil.isTapPosOrTrial()) {
					// Each average divides a summed sales figure by its row count and shows 0 when
					// the count is 0; the Exp views show the sum and the count through the
					// x_devide_y string.
					averageSalesServiceFemaleView.setText(FormatUtil.formatNumberPlain(numberOfTimeFemale == 0 ? 0 :
						averageSalesPerTimeFemale / numberOfTimeFemale));
					averageSalesServiceMaleView.setText(FormatUtil.formatNumberPlain(numberOfTimeMale  == 0 ? 0 :
						averageSalesPerTimeMale / numberOfTimeMale));
					// The total pools all three pairs: female 3000 over 10 rows, male 1000 over 5
					// and other 0 over 0 give 4000 / 15, about 266.67.
					averageSalesServiceTotalView.setText(FormatUtil.formatNumberPlain(
							(numberOfTimeMale + numberOfTimeFemale + numberOfTimeOther) == 0 ? 0 :
						(averageSalesPerTimeMale + averageSalesPerTimeFemale + averageSalesPerTimeOther) / (numberOfTimeMale + numberOfTimeFemale + numberOfTimeOther)));
					averageSalesServiceFemaleExpView.setText(getString(R.string.x_devide_y, FormatUtil.formatNumberPlain(averageSalesPerTimeFemale), numberOfTimeFemale));
					averageSalesServiceMaleExpView.setText(getString(R.string.x_devide_y, FormatUtil.formatNumberPlain(averageSalesPerTimeMale), numberOfTimeMale));
					averageSalesServiceTotalExpView.setText(getString(R.string.x_devide_y,
							FormatUtil.formatNumberPlain(averageSalesPerTimeMale + averageSalesPerTimeFemale + averageSalesPerTimeOther), numberOfTimeMale + numberOfTimeFemale + numberOfTimeOther));

					repeatIntervalFemaleView.setText(FormatUtil.formatMoney(numberOfRepeatFemale == 0 ? 0 : averageDaysFemale / numberOfRepeatFemale));
					repeatIntervalMaleView.setText(FormatUtil.formatMoney(numberOfRepeatMale == 0 ? 0 : averageDaysMale / numberOfRepeatMale));
					repeatIntervalTotalView.setText(FormatUtil.formatMoney(numberOfRepeatOther == 0 ? 0 : averageDays / numberOfRepeatOther));

					// Each rate is a percentage of past bookings, or of all customers, and shows 0
					// when that base is 0. The double cast keeps the quotient from truncating, so
					// 3 no-shows in 40 past bookings show 7.5.
					noShowRateView.setText(FormatUtil.formatMoney(numberOfPastBooking == 0 ? 0 : (double) numberOfNoShowBooking / numberOfPastBooking * 100));
					noShowRateExpView.setText(getString(R.string.exp_no_show_rate, numberOfNoShowBooking, numberOfPastBooking));
					newCustomerRateView.setText(FormatUtil.formatMoney(numberOfCustomers == 0 ? 0 : (double) numberOfNewCustomers / numberOfCustomers * 100));
					newCustomerRateExpView.setText(getString(R.string.exp_new_customer_rate, numberOfNewCustomers, numberOfCustomers));
					walkInRateView.setText(FormatUtil.formatMoney(numberOfPastBooking == 0 ? 0 : (double) numberOfWalkInBooking / numberOfPastBooking * 100));
					walkInRateExpView.setText(getString(R.string.exp_walk_in_rate, numberOfWalkInBooking, numberOfPastBooking));
				}

				// goods
				averageSalesGoodsView.setText(FormatUtil.formatNumberPlain(saleItems.size() == 0 ? 0 : salesTotal / saleItems.size()));
				averageSalesPerPaymentExpView.setText(getString(R.string.exp_average_sales_per_payment,
				FormatUtil.formatNumberPlain(salesTotal), saleItems.size()));

				// Turnover for the range is sales over stock value, shown as 0 when the stock
				// value is 0.
				inventoryTurnoverView.setText(FormatUtil.formatMoney(inventoriesTotal != 0 ? salesTotal / inventoriesTotal : 0));
				inventoryTurnoverExpView.setText(getString(R.string.exp_inventory_turnover,
						FormatUtil.formatNumberPlain(salesTotal), FormatUtil.formatNumberPlain(inventoriesTotal)));

				calcDaysView.setText(Integer.toString(calcDays));
				yearlyTurnoverView.setText(FormatUtil.formatMoney(yearlyTurnover));
				yearlyTurnoverExpView.setText(getString(R.string.exp_yearly_inventory_turnover,
						FormatUtil.formatNumberPlain(salesTotal), FormatUtil.formatNumberPlain(inventoriesTotal), calcDays));

				averageStockCycleView.setText(FormatUtil.formatMoney(averageCycle));
				// The stock-cycle explanation is filled from yearlyTurnover, not from
				// averageCycle.
				averageStockCycleExpView.setText(getString(R.string.exp_average_stock_cycle, FormatUtil.formatMoney(yearlyTurnover)));

				LogUtil.logDebug(TAG, "displayData : end");
				activity.hideProgress();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shown before the background work starts; both exits of onPostExecute hide it
				// again.
				activity.showProgress();
			}
		}.execute();
	}
}
