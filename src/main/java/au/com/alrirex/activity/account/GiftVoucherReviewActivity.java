/*
 * Gift voucher review screen. setupContent applies the default period and creates a summary page
 * and a list page, and loadData keeps the vouchers found by payment period in giftVouchers.
 */
package au.com.alrirex.activity.account;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.GiftVoucherSale;

import app.db.mgr.GiftVoucherMgr;

import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class GiftVoucherReviewActivity extends TermDataActivity {

	@Override
	protected void setupContent() {
		setTitle(R.string.gift_voucher);
		setTermLayout(R.layout.gift_voucher_review);
		applyDefaultPreset();

		// layouts for table
		GiftVoucherSummaryFragment scummary = new GiftVoucherSummaryFragment();
		GiftVoucherReviewListFragment detail = new GiftVoucherReviewListFragment();
		setupPages(scummary, detail, R.id.gift_voucher_review_summary, R.id.gift_voucher_review_list, getString(R.string.summary), getString(R.string.list));
	}

	List<GiftVoucherSale> giftVouchers;

	@Override
	protected void loadData(Date start, Date end) {
		giftVouchers = GiftVoucherMgr.findByPaymentPeriod(start, end, true);
	}

}
