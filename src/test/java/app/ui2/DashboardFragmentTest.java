/*
 * Checks the dashboard page of MenuActivity for yesterday, using bookings and a payment added on
 * top of the demo data. book inserts a booking yesterday for the first stylist, starting on the
 * hour and ending the given number of minutes later. The test adds 10:00–10:45 for 50 and
 * 13:00–13:30 for 30. It then adds a payment at 11:00 covering only the first booking plus one
 * goods item at 20.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.PaymentRepository;
import app.db.mgr.StylistDao;
import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.MenuActivityTest;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.SaleItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import net.alrirex.tapbiz.R;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DashboardFragmentTest {

    /**
     * The same wall-clock time one day back, with seconds set to zero.
     */
    private static Date yesterdayAt(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    private static Booking book(Customer customer, int hour, int minutes, double fee) {
        Booking booking = new Booking();
        booking.setStylistId2(StylistDao.findAll().get(0).getId());
        booking.setCustomerId(customer.getId());
        booking.setCustomer(customer);
        booking.setStartDateTime(yesterdayAt(hour, 0));
        booking.setEndDateTime(yesterdayAt(hour, minutes));
        booking.setFee(fee);
        BookingMgr.insertBooking(booking);
        return booking;
    }

    @Test
    public void showsTheFiguresOfADayWithBookingsAndPayments() throws Exception {
        MenuActivity home = MenuActivityTest.startHome();
        MenuActivityTest.waitForDemoData();
        // An empty Customer as the criteria and page 0 give the first customer on record.
        Customer customer = CustomerMgr.search(new Customer(), 0).get(0);
        Booking paid = book(customer, 10, 45, 50d);
        book(customer, 13, 30, 30d);
        SaleItem goods = new SaleItem();
        goods.setGoodsId(GoodsMasterMgr.findAll().get(0).getId());
        goods.setQuantity(1);
        goods.setPrice(20d);
        Checkout payment = new Checkout();
        payment.setCustomerId(customer.getId());
        payment.setPaymentDateTime(yesterdayAt(11, 0));
        payment.setPaymentTypeCode("10");
        // Only the 10:00 booking is paid; the 13:00 booking stays unpaid, so its 30 is left out of
        // sales.
        payment.setServiceSaleList(Arrays.asList(paid));
        payment.setGoodsSaleList(Arrays.asList(goods));
        payment.setVoucherSaleList(new ArrayList<>());
        PaymentRepository.insert(payment);

        // The weekday and weekend targets are equal, so the expected 200 holds whatever day of the
        // week yesterday was.
        AppPreferences.setDashboardSalesTargetWeekday(200);
        AppPreferences.setDashboardSalesTargetWeekend(200);
        // swipe to the dashboard, then go back one day
        ((ViewPager) home.findViewById(R.id.view_pager_main)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The page opens on today, where only the three demo bookings count.
        assertEquals(FormatUtil.formatDateOnly(new Date()), text(home, R.id.date));
        assertEquals("3", text(home, R.id.total_customer_visit)); // the demo bookings
        home.findViewById(R.id.day_prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(FormatUtil.formatDateOnly(yesterdayAt(0, 0)), text(home, R.id.date));
        // Two visits even though both bookings are for one customer, because each booking counts
        // as a visit.
        assertEquals("2", text(home, R.id.total_customer_visit));
        // Sales are the paid 50 plus goods 20, which is 70, against the 200 target.
        assertEquals(FormatUtil.formatNumber(70d, true) + " / " + FormatUtil.formatNumber(200d, true),
                text(home, R.id.sales_progress_breakdown));
        // Booked time is 45 + 30 = 75 minutes; only the part before the slash is checked.
        assertTrue(text(home, R.id.reservation_rate_total_breakdown),
                text(home, R.id.reservation_rate_total_breakdown).startsWith(FormatUtil.formatMinutes(75, Locale.getDefault()) + " / "));
        // No online requests were added.
        assertEquals("0", text(home, R.id.online_request_count));
    }

    /**
     * Looks the view up on the whole activity, not only on the dashboard page.
     */
    private static String text(MenuActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
