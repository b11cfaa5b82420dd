package au.com.alrirex.activity.admin.masterdata;

import net.alrirex.tapbiz.R;

/**
 * Master-data screen for goods. It sets the title and creates the goods edit and list fragments
 * held by the MasterDataActivity base.
 */
public class GoodsMasterActivity extends MasterDataActivity {

	@Override
	protected void setContentLayout() {
		setTitle(R.string.goods_management);
	}

	@Override
	protected void initFragments() {
		editFragment = new GoodsMasterEditFragment();
		listFragment = new GoodsMasterListFragment();
	}
}
