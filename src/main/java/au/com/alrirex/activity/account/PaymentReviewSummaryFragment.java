/*
 * Shows review totals: gross sales, GST, tips, net, sales after voucher redemption, and a
 * breakdown per payment method. refreshView starts a SummaryLoadTask that holds the fragment only
 * through a weak reference. onPreExecute shows the activity's progress indicator, doInBackground
 * totals the activity's payment list and builds the breakdown, and onPostExecute writes the
 * results into the views and hides the progress indicator. Each step checks that the fragment and
 * its activity still exist before it touches them.
 */
package au.com.alrirex.activity.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.PaymentMethod;

import app.db.mgr.PaymentMethodMgr;
import app.ui2.BaseFragment;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FormatUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class PaymentReviewSummaryFragment extends BaseFragment {
	private TextView saleTotal;
	private TextView gstTotal;
	private TextView netTotal;
	private TextView tipTotal;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.payment_review_summary, container, false);		
		netTotal = (TextView)rootView.findViewById(R.id.total_net);
		gstTotal = (TextView)rootView.findViewById(R.id.total_gst);
		saleTotal = (TextView)rootView.findViewById(R.id.total_sale);
		tipTotal = (TextView)rootView.findViewById(R.id.total_tip);
		
		// without tips, the redeem adjust label takes the tip columns
		if(!AppPreferences.isTipEnabled()){
			rootView.findViewById(R.id.tip_label).setVisibility(View.GONE);
			tipTotal.setVisibility(View.GONE);
			TextView redeemAdjust = (TextView)rootView.findViewById(R.id.redeem_adjust);
			LayoutParams params = (LayoutParams) redeemAdjust.getLayoutParams(); 
			params.span = 2;
			params.weight = 2f;
			redeemAdjust.setLayoutParams(params);
		}
		
		// Asks the activity to refresh the summary page once the views exist; the null check
		// covers a fragment that is not attached.
		if(getActivity() != null)
			((TermDataActivity)getActivity()).refreshPages(TermDataActivity.RefreshTarget.SUMMARY);
		
		return rootView; 
	}	
	@Override
	public void refreshView(){
		LogUtil.logDebug("PaymentReviewSummaryFragment", "showSummary : start");
		new SummaryLoadTask(this).execute();
	}
	
	private static class SummaryLoadTask extends AsyncTask<Void, Void, Void>{
		/**
		 * The weak reference lets the fragment be collected while the task runs; each callback
		 * reads it again and stops if it is gone.
		 */
		private WeakReference<PaymentReviewSummaryFragment> fragmentRef;
		/**
		 * Running totals filled in doInBackground and read in onPostExecute.
		 */
		double saleSum = 0;
		double gstSum = 0;
		double tipSum = 0;
		double redeemSum = 0;
		
		/**
		 * One single-entry map per payment method, from name to amount; it stays null when
		 * doInBackground returns early, which onPostExecute treats as nothing to show.
		 */
		List<Map<String, Double>> summaries;  

		SummaryLoadTask(PaymentReviewSummaryFragment fragment){
			fragmentRef = new WeakReference<PaymentReviewSummaryFragment>(fragment);
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			
			PaymentReviewSummaryFragment fragment = fragmentRef.get();
			if(fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()){
				return null;
			}

			List<Checkout> payments = ((PaymentReviewActivity) fragment.getActivity()).payments;
			
			
			// Keys are payment method ids as strings, set to 0 in the order PaymentMethodMgr
			// returns them, deleted methods included, so the LinkedHashMap keeps that order for
			// the list.
			Map<String, Double> paymentTypeMap = new LinkedHashMap<String, Double>();
			List<PaymentMethod> paymentTypes = PaymentMethodMgr.findAllIncludingDeleted();
			for(PaymentMethod pt : paymentTypes){
				paymentTypeMap.put(pt.getId().toString(), 0d);
			}
			
			double sale, gst, tip, redeem;
			for(Checkout c : payments){
				sale = c.calcGrossSales();
				saleSum += sale;
				gst = c.getTaxTotal();
				gstSum += gst;
				tip = c.getSumBookingTip();
				tipSum += tip;
				redeem = c.getSumVoucherRedeem();
				redeemSum += redeem;
				// 2nd
				if(c.getSalesForPayment2() != 0 && c.getPaymentMethod2() != null
						&& !FormatUtil.isEmpty(c.getPaymentMethod2().getName()))
					paymentTypeMap.put(c.getPaymentTypeCode2(), paymentTypeMap.get(c.getPaymentTypeCode2()) + c.getSalesForPayment2());
				// 1st
				double prevSum = (paymentTypeMap.get(c.getPaymentTypeCode()) == null) ? 0 : paymentTypeMap.get(c.getPaymentTypeCode());
				// The first method is credited with gross less second payment less vouchers, a
				// missing key counting as 0; gross 100, second payment 30 and vouchers 10 put 60
				// on the first method and 30 on the second.
				paymentTypeMap.put(c.getPaymentTypeCode(), prevSum + sale - c.getSalesForPayment2() - c.getSumVoucherRedeem() );
				LogUtil.logDebugFormat("PaymentReviewSummaryFragment", "sum for %s is %f (%f : %f)", c.getPaymentTypeCode(), prevSum + sale - c.getSalesForPayment2() - c.getSumVoucherRedeem() , sale, c.getSumVoucherRedeem());
			}
			// create summaries for the list
			summaries = new ArrayList<Map<String, Double>>();
			for(String paymentType : paymentTypeMap.keySet()){
				LogUtil.logDebugFormat("PaymentReviewSummaryFragment", "paymentType : %s", paymentType);
				// Only methods with a non-null key and a non-zero total reach the list; the key is
				// parsed back to an integer to look up the method's name.
				if(paymentType != null && paymentTypeMap.get(paymentType) != null && paymentTypeMap.get(paymentType) != 0){
					Map<String, Double> map = new HashMap<String, Double>();
					map.put(PaymentMethodMgr.findById(FormatUtil.parseInteger(paymentType)).getName(), paymentTypeMap.get(paymentType));
					summaries.add(map);
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			PaymentReviewSummaryFragment fragment = fragmentRef.get();
			// With no fragment or no activity nothing is touched, so the progress indicator is not
			// hidden in that case.
			if(fragment == null || fragment.getActivity() == null){
				return;
			}
			// When the fragment is being removed or doInBackground stopped early, only the
			// progress indicator is hidden.
			if(fragment.isRemoving() || summaries == null){
				((BaseActivity)fragment.getActivity()).hideProgress();
				return;
			}
			
			ListView listView = (ListView)fragment.rootView.findViewById(R.id.payment_type_sale_list);
			listView.setAdapter(new PaymentTypeSummaryAdapter(fragment.getActivity(), summaries));
			
			// Net is gross less GST less tips: sale 110, GST 10 and tips 5 give 95.
			fragment.netTotal.setText(FormatUtil.formatNumberPlain(saleSum - gstSum - tipSum));
			fragment.gstTotal.setText(FormatUtil.formatNumberPlain(gstSum));
			fragment.tipTotal.setText(FormatUtil.formatNumberPlain(tipSum));
			
			
			// The gross total is shown as summed; the real sale below subtracts redeemed vouchers,
			// so 110 less 20 gives 90, and the redeem adjust label shows the 20.
			fragment.saleTotal.setText(FormatUtil.formatNumberPlain(saleSum));
			fragment.saleTotal.setTextColor(fragment.getResources().getColor(R.color.accountTotal_white));

			// REDEEM
			((TextView)fragment.rootView.findViewById(R.id.real_sale)).setText(FormatUtil.formatNumberPlain(saleSum - redeemSum));
			((TextView)fragment.rootView.findViewById(R.id.redeem_adjust)).setText(fragment.getString(R.string.redeem_adjust, FormatUtil.formatNumberPlain(redeemSum)));
			
			LogUtil.logDebug("PaymentReviewSummaryFragment", "showSummary : end");
			
			// progress
			((BaseActivity)fragment.getActivity()).hideProgress();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			PaymentReviewSummaryFragment fragment = fragmentRef.get();
			// The progress indicator is shown only while the activity is alive; doInBackground
			// repeats this check and returns early otherwise.
			if(fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()){
				return;
			}
			
			((BaseActivity)fragment.getActivity()).showProgress();
		}
	}
}
