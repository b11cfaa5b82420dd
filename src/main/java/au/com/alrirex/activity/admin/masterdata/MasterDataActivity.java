/*
 * Base for master-data screens that pair an edit fragment with a list fragment. Subclasses supply
 * the layout through setContentLayout and must create both fragments in initFragments before
 * anything uses them. Tablets show the two fragments side by side; phones use a two-page pager
 * with edit at page 0 and list at page 1. Selecting an entry fills the editor and, on phones,
 * turns to the edit page, while showListPage reloads the list and turns to the list page. Both
 * fragment references are saved in onSaveInstanceState and fetched back when the activity is
 * recreated.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.BaseEntity;

import app.ui.stylist.ItemSelectListener;

import app.util.LogUtil;

import java.util.List;

import net.alrirex.tapbiz.R;

public abstract class MasterDataActivity extends BaseActivity implements ItemSelectListener {

	// view components
	private ViewPager viewPager;

	// fragments
	protected MasterDataEditCommonFragment editFragment;
	protected MasterDataCommonListFragment listFragment;

	// for list
	public List<BaseEntity> items;
	protected BaseEntity selectedItem;

	@Override
	public void onEntrySelected(BaseEntity item) {
		selectedItem = item;
		// editFragment must already be set, either by initFragments or by restoration.
		editFragment.showEntity(item);// populate editter with item
		// viewPager is only set on phones, so tablets keep the current view and skip the page
		// switch.
		if (!BaseApplication.tablet)
			viewPager.setCurrentItem(0);
	}

	@Override
	protected void setupContent() {
		setContentView(R.layout.master_data_main);
		setContentLayout();
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		super.initContent(savedInstanceState);

		// A null bundle means a fresh start, so new fragments are created; otherwise the existing
		// ones are fetched from the fragment manager.
		if (savedInstanceState == null) {
			LogUtil.logDebug(logTag, "initializing fragments");
			initFragments();

			if (BaseApplication.tablet) {
				// On tablets both fragments are added to their own containers in a single
				// transaction.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.master_data_edit, editFragment);
				ft.add(R.id.master_data_list, listFragment);
				ft.commit();
			}
			else {
				MasterDataPagerAdapter adapter = new MasterDataPagerAdapter(getSupportFragmentManager());
				viewPager = (ViewPager) findViewById(R.id.view_pager_main);
				PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
				pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
				pagerTabStrip.setDrawFullUnderline(true);
				viewPager.setAdapter(adapter);
			}
		}
		else {
			// fragment recycle
			editFragment = (MasterDataEditCommonFragment) getSupportFragmentManager().getFragment(savedInstanceState,
					"editFragment");
			listFragment = (MasterDataCommonListFragment) getSupportFragmentManager().getFragment(savedInstanceState,
					"listFragment");
			LogUtil.logDebugFormat(logTag, "restored fragment : %b %b", editFragment == null, listFragment == null);
			if (!BaseApplication.tablet) {
				viewPager = (ViewPager) findViewById(R.id.view_pager_main);
				PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
				pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
				pagerTabStrip.setDrawFullUnderline(true);
				// The restored fragments are already added, so the adapter takes them as its pages
				// instead of adding them a second time.
				MasterDataPagerAdapter adapter = new MasterDataPagerAdapter(getSupportFragmentManager());
				Bundle pages = new Bundle();
				// The keys f0 and f1 are the pager adapter's keys for pages 0 and 1.
				getSupportFragmentManager().putFragment(pages, "f0", editFragment);
				getSupportFragmentManager().putFragment(pages, "f1", listFragment);
				adapter.restoreState(pages, getClassLoader());
				viewPager.setAdapter(adapter);
			}
		}
	}

	protected abstract void setContentLayout();

	protected abstract void initFragments();

	@Override
	public void showListPage() {
		listFragment.reloadList();
		// The page turns only when the editor is showing, so a reload made while already on the
		// list leaves the page as it is.
		if (viewPager != null && viewPager.getCurrentItem() == 0) {
			viewPager.setCurrentItem(1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		LogUtil.logDebugFormat(logTag, "check if fratmentManger Null : %b %b", editFragment == null,
				listFragment == null);
		// putFragment needs both fragments to be attached to this fragment manager when state is
		// saved.
		getSupportFragmentManager().putFragment(b, "editFragment", editFragment);
		getSupportFragmentManager().putFragment(b, "listFragment", listFragment);
	}

	protected void selectPage(int index) {
		// Does nothing on tablets, where viewPager stays null, or when the page is already
		// showing.
		if (viewPager != null && viewPager.getCurrentItem() != index)
			viewPager.setCurrentItem(index);
	}

	class MasterDataPagerAdapter extends FragmentStatePagerAdapter {

		public MasterDataPagerAdapter(FragmentManager fm) {
			// Behaviour 1 lets only the currently shown page reach the resumed state.
			super(fm, 1);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the activity's existing fragments instead of new instances, so both pages
			// stay the same objects the activity talks to.
			if (position == 0)
				return editFragment;
			else
				return listFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0)
				return getString(R.string.edit);
			else
				return getString(R.string.list);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no page state of its own; the activity saves
			// the fragment references in onSaveInstanceState instead.
			return null;
		}

	}
}
