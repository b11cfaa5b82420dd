/*
 * Builds a sales ranking of service menus and goods for the hosting BusinessAnalysisActivity's
 * date range and shows it through SalesRankingExpandableListAdapter. refreshView runs an AsyncTask
 * whose doInBackground first splits each booking's fee across that booking's service menus in
 * proportion to their list prices. It then totals the shares and counts per service menu id, turns
 * them into SalesRankingItem rows, and fetches the goods ranking from ExpenseTotals. Its
 * onPostExecute sets a new adapter and expands both groups. The activity supplies the bookings,
 * the dates and the progress indicator.
 */
package au.com.alrirex.activity.stats;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.ServiceMenuMaster;

import app.db.mgr.ExpenseTotals;

import app.ui2.BaseFragment;

import app.util.LogUtil;
import app.util.EntityCache;
import app.util.LabelLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class SalesRankingFragment extends BaseFragment {

	private static final String TAG = "SalesRankingFragment";

	/**
	 * Host activity, set in onAttach and again in onCreateView; the casts require a
	 * BusinessAnalysisActivity host.
	 */
	BusinessAnalysisActivity activity;

	ExpandableListView rankingListView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (BusinessAnalysisActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.analytics_2, container, false);
		activity = (BusinessAnalysisActivity) getActivity();

		// hide header
		if(!BaseApplication.tablet) {
			// The column header row is hidden unless BaseApplication.tablet is set.
			rootView.findViewById(R.id.sales_ranking_header).setVisibility(View.GONE);
		}
		rankingListView = (ExpandableListView) rootView.findViewById(R.id.rankingList);

		// refresh
		activity.refreshPages(TermDataActivity.RefreshTarget.DETAIL);

		return rootView;
	}

	@Override
	public void refreshView(){
		LogUtil.logDebug(TAG, "refreshing data");

		new AsyncTask<Void, Void, Void>(){

			List<SalesRankingItem> goodsRanking;
			List<SalesRankingItem> serviceRanking;

			@Override
			protected Void doInBackground(Void... v) {
				// from booking list
				Map<Integer, Double> salesMap = new HashMap<Integer, Double>();
				Map<Integer, Integer> qtyMap = new HashMap<Integer, Integer>();

				for(Booking b : activity.analysisItems) {
					// calculate attach ratio
					double fee = b.getFee() == null ? 0 : b.getFee();
					double totalServicePrice = 0;
					// Skipping zero fees also avoids 0/0; a total list price of zero with a
					// nonzero fee is skipped below after summing.
					if(fee == 0 || b.getServiceMenuList() == null || b.getServiceMenuList().size() == 0) {
						continue; // skip when no fee or no service
					}
					for(BookingServiceMenu bs : b.getServiceMenuList()) {
						totalServicePrice += bs.getServiceMenuMaster().getPrice();
					}
					if(totalServicePrice == 0) {
						continue; // skip when services have no list price
					}
					// for each service menu increase sales
					for(BookingServiceMenu bs : b.getServiceMenuList()) {
						// Each menu's share of the fee follows its list price: a fee of 90 over
						// menus priced 100 and 50 gives 60 and 30. Shares for the same master id
						// add up across bookings.
						double amt = bs.getServiceMenuMaster().getPrice() * fee / totalServicePrice;
						salesMap.put(bs.getServiceMenuMasterId(), amt + (salesMap.get(bs.getServiceMenuMasterId()) == null ? 0 : salesMap.get(bs.getServiceMenuMasterId())));

						// increase count
						int qty = qtyMap.get(bs.getServiceMenuMasterId()) == null ? 1 : 1 + qtyMap.get(bs.getServiceMenuMasterId());
						qtyMap.put(bs.getServiceMenuMasterId(), qty);
					}
				}

				// salesMap and qtyMap gain their keys together, so every sales entry has a
				// quantity. HashMap order is arbitrary, and the adapter sorts the rows by sales.
				serviceRanking = new ArrayList<SalesRankingItem>();
				for(Map.Entry<Integer, Double> e : salesMap.entrySet()) {
					SalesRankingItem item = new SalesRankingItem();
					Integer masterId = e.getKey();
					double sales = e.getValue();
					// The name and category label come from the cached service menu master for
					// this id.
					ServiceMenuMaster s = EntityCache.findServiceMenuById(masterId);
					item.setQuantity(qtyMap.get(masterId));
					item.setSales(sales);
					item.setName(s.getMenu());
					item.setCategory(LabelLookup.labelForCode(s.getGenderCode()));
					serviceRanking.add(item);
				}

				goodsRanking = ExpenseTotals.getGoodsRanking(activity.getStartDate(), activity.getEndDate());

				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				super.onPostExecute(v);

				if(!isAdded()) {
					activity.hideProgress();
					return;
				}

				// A new adapter is built on every refresh, and its constructor sorts both lists
				// before they are shown.
				rankingListView.setAdapter(new SalesRankingExpandableListAdapter(activity, serviceRanking, goodsRanking));
				rankingListView.expandGroup(0);
				rankingListView.expandGroup(1);

				LogUtil.logDebug(TAG, "displayData : end");
				activity.hideProgress();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				activity.showProgress();
			}
		}.execute();

	}

	/**
	 * One ranking row: summed sales, count, display name and category label, held as plain mutable
	 * values.
	 */
	public static class SalesRankingItem {
		private double sales;
		private int quantity;
		private String name;
		private String category;

		public String getCategory() {
			return category;
		}
		public String getName() {
			return name;
		}
		public int getQuantity() {
			return quantity;
		}
		public double getSales() {
			return sales;
		}
		public void setCategory(String category) {
			this.category = category;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}
		public void setSales(double sales) {
			this.sales = sales;
		}
	}
}
