/*
 * Shows counts and totals of paid, unpaid, within-due and overdue invoices for the host
 * InvoiceReviewActivity. onCreateView finds the eight labels and, when attached, asks the host
 * TermDataActivity to refresh the SUMMARY page. refreshView runs an AsyncTask that shows the
 * host's progress indicator, adds up the invoices off the main thread and writes the labels back
 * on it.
 */
package au.com.alrirex.activity.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.BaseFragment;
import app.util.LogUtil;
import app.util.FormatUtil;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.Checkout;

import net.alrirex.tapbiz.R;

public class InvoiceReviewSummaryFragment extends BaseFragment {

	private TextView unpaidCountText;
	private TextView unpaidTotalText;
	private TextView withinDueCountText;
	private TextView withinDueTotalText;
	private TextView overDueCountText;
	private TextView overDueTotalText;

	private TextView paidCountText;
	private TextView paidTotalText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.invoice_review_summary, container, false);

		paidTotalText = (TextView) rootView.findViewById(R.id.total_paid);
		paidCountText = (TextView) rootView.findViewById(R.id.count_paid);

		unpaidTotalText = (TextView) rootView.findViewById(R.id.total_unpaid);
		unpaidCountText = (TextView) rootView.findViewById(R.id.count_unpaid);

		withinDueTotalText = (TextView) rootView.findViewById(R.id.total_within_due);
		withinDueCountText = (TextView) rootView.findViewById(R.id.count_within_due);

		overDueTotalText = (TextView) rootView.findViewById(R.id.total_over_due);
		overDueCountText = (TextView) rootView.findViewById(R.id.count_over_due);
		if (getActivity() != null)
			((TermDataActivity) getActivity()).refreshPages(TermDataActivity.RefreshTarget.SUMMARY);
		return rootView;
	}

	@Override public void refreshView() {
		LogUtil.logDebug("InvoiceReviewSummaryFragment", "showSummary : start");
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				// Filled in by doInBackground and read in onPostExecute; every refreshView makes a
				// new task, so the totals start at zero.
				double paidTotal = 0d,  overDueTotal = 0d, withinDueTotal = 0d;
				int paidCount = 0, overDueCount = 0, withinDueCount = 0;
				BaseActivity host;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The host is kept here so its progress can still be hidden if the fragment is
				// detached before the task ends.
				host = (BaseActivity) getActivity();
				if (host != null)
					host.showProgress();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// recalculate
				InvoiceReviewActivity activity = (InvoiceReviewActivity) getActivity();
				// A detached fragment leaves every total at zero.
				if (activity == null)
					return null;
				for (Checkout invoice : activity.invoices) {
					// Each invoice is counted once: a payment type wins, and the rest split by
					// isOverdue. For example, totals of 100 paid, 50 overdue and 30 not yet due
					// give 1, 1 and 1, and unpaid shows 80 from 2.
					if (invoice.hasPaymentType()) {
						paidTotal += invoice.calcTotal();
						paidCount++;
					} else if (invoice.isOverdue()) {
						overDueTotal += invoice.calcTotal();
						overDueCount++;
					} else {
						withinDueTotal += invoice.calcTotal();
						withinDueCount++;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void param) {
					super.onPostExecute(param);
					// If the fragment was detached while the task ran, the labels are not updated;
					// the progress is still hidden.
					if (!isAdded()) {
						if (host != null && !host.isFinishing())
							host.hideProgress();
						return;
					}
					paidTotalText.setText(FormatUtil.formatNumberPlain(paidTotal));
					paidCountText.setText(Integer.toString(paidCount));

					// Unpaid is derived from the two unpaid buckets rather than counted on its
					// own.
					unpaidTotalText.setText(FormatUtil.formatNumberPlain(withinDueTotal + overDueTotal));
					unpaidCountText.setText(Integer.toString(withinDueCount + overDueCount));

					withinDueTotalText.setText(FormatUtil.formatNumberPlain(withinDueTotal));
					withinDueCountText.setText(Integer.toString(withinDueCount));

					overDueTotalText.setText(FormatUtil.formatNumberPlain(overDueTotal));
					overDueCountText.setText(Integer.toString(overDueCount));

					LogUtil.logDebug("InvoiceReviewSummaryFragment", "showSummary : end");
					// The indicator is hidden through the current activity, which may differ from
					// the captured host.
					if (getActivity() != null)
						((BaseActivity)getActivity()).hideProgress();
			}
		};
		task.execute();
	}
}
