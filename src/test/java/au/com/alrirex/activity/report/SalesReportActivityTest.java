/*
 * Tests the sales report for today. Paid bookings, a tip, a goods sale and two payment methods are
 * stored first, and the report is opened from the report menu. Totals, list rows and pie slices
 * are read back, the slices through a reflective field helper. A second test checks that a split
 * payment moves part of the first method's amount to the second.
 */
package au.com.alrirex.activity.report;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieEntry;

import app.db.mgr.BookingMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.PaymentMethodMgr;
import app.db.mgr.ServiceMenuDao;
import app.util.EntityCache;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
public class SalesReportActivityTest {

    static List<String> rows(View page, int listId) {
        ListView list = page.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            out.add(text(row, R.id.label) + " " + text(row, R.id.count) + " " + text(row, R.id.value));
        }
        return out;
    }

    static List<String> slices(View page, int chartId) {
        // The chart's data and its first data set's entries are read through field(), and each
        // slice's value is truncated to an int.
        ChartData<?> data = field(page.findViewById(chartId), "data");
        List<?> entries = field(data.getDataSets().get(0), "entries");
        List<String> out = new ArrayList<>();
        for (Object e : entries) out.add(((PieEntry) e).getLabel() + "=" + (int) ((PieEntry) e).getY());
        return out;
    }

    @Test
    public void todaysSalesByPaymentMethodStylistServiceAndGoods() {
        MenuActivity home = home();
        ServiceMenuMaster cut = ServiceMenuDao.listAllServiceMenus().get(0);
        Customer woman = customer("Woman", "11");
        Customer man = customer("Man", "12");
        // The woman pays 100 for the service plus a 10 tip and 40 of goods with method 0, which
        // makes 150. The man pays 60 with method 1. The total is 210.
        Booking withTip = booking(woman, 0, day(0, 9, 0), 60, 100d, cut);
        withTip.setTip(10d);
        BookingMgr.updateBooking(withTip);
        Booking plain = booking(man, 1, day(0, 9, 30), 30, 60d, cut);
        pay(woman, day(0, 10, 0), 0, Collections.singletonList(withTip), goodsSale(0, 2, 40d));
        pay(man, day(0, 10, 5), 1, Collections.singletonList(plain));

        click(home.findViewById(R.id.menu_report));
        ReportPreferenceActivity menu = follow(home);
        clickPreference((androidx.preference.PreferenceFragmentCompat) menu.getSupportFragmentManager().getFragments().get(0),
                menu.getString(R.string.sales_report));
        SalesReportActivity report = follow(menu);
        assertEquals(report.getString(R.string.today), ((android.widget.Spinner) report.findViewById(R.id.term)).getSelectedItem());

        View sales = report.findViewById(R.id.total_sale).getRootView();
        assertEquals("210.00", text(sales, R.id.total_sale));
        // The tax leaves out the tip, so it is 10 percent inside 200: 200 × 10 / 110 = 18.18.
        assertEquals("18.18", text(sales, R.id.tax));
        assertEquals("160.00", text(sales, R.id.service_sale));
        assertEquals("40.00", text(sales, R.id.goods_sale));
        assertEquals("10.00", text(sales, R.id.tip));
        assertEquals(List.of(PaymentMethodMgr.findAll().get(0).getName() + " 1 150.00", PaymentMethodMgr.findAll().get(1).getName() + " 1 60.00"),
                rows(sales, R.id.payment_type_list));
        assertEquals(List.of(EntityCache.getStylists().get(0).getName() + " 1 10.00"), rows(sales, R.id.tip_list));
        assertEquals(List.of(GoodsMasterMgr.findAll().get(0).getName() + " 2 40.00"), rows(sales, R.id.goods_list));
        // the three demo bookings of today are not paid yet: counted, with no sales
        assertEquals(List.of(report.getString(R.string.repeat_customer) + " 5 160.00"), rows(sales, R.id.customer_type_list));

        // The stylist slices hold the service fees of 100 and 60, without the tip.
        assertEquals(List.of(EntityCache.getStylists().get(0).getName() + "=100", EntityCache.getStylists().get(1).getName() + "=60"),
                slices(sales, R.id.stylist_sale_pie_chart));
        // The count button switches the pie charts from amounts to counts.
        click(report.findViewById(R.id.pie_chart_type_segment).findViewById(R.id.count));
        assertEquals(List.of(report.getString(R.string.repeat_customer) + "=5"), slices(sales, R.id.customer_type_pie_chart));

        assertTrue(shadowOf(report).clickMenuItem(R.id.menu_print));
    }

    @Test
    public void aSplitPaymentGivesTheFirstMethodWhatTheSecondDidNotPay() {
        Customer customer = customer("Split", "11");
        Booking walkIn = new Booking();
        walkIn.setCustomerId(customer.getId());
        walkIn.setStartDateTime(day(0, 9, 0));
        walkIn.setEndDateTime(day(0, 9, 30));
        walkIn.setFee(100d);
        // The walk-in booking is inserted directly with a fee of 100 and is then paid in full with
        // method 0.
        BookingMgr.insertBooking(walkIn);
        au.com.alrirex.db.entity.Checkout paid = pay(customer, day(0, 10, 0), 0, Collections.singletonList(walkIn));
        paid.setPaymentTypeCode2(PaymentMethodMgr.findAll().get(1).getId().toString());
        paid.setSalesForPayment2(30d);
        // Saving the payment again with 30 on the second method leaves 100 - 30 = 70 on the first.
        app.db.mgr.PaymentRepository.saveWithoutInvoice(paid);

        // The report is built directly rather than through the menu, and it opens on today's
        // sales.
        SalesReportActivity report = org.robolectric.Robolectric.buildActivity(SalesReportActivity.class).setup().get();
        settle();
        assertEquals(List.of(PaymentMethodMgr.findAll().get(0).getName() + " 1 70.00", PaymentMethodMgr.findAll().get(1).getName() + " 1 30.00"),
                rows(report.findViewById(R.id.total_sale).getRootView(), R.id.payment_type_list));
    }
}
