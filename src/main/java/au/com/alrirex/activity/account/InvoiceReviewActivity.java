/*
 * Invoice review screen over a date range. setupContent applies the default preset, replaces it
 * when both "start" and "end" Date extras are present, records the selectedId extra and creates
 * the summary and list pages. loadData stores the period's invoices in the invoices field, and
 * onOrientationResume forces every page to reload.
 */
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

public class InvoiceReviewActivity extends TermDataActivity {

	Integer selectedId;

	@Override
	protected void setupContent() {
		setTitle(R.string.invoice);
		setTermLayout(R.layout.invoice_review_main);

		applyDefaultPreset();

		// if(start/endDate != null) override
		if (getIntent().getSerializableExtra("start") != null && getIntent().getSerializableExtra("end") != null) {
			// Both dates must be supplied for the override; if either is missing, the preset range
			// stays.
			startInput.setText(FormatUtil.formatDateOnly((Date) getIntent().getSerializableExtra("start")));
			endInput.setText(FormatUtil.formatDateOnly((Date) getIntent().getSerializableExtra("end")));
		}

		// Defaults to 0 when the intent has no selectedId extra.
		selectedId = getIntent().getIntExtra("selectedId", 0);

		// layouts for table
		InvoiceReviewSummaryFragment scummary = new InvoiceReviewSummaryFragment();
		InvoiceReviewListFragment detail = new InvoiceReviewListFragment();
		setupPages(scummary, detail, R.id.invoice_review_summary, R.id.invoice_review_list, getString(R.string.summary), getString(R.string.list));
	}

	@Override
	protected void onOrientationResume() {
		LogUtil.logDebug(logTag, "onResume");
		// Forces a full reload of all pages each time this hook runs.
		refreshPagesForced(RefreshTarget.ALL, true);
	}

	List<Checkout> invoices;

	/**
	 * The cast requires detailFragment to be an InvoiceReviewListFragment.
	 */
	public void dataExport(View v) {
		((InvoiceReviewListFragment) detailFragment).dataExport(v);
	}

	@Override
	protected void loadData(Date start, Date end) {
		invoices = PaymentRepository.findInvoices(start, end);
	}
}
