/*
 * Category master-data screen. The launching intent chooses which kind of category it manages, and
 * its edit and list fragments can read that kind.
 */
package au.com.alrirex.activity.admin.masterdata;

import net.alrirex.tapbiz.R;

public class ItemCategoryActivity extends MasterDataActivity {

	// 1 goods, 2 expense, 3 service menu categories
	int categoryMode;

	@Override
	protected void onBeforeSetup() {
		super.onBeforeSetup();
		// When the intent carries no itemCategoryMode extra, this falls back to 0, which is none
		// of the three modes.
		categoryMode = getIntent().getIntExtra("itemCategoryMode", 0);
	}

	@Override
	protected void setContentLayout() {
		setTitle(R.string.category);
	}

	@Override
	protected void initFragments() {
		editFragment = new ItemCategoryEditFragment();
		listFragment = new ItemCategoryListFragment();
	}
}
