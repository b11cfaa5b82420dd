/*
 * Master-data screen for tax rates: it sets only the title and supplies the tax rate edit and list
 * fragments.
 */
package au.com.alrirex.activity.admin.masterdata;

import net.alrirex.tapbiz.R;

public class TaxRateActivity extends MasterDataActivity {

	@Override
	protected void setContentLayout() {
		setTitle(R.string.tax_rate);
	}

	@Override
	protected void initFragments() {
		editFragment = new TaxRateEditFragment();
		listFragment = new TaxRateListFragment();
	}
}
