/*
 * Adds up the host's gift voucher sales into five figures and shows them as plain numbers.
 * onCreateView finds the five labels and asks the host TermDataActivity to refresh the SUMMARY
 * page. refreshView then walks GiftVoucherReviewActivity.giftVouchers on the calling thread.
 */
package au.com.alrirex.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.BaseFragment;
import app.util.FormatUtil;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.GiftVoucherSale;

import net.alrirex.tapbiz.R;

public class GiftVoucherSummaryFragment extends BaseFragment {
	TextView soldText;
	TextView valueText;
	TextView redeemedText;
	TextView unusedText;
	TextView expiredText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.gift_voucher_review_summary, container, false);

		soldText  = (TextView) rootView.findViewById(R.id.sold);
		valueText  = (TextView) rootView.findViewById(R.id.value);
		redeemedText  = (TextView) rootView.findViewById(R.id.redeemed);
		unusedText  = (TextView) rootView.findViewById(R.id.unused);
		expiredText  = (TextView) rootView.findViewById(R.id.expired);

		((TermDataActivity) getActivity()).refreshPages(TermDataActivity.RefreshTarget.SUMMARY);
		return rootView;
	}

	@Override
	public void refreshView() {
		// Every total starts at zero, so an empty voucher list shows zeros.
		double sold = 0;
		double value = 0;
		double unused = 0;
		double expired = 0;
		double redeemed = 0;

		for(GiftVoucherSale g : ((GiftVoucherReviewActivity) getActivity()).giftVouchers) {
			sold += g.getSales();
			// Value adds the master's face value once per sale record.
			value += g.getGiftVoucherMaster().getValue();
			redeemed += g.getTotalRedeemed();
			// Each voucher's remaining value lands in exactly one bucket. For example, remaining
			// values of 30 on an expired voucher and 20 on a current one give expired 30 and
			// unused 20.
			if(g.isExpired()) {
				expired += g.getRemainingValue();
			} else {
					unused += g.getRemainingValue();
			}
		}

		soldText.setText(FormatUtil.formatNumberPlain(sold));
		valueText.setText(FormatUtil.formatNumberPlain(value));
		unusedText.setText(FormatUtil.formatNumberPlain(unused));
		expiredText.setText(FormatUtil.formatNumberPlain(expired));
		redeemedText.setText(FormatUtil.formatNumberPlain(redeemed));

	}
}
