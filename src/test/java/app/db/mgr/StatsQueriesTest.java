/*
 * Seeds sales and bookings through Drive helpers and checks three StatsQueries results. The first
 * is the daily goods sales list with its running totals. The second is the monthly stylist series
 * after its stylists are deleted, and the third is the customer ranking by shortest visit
 * interval. date builds a 10:00 time from a 1-based month, goodsPaid records a payment carrying
 * only one goods item, and visit inserts a completed 30-minute booking.
 */
package app.db.mgr;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.util.EntityCache;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.stats.CustomerAnalysisActivity.CustomerAnalysisType;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.DailySales;
import au.com.alrirex.db.entity.SaleItem;
import au.com.alrirex.db.entity.SalesSummary;
import au.com.alrirex.db.entity.WeeklySchedule;

@RunWith(AppTestRunner.class)
public class StatsQueriesTest {

    static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day, 10, 0).getTime();
    }

    static void goodsPaid(Date when, double sales) {
        SaleItem item = new SaleItem();
        item.setGoodsId(1);
        item.setQuantity(1);
        item.setSalesRounded(sales);
        pay(null, when, 0, Collections.<Booking>emptyList(), item);
    }

    static Booking visit(Customer c, Integer stylistId, Date start, double fee) {
        Booking b = new Booking();
        b.setCustomerId(c.getId());
        b.setStylistId2(stylistId);
        b.setStartDateTime(start);
        b.setEndDateTime(plusMinutes(start, 30));
        b.setFee(fee);
        b.setServiceCompleteFlg(true);
        BookingMgr.insertBooking(b);
        return b;
    }

    @Test
    public void dailyListClosesWeekMonthAndYearTotalsOnDaysWithoutSales() {
        goodsPaid(date(2024, 8, 31), 10); // a Saturday, the last day of August
        goodsPaid(date(2024, 9, 3), 20);
        List<DailySales> days = StatsQueries.dailyGoodsSales(null, null);

        // August 31 2024 is a Saturday and September 3 a Tuesday, so the list runs Sep 3, Sep 2,
        // Sep 1, Aug 31.
        assertEquals(4, days.size()); // newest first, with Sunday and Monday filled in
        DailySales last = days.get(0), sunday = days.get(2), august = days.get(3);
        // The newest day carries every total: week 20 (its week starts on Monday Sep 2), month 20,
        // and year 10 + 20 = 30.
        assertEquals(Arrays.asList(20d, 20d, 20d, 30d), Arrays.asList(last.getSales(), last.getWeekTotal(), last.getMonthTotal(), last.getYearTotal()));
        // Sunday September 1 has no sales of its own, yet it closes the week that holds Saturday's
        // 10. It is not the last day of a month, so its month total stays null.
        assertEquals(Arrays.asList(null, 10d, null), Arrays.asList(sunday.getSales(), sunday.getWeekTotal(), sunday.getMonthTotal()));
        // August 31 closes August with 10, but its week runs on into Sunday, so it has no week
        // total.
        assertEquals(Arrays.asList(10d, null, 10d), Arrays.asList(august.getSales(), august.getWeekTotal(), august.getMonthTotal()));
    }

    @Test
    public void stylistsNoLongerOnTheListAddUpUnderOthers() {
        Customer c = customer("Kept", "11");
        for (String name : new String[]{"Left in March", "Left in April"}) {
            WeeklySchedule left = new WeeklySchedule();
            left.setName(name);
            StylistDao.insert(left);
        }
        // Holds just the two stylists inserted above, as the empty cache after deleting them
        // confirms.
        List<WeeklySchedule> left = StylistDao.findAll();
        visit(c, left.get(0).getId(), date(2024, 3, 10), 10);
        visit(c, left.get(1).getId(), date(2024, 3, 20), 20);
        // Deleting both stylists after their visits leaves bookings whose stylists are no longer
        // on the list.
        for (WeeklySchedule s : left) StylistDao.delete(s);
        Map<Long, Float[]> months = StatsQueries.monthlyStylistSeries(null);

        assertEquals(0, EntityCache.getStylists().size());
        // Both March fees, 10 and 20, add up to 30 in the one series entry.
        assertArrayEquals(new Float[]{30f}, months.values().iterator().next());
    }

    @Test
    public void shortestVisitIntervalRanksCustomersWithThreeVisitsOrMore() {
        Customer every10 = customer("Every 10 days", "11");
        Customer every4 = customer("Every 4 days", "12");
        Customer twice = customer("Twice", "12");
        // every10 visits on days 1, 11 and 21, giving gaps of 10; every4 visits on 1, 5, 9 and 13,
        // giving gaps of 4; twice has only two visits and is left out.
        for (int day : new int[]{1, 11, 21}) visit(every10, null, date(2024, 5, day), 10);
        for (int day : new int[]{1, 5, 9, 13}) visit(every4, null, date(2024, 5, day), 10);
        for (int day : new int[]{2, 3}) visit(twice, null, date(2024, 5, day), 10);

        List<String> ranking = new ArrayList<>();
        for (SalesSummary s : StatsQueries.customerRanking(CustomerAnalysisType.shortIntervalVisit, date(2024, 5, 1), date(2024, 5, 31))) {
            ranking.add(s.getName() + " " + s.getCount());
        }
        // Shortest gap comes first, and getCount carries that gap in days.
        assertEquals(Arrays.asList("Every 4 days 4", "Every 10 days 10"), ranking);
    }
}
