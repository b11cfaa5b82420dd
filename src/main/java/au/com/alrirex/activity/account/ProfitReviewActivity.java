/*
 * Hosts one ProfitReviewFragment in profit1. On tablets it also adds a second one, flagged with
 * the "key.compare.flg" argument, in profit2 when the layout has that container. Every fragment is
 * placed through one transaction that is committed at the end.
 */
package au.com.alrirex.activity.account;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;

import app.util.LogUtil;

import net.alrirex.tapbiz.R;

import velvinix.ProfitReviewFragment;

public class ProfitReviewActivity extends BaseActivity {

	ProfitReviewFragment compareFragment;
	FragmentTransaction fragmentTransaction;

	@Override
	protected void setupContent() {

		setTitle(R.string.profit);
		setContentView(R.layout.profit_review_main);

		fragmentTransaction = getSupportFragmentManager().beginTransaction();

		LogUtil.logDebug(logTag, "test onCreate : " + fragmentTransaction.isEmpty());

		ProfitReviewFragment profitFragment = new ProfitReviewFragment();
		fragmentTransaction.replace(R.id.profit1, profitFragment);

		LogUtil.logDebug(logTag, "isTablet : " + BaseApplication.tablet);

		// On non-tablets compareFragment stays null.
		if (BaseApplication.tablet) {
			compareFragment = new ProfitReviewFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("key.compare.flg", true);
			compareFragment.setArguments(bundle);

			// If the layout has no profit2 container, the compare fragment is created but never
			// attached.
			if (findViewById(R.id.profit2) != null) {
				fragmentTransaction.replace(R.id.profit2, compareFragment);
			}
		}

		// A single commit applies every replace call above together.
		fragmentTransaction.commit();
	}
}
