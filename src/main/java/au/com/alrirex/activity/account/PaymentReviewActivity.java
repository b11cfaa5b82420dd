package au.com.alrirex.activity.account;

import android.view.View;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.Checkout;

import app.db.mgr.PaymentRepository;

import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Payment review screen over a date range. setupContent applies the default preset, replaces it
 * when both "start" and "end" Date extras are present, records selectedId and creates the summary
 * and list pages. loadData stores the period's payments in the payments field.
 */
public class PaymentReviewActivity extends TermDataActivity {

	Integer selectedId;

	@Override
	protected void setupContent() {
		setTitle(R.string.payment_review);
		setTermLayout(R.layout.payment_review_main);
		applyDefaultPreset();

		// if(startDate != null) override if (endDate != null) override

		if (getIntent().getSerializableExtra("start") != null && getIntent().getSerializableExtra("end") != null) {
			// Both extras must be present; otherwise the preset dates are kept.
			startInput.setText(FormatUtil.formatDateOnly((Date) getIntent().getSerializableExtra("start")));
			endInput.setText(FormatUtil.formatDateOnly((Date) getIntent().getSerializableExtra("end")));
		}

		// if applicable, default select
		selectedId = getIntent().getIntExtra("selectedId", 0);
		LogUtil.logDebugFormat(logTag, "defaultSelectId %d", selectedId);

		// layouts for table
		PaymentReviewSummaryFragment scummary = new PaymentReviewSummaryFragment();
		PaymentReviewListFragment detail = new PaymentReviewListFragment();
		setupPages(scummary, detail, R.id.payment_review_summary, R.id.payment_review_list, getString(R.string.summary), getString(R.string.list));
	}

	List<Checkout> payments;

	/**
	 * The cast requires detailFragment to be a PaymentReviewListFragment.
	 */
	public void dataExport(View v) {
		((PaymentReviewListFragment) detailFragment).dataExport(v);
	}

	@Override
	protected void loadData(Date start, Date end) {
		payments = PaymentRepository.findPayments(start, end, null, false);
	}
}
