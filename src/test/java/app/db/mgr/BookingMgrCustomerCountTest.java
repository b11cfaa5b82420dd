/*
 * Checks BookingMgr.countCustomers over June 2024 with three kinds of customer: a regular first
 * seen in May, a newcomer first seen in June, and two walk-in bookings under customer id -10.
 */
package app.db.mgr;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;

import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.Booking;

@RunWith(AppTestRunner.class)
public class BookingMgrCustomerCountTest {

    /**
     * The month is 1-based here and is shifted down for GregorianCalendar; each visit starts at
     * 10:00 and lasts 30 minutes.
     */
    static void visit(Integer customerId, int month, int day) {
        Booking b = new Booking();
        b.setCustomerId(customerId);
        Date start = new GregorianCalendar(2024, month - 1, day, 10, 0).getTime();
        b.setStartDateTime(start);
        b.setEndDateTime(plusMinutes(start, 30));
        BookingMgr.insertBooking(b);
    }

    @Test
    public void newCustomersHaveTheirFirstVisitInTheTermAndEachWalkInCounts() {
        Integer regular = customer("Regular", "11").getId();
        Integer newcomer = customer("Newcomer", "12").getId();
        visit(regular, 5, 20);
        visit(regular, 6, 10);
        visit(newcomer, 6, 3);
        visit(newcomer, 6, 17);
        visit(-10, 6, 5); // walk-ins without a customer record
        visit(-10, 6, 6);
        // Month index 5 is June for GregorianCalendar, so the term runs from June 1 to June 30,
        // both at midnight.
        Date from = new GregorianCalendar(2024, 5, 1).getTime(), to = new GregorianCalendar(2024, 5, 30).getTime();

        // Without the new-customer flag, the regular counts 1, the newcomer 1 and each walk-in
        // booking 1, giving 4. With the flag, only the newcomer counts, because their first visit
        // falls in June, giving 1.
        assertEquals(Arrays.asList(4, 1), Arrays.asList(BookingMgr.countCustomers(from, to, false), BookingMgr.countCustomers(from, to, true)));
    }
}
