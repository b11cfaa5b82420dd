/*
 * Sets up a receipt screen that shows a receipt-template fragment and a receipt-setting fragment.
 * Both fragments are built once in setupContent and kept in fields. On a tablet, or in landscape,
 * one fragment transaction places them side by side in their own containers. Otherwise the inner
 * pager adapter hands the same two instances to a tabbed ViewPager.
 */
package au.com.alrirex.activity.admin;

import android.content.res.Configuration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;

import net.alrirex.tapbiz.R;

import app.ui2.PrinterActivity;

import app.booking.ReceiptSettingFragment;
import app.booking.ReceiptTemplateFragment;

public class ReceiptActivity extends PrinterActivity {

    /**
     * Created fresh on each setupContent call. In the pager layout, getItem reads these fields, so
     * they must be set before the adapter is attached.
     */
    ReceiptTemplateFragment templateFragment;
    ReceiptSettingFragment settingFragment;

    // nothing to prepare
    @Override
    protected void onBeforeSetup() {}

    @Override
    protected void setupContent() {
        setTitle(R.string.receipt_invoice);
        setContentView(R.layout.receipt_main);

        templateFragment = new ReceiptTemplateFragment();
        settingFragment = new ReceiptSettingFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        // A phone held in portrait fails both tests and takes the pager branch. A tablet takes the
        // two-pane branch in either orientation.
        if (BaseApplication.tablet || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tran.replace(R.id.receipt_template, templateFragment);
            tran.replace(R.id.receipt_setting, settingFragment);
            tran.commit();
        } else { // use view pager
            ReceiptPagerAdapter adapter = new ReceiptPagerAdapter(fm);
            ViewPager pager = (ViewPager) findViewById(R.id.view_pager_main);
            PagerTabStrip tab = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
            // Only styles the tab strip; the pages themselves come from the adapter set on the
            // next line.
            tab.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
            tab.setDrawFullUnderline(true);
            pager.setAdapter(adapter);
        }
    }

    class ReceiptPagerAdapter extends FragmentPagerAdapter {

        public ReceiptPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Index 0 is the template fragment and any other index is the settings fragment. Since
         * getCount returns 2, only 0 and 1 are ever requested.
         */
        @Override
        public Fragment getItem(int index) {
            if (index == 0) {
                return templateFragment;
            } else {
                return settingFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles follow the same 0/other split as getItem, so the tab labels stay in step
            // with the pages.
            if (position == 0) {
                return getString(R.string.template);
            } else {
                return getString(R.string.printer);
            }
        }
    }

}
