/*
 * Tests the sales projection and the uncollected sales screens. Future bookings, past payments, an
 * unpaid finished booking and an invoice are stored first, and both screens are then opened from
 * the report menu. The projection totals, the comparisons with last year and last week, the daily
 * list and the menu and stylist groups are read as label, count and amount strings.
 */
package au.com.alrirex.activity.report;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.db.mgr.BookingMgr;
import app.db.mgr.PaymentRepository;
import app.db.mgr.ServiceMenuDao;
import app.util.AppPreferences;
import app.util.EntityCache;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
public class SalesProjectionActivityTest {

    /**
     * A row is read as its label, count and projection joined by single spaces.
     */
    static String row(View row) {
        return text(row, R.id.label) + " " + text(row, R.id.count) + " " + text(row, R.id.projection);
    }

    static List<String> group(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // Child views are built fresh for one group only, so the group does not need to be
        // expanded.
        for (int i = 0; i < adapter.getChildrenCount(group); i++) rows.add(row(adapter.getChildView(group, i, false, null, list)));
        return rows;
    }

    static Date yearBefore(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Calendar.add moves 29 February back to 28 February in a year with no leap day.
        c.add(Calendar.YEAR, -1);
        return c.getTime();
    }

    @Test
    public void projectionOfBookedFeesAndUncollectedSales() {
        MenuActivity home = home();
        AppPreferences.setTaxInclusive(false); // prices before tax, as a first start in the US sets it
        List<ServiceMenuMaster> menus = ServiceMenuDao.listAllServiceMenus();
        ServiceMenuMaster cut = menus.get(0), colour = menus.get(2);
        Customer a = customer("Ann", "11");
        Customer b = customer("Bob", "12");
        // booked, no fee yet
        booking(a, 0, day(1, 10, 0), 60, null, cut, colour);
        booking(b, 1, day(2, 11, 0), 60, null, cut);
        // paid a year before the term and in the week before it
        Booking lastYear = booking(a, 0, yearBefore(day(1, 10, 0)), 60, 110d, cut);
        pay(a, lastYear.getEndDateTime(), 0, Collections.singletonList(lastYear));
        // Last week's 220 appears as 200.00, and the "▼20.00" is 200 - 180.
        Booking lastWeek = booking(b, 1, day(-3, 10, 0), 60, 220d, cut);
        pay(b, lastWeek.getEndDateTime(), 0, Collections.singletonList(lastWeek));
        // uncollected today: a finished booking not paid, and an invoice
        Booking done = booking(a, 0, day(0, 8, 0), 30, 70d, cut);
        done.setServiceCompleteFlg(true);
        BookingMgr.updateBooking(done);
        Checkout invoice = new Checkout();
        invoice.setInvoiceFlg(true);
        invoice.setInvoiceIssueDate(day(0, 0, 0));
        invoice.setInvoiceDueDate(day(30, 0, 0));
        invoice.setCustomerId(b.getId());
        invoice.setCustomerName(b.getName());
        Booking invoiced = booking(b, 1, day(0, 8, 30), 30, 90d, cut);
        invoiced.setServiceCompleteFlg(true); // counted as invoiced, not as with service record
        invoice.setServiceSaleList(new ArrayList<>(Collections.singletonList(invoiced)));
        invoice.setGoodsSaleList(new ArrayList<>());
        invoice.setVoucherSaleList(new ArrayList<>());
        // The invoice carries Bob's finished booking of 90 and empty goods and voucher lists.
        PaymentRepository.insert(invoice);

        click(home.findViewById(R.id.menu_report));
        ReportPreferenceActivity menu = follow(home);
        PreferenceFragmentCompat entries = (PreferenceFragmentCompat) menu.getSupportFragmentManager().getFragments().get(0);
        clickPreference(entries, menu.getString(R.string.sales_projection));
        SalesProjectionActivity projection = follow(menu);

        View summary = projection.findViewById(R.id.total_projection).getRootView();
        assertEquals("180.00", text(summary, R.id.total_projection));
        assertEquals("2", text(summary, R.id.total_count));
        assertEquals("100.00 (\u25B280.00)", text(summary, R.id.sales_last_year));
        assertEquals("1 (\u25B21)", text(summary, R.id.count_last_year));
        assertEquals("200.00 (\u25BC20.00)", text(summary, R.id.sales_immediate));
        ListView daily = summary.findViewById(R.id.daily_projection_list);
        ListAdapter days = daily.getAdapter();
        assertEquals(List.of(FormatUtil.formatIsoDate(day(1, 0, 0)) + " 1 130.00", FormatUtil.formatIsoDate(day(2, 0, 0)) + " 1 50.00"),
                List.of(row(days.getView(0, null, daily)), row(days.getView(1, null, daily))));
        ExpandableListView detail = projection.findViewById(R.id.detail_projection_list);
        assertEquals(List.of(cut.getMenu() + " 2 100.00", colour.getMenu() + " 1 80.00"), group(detail, 0));
        assertEquals(List.of(EntityCache.getStylists().get(0).getName() + " 1 130.00", EntityCache.getStylists().get(1).getName() + " 1 50.00"),
                group(detail, 1));

        clickPreference(entries, menu.getString(R.string.uncollected_sales));
        UncollectedSalesActivity uncollected = follow(menu);
        View totals = uncollected.findViewById(R.id.total_sales).getRootView();
        // the three demo bookings of today are not paid either
        assertEquals(List.of("160.00", "5", "90.00", "1", "70.00", "1", "0.00", "3"), List.of(text(totals, R.id.total_sales),
                text(totals, R.id.total_count), text(totals, R.id.invoiced_sales), text(totals, R.id.invoiced_count),
                text(totals, R.id.with_sr_sales), text(totals, R.id.with_sr_count), text(totals, R.id.without_sr_sales),
                text(totals, R.id.without_sr_count)));
        // After two clicks on the sales header, the 90.00 invoiced row is at the top.
        click(uncollected.findViewById(R.id.header_sales));
        click(uncollected.findViewById(R.id.header_sales));
        ListView list = uncollected.findViewById(R.id.list_view);
        View top = list.getAdapter().getView(0, null, list);
        assertEquals(List.of(b.getName(), "90.00", invoice.formatInvoiceNumber()), List.of(text(top, R.id.name), text(top, R.id.sales), text(top, R.id.invoiced)));
    }
}
