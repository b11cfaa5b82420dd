/*
 * Shows the online booking settings and the list of booking requests. On tablets both fragments
 * are placed side by side with one fragment transaction; otherwise they are two pages of a
 * ViewPager with a tab strip. Opening the screen resets the pending count kept by
 * OnlineBookingGcmListenerService and cancels the notification posted under the id used here.
 */
package au.com.alrirex.activity.admin;

import android.app.NotificationManager;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.util.gcm.OnlineBookingGcmListenerService;

import app.booking.OnlineBookingListFragment;
import app.booking.OnlineBookingSettingFragment;

import net.alrirex.tapbiz.R;

public class OnlineBookingActivity extends BaseActivity {

	/**
	 * Created once in setupContent. On phones PagerAdapter returns these same instances, so page 0
	 * is always the settings fragment and page 1 the list.
	 */
	OnlineBookingSettingFragment settingFragment;
	OnlineBookingListFragment bookingListFragment;

	@Override
	protected void setupContent() {
		setContentView(R.layout.online_booking_main);
		OnlineBookingGcmListenerService.resetPendingCount();

		settingFragment = new OnlineBookingSettingFragment();
		bookingListFragment = new OnlineBookingListFragment();

		FragmentManager fm = getSupportFragmentManager();
		// The tablet layout provides two containers; replace puts one fragment into each.
		if (BaseApplication.tablet) {
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.online_booking_setting_layout, settingFragment);
			transaction.replace(R.id.online_booking_list_layout, bookingListFragment);
			transaction.commit();
		} else {
			PagerAdapter adapter = new PagerAdapter(fm);

			ViewPager pager = (ViewPager)findViewById(R.id.view_pager_main);
			PagerTabStrip tabStrip = (PagerTabStrip)findViewById(R.id.pager_tab_strip);
			tabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
			tabStrip.setDrawFullUnderline(true);

			pager.setAdapter(adapter);
			// When the screen is opened from a notification, the phone layout starts on page 1,
			// the booking request list.
			boolean orderFromNotification = getIntent().getBooleanExtra("fromNotification", false);
			if (orderFromNotification) {
				pager.setCurrentItem(1);
			}
		}

		// clear notification
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(888);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		MenuItem help = menu.findItem(R.id.menu_help);
		help.setVisible(true);
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_help) {
			openHelp(360000884313L);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			// Position 0 gives the settings fragment, and any other position gives the list.
			// getCount limits positions to 0 and 1.
			return (pos == 0) ? settingFragment : bookingListFragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? getString(R.string.setting) : getString(R.string.booking_request_list);
		}
	}

	@Override
	protected void onBeforeSetup() {
		// The title is set in onBeforeSetup, before setupContent builds the layout.
		setTitle(R.string.online_booking);
	}
}
