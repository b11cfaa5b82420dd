/*
 * Builds a read-only summary of the customer held by the hosting CustomerInfoActivity, filling
 * every field once when the view is created. All bookings for the customer are loaded once and
 * split into finished visits and the upcoming booking closest to now. Visit count, visit interval,
 * average sale, last visit, preferred stylist and recent interval all come from that split. Sales
 * totals combine fees and tips from past bookings with goods sales listed separately by
 * ExpenseTotals. The only interaction is a button that opens ReferralMapActivity for the same
 * customer.
 */
package au.com.alrirex.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.SaleItem;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.ExpenseTotals;
import app.ui2.BaseFragment;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.PackageUtil;
import app.util.PetSelectionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

/**
 * display customer summary data
 * first visit,
 * visit so far, visit interval
 * total sales so far, service and tip breakdown, goods breakdown, average sale
 * last visit, next booking
 **/

public class CustomerSummaryFragment extends BaseFragment {

    private static final String TAG = "CustomerSummaryDataFragment";

    /**
     * Taken from the host activity in onCreateView before any listener is attached, and read again
     * by the referral map click handler.
     */
    private Customer customer;

    /**
     * Returns the inherited rootView unchanged when there is no host activity or it holds no
     * customer, so nothing is inflated then; otherwise inflates the layout and fills each section
     * in turn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logDebug(TAG, "onCreateView");

        CustomerInfoActivity parent = (CustomerInfoActivity) getActivity();
        if (parent == null) return rootView;
        customer = parent.customerEntity;
        if (customer == null) return rootView;

        // get locale
        Locale locale = getResources().getConfiguration().locale;
        // Falls back to the device default when the configuration has no locale; the result feeds
        // every date range text on this screen.
        locale = locale == null ? Locale.getDefault() : locale;
        rootView = inflater.inflate(R.layout.customer_summary_data, container, false);

        // booking - pet column
        rootView.findViewById(R.id.next_booking_pet).setVisibility(PackageUtil.isTapGroomApp() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.last_visit_pet).setVisibility(PackageUtil.isTapGroomApp() ? View.VISIBLE : View.GONE);

        // customer name
        TextView customerName = (TextView) rootView.findViewById(R.id.name);
        customerName.setText(FormatUtil.isEmpty(customer.getAliasName()) ? customer.getName() : String.format("%s [%s]", customer.getName(), customer.getAliasName()));

        // first visit
        TextView firstVisit = (TextView) rootView.findViewById(R.id.first_Visit);
        // get the first visit (booking order by date), find if there is first booking and last booking
        List<Booking> bookings = BookingMgr.findByCustomer(customer.getId(), false);
        Date firstVisitDate;
        List<Booking> pastBookings = new ArrayList<Booking>();
        Booking nextBooking = null;
        Booking lastBooking = null;
        Booking firstBooking = null;

        // The list is treated as newest first: index 0 of pastBookings is the most recent finished
        // visit, and the final element of bookings is the oldest.
        if (bookings.size() > 0) {
            for (Booking b : bookings) {
                // A booking counts as past only once its end time has passed, so one still in
                // progress goes to the upcoming side. Because the list runs newest first, each
                // later upcoming booking overwrites nextBooking, leaving the one nearest to now.
                if (new Date().after(b.getEndDateTime())) {
                    pastBookings.add(b);
                } else {
                    nextBooking = b;
                }
            }
            if (pastBookings.size() > 0) {
                firstBooking = pastBookings.get(pastBookings.size() - 1);
                lastBooking = pastBookings.get(0);
            }
            // Taken from all bookings, not only past ones, so when every booking lies in the
            // future this date is too; the check below then leaves out the elapsed span.
            firstVisitDate = bookings.get(bookings.size() - 1).getStartDateTime();

            String firstVisitStr = FormatUtil.formatDateOnly(firstVisitDate);
            // if the first(oldest) booking has been in the past, put interval to the customer
            if (firstVisitDate.before(new Date())) {
                firstVisitStr = String.format("%s\n( %s )", firstVisitStr, FormatUtil.formatDateRange(firstVisitDate, new Date(), locale));
            }
            firstVisit.setText(firstVisitStr);
        } else {
            firstVisit.setText(getString(R.string.not_available));
        }

        // referral
        TextView referral = (TextView) rootView.findViewById(R.id.referral);
        List<?> recommendedCustomers = CustomerMgr.listByReferralId(customer.getId());
        referral.setText(String.valueOf(recommendedCustomers.size()));
        // set referral map button
        rootView.findViewById(R.id.referral_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReferralMapActivity.class);
                intent.putExtra("customerEntity", customer);
                startActivity(intent);
            }
        });

        // visit count
        TextView visitCount = (TextView) rootView.findViewById(R.id.visit_count);
        // Only finished bookings count as visits, so an upcoming booking does not raise this
        // number.
        visitCount.setText(String.valueOf(pastBookings.size()));

        // visit interval
        TextView interval = (TextView) rootView.findViewById(R.id.visit_interval);
        // At least two past visits are needed because the average divides by the number of gaps
        // (visits minus one), which is zero for a single visit.
        if (pastBookings.size() < 2) {
            interval.setText(getString(R.string.not_available));
        } else {
            // average day interval between first and last
            Date first = firstBooking.getStartDateTime();
            // Average gap in whole days, truncated by integer division: first visit on day 0, last
            // on day 30 and three visits give 30 days over 2 gaps, so 15 days.
            long intervalInDay = (lastBooking.getStartDateTime().getTime() - first.getTime()) / (pastBookings.size() - 1) / 1000 / 60 / 60 / 24;
            Calendar cal = Calendar.getInstance();
            // The average is shown as a range from today to today plus that many days, so the
            // formatter renders it as a duration.
            cal.add(Calendar.DAY_OF_YEAR, (int) intervalInDay);
            interval.setText(FormatUtil.formatDateRange(new Date(), cal.getTime(), locale));
        }

        // total sales, fee, tip, get from booking
        double goodsSales = 0;
        double totalFee = 0;
        double totalTip = 0;

        // Fees and tips are summed over past bookings only.
        for (Booking bo : pastBookings) {
            if (bo.getFee() != null) {
                totalFee += bo.getFee();
            }
            if (bo.getTip() != null) {
                totalTip += bo.getTip();
            }
        }
        // goods
        List<SaleItem> saleItems = ExpenseTotals.listByCustomer(customer.getId());
        // Goods sales cover every sale item listed for the customer, whether or not it belongs to
        // a past booking.
        for (SaleItem si : saleItems) {
            goodsSales += si.getSales();
        }
        TextView total = (TextView) rootView.findViewById(R.id.total_sale);
        TextView fee = (TextView) rootView.findViewById(R.id.service_sale);
        TextView sales = (TextView) rootView.findViewById(R.id.goods_sale);
        TextView tip = (TextView) rootView.findViewById(R.id.tip);

        double totalSales = totalFee + goodsSales + totalTip;
        total.setText(FormatUtil.formatNumber(totalSales, true));
        fee.setText(FormatUtil.formatNumber(totalFee, true));
        sales.setText(FormatUtil.formatNumber(goodsSales, true));
        tip.setText(FormatUtil.formatNumber(totalTip, true));

        // average sale
        TextView average = (TextView) rootView.findViewById(R.id.average_sales);
        // Goods sales plus past fees and tips are spread over the past visit count; with no past
        // visits the text is not available instead of a division by zero.
        average.setText(pastBookings.size() == 0 ? getString(R.string.not_available) : FormatUtil.formatNumber(totalSales / pastBookings.size(), true));

        // last(past) visit date, pet, services, fee
        TextView date = (TextView) rootView.findViewById(R.id.last_visit_date);
        TextView pet = (TextView) rootView.findViewById(R.id.last_visit_pet);
        TextView service = (TextView) rootView.findViewById(R.id.last_visit_service);
        TextView lastFee = (TextView) rootView.findViewById(R.id.last_visit_fee);
        pet.setVisibility(PackageUtil.isTapGroomApp() ? View.VISIBLE : View.GONE);

        // With no past visit only the date shows not available, and the pet, service and fee
        // fields are hidden.
        if (lastBooking != null) {
            date.setText(FormatUtil.formatDateOnly(lastBooking.getStartDateTime()));
            pet.setText(PetSelectionUtil.joinPetNames(PetSelectionUtil.getBookingPets(lastBooking)));
            service.setText(lastBooking.getServiceMenuText(true));
            lastFee.setText(FormatUtil.formatNumber(lastBooking.getFee(), true));
        } else {
            date.setText(getString(R.string.not_available));
            pet.setVisibility(View.GONE);
            service.setVisibility(View.GONE);
            lastFee.setVisibility(View.GONE);
        }

        // next booking
        TextView nextDate = (TextView) rootView.findViewById(R.id.next_booking_date);
        TextView nextPet = (TextView) rootView.findViewById(R.id.next_booking_pet);
        TextView nextService = (TextView) rootView.findViewById(R.id.next_booking_service);
        nextPet.setVisibility(PackageUtil.isTapGroomApp() ? View.VISIBLE : View.GONE);

        if (nextBooking != null) {
            nextDate.setText(FormatUtil.formatDateOnly(nextBooking.getStartDateTime()));
            nextPet.setText(PetSelectionUtil.joinPetNames(PetSelectionUtil.getBookingPets(nextBooking)));
            nextService.setText(nextBooking.getServiceMenuText(true));
        } else {
            nextDate.setText(getString(R.string.not_available));
            nextPet.setVisibility(View.GONE);
            nextService.setVisibility(View.GONE);
        }

        // preferred stylist
        TextView stylist = (TextView) rootView.findViewById(R.id.stylist);
        String prefStylist = getString(R.string.non_named);
        // The upcoming booking supplies the stylist only when its stylistId2 is set; otherwise the
        // most recent past visit does, and with neither the non_named text stays.
        if (nextBooking != null && nextBooking.getStylistId2() != null) {
            prefStylist = nextBooking.getStylist().getName();
        } else if (lastBooking != null) {
            prefStylist = lastBooking.getStylist().getName();
        }
        stylist.setText(prefStylist);

        // recent interval
        TextView recent = (TextView) rootView.findViewById(R.id.recent_interval);
        // Shows the span from the last visit's start to the next booking's start after the marker;
        // without both bookings only the marker is shown.
        if (nextBooking != null && lastBooking != null) {
            recent.setText(String.format("\u25bc [ %s ]", FormatUtil.formatDateRange(lastBooking.getStartDateTime(), nextBooking.getStartDateTime(), locale)));
        } else {
            recent.setText("\u25bc");
        }

        return rootView;
    }
}
