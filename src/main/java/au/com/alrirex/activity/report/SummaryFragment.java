/*
 * Fills the summary page of a sales projection report: totals for the selected period, a per-date
 * list, and comparisons against the same period one year earlier and against the period just
 * before it. refreshView reads the bookings and date range from SalesProjectionActivity, and an
 * AsyncTask aggregates the current bookings and queries BookingMgr for the two earlier periods in
 * the background. On the UI thread it writes totals, date ranges and coloured comparisons through
 * showComparison, and lists per-date rows with SummaryAdapter.
 */
package au.com.alrirex.activity.report;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.activity.TermDataActivity.RefreshTarget;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;

import app.db.mgr.BookingMgr;
import app.ui2.BaseFragment;
import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.AppPreferences;

import model.ProjectionEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.alrirex.tapbiz.R;

public class SummaryFragment extends BaseFragment {
	TextView totalProjectionView;
	TextView totalCountView;
	TextView salesLastYearView;
	TextView countLastYearView;
	TextView salesImmediateView;
	TextView countImmediateView;
	TextView termLastYearView;
	TextView termImmediateView;

	ListView dailyList;

	/**
	 * Displays projection followed by an arrow and the absolute difference in parentheses. Callers
	 * pass the earlier period as projection and the current period as target, so ▲ in green means
	 * the current value is higher. In integer mode, 12 against 15 gives "12 (▲3)", and the colour
	 * span runs from just after "(" to just before ")", covering "▲3".
	 */
	private void showComparison(TextView view, double projection, double target, boolean formatAmount) {
		LogUtil.logDebugFormat("SalesProjectionMainFragment", "projection %d target %d", (int) target, (int) projection);
		int color;
		String comparison;
		if (projection > target) {
			comparison = "\u25BC"; // ▼
			color = Color.RED;
		} else if (projection < target) {
			comparison = "\u25B2"; // ▲
			color = Color.GREEN;
		} else {
			comparison = "\u00B1"; // ±
			color = Color.BLACK;
		}
		String str;
		if (formatAmount) {
			str = String.format("%s (%s%s)", FormatUtil.formatNumberPlain(projection), comparison, FormatUtil.formatNumberPlain(Math.abs(target - projection)));
		} else {
			// Both values are truncated to int before the difference is taken.
			str = String.format("%d (%s%d)", (int)projection, comparison, Math.abs((int)target - (int)projection));
		}
		Spannable sb = new SpannableString(str);
		sb.setSpan(new ForegroundColorSpan(color), str.indexOf("(") + 1, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(sb, TextView.BufferType.SPANNABLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sales_projection_1, container, false);

		dailyList = rootView.findViewById(R.id.daily_projection_list);
		totalCountView = rootView.findViewById(R.id.total_count);
		totalProjectionView = rootView.findViewById(R.id.total_projection);
		countImmediateView = rootView.findViewById(R.id.count_immediate);
		salesImmediateView = rootView.findViewById(R.id.sales_immediate);
		countLastYearView = rootView.findViewById(R.id.count_last_year);
		salesLastYearView = rootView.findViewById(R.id.sales_last_year);
		termImmediateView = rootView.findViewById(R.id.term_immediate);
		termLastYearView = rootView.findViewById(R.id.term_last_year);

		((TermDataActivity)getActivity()).refreshPages(RefreshTarget.SUMMARY);

		return rootView;
	}

	@Override
	public void refreshView() {
		List<Booking> items = ((SalesProjectionActivity)getActivity()).items;
		final Date startDate = ((SalesProjectionActivity)getActivity()).getStartDate();
		final Date endDate = ((SalesProjectionActivity)getActivity()).getEndDate();

		new AsyncTask<Void, Void, Void> () {

			// current
			double totalSales = 0;
			int totalCount = 0;
			// Keys are the formatted date strings; the TreeMap orders them as strings, which for
			// ISO dates is date order.
			Map<String,ProjectionEntry> summaryByDate;

			// last year
			Map<Integer, Double> lastYearSummary;
			int lastYearCount;
			Date lastYearStart;
			Date lastYearEnd;

			// immediate past
			Map<Integer, Double> immediateSummary;
			int immediateCount;
			Date immediateStart;
			Date immediateEnd;

			BaseActivity host;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				host = (BaseActivity)getActivity();
				host.showProgress();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// current period
				summaryByDate = new TreeMap<>();
				for (Booking t : items) {
					// Same filter as the detail page: no fee and a customer present.
					if (t.getFee() != null || t.getCustomerId() == null) {
						continue;
					}
					String key = FormatUtil.formatIsoDate(t.getStartDateTime());
					ProjectionEntry entry = summaryByDate.get(key);
					if (entry == null) {
						entry = new ProjectionEntry();
						entry.setLabel(key);
						summaryByDate.put(key, entry);
					}
					entry.setCount(entry.getCount() + 1);
					// A booking's amount is the sum of its service lines' master prices;
					// totalSales accumulates the same sums, so it equals the sum of all per-date
					// amounts.
					double total = 0;
					List<BookingServiceMenu> serviceList = t.getServiceMenuList();
					for (BookingServiceMenu s : serviceList) {
						total += s.getServiceMenuMaster().getPrice();
					}
					entry.setAmount(entry.getAmount() + total);
					totalCount++;
					totalSales += total;
				}

				// last year period
				Calendar cal = Calendar.getInstance();
				cal.setTime(startDate);
				// Calendar.add clamps invalid dates, so a 29 February start shifts to 28 February.
				cal.add(Calendar.YEAR, -1);
				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(endDate);
				cal2.add(Calendar.YEAR, -1);
				lastYearStart = cal.getTime();
				lastYearEnd = cal2.getTime();
				lastYearSummary = BookingMgr.getFeeSummary(lastYearStart, lastYearEnd);
				List<Booking> lastYearList = BookingMgr.findByEndDate(lastYearStart, lastYearEnd);
				for (Booking t : lastYearList) {
					// Past periods count only bookings that have both a customer and a fee.
					if (t.getCustomerId() != null && t.getFee() != null) {
						lastYearCount++;
					}
				}

				// just before term
				int days = (int) ((cal2.getTimeInMillis() - cal.getTimeInMillis()) / 1000 / 60 / 60 / 24);
				cal.setTime(startDate);
				// The earlier period ends the day before the current start and spans the same
				// number of days. For a 10 to 16 March period, days is 6, so it runs from 3 to 9
				// March.
				cal.add(Calendar.DAY_OF_YEAR, -1);

				cal2.setTime(cal.getTime());
				cal2.add(Calendar.DAY_OF_YEAR, days * -1);
				immediateStart = cal2.getTime();
				immediateEnd = cal.getTime();
				immediateSummary = BookingMgr.getFeeSummary(immediateStart, immediateEnd);
				List<Booking> immediateList = BookingMgr.findByEndDate(immediateStart, immediateEnd);
				for (Booking t : immediateList) {
					if (t.getCustomerId() != null && t.getFee() != null) {
						immediateCount++;
					}
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (isAdded() == false) {
					host.hideProgress();
					return;
				}
				totalProjectionView.setText(FormatUtil.formatNumberPlain(totalSales));
				totalCountView.setText(String.format("%d", totalCount));
				ArrayList<ProjectionEntry> entries = new ArrayList<>(summaryByDate.values());
				// Rows keep the TreeMap's date order.
				SummaryAdapter adapter = new SummaryAdapter(getActivity(), entries);
				dailyList.setAdapter(adapter);
				termLastYearView.setText(String.format("(%s ~ %s)", FormatUtil.formatDateOnly(lastYearStart), FormatUtil.formatDateOnly(lastYearEnd)));
				{
					// The enclosing braces scope tax1 and tax2 so the immediate-period block below
					// can declare them again. Adding them unboxes both, so the summary must hold
					// key 0, and also key 1 when tax-inclusive mode is on.
					Double tax1 = lastYearSummary.get(1);
					Double tax2 = lastYearSummary.get(0);
					if (AppPreferences.isTaxInclusive() == false) {
						// When prices are not tax inclusive, the key-1 amount is left out of the
						// compared sales.
						tax1 = Double.valueOf(0);
					}
					showComparison(salesLastYearView, tax1 + tax2, totalSales, true);
				}
				// Counts are compared in integer mode, without number formatting.
				showComparison(countLastYearView, lastYearCount, totalCount, false);
				termImmediateView.setText(String.format("(%s ~ %s)", FormatUtil.formatDateOnly(immediateStart), FormatUtil.formatDateOnly(immediateEnd)));
				Double tax1 = immediateSummary.get(1);
				Double tax2 = immediateSummary.get(0);
				if (AppPreferences.isTaxInclusive() == false) {
					tax1 = Double.valueOf(0);
				}

				// Same tax rule as the last-year comparison above.
				showComparison(salesImmediateView, tax1 + tax2, totalSales, true);
				showComparison(countImmediateView, immediateCount, totalCount, false);
				((BaseActivity)getActivity()).hideProgress();
			}

		}.execute();
	}

	/**
	 * Plain list adapter over the per-date rows, sharing the row layout used by the detail page.
	 */
	public class SummaryAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		List<ProjectionEntry> rows;

		SummaryAdapter(Context context, List<ProjectionEntry> entries) {
			this.context = context;
			rows = entries;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sales_projection_basic_list_record, parent, false);
			}

			ProjectionEntry entry = rows.get(position);

			((TextView)convertView.findViewById(R.id.label)).setText(entry.getLabel());
			((TextView)convertView.findViewById(R.id.projection)).setText(FormatUtil.formatNumberPlain(entry.getAmount()));
			((TextView)convertView.findViewById(R.id.count)).setText(String.format("%d", entry.getCount()));
			return convertView;
		}
	}
}
