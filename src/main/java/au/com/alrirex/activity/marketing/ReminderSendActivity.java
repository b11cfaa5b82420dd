/*
 * Shows the booking-reminder screen, made of a send fragment and a message-template fragment. It
 * reads an optional "date" extra into reminderDate. On tablets both fragments are added side by
 * side into their own containers; on phones a ViewPager with a tab strip pages between them, with
 * send at position 0 and template at position 1.
 */
package au.com.alrirex.activity.marketing;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.ui2.MessageTemplate;
import app.messaging.MessageTemplateFragment;

import au.com.alrirex.BaseApplication;

import java.util.Date;

import net.alrirex.tapbiz.R;

public class ReminderSendActivity extends MessageTemplate {

	ReminderSendFragment sendFragment;
	MessageTemplateFragment templateFragment;
	Date reminderDate;

	@Override
	protected void setupContent() {
		super.setupContent();

		setTitle(R.string.booking_reminder);
		// getSerializableExtra returns null when the intent has no "date" extra.
		reminderDate = (Date)getIntent().getSerializableExtra("date");

		setContentView(R.layout.reminder_main);
		sendFragment = new ReminderSendFragment();
		templateFragment = new MessageTemplateFragment();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// On tablets the fragments are added directly, and the pager adapter is never created.
		if (BaseApplication.tablet) {
			ft.replace(R.id.reminder_send, sendFragment);
			ft.replace(R.id.reminder_template, templateFragment);
			ft.commit();
		} else {
			ReminderPagerAdapter rpa = new ReminderPagerAdapter(fm);
			ViewPager viewPager = (ViewPager)findViewById(R.id.view_pager_main);
			PagerTabStrip strip = (PagerTabStrip)findViewById(R.id.pager_tab_strip);
			strip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
			strip.setDrawFullUnderline(true);
			viewPager.setAdapter(rpa);
		}
	}

	@Override
	protected void onBeforeSetup() {
		noTitleBar = true;
	}

	class ReminderPagerAdapter extends FragmentPagerAdapter {

		public ReminderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Returns the same fragment instances created in setupContent; position 0 is send and
			// any other position is template, which matches getPageTitle.
			if (i == 0) return sendFragment;
			return templateFragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int i) {
			if (i == 1) return getString(R.string.template);
			return getString(R.string.send);
		}
	}
}
