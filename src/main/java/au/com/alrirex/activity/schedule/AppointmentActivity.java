/*
 * Opens a booking editor, shown as a sized dialog on tablets. It uses a ViewPager that holds a
 * service-booking fragment, a general-appointment fragment, or both as tabs. onBeforeSetup reads
 * the "booking" extra to set the title. setupContent sizes the window, creates both fragments and
 * chooses an AppointmentType from the booking's fields. The pager adapter uses that type to decide
 * the page count, the page order and whether the tab strip shows. The adapter hands back the two
 * fragments held in the activity's fields rather than creating its own.
 */
package au.com.alrirex.activity.schedule;

import android.Manifest;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Booking;

import app.booking2.BookingFragment2;
import app.booking2.GeneralAppointmentFragment;
import app.util.AppPreferences;
import app.util.SystemUtil;

import net.alrirex.tapbiz.R;

/**
 * Activity to edit an appointment/booking
 */

public class AppointmentActivity extends BaseActivity {
    GeneralAppointmentFragment generalFragment;
    BookingFragment2 serviceFragment;
    ViewPager viewPager;
    PagerTabStrip pagerTabStrip;
    boolean fromCheckout;
    private enum AppointmentType {Any, Service ,General};
    int windowWidth;

    @Override
    protected void onBeforeSetup() {
        // get data passed from calling activity
        fromCheckout=getIntent().getBooleanExtra("fromCheckoutFlg", false);
        // The "booking" extra is required: if it is absent, the call on the next line throws a
        // NullPointerException.
        Booking booking=(Booking)getIntent().getSerializableExtra("booking");
        // set Title
        setTitle(booking.isUnassignedStylist() ? R.string.kennel_pet_hotel : R.string.booking_appointment);

        // On tablets the activity takes a dialog theme, and setupContent later gives the window an
        // explicit size.
        if (BaseApplication.tablet) {
            applyDialogTheme();
        }
    }

    @Override
    protected void setupContent() {
        setContentView(R.layout.appointment_tab);

        if (BaseApplication.tablet) {
            // Height is 95% of the screen. For example, with screenHeight 2000 the height is 1900;
            // with screenWidth 2000 the width is 1300 on xlarge screens and 1500 otherwise.
            int height = (int) (BaseApplication.screenHeight * 0.95);
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                windowWidth = (int) (BaseApplication.screenWidth * 0.65);
            } else {
                windowWidth = (int) (BaseApplication.screenWidth * 0.75);
            }
            getWindow().setLayout(windowWidth, height);
        }

        serviceFragment =new BookingFragment2();
        generalFragment =new GeneralAppointmentFragment();

        // get booking data
        Booking booking=(Booking)getIntent().getSerializableExtra("booking");
        // get appointment type
        AppointmentType at;
        // The checks run in order and the first match wins. This kennel check comes first, so its
        // title replaces the one set in onBeforeSetup even when the booking also has a customer.
        if (booking.getStylistId2() != null && booking.getStylistId2().intValue() == -11) {
            // Kennel/Pet Hotel booking
            setTitle(R.string.kennel_pet_hotel);
            at=AppointmentType.Service;
        } else if (booking.getCustomer() != null || fromCheckout || booking.isOnlineBookingFlg()) {
            at=AppointmentType.Service;
        } else if ((booking.getId() != null || booking.isRebooked()) && booking.getCustomer() == null) {
            setTitle(R.string.general_appointment);
            at=AppointmentType.General;
        } else {
            // Only a new booking with no customer gets both tabs.
            at=AppointmentType.Any;
        }
        // get pageadapter
        AppointmentPagerAdapter adapter = new AppointmentPagerAdapter(getSupportFragmentManager(), at);

        // get view pager
        viewPager=(ViewPager)findViewById(R.id.view_pager_main);

        // get pagerTabStrip
        pagerTabStrip=(PagerTabStrip)findViewById(R.id.pager_tab_strip);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
        pagerTabStrip.setDrawFullUnderline(true);

        // set page adapter
        viewPager.setAdapter(adapter);

        // set tab visible if Any - tabs
        pagerTabStrip.setVisibility(at == AppointmentType.Any ? View.VISIBLE : View.GONE);

            // Request read/write calendar permission when connecting google calendar
            if (AppPreferences.isSyncGoogleCalendar()) {
                // Permissions are requested with request code 0 only when sync is on and access is
                // not yet granted.
                if (!SystemUtil.hasCalendarPermission(this)) {
                    // not available for Calendar
                    // request permission
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0);
                }
            }

    }

    /**
     * Maps the chosen AppointmentType to pages: Any gives service at position 0 and general at 1;
     * the other types give one page.
     */
    class AppointmentPagerAdapter extends FragmentPagerAdapter {
        AppointmentType type;

        public AppointmentPagerAdapter(FragmentManager fm, AppointmentType t) {
            // With this behaviour only the visible page's fragment is resumed; the others are held
            // at STARTED.
            super(fm,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.type = t;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no state of its own.
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            if (type == AppointmentType.Any) {
                // two tabs - service and general
                if (position == 0) {
                    return serviceFragment;
                } else {
                    return generalFragment;
                }
            } else if (type == AppointmentType.Service) {
                // only service tab
                return serviceFragment;
            } else {
                // only general
                return generalFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow position only. In the single-page modes the strip is hidden, so
            // position 0's title is never seen.
            if (position == 0) {
                return getString(R.string.booking);
            } else {
                return getString(R.string.general);
            }
        }

        @Override
        public int getCount() {
            return (type==AppointmentType.Any)? 2 : 1;
        }
    }

}
