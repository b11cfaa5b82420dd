/*
 * Shows one customer's details, or a blank form when no customer is passed, in a tabbed pager of
 * customer fragments. onBeforeSetup reads the customer from the intent and reloads it from the
 * database when it already has an id; setupContent then builds every fragment, the pager, and an
 * action-bar button that opens ScheduleActivity to rebook this customer. On tablets the basic-info
 * fragment sits in its own pane and the pager starts one tab later; on phones it is the first tab.
 * The pager adapter and CustomerInfoFragment both read the customerEntity field, so it must be
 * settled before setupContent runs.
 */
package au.com.alrirex.activity.customer;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.util.FontAwesomeDrawable;
import app.util.LogUtil;
import app.util.PackageUtil;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.util.widget.MaterialIconButton;

import java.util.List;

import net.alrirex.tapbiz.R;

public class CustomerInfoActivity extends BaseActivity {

    /**
     * Null while registering a new customer; otherwise the database copy, which
     * CustomerInfoFragment reads directly from this activity.
     */
    Customer customerEntity;

    CustomerInfoFragment basicInfoFragment;
    MaterialIconButton bookingButton;

    // tab fragments
    CustomerHistoryFragment serviceHistoryFragment;
    PurchasedGoodsFragment purchasedGoodsFragment;
    RedeemedGiftVoucherFragment giftVoucherFragment;
    LoyaltyPointFragment loyaltyProgramFragment;
    PetInfoFragment petFragment;

    boolean fromBooking = false;

    @Override
    protected void onBeforeSetup() {
        super.onBeforeSetup();
        Intent i = getIntent();
        // The extra is a serialized copy, so its fields reflect the moment the caller built the
        // intent.
        customerEntity = (Customer) i.getSerializableExtra("customerEntity");
        fromBooking = i.getBooleanExtra("fromBooking", false);
        LogUtil.logDebug("CustomerInfoActivity", "fromBooking : " + fromBooking);
        if (customerEntity == null) {
            setTitle(R.string.new_customer);
        } else {
            setTitle(R.string.customer_detail);
            // Replaces the passed copy with the current database row so edits made elsewhere are
            // shown; an unsaved customer keeps the passed object.
            if (customerEntity.getId() != null) {//refresh if it is saved customer
                customerEntity = CustomerMgr.findById(customerEntity.getId());
            }
        }
        LogUtil.logDebug("CustomerInfoActivity", "new customer register : " + (customerEntity == null));
    }

    @Override
    protected void setupContent(){
        // In these package modes no layout, fragments or action-bar button are created.
        if(PackageUtil.isTapPosOrTrial()) return;
        setContentView(R.layout.customer_info_main);
        basicInfoFragment = new CustomerInfoFragment();
        serviceHistoryFragment = new CustomerHistoryFragment();
        purchasedGoodsFragment = new PurchasedGoodsFragment();
        giftVoucherFragment = new RedeemedGiftVoucherFragment();
        loyaltyProgramFragment = new LoyaltyPointFragment();
        petFragment = new PetInfoFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On tablets the basic info is shown beside the pager, so the adapter below shifts every
        // position by one to leave it out of the tabs.
        if(BaseApplication.tablet) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            //tablet need to show fragment, smart phone show when this activity called
            transaction.replace(R.id.customer_basic_info, basicInfoFragment);
            transaction.commit();
        }else {//remove basic info for smartphone, because each information has own tab
            // On phones basic info appears as pager tab 0 instead, so the side container is
            // hidden.
            findViewById(R.id.customer_register).setVisibility(View.GONE);
        }

        CustomerInfoPagerAdapter pagerAdapter = new CustomerInfoPagerAdapter(fragmentManager);
        ViewPager viewPager = (ViewPager)findViewById(R.id.view_pager_main);
        PagerTabStrip pagerTabStrip = (PagerTabStrip)findViewById(R.id.pager_tab_strip);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
        pagerTabStrip.setDrawFullUnderline(true);
        viewPager.setAdapter(pagerAdapter);

        //for pet info
        if(PackageUtil.isTapGroomApp() && getIntent().getBooleanExtra("openPet", false)) {
            viewPager.setCurrentItem(BaseApplication.tablet ? 0 : 1);
        }

        final ActionBar actionBar = getSupportActionBar();

        //action bar button , for opening new booking from customer
        bookingButton = new MaterialIconButton(this);
        bookingButton.setText(getString(R.string.booking));
        bookingButton.setIcon(new FontAwesomeDrawable("fa-plus", BaseApplication.tablet ? 22 : 18, Color.WHITE, this));
        bookingButton.setBackgroundColor(getResources().getColor(R.color.button_info));

        // Keeps the button pinned to the right of the action bar with 5 dp above and below and 15
        // dp from the edge, scaled by screen density.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.WRAP_CONTENT,
            Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        params.topMargin = params.bottomMargin = (int)(5 * BaseApplication.density);
        params.rightMargin = (int)(15 * BaseApplication.density);

        actionBar.setCustomView(bookingButton, params);
        actionBar.setDisplayShowCustomEnabled(true);
        bookingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Stays -2 when the customer has no bookings, in which case the customer itself is
                // passed so the schedule screen still knows who is booking.
                Integer baseBookingId = -2;
                // find rebook candidate
                List<Booking> bookings = BookingMgr.findByCustomer(customerEntity.getId(), false);
                intent.putExtra("rebookFlg", true);
                // The first booking returned becomes the base that ScheduleActivity rebooks from.
                if (bookings.size() > 0) {
                    baseBookingId = bookings.get(0).getId();
                } else {
                    intent.putExtra("customerEntity", customerEntity);
                }
                intent.putExtra("intent.rebook.base", baseBookingId);
                intent.setClass(CustomerInfoActivity.this, ScheduleActivity.class);
                startActivity(intent);
            }
        });
        // A customer without an id has no bookings to rebook from, so the button is only shown for
        // saved customers.
        if(customerEntity == null || customerEntity.getId() == null) {
            bookingButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    class CustomerInfoPagerAdapter extends FragmentPagerAdapter {

        CustomerInfoPagerAdapter(FragmentManager fm) {
            // The value 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
            // the visible tab reaches the resumed state and its onResume runs when it is selected.
            super(fm, 1);
        }

        @Override
        public int getCount() {
            // Six pages with the pet tab, five without, minus the basic-info page on tablets: a
            // tablet grooming build shows 5 tabs and a phone without pets shows 5.
            return (PackageUtil.isTapGroomApp() ? 6 : 5) - (BaseApplication.tablet ? 1 : 0);
        }

        @Override
        public Fragment getItem(int position) {
            // Maps a pager index to a fixed slot list where slot 0 is basic info; e.g. a tablet
            // grooming build's last index 4 becomes slot 5, which matches no branch and falls
            // through to the gift-voucher tab.
            position = position + (BaseApplication.tablet ? 1 : 0);
            if(position == 0) {
                return basicInfoFragment;
            }
            if(PackageUtil.isTapGroomApp()) {
                if(position == 1) return petFragment;
                if(position == 2) return serviceHistoryFragment;
                if(position == 3) return loyaltyProgramFragment;
                if(position == 4) return purchasedGoodsFragment;
            }else {// no pet tab
                if(position == 1) return serviceHistoryFragment;
                if(position == 2) return loyaltyProgramFragment;
                if(position == 3) return purchasedGoodsFragment;
            }
            return giftVoucherFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same shift and slot order as getItem, so titles stay in step with the
            // fragments; a change to one method must be mirrored in the other.
            position = position + (BaseApplication.tablet ? 1 : 0);
            if(position == 0) return getString(R.string.customer_basic_info);
            if(PackageUtil.isTapGroomApp()) {
                if(position == 1) return getString(R.string.pet);
                if(position == 2) return getString(R.string.service_history);
                if(position == 3) return getString(R.string.loyalty_program);
                if(position == 4) return getString(R.string.purchased_goods);
            }else {// no pet tab
                if(position == 1) return getString(R.string.service_history);
                if(position == 2) return getString(R.string.loyalty_program);
                if(position == 3) return getString(R.string.purchased_goods);
            }
            return getString(R.string.gift_voucher);
        }
    }
}
