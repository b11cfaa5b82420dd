package au.com.alrirex.activity.admin.masterdata;

import app.ui.stylist.PaymentMethodEditFragment;
import app.ui.stylist.PaymentMethodListFragment;

import net.alrirex.tapbiz.R;

/**
 * Master-data screen for payment methods. It sets the title and creates the payment method edit
 * and list fragments held by the MasterDataActivity base.
 */
public class PaymentMethodActivity extends MasterDataActivity {

	@Override
	protected void setContentLayout() {
		setTitle(R.string.payment_method);
	}

	@Override
	protected void initFragments() {
		editFragment = new PaymentMethodEditFragment();
		listFragment = new PaymentMethodListFragment();
	}
}
