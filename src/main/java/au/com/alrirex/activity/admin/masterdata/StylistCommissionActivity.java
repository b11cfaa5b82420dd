/*
 * Master-data screen for stylist commission rates: it sets only the title and supplies the
 * commission edit and list fragments, which MasterDataActivity hosts.
 */
package au.com.alrirex.activity.admin.masterdata;

import app.ui.stylist.StylistCommissionEditFragment;
import app.ui.stylist.StylistCommissionListFragment;

import net.alrirex.tapbiz.R;

public class StylistCommissionActivity extends MasterDataActivity {

	@Override
	protected void setContentLayout() {
		setTitle(R.string.commission_rate);
	}

	@Override
	protected void initFragments() {
		editFragment = new StylistCommissionEditFragment();
		listFragment = new StylistCommissionListFragment();
	}
}
