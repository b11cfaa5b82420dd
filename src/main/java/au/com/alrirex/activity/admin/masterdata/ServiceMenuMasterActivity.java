package au.com.alrirex.activity.admin.masterdata;

import app.ui.stylist.ServiceMenuMasterEditFragment;

import net.alrirex.tapbiz.R;

/**
 * Master-data screen for service menus. It sets the title and creates the service menu edit and
 * list fragments held by the MasterDataActivity base.
 */
public class ServiceMenuMasterActivity extends MasterDataActivity {

	@Override
	protected void setContentLayout() {
		setTitle(R.string.service_menu);
	}

	@Override
	protected void initFragments() {
		editFragment = new ServiceMenuMasterEditFragment();
		listFragment = new ServiceMenuMasterListFragment();
	}
}
