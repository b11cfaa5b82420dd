/*
 * Master-data screen for stylists: it sets only the title and hands the stylist edit and list
 * fragments to MasterDataActivity.
 */
package au.com.alrirex.activity.admin.masterdata;

import net.alrirex.tapbiz.R;

public class StylistActivity extends MasterDataActivity {

	@Override
	protected void setContentLayout() {
		setTitle(R.string.stylists);
	}

	@Override
	protected void initFragments() {
		editFragment = new StylistEditFragment();
		listFragment = new StylistListFragment();
	}
}
