/*
 * Master-data screen for gift vouchers. It sets the title and creates the gift voucher edit and
 * list fragments, which the MasterDataActivity base holds in editFragment and listFragment.
 */
package au.com.alrirex.activity.admin.masterdata;

import app.ui.stylist.GiftVoucherMasterEditFragment;
import app.ui.stylist.GiftVoucherMasterListFragment;

import net.alrirex.tapbiz.R;

public class GiftVoucherMasterActivity extends MasterDataActivity {

	@Override
	protected void setContentLayout() {
		setTitle(R.string.gift_voucher);
	}

	@Override
	protected void initFragments() {
		editFragment = new GiftVoucherMasterEditFragment();
		listFragment = new GiftVoucherMasterListFragment();
	}
}
