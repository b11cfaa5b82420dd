/*
 * Shows a sales, expense and profit summary for a date range, which the user picks with a
 * preset-term spinner or with two date fields. Every change of range, and every resume, goes
 * through reloadSummary, which starts a fresh SummaryLoadTask. The task's onPreExecute reads the
 * two date fields and shows progress on the main thread, and doInBackground queries the booking,
 * product, voucher, redeem and expense managers. onPostExecute then derives the sums and profit
 * and writes them into the TextViews bound in onCreateView. The chosen preset position is kept in
 * preferences under presetKey. Two buttons open sales and expense detail screens for the same
 * range.
 */
package velvinix;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.account.ExpenseManagementActivity;
import au.com.alrirex.activity.account.PaymentReviewActivity;
import au.com.alrirex.db.entity.GiftVoucherSale;

import app.db.mgr.BookingMgr;
import app.db.mgr.ExpenseMgr;
import app.db.mgr.ExpenseTotals;
import app.db.mgr.GiftVoucherMgr;
import app.db.mgr.GiftVoucherRedeemMgr;

import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;

import app.ui.DatePickerUtil;

import app.ui2.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class ProfitReviewFragment extends BaseFragment implements DatePickerUtil.OnDatePickedListener, DatePickerUtil.TermSelectedListener {

	/**
	 * Result cells bound once in onCreateView; only SummaryLoadTask.onPostExecute writes to them.
	 */
	private TextView netSalesService, gstSalesService, totalSalesService, tipSalesService;
	private TextView netSalesGoods, gstSalesGoods, totalSalesGoods;
	private TextView netSalesVoucher, gstSalesVoucher, totalSalesVoucher;
	private TextView netSalesSum, gstSalesSum, totalSalesSum, tipSalesSum;
	private TextView netExpense, gstExpense, totalExpense;
	private TextView netProfit, gstProfit, totalProfit, totalTip, realProfit, redeemAdjust;
	private EditText startEdit, endEdit;
	private Spinner presetSpinner;
	/**
	 * Preference key for the last chosen preset position; in compare mode it gains a "2" suffix,
	 * so that view remembers its own choice.
	 */
	private String presetKey = "term.select.ProfitReview";

	@Override
	public void onTermSelected(Date start, Date end) {
		startEdit.setText(FormatUtil.formatDateOnly(start));
		endEdit.setText(FormatUtil.formatDateOnly(end));
		reloadSummary();

		// save preset
		AppPreferences.putIntAndNotify(presetKey, presetSpinner.getSelectedItemPosition());
	}

	@Override
	public void onDatePicked() {
		reloadSummary();

		// reset preset selection
		presetSpinner.setSelection(0, true);

		// reset preset preference
		LogUtil.logDebug("ProfitReviewFragment", "resetting preset");
		AppPreferences.putIntAndNotify(presetKey, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container,
			Bundle arg2) {
		rootView = inf.inflate(R.layout.profit_review, container, false);

		// hide Service row if pos
		if (PackageUtil.isTapPosOrTrial()) {
			rootView.findViewById(R.id.table_row_service).setVisibility(View.GONE);
		}

		startEdit = (EditText) rootView.findViewById(R.id.start);
		endEdit = (EditText) rootView.findViewById(R.id.end);
		// TYPE_NULL keeps the soft keyboard away; the dates are set only through the pickers wired
		// up below.
		endEdit.setInputType(InputType.TYPE_NULL);
		startEdit.setInputType(InputType.TYPE_NULL);

		presetSpinner = (Spinner) rootView.findViewById(R.id.term);
		DatePickerUtil.bindTermSpinner(presetSpinner, getActivity(), this);
		String[] array = getResources().getStringArray(R.array.preset_terms);
		presetSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, array));
		// The default preset is found by its label text rather than a fixed index.
		presetSpinner.setSelection(Arrays.asList(array).indexOf(getString(R.string.this_month)));

		Calendar cal = new java.util.GregorianCalendar();
		if (getArguments() != null && getArguments().getBoolean("key.compare.flg", false)) {
			cal.add(Calendar.MONTH, -1);
			presetSpinner.setSelection(Arrays.asList(array).indexOf(getString(R.string.last_month)));
			// presetKey is an instance field and onCreateView can run again for the same fragment,
			// so the endsWith check stops the key growing to "22".
			if (!presetKey.endsWith("2")) presetKey = presetKey + "2";	// compare flg on -> change the preset key
		}

		// The day is set to the month's last day for the end date, then to 1 for the start date.
		// For example, on 31 March in compare mode, add(MONTH, -1) gives the last day of February,
		// so the range runs from 1 Feb to 28 Feb (29 in a leap year).
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		endEdit.setText(FormatUtil.formatDateOnly(cal.getTime()));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		startEdit.setText(FormatUtil.formatDateOnly(cal.getTime()));

		int lastPreset = AppPreferences.getIntPref(presetKey);
		LogUtil.logDebugFormat("ProfitReviewFragment", "lastPreset : %d adapterCount : %d", lastPreset, presetSpinner.getAdapter().getCount());

		// A stored position is restored only if it is set and still inside the current list.
		if (lastPreset != -1 && presetSpinner.getAdapter().getCount() > lastPreset) {
			presetSpinner.setSelection(lastPreset);
		}

		DatePickerUtil.setupDatePickerWithListener(startEdit, this);
		DatePickerUtil.setupDatePickerWithListener(endEdit, this);

		// to sales detail
		rootView.findViewById(R.id.button_sales_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PaymentReviewActivity.class);
				// The dates are parsed from the field text, so the detail screen gets exactly the
				// range shown.
				intent.putExtra("start", FormatUtil.parseDate(startEdit.getText().toString()));
				intent.putExtra("end", FormatUtil.parseDate(endEdit.getText().toString()));
				startActivity(intent);
			}
		});

		rootView.findViewById(R.id.button_expense_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ExpenseManagementActivity.class);
				intent.putExtra("start", FormatUtil.parseDate(startEdit.getText().toString()));
				intent.putExtra("end", FormatUtil.parseDate(endEdit.getText().toString()));
				startActivity(intent);
			}
		});


		netSalesService = (TextView) rootView.findViewById(R.id.net_sales_service);
		gstSalesService = (TextView) rootView.findViewById(R.id.gst_sales_service);
		totalSalesService = (TextView) rootView.findViewById(R.id.total_sales_service);
		tipSalesService = (TextView) rootView.findViewById(R.id.tip_sales_service);

		netSalesGoods = (TextView) rootView.findViewById(R.id.net_sales_goods);
		gstSalesGoods = (TextView) rootView.findViewById(R.id.gst_sales_goods);
		totalSalesGoods = (TextView) rootView.findViewById(R.id.total_sales_goods);

		netSalesVoucher = (TextView) rootView.findViewById(R.id.net_sales_voucher);
		gstSalesVoucher = (TextView) rootView.findViewById(R.id.gst_sales_voucher);
		totalSalesVoucher = (TextView) rootView.findViewById(R.id.total_sales_voucher);

		netSalesSum = (TextView) rootView.findViewById(R.id.net_sales_sum);
		gstSalesSum = (TextView) rootView.findViewById(R.id.gst_sales_sum);
		totalSalesSum = (TextView) rootView.findViewById(R.id.total_sales_sum);
		tipSalesSum = (TextView) rootView.findViewById(R.id.tip_sales_sum);

		netExpense = (TextView) rootView.findViewById(R.id.net_expense);
		gstExpense = (TextView) rootView.findViewById(R.id.gst_expense);
		totalExpense = (TextView) rootView.findViewById(R.id.total_expense);

		netProfit = (TextView) rootView.findViewById(R.id.net_profit);
		gstProfit = (TextView) rootView.findViewById(R.id.gst_profit);
		totalProfit = (TextView) rootView.findViewById(R.id.total_profit);
		totalTip = (TextView) rootView.findViewById(R.id.total_tip);
		realProfit = (TextView) rootView.findViewById(R.id.real_profit);
		redeemAdjust = (TextView) rootView.findViewById(R.id.redeem_adjust);

        TextView label = (TextView) rootView.findViewById(R.id.header_sales_tip);
        // Both tip header labels use the application's Courier typeface.
        label.setTypeface(BaseApplication.courierFont);
        label = (TextView) rootView.findViewById(R.id.header_profit_tip);
        label.setTypeface(BaseApplication.courierFont);

		return rootView;
	}

	@Override
	public void onResume() {
		// Reloads on every resume, so figures changed on the detail screens show up on return.
		reloadSummary();
		super.onResume();
	}

	// call asynch to create summary
	private void reloadSummary() {
		// AsyncTask instances can run only once, so each reload builds a new task; this also
		// restarts the voucherSales sum from zero.
		SummaryLoadTask task = new SummaryLoadTask(this);
		task.execute(new Void[] {});
	}

	// do this in background
	private static class SummaryLoadTask extends AsyncTask<Void, Void, Void> {

		private WeakReference<ProfitReviewFragment> fragmentRef;

		SummaryLoadTask(ProfitReviewFragment frag) {
			this.fragmentRef = new WeakReference<ProfitReviewFragment>(frag);
		}

		/**
		 * startDate and endDate are set in onPreExecute, the money fields in doInBackground, and
		 * all are read in onPostExecute.
		 */
		Date startDate, endDate;
		Double netSalesService, gstSalesService, totalSalesService, tipSalesService;
		Double netSalesGoods, gstSalesGoods, totalSalesGoods;
		double voucherSales, redeemAdjust;
		Double netExpense, gstExpense, totalExpense;

		@Override
		protected Void doInBackground(Void... args) {
			// get fee (keys: 0 net, 1 gst, 2 total, 3 tip)
			Map<Integer, Double> feeMap = BookingMgr.getFeeSummary(startDate, endDate);
			totalSalesService = feeMap.get(2);
			gstSalesService = feeMap.get(1);
			netSalesService = feeMap.get(0);
			tipSalesService = feeMap.get(3);

			// get product sales (keys: 0 net, 1 tax, 2 total)
			Map<Integer, Double> productSalesMap = ExpenseTotals.getSalesSummary(startDate, endDate);
			totalSalesGoods = productSalesMap.get(2);
			gstSalesGoods = productSalesMap.get(1);
			netSalesGoods = productSalesMap.get(0);

			// get voucher sales
			for (GiftVoucherSale voucher :
					GiftVoucherMgr.findByPaymentPeriod(startDate, endDate, false)) {
				// Voucher sales are summed here, since the manager returns individual sales rather
				// than a total.
				voucherSales += voucher.getSales();
			}

			redeemAdjust = GiftVoucherRedeemMgr.sumRedeemValue(startDate, endDate);

			// get expense
			netExpense = ExpenseMgr.sumNet(startDate, endDate);
			gstExpense = ExpenseMgr.sumTax(startDate, endDate);
			// The expense total is derived, not queried: net plus tax.
			totalExpense = netExpense + gstExpense;

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ProfitReviewFragment fragment = fragmentRef.get();
			// If the fragment is gone, being removed or detached, no cells are written. Progress
			// is still hidden when an unfinished activity remains, so the indicator from
			// onPreExecute does not stay up.
			if (fragment == null || fragment.isRemoving() || fragment.getActivity() == null) {
				if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
					((BaseActivity) fragment.getActivity()).hideProgress();
				}
				return;
			}

			super.onPostExecute(result);

			fragment.netSalesService.setText(FormatUtil.formatNumberPlain(this.netSalesService));
			fragment.gstSalesService.setText(FormatUtil.formatNumberPlain(this.gstSalesService));
			fragment.totalSalesService.setText(FormatUtil.formatNumberPlain(this.totalSalesService));
			fragment.tipSalesService.setText(FormatUtil.formatNumberPlain(this.tipSalesService));

			fragment.netSalesGoods.setText(FormatUtil.formatNumberPlain(this.netSalesGoods));
			fragment.gstSalesGoods.setText(FormatUtil.formatNumberPlain(this.gstSalesGoods));
			fragment.totalSalesGoods.setText(FormatUtil.formatNumberPlain(this.totalSalesGoods));

			fragment.netSalesVoucher.setText(FormatUtil.formatNumberPlain(this.voucherSales));
			// Voucher sales carry no GST here, so the cell shows zero and the voucher amount
			// counts in net only.
			fragment.gstSalesVoucher.setText(FormatUtil.formatNumberPlain(0.0));
			fragment.totalSalesVoucher.setText(FormatUtil.formatNumberPlain(this.voucherSales));


			/* sum */
			Double net = this.netSalesService + this.netSalesGoods + voucherSales;
			Double gst = this.gstSalesService + this.gstSalesGoods;
			Double total =  net + gst + this.tipSalesService;
			fragment.netSalesSum.setText(FormatUtil.formatNumberPlain(net));
			fragment.gstSalesSum.setText(FormatUtil.formatNumberPlain(gst));
			fragment.tipSalesSum.setText(FormatUtil.formatNumberPlain(this.tipSalesService));
			fragment.totalSalesSum.setText(FormatUtil.formatNumberPlain(total));

			/* expense */
			fragment.netExpense.setText(FormatUtil.formatNumberPlain(this.netExpense));
			fragment.gstExpense.setText(FormatUtil.formatNumberPlain(this.gstExpense));
			fragment.totalExpense.setText(FormatUtil.formatNumberPlain(this.totalExpense));

			/* profit */
			net = net - this.netExpense;
			gst = gst - this.gstExpense;
			total = net + gst + this.tipSalesService;
			fragment.netProfit.setText(FormatUtil.formatNumberPlain(net));
			fragment.gstProfit.setText(FormatUtil.formatNumberPlain(gst));
			fragment.totalProfit.setText(FormatUtil.formatNumberPlain(total));
			fragment.totalTip.setText(FormatUtil.formatNumberPlain(this.tipSalesService));

			// Real profit is the profit total minus the redeemed voucher value: 127 - 30 = 97 in
			// the running example.
			Double real = total - this.redeemAdjust;
			fragment.realProfit.setText(FormatUtil.formatNumberPlain(real));
			fragment.redeemAdjust.setText(fragment.getString(R.string.redeem_adjust, FormatUtil.formatNumberPlain(this.redeemAdjust)));
			float redeemPadding = 0.42f;			// when tip disabled
			// The redeem-adjust cell's layout weight depends on whether the tip columns are shown.
			if (AppPreferences.isTipEnabled()) redeemPadding = 0.63f;
			fragment.redeemAdjust.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, redeemPadding));

			// hide tip if not tip enabled
			if (!AppPreferences.isTipEnabled()) {
				TableLayout[] tables = new TableLayout[]{
						(TableLayout) fragment.rootView.findViewById(R.id.table_sales),
						(TableLayout) fragment.rootView.findViewById(R.id.table_expense),
						(TableLayout) fragment.rootView.findViewById(R.id.table_profit),
				};

				// Each row of the three tables is searched for a child tagged "tip"; rows without
				// one are left alone.
				for (ViewGroup vg : tables) {
					for (int i = 0; i < vg.getChildCount(); i++) {
						View child = vg.getChildAt(i);
						View tip = child.findViewWithTag("tip");
						if (tip != null) {
							tip.setVisibility(View.GONE);
						}
					}
				}
			}

			// Pairs with showProgress in onPreExecute; skipped when the activity is gone or
			// finishing.
			if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
				((BaseActivity) fragment.getActivity()).hideProgress();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProfitReviewFragment fragment = fragmentRef.get();
			// Runs on the main thread, so the date fields can be read safely here before the
			// background step starts.
			if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
				return;
			}

			((BaseActivity)fragment.getActivity()).showProgress();
			// The range is fixed when the task starts, so later edits to the fields do not affect
			// a load already running.
			startDate = FormatUtil.parseDate(fragment.startEdit.getText().toString());
			endDate = FormatUtil.parseDate(fragment.endEdit.getText().toString());
		}
	}

	@Override
	public void onAttach(Context activity) {
		// Only delegates to the superclass; no attach-time state is set up here.
		super.onAttach(activity);
	}
}
