/*
 * Reads and writes booking rows in the app's SQLite database and turns each result row into a
 * Booking with its payment, stylist, customer and service menus attached. Every method that
 * returns Booking objects appends its own filter and a GROUP BY BOOKING._ID to the shared
 * JOINER_QUERY, then hands each cursor row to createFromCursor, the one place where columns are
 * mapped to objects. Writes go the other way through toContentValues. Insert, update and delete
 * also keep the SERVICE_MENU rows and the photo and drawing files on disk in step with the booking
 * row, and delete and clear pass the booking on to PaymentRepository. A few report methods
 * (customer counts, fee totals, pet counts, update stats) run their own narrower SQL instead.
 */
package app.db.mgr;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;

import app.util.AppConstants;
import app.util.LogUtil;
import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.LabelLookup;
import app.util.TaxCalculator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

import static app.db.mgr.EntityMgrUtil.countRows;
import static app.db.mgr.EntityMgrUtil.formatDate;
import static app.db.mgr.EntityMgrUtil.formatDateTime;
import static app.db.mgr.EntityMgrUtil.formatTstamp;
import static app.db.mgr.EntityMgrUtil.getLastId;
import static app.db.mgr.EntityMgrUtil.insertRow;
import static app.db.mgr.EntityMgrUtil.isNonZero;
import static app.db.mgr.EntityMgrUtil.parseDateTime;
import static app.db.mgr.EntityMgrUtil.parseDouble;
import static app.db.mgr.EntityMgrUtil.parseMonthDay;
import static app.db.mgr.EntityMgrUtil.parseTstamp;
import static app.db.mgr.EntityMgrUtil.query;
import static app.db.mgr.EntityMgrUtil.queryById;
import static app.db.mgr.EntityMgrUtil.queryWithArg;
import static app.db.mgr.EntityMgrUtil.queryWithArgs;
import static app.db.mgr.EntityMgrUtil.toFlag;
import static app.db.mgr.EntityMgrUtil.updateRowsById;

/**
 * Columns are looked up by name with Cursor.getColumnIndex, which the Range lint check flags
 * because it may return -1; the annotation silences that check for the whole class. Every query
 * built on JOINER_QUERY must put its WHERE conditions before " GROUP BY BOOKING._ID ". Without the
 * grouping, the GROUP_CONCAT aggregate over the SERVICE_MENU join would fold all matching bookings
 * into one row. With it, each booking gets one row carrying its menu master ids joined by commas.
 */
@SuppressLint("Range")
public class BookingMgr extends DbHolder {
    /**
     * Most methods shadow this with a local TAG of the same text.
     */
    private static final String TAG = "BookingMgr";

    // Booking columns joined with payment, customer, stylist and service menu ids
    static final String JOINER_QUERY = "SELECT BOOKING._ID,BOOKING.STYLIST_ID,BOOKING.CUSTOMER_ID,START_DATETIME,END_DATETIME,SERVICE_COMPLETE_FLG,NEW_CUSTOMER_FLG,NON_NAMED_FLG,ONLINE_BOOKING_FLG,SMS_SENT_DATETIME,EMAIL_SENT_DATETIME,PHOTO1,PHOTO2,PHOTO3,DRAWING1,DRAWING2,BOOKING.MEMO,MASTER_BOOKING_ID,PAYMENT_ID,FEE,FEE_REFUND,TAX_RATE,DISCOUNT, TIP, TIP_REFUND, TIP_TYPE, TIP_SETTLE_DATETIME, PAYMENT_TYPE_CODE,PAYMENT_DATETIME,STYLIST.NAME AS STYLIST_NAME, CUSTOMER.NAME AS CUSTOMER_NAME,GENDER_CODE,EMAIL,WHATSAPP_FLG,LINE_FLG,PHONE,CUSTOMER.BIRTHDAY,CUSTOMER.ALERT,BREAK_OFFSET,BREAK_LENGTH,GROUP_CONCAT(SERVICE_MENU_MASTER_ID) AS SERVICE_MENU_MASTER_IDS,BOOKING.REGISTER_TSTAMP AS BOOKING_REGISTER_TSTAMP,BOOKING.UPDATE_TSTAMP AS BOOKING_UPDATE_TSTAMP FROM BOOKING left outer join PAYMENT  on PAYMENT._id = BOOKING.PAYMENT_ID  left outer join CUSTOMER  on CUSTOMER._id = BOOKING.CUSTOMER_ID  left outer join STYLIST   on STYLIST._ID = BOOKING.STYLIST_ID left outer join SERVICE_MENU  on SERVICE_MENU.BOOKING_ID = BOOKING._ID ";

    /**
     * Used by findByDateAndType to keep all rows, only rows with a customer id, or only rows
     * without one.
     */
    public enum BookingType {
        BookingTypeAll,
        BookingTypeService,
        BookingTypeGeneralAppointment
    }

    /**
     * Returns the customer's bookings not yet marked complete, newest start first. With isUpcoming
     * they start at or after now; otherwise they start at or before now. customerId must be
     * non-null because toString is called on it.
     */
    public static List<Booking> findByCustomerAndTime(
            final Integer customerId, boolean isUpcoming) {
        final String TAG = "BookingMgr";
        StringBuffer sql = new StringBuffer();
        String[] args;

        String query = JOINER_QUERY + " where BOOKING.CUSTOMER_ID = ? ";
        sql.append(query).append(" and service_complete_flg = ? ");

        if (isUpcoming) {
            sql.append(" and start_datetime >= ? ");
        } else {
            sql.append(" and start_datetime <= ? ");
        }
        sql.append(" GROUP BY BOOKING._ID ").append(" order by START_DATETIME DESC");
        // The placeholders are filled in order: customer id, the flag text "0", then the current
        // date-time. start_datetime is compared as text against formatDateTime output, so stored
        // values and that format must sort alike.
        args = new String[] {
                customerId.toString(),
                "0", // service not complete
                formatDateTime(new Date())
        };
        Cursor c = query(sql.toString(), args, database, TAG);

        List<Booking> custBooks = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            custBooks.add(createFromCursor(c));
        }
        c.close();
        return (custBooks);
    }

    // get customer bookings whose end date falls within the specified days.
    public static List<Booking> findByEndDate(final Date startDateTime,
                                              final Date endDatetime) {
        // Passing false keeps only bookings that have a customer id.
        return findByEndDateRange(startDateTime, endDatetime, false);
    }

    /**
     * Type selects all bookings, customer bookings or general appointments.
     */
    public static List<Booking> findByDateAndType(final Date date, final WeeklySchedule staff,
            final BookingType type) {
        final String TAG = "BookingMgr";
        String stylist;
        // With no staff, every stylist except id -11 is kept. A staff entry without an id matches
        // bookings with no stylist. Otherwise the staff id is written straight into the SQL.
        if (staff == null) {
            stylist = " AND BOOKING.STYLIST_ID != -11";
        } else if (staff.getId() == null) {
            stylist = " AND BOOKING.STYLIST_ID is null ";
        } else {
            stylist = " AND BOOKING.STYLIST_ID = " + staff.getId();
        }

        String where;
        // Any type other than All and GeneralAppointment, including null, falls through to the
        // customer-only branch.
        if (type == BookingType.BookingTypeAll) {
            where = " ";
        } else if (type == BookingType.BookingTypeGeneralAppointment) {
            where = " AND BOOKING.CUSTOMER_ID IS NULL ";
        } else {
            where = " AND BOOKING.CUSTOMER_ID IS NOT NULL ";
        }

        // The format slots take, in order, JOINER_QUERY, the date, the stylist filter, the type
        // filter and the GROUP BY, so grouping lands after all conditions and before ORDER BY.
        // DATE(START_DATETIME) drops the time, so a booking running from 23:30 to 01:00 the next
        // day is found on its start day only.
        String sql = String.format("%s where DATE (START_DATETIME) = '%s' %s %s %s ORDER BY " +
                                "START_DATETIME ASC, END_DATETIME ASC",
                        JOINER_QUERY, formatDate(date), stylist, where, " GROUP BY BOOKING._ID ");

        LogUtil.logDebug(TAG, sql);
        Cursor c = database.rawQuery(sql, null);

        List<Booking> bookings = new ArrayList<>();

        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            bookings.add(createFromCursor(c));
        }
        c.close();
        return bookings;
    }

    /**
     * Return previous booking of the same customer if exists, null if not found.
     */
    public static Booking findPreviousBooking(Booking book) {
        final String TAG = "BookingMgr";
        // Start times are compared as text against the given booking's formatted start, so only
        // strictly earlier bookings qualify, and DESC with LIMIT 1 keeps the latest of them. A
        // null customer id is concatenated as the word null; since CUSTOMER_ID = null is never
        // true in SQL, that case returns null.
        String sql = JOINER_QUERY +
                " WHERE BOOKING.CUSTOMER_ID = " + book.getCustomerId() + " AND START_DATETIME < '"
                + formatDateTime(book.getStartDateTime()) + "' " + " GROUP BY BOOKING._ID " +
                " ORDER BY START_DATETIME DESC LIMIT 1";
        LogUtil.logDebug(TAG, sql);
        Cursor c = database.rawQuery(sql, null);
        Booking preBook = null;
        if (c.moveToFirst()) {
            preBook = createFromCursor(c);
        }

        c.close();
        return preBook;
    }

    /**
     * Returns all of a customer's bookings, newest start first. With completeOnly, only bookings
     * whose SERVICE_COMPLETE_FLG equals '1' are kept. customerId goes to queryById along with SQL
     * that has a single ?.
     */
    public static List<Booking> findByCustomer(
            final Integer customerId, final boolean completeOnly) {
        final String TAG = "BookingMgr";
        StringBuffer sql = new StringBuffer(JOINER_QUERY);
        String where = " where BOOKING.CUSTOMER_ID = ? ";
        if (completeOnly) {
            where += " and service_complete_flg = '1' ";
        }

        Cursor c = queryById(sql.append(where).append(" GROUP BY BOOKING._ID ")
                .append(" order by START_DATETIME DESC").toString(), customerId, database, TAG);

        List<Booking> custBooks = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            custBooks.add(createFromCursor(c));
        }

        c.close();
        return (custBooks);
    }

    /**
     * Counts customers in one of two ways. Without isNewCust, it counts each customer id other
     * than null and -10 that has a booking starting between from 00:00 and to 23:59, then adds one
     * per -10 booking in the same window. With isNewCust, the window moves into HAVING on
     * MIN(START_DATETIME), so a customer counts only if their earliest booking ever falls inside
     * it, and -10 rows are not added. Example: with bookings on 3 Jan and 10 Mar and a window of
     * 1–31 Mar, the customer counts once without isNewCust and not at all with it.
     */
    public static int countCustomers(Date from, Date to, boolean isNewCust) {
        String sql = "SELECT CUSTOMER_ID FROM BOOKING  WHERE BOOKING.CUSTOMER_ID is not null "
                + "AND BOOKING.CUSTOMER_ID != -10";

        if (!isNewCust) {
            sql += " AND START_DATETIME >= " + "'" + formatDate(from) + " 00:00' "
                    + " AND START_DATETIME <= " + "'" + formatDate(to) + " 23:59' ";
        }

        sql += " GROUP BY CUSTOMER_ID ";
        if (isNewCust) {
            sql += " HAVING MIN(START_DATETIME) >= " + "'" + formatDate(from) + " 00:00' "
                    + " AND MIN(START_DATETIME)  <= " + "'" + formatDate(to) + " 23:59' ";
        }

        LogUtil.logDebug(TAG, sql);

        Cursor c = database.rawQuery(sql, null);
        int numCust;
        try {
            // The query returns one row per customer group, so the row count is the number of
            // customers.
            numCust = c.getCount();
        } finally {
            c.close();
        }

        // each non-named booking counts as a separate customer
        if (!isNewCust) {
            sql = "SELECT COUNT(*) FROM BOOKING WHERE BOOKING."
                    + "CUSTOMER_ID = "
                    + "-10"
                    + " AND START_DATETIME >= '" + formatDate(from)
                    + " 00:00' " + " AND START_DATETIME <= '"
                    + formatDate(to) + " 23:59' ";

            LogUtil.logDebug(TAG, sql);
            c = database.rawQuery(sql, null);
            // COUNT(*) always yields exactly one row, so the first row is always present here.
            c.moveToFirst();

            try {
                numCust += c.getInt(0);
            } finally {
                c.close();
            }
        }

        return (numCust);
    }

    public static List<Booking> findUnpaidBookings(Date from, Date to) {
        final String TAG = "BookingMgr";

        // Keeps bookings that end between from 00:00 and to 23:59, have a customer, and have no
        // PAYMENT_ID. There is no ORDER BY, so the order is unspecified.
        String sql = JOINER_QUERY + " WHERE END_DATETIME >= " + "'"
                + formatDate(from) + " 00:00' " + " AND END_DATETIME <= " + "'" + formatDate(to)
                + " 23:59' " + " AND PAYMENT_ID IS NULL" + " AND BOOKING.CUSTOMER_ID IS NOT NULL ";
        sql += " GROUP BY BOOKING._ID ";
        LogUtil.logDebug(TAG, sql);
        Cursor c = database.rawQuery(sql, null);
        List<Booking> bookingList = new ArrayList<Booking>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            bookingList.add(createFromCursor(c));
        }
        c.close();
        return bookingList;
    }

    /**
     * count serviced pets of bookings started by the end of the given day and ending after it
     */
    public static int countBookingsWithPets(Date bookingDate) {

        // The bound is the last minute of the day, so a booking counts when it starts on or before
        // that minute and ends after it. For example, 10:00–11:00 that day does not count, while
        // one running into the next day does. Each serviced_pet row joined to a matching booking
        // adds one to the count.
        String dateToFind = formatDate(bookingDate) + " 23:59";

        String sql = "select count(*) from booking, serviced_pet where booking._id = booking_id"
                + " and start_datetime <= ? and end_datetime >  ?";

        Cursor c = query(sql, new String[] {dateToFind, dateToFind}, database, TAG);
        // count(*) always returns one row.
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * find bookings belonging to a multiple service booking
     */
    public static List<Booking> findByMasterBookingId(Integer masterBookingId) {
        List<Booking> booking = new ArrayList<>();
        // A null master id returns an empty list without touching the database.
        if (masterBookingId == null) {
            return booking;
        }

        String sql = JOINER_QUERY +
                " where MASTER_BOOKING_ID = ?" + "  GROUP BY BOOKING._ID ";
        // The SQL has no ORDER BY, so members come back in no set order.
        Cursor c = queryWithArg(sql, masterBookingId.toString(), database, TAG);
        // initialize cursor
        c.moveToFirst();
        while (!c.isAfterLast()) {
            booking.add(createFromCursor(c));
            c.moveToNext();
        }

        c.close();
        return booking;
    }

    /**
     * return net, tax, gross, tip fee for given dates. gross includes tip
     */
    public static Map<Integer, Double> getFeeSummary(final Date from, final Date to) {
        // strftime reduces PAYMENT_DATETIME to its day, so both bounds are inclusive whole days,
        // provided formatDate yields the same year-month-day text. Only bookings joined to a
        // payment and carrying a non-null FEE are summed.
        final String[] selectionArgs = { formatDate(from), formatDate(to) };
        String query = "SELECT  FEE, TAX_RATE, TIP, PAYMENT_DATETIME "
                + " FROM BOOKING,PAYMENT "
                + " WHERE PAYMENT._id = BOOKING.PAYMENT_ID "
                + " AND strftime('%Y-%m-%d', PAYMENT_DATETIME) >=  ? "
                + " AND strftime('%Y-%m-%d', PAYMENT_DATETIME) <=  ? "
                + " AND FEE is not null ";

        Cursor c = query(query, selectionArgs, database, TAG);
        // initialize cursor
        c.moveToFirst();

        // Running totals across rows. A null tip adds nothing to gross or to tip.
        Double tip = 0.0;
        Double fee, gross = 0.0, tax = 0.0, net = 0.0, tipAmt;
        while (!c.isAfterLast()) {
            fee = parseDouble(c.getString(c.getColumnIndex("FEE")));
            tipAmt = parseDouble(c.getString(c.getColumnIndex("TIP")));
            Double rate = parseDouble(c.getString(c.getColumnIndex("TAX_RATE")));
            Double feeWithTip = fee + ((tipAmt == null) ? 0.0 : tipAmt);
            // Tax is taken out of the fee rather than added: net is the fee minus the extracted
            // tax, and the tip stays out of both. E.g. if extractTax returns 10 for a fee of 110
            // and the tip is 5, that row adds 100 to net, 10 to tax, 115 to gross and 5 to tip.
            Double feeTax = TaxCalculator.extractTax(fee, rate);
            Double feeNet = fee - feeTax;
            gross += feeWithTip;
            tax += feeTax;
            net += feeNet;
            if (tipAmt != null) {
                tip += tipAmt;
            }
            c.moveToNext();
        }
        c.close();

        // Keys are 0 net, 1 tax, 2 gross including tips and 3 tips alone. With no matching rows,
        // every value stays 0.0.
        Map<Integer, Double> map = new HashMap<>();
        map.put(0, net);
        map.put(1, tax);
        map.put(3, tip);
        map.put(2, gross);
        return map;
    }

    public static List<Booking> findByPaymentId(final Integer paymentId) {
        final String TAG = "BookingMgr";
        // paymentId must be non-null. Every booking settled under that payment is returned, in no
        // set order.
        String sql = JOINER_QUERY +
                " where PAYMENT_ID = ?" + "  GROUP BY BOOKING._ID ";
        Cursor c = queryWithArg(sql, paymentId.toString(), database, TAG);
        List<Booking> list = new ArrayList<Booking>();
        // initialize cursor
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list.add(createFromCursor(c));
        }

        c.close();
        return list;
    }

    public static List<Booking> findByRegisterDateRange(Date from, Date to, boolean includeNoCust) {
        final String TAG = "BookingMgr";
        // Filters on when the booking row was created, using the BOOKING_REGISTER_TSTAMP alias
        // from JOINER_QUERY compared as text between from 00:00 and to 23:59. includeNoCust also
        // keeps rows without a customer id.
        String sql = JOINER_QUERY +
                " WHERE BOOKING_REGISTER_TSTAMP >= " + "'"
                + formatDate(from) + " 00:00' "
                + " AND BOOKING_REGISTER_TSTAMP <= " + "'"
                + formatDate(to) + " 23:59' ";
        if (!includeNoCust) {
            sql += " AND BOOKING.CUSTOMER_ID is not null ";
        }

        sql += " GROUP BY BOOKING._ID ";
        LogUtil.logDebug(TAG, sql);

        Cursor c = database.rawQuery(sql, null);
        List<Booking> bookingList = new ArrayList<Booking>();
        // initialize cursor
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            bookingList.add(createFromCursor(c));
        }

        c.close();
        return bookingList;
    }

    public static List<Booking> findByStylistId(final Integer stylistId) {
        final String TAG = "BookingMgr";
        // stylistId must be non-null. Returns every booking of that stylist on any date,
        // unordered.
        String sql = JOINER_QUERY +
                " where BOOKING.STYLIST_ID = ?" + "  GROUP BY BOOKING._ID ";
        Cursor c = queryWithArg(sql, stylistId.toString(), database, TAG);
        List<Booking> list = new ArrayList<Booking>();
        // initialize cursor
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list.add(createFromCursor(c));
        }

        c.close();
        return list;
    }

    public static List<Booking> findByStylistAndDate(Date date, WeeklySchedule staff) {
        final String TAG = "BookingMgr";
        String sql;
        String stylist = "";
        List<String> args = new ArrayList<>();
        // There are three cases. A staff entry with no id whose name equals the localized
        // non-named label matches bookings with no stylist. A staff entry with an id matches that
        // stylist through a ? argument. Any other staff entry adds no stylist condition, so all
        // stylists are returned. staff itself must be non-null.
        if (staff.getId() == null && LabelLookup.labelForId(R.string.non_named).equals(staff.getName())) {
            stylist = " BOOKING.STYLIST_ID IS NULL and ";
        } else if (staff.getId() != null) {
            stylist = " BOOKING.STYLIST_ID = ? and ";
            args.add(staff.getId().toString());
        }
        // Bookings with a null customer id or customer id -10 are left out. Results are ordered by
        // start, then end.
        sql = JOINER_QUERY +
                " where " + stylist + " DATE (START_DATETIME) = ? and " +
                " BOOKING.CUSTOMER_ID is not null  AND BOOKING.CUSTOMER_ID != -10" // exclude general appointment
                + " GROUP BY BOOKING._ID " + " ORDER BY START_DATETIME ASC, END_DATETIME ASC";
        // The date is added last because its ? follows the optional stylist ? in the SQL.
        args.add(EntityMgrUtil.formatDate(date));
        LogUtil.logDebug(TAG, sql);
        Cursor c = queryWithArgs(sql, args, database, TAG);
        List<Booking> bookingList = new ArrayList<Booking>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            bookingList.add(createFromCursor(c));
        }
        c.close();
        return bookingList;
    }

    /**
     * Matches bookings that start or end on the date, so an overnight booking appears on both
     * days, but one that spans the whole date without starting or ending on it is missed. A null
     * stylist id matches bookings with no stylist. The caller owns the returned cursor and must
     * close it.
     */
    private static Cursor queryByDateAndStylist(Date date, Integer stylistId) {
        final String TAG = "BookingMgr";
        String sql;
        String stylist = " BOOKING.STYLIST_ID is null ";
        if (stylistId != null) {
            stylist = " BOOKING.STYLIST_ID = " + stylistId;
        }
        sql = JOINER_QUERY +
                " where ( DATE (START_DATETIME) =  '" + formatDate(date) + "' "
                + " OR          DATE (END_DATETIME) =  '" + formatDate(date) + "' ) "
                + " AND "
                + stylist
                + " GROUP BY BOOKING._ID "
                + " ORDER BY START_DATETIME ASC, END_DATETIME ASC";
        LogUtil.logDebug(TAG, sql);
        Cursor c = database.rawQuery(sql, null);
        return c;
    }

    public static List<Booking> findByDateAndStylist(final Date date, final WeeklySchedule staff) {
        // staff must be non-null; its id, which may be null, chooses the stylist filter.
        Cursor c = queryByDateAndStylist(date, staff.getId());

        List<Booking> dayBooks = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            dayBooks.add(createFromCursor(c));
        }
        c.close();

        return (dayBooks);
    }

    //find bookings endDate is within the time frame. Period is not precise (days only)
    public static List<Booking> findByEndDateRange(final Date from,
                                                   final Date to, final boolean isWithoutCust) {
        // EndDate in range
        final String TAG = "BookingMgr";
        // Only the day part of each bound matters: from is widened to 00:00 and to to 23:59. So
        // from 5 Mar 14:00 to 6 Mar 09:00 covers all of 5 and 6 March. If isWithoutCust is true,
        // bookings with no customer are returned as well.
        String sql = JOINER_QUERY +
                " WHERE END_DATETIME >= " + "'" + formatDate(from) + " 00:00' "
                + " AND END_DATETIME <= " + "'" + formatDate(to) + " 23:59' ";

        String groupBox = " GROUP BY BOOKING._ID ";
        // The customer condition must be added before groupBox is appended, since WHERE terms
        // cannot follow GROUP BY.
        if (!isWithoutCust) {
            sql += " AND BOOKING.CUSTOMER_ID is not null ";
        }

        sql += groupBox;
        LogUtil.logDebug(TAG, sql);

        Cursor c = database.rawQuery(sql, null);

            List<Booking> bookingList = new ArrayList<Booking>();

            // initialize cursor
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                Booking trans = createFromCursor(c);
                bookingList.add(trans);
            }

        c.close();
        return bookingList;
    }

    public static int getCount() {
        // Counts every booking row, including rows without a customer or stylist.
        return countRows("BOOKING", database);
    }

    public static Booking getBookingById(Integer id) {
        // id must be non-null. Returns null when no booking has that id.
        Cursor c = queryWithArg(JOINER_QUERY +
                        " where BOOKING._ID = ? "
                        + " GROUP BY BOOKING._ID ",
                id.toString(), database, TAG);
        if (c.getCount() < 1) {
            c.close();
            return null;
        }

        c.moveToFirst();
        Booking book = createFromCursor(c);
        c.close();
        return book;
    }

    /**
     * Expects a cursor positioned on a row of JOINER_QUERY grouped by booking id, because it reads
     * every column and alias that query selects. It neither moves nor closes the cursor.
     */
    protected static Booking createFromCursor(Cursor c) {
        Booking booking = new Booking();
        booking.setId(c.getInt(c.getColumnIndex("_ID")));
        booking.setStylistId(FormatUtil.parseInteger(c.getString(c.getColumnIndex("STYLIST_ID"))));
        // CUSTOMER_ID is checked with isNull first, because getInt would return 0 for NULL. A
        // booking without a customer therefore keeps customerId unset.
        if (!c.isNull(c.getColumnIndex("CUSTOMER_ID"))) {
            booking.setCustomerId(c.getInt(c.getColumnIndex("CUSTOMER_ID")));
        }
        booking.setStartDateTime(parseDateTime(c.getString(c.getColumnIndex(
                "START_DATETIME"))));
        booking.setEndDateTime(parseDateTime(c.getString(
                c.getColumnIndex("END_DATETIME"))));
        booking.setServiceCompleteFlg(isNonZero(c.getString(c.getColumnIndex(
                "SERVICE_COMPLETE_FLG"))));
        Date smsSent = parseDateTime(c.getString(
                c.getColumnIndex("SMS_SENT_DATETIME")));
        Date emailSent = parseDateTime(c.getString(c.getColumnIndex("EMAIL_SENT_DATETIME")));
        // The SMS time wins; the email time is used only when no SMS time was stored.
        booking.setReminderSentDateTime(smsSent == null ? emailSent : smsSent);
        booking.setNewCustomerFlg(isNonZero(c.getString(c.getColumnIndex(
                "NEW_CUSTOMER_FLG"))));
        booking.setNonNamedFlg(isNonZero(c.getString(c.getColumnIndex(
                "NON_NAMED_FLG"))));
        booking.setOnlineBookingFlg(isNonZero(c.getString(c.getColumnIndex(
                "ONLINE_BOOKING_FLG"))));
        booking.setRegisterTstamp(parseTstamp(
                c.getString(c.getColumnIndex("BOOKING_REGISTER_TSTAMP"))));
        booking.setUpdateTstamp(parseTstamp(
                c.getString(c.getColumnIndex("BOOKING_UPDATE_TSTAMP"))));
        booking.setMemo(c.getString(c.getColumnIndex("MEMO")));
        booking.setPhoto1(c.getString(c.getColumnIndex("PHOTO1")));
        booking.setPhoto2(c.getString(c.getColumnIndex("PHOTO2")));
        booking.setPhoto3(c.getString(c.getColumnIndex("PHOTO3")));
        booking.setDrawing1(c.getString(c.getColumnIndex("DRAWING1")));
        booking.setDrawing2(c.getString(c.getColumnIndex("DRAWING2")));
        booking.setFee(parseDouble(c.getString(c.getColumnIndex("FEE"))));

        booking.setRefundPrice(parseDouble(c.getString(c.getColumnIndex("FEE_REFUND"))));
        booking.setTaxRate(parseDouble(c.getString(c.getColumnIndex("TAX_RATE"))));
        booking.setDiscount(parseDouble(c.getString(c.getColumnIndex("DISCOUNT"))));
        booking.setTip(parseDouble(c.getString(c.getColumnIndex("TIP"))));
        booking.setRefundTip(parseDouble(c.getString(c.getColumnIndex("TIP_REFUND"))));
        booking.setTipType(c.getInt(c.getColumnIndex("TIP_TYPE")));
        booking.setTipSettleDate(parseDateTime(c.getString(
                c.getColumnIndex("TIP_SETTLE_DATETIME"))));
        booking.setPaymentId(FormatUtil.parseInteger(c.getString(c.getColumnIndex("PAYMENT_ID"))));
        booking.setMasterBookingId(FormatUtil.parseInteger(c.getString(c.getColumnIndex(
                "MASTER_BOOKING_ID"))));
        booking.setBreakOffset(parseDouble(c.getString(c.getColumnIndex("BREAK_OFFSET"))));
        booking.setBreakLength(parseDouble(c.getString(c.getColumnIndex("BREAK_LENGTH"))));

        // set payment
        Checkout pay = new Checkout();
        // A Checkout is attached to every booking, paid or not. Without a PAYMENT row, the outer
        // join supplies NULL for the payment type and date.
        pay.setPaymentTypeCode(c.getString(c.getColumnIndex("PAYMENT_TYPE_CODE")));
        pay.setPaymentDateTime(parseDateTime(c.getString(
                c.getColumnIndex("PAYMENT_DATETIME"))));
        booking.setPayment(pay);
        LogUtil.logDebug(TAG, "BookMgr Fee : " + booking.getFee());

        // set Stylist
        WeeklySchedule stylist = new WeeklySchedule();
        // The stylist object is built from the booking's own stylist id and the joined name, not
        // loaded separately.
        stylist.setId(booking.getStylistId());
        stylist.setName(
            c.getString(c.getColumnIndex(
                "STYLIST_NAME")));
        booking.setStylist(stylist);

        // set customer
        if (booking.getCustomerId() != null) {
            Customer cust;
            // Customer id -10 gets a Customer built from the id alone, without the joined name or
            // contact columns. A null customer id attaches no customer at all.
            if (booking.getCustomerId() != -10) {
                cust = new Customer();
                cust.setId(booking.getCustomerId());
                cust.setName(c.getString(c.getColumnIndex("CUSTOMER_NAME")));
                cust.setGenderCode(c.getString(c.getColumnIndex("GENDER_CODE")));
                cust.setPhoneNumber(c.getString(c.getColumnIndex("PHONE")));
                cust.setEmail(c.getString(c.getColumnIndex("EMAIL")));
                cust.setWhatsappFlg(isNonZero(c.getString(c.getColumnIndex("WHATSAPP_FLG"))));
                cust.setLineFlg(isNonZero(c.getString(c.getColumnIndex("LINE_FLG"))));
                cust.setAlert(c.getString(c.getColumnIndex("ALERT")));
                cust.setBirthday(parseMonthDay(c.getString(c.getColumnIndex("BIRTHDAY"))));
            } else {
                cust = new Customer(-10);
            }

            booking.setCustomer(cust);
        }
        // create list of serviceMenu
        String serviceIdList = c.getString(c.getColumnIndex(
                "SERVICE_MENU_MASTER_IDS"));
        List<BookingServiceMenu> tempMenuList = new ArrayList<>();
        // GROUP_CONCAT gives a comma-separated list such as "4,7". Each id is trimmed, looked up
        // in EntityCache, and wrapped in a new BookingServiceMenu tied to this booking. Duplicate
        // menu rows yield duplicate entries.
        if (!FormatUtil.isEmpty(serviceIdList)) {
            List<String> tempIdList = FormatUtil.splitCsv(serviceIdList);
            for (String tempId : tempIdList) {
                // look up the service menu master from the cache
                ServiceMenuMaster tempMaster = EntityCache.findServiceMenuById(Integer.valueOf(tempId.trim()));
                // create temporary serviceMenu
                BookingServiceMenu tempServiceMenu = new BookingServiceMenu();
                tempServiceMenu.setServiceMenuMaster(tempMaster);
                tempServiceMenu.setServiceMenuMasterId(tempMaster.getId());
                tempServiceMenu.setBookingId(booking.getId());
                tempServiceMenu.setServiceMenuName(tempMaster.getMenu());
                tempMenuList.add(tempServiceMenu);
            }
        }

        // Sort booking service menu's in viewOrder
        Collections.sort(tempMenuList, new Comparator<BookingServiceMenu>() {
            @Override
            public int compare(BookingServiceMenu menu1,
                    BookingServiceMenu menu2) {
                // Sorts in ascending view order: a menu with view order 2 comes before one with 5
                // because 2 - 5 is negative.
                return menu1.getServiceMenuMaster().getViewOrder() -
                        menu2.getServiceMenuMaster().getViewOrder();
            }
        });

        booking.setServiceMenuList(tempMenuList);
        return booking;
    }

    public static List<String> getDrawingPaths() {
        // Returns one row per booking. Non-null drawing names are collected DRAWING1 then
        // DRAWING2, so each booking adds zero to two entries. deletePhotos resolves these names
        // against AppConstants.DRAWING_DIR.
        String query = "SELECT DRAWING1, DRAWING2 from BOOKING  GROUP BY BOOKING._ID ";
        Cursor c = database.rawQuery(query, null);
        List<String> paths = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (c.getString(0) != null)
                paths.add(c.getString(0));
            if (c.getString(1) != null)
                paths.add(c.getString(1));
        }

        c.close();
        return (paths);
    }


    public static List<String> getPhotoPaths() {
        // Works like getDrawingPaths but for the three photo columns, so each booking adds up to
        // three names. deletePhotos resolves these against AppConstants.CUSTOMER_DIR.
        String query = "SELECT PHOTO1, PHOTO2, PHOTO3 from BOOKING  GROUP BY BOOKING._ID ";
        Cursor c = database.rawQuery(query, null);
        List<String> paths = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            if (c.getString(0) != null)
                paths.add(c.getString(0));
            if (c.getString(1) != null)
                paths.add(c.getString(1));
            if (c.getString(2) != null)
                paths.add(c.getString(2));
        }

        c.close();
        return (paths);
    }

    public static List<Booking> getGeneralAppointmentsOn(Date date) {
        // Keeps stylist id -11 bookings that touch the date in any way: starting on it, ending on
        // it, or starting before and ending after it. For 5 Mar, a booking from 4 Mar to 6 Mar
        // matches through the second clause even though neither end falls on 5 Mar.
        String query = JOINER_QUERY +
                " where ( ( DATE (START_DATETIME) =  '" + formatDate(date) + "' "
                + " OR            DATE (END_DATETIME) =  '" + formatDate(date) + "' ) "
                + " OR   ( DATE (START_DATETIME) <  '" + formatDate(date) + "' "
                + " AND            DATE (END_DATETIME) >  '" + formatDate(date)
                + "' ) ) AND BOOKING.STYLIST_ID = -11"
                + "  GROUP BY BOOKING._ID "
                + " ORDER BY START_DATETIME ASC, END_DATETIME ASC";
        LogUtil.logDebug(TAG, query);

        List<Booking> bookList;
        Cursor c = null;
        // The finally block closes the cursor even if createFromCursor throws part way through.
        try {
            c = database.rawQuery(query, null);
            bookList = new ArrayList<>();
            // initialize cursor
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                Booking booking = createFromCursor(c);
                bookList.add(booking);
            }
        } finally {
            if (c != null) { c.close(); }
        }

        return (bookList);
    }

    public static Object[] getUpdateStats() {
        // Returns a two-element array: index 0 holds the latest UPDATE_TSTAMP parsed as a Date,
        // and index 1 holds the number of booking rows. MAX and COUNT always give one row, even
        // for an empty table, where the count is 0.
        String sql = "SELECT MAX(UPDATE_TSTAMP), COUNT(*) FROM BOOKING";
        Cursor c = database.rawQuery(sql, null);
        c.moveToFirst();
        Object[] updateStats = new Object[2];
        updateStats[0] = parseTstamp(c.getString(0));
        updateStats[1] = c.getInt(1);
        c.close();
        return updateStats;
    }

    public static Integer insertBooking(Booking booking) {
        // a new booking must not carry an id
        if (booking.getId() != null) {
            LogUtil.logDebugOrReport(TAG, "booking id not null " + booking.getId());
            booking.setId(null);
        }

        // On success, the id is read back with getLastId and copied into each service menu before
        // that menu is inserted. If the insert reports no row, no menus are written and the
        // returned id is null.
        if (insertRow(toContentValues(booking), "BOOKING", database, TAG) > 0) {
            booking.setId(getLastId("BOOKING", database, TAG));
            LogUtil.logDebugFormat(TAG, "inserted id : %d", booking.getId());

            // insert service
            if (booking.getServiceMenuList() != null) {
                LogUtil.logDebug(TAG, "creating service menu : serviceMenuList size() :"
                        + booking.getServiceMenuList().size());
                for (BookingServiceMenu menu : booking.getServiceMenuList()) {
                    menu.setBookingId(booking.getId());
                    ServiceMenuQuery.insertServiceMenu(menu);
                }
            }
        }
        // The in-memory register time is set to now after the write, whether or not the insert
        // succeeded.
        booking.setRegisterTstamp(new Date());
        return (booking.getId());
    }

    public static void deleteByCustomer(final Customer customer) {
        // Passing false selects every booking of the customer, complete or not. Each one is
        // removed along with its files and service menus, and is then passed to the payment
        // update.
        List<Booking> bookList = findByCustomer(customer.getId(), false);

        for (Booking tr : bookList) {
            deletePhotos(tr);
            deleteBooking(tr);
            LogUtil.logDebug(TAG, "Related booking/service deleted for bookId: "
                    + tr.getId());
        }
    }

    public static void deleteBooking(Booking booking) {
        // The booking row goes first, then its files and its SERVICE_MENU rows by booking id.
        // Last, the booking is passed to PaymentRepository.updatePaymentFor. booking.getId() must
        // be non-null.
        database.execSQL("DELETE FROM BOOKING WHERE _ID = ? ",
                new String[] { booking.getId().toString() });
        LogUtil.logDebug(TAG, "Booking deleted : " + booking.getId());

        deletePhotos(booking);
        LogUtil.logDebug(TAG, "Photos Deleted");
        ServiceMenuQuery.deleteByBookingId(booking.getId());
        PaymentRepository.updatePaymentFor(booking);
    }


    public static void updateBooking(Booking booking) {
        // A booking without a register time gets the current time, so REGISTER_TSTAMP is given a
        // value on every update.
        if (booking.getRegisterTstamp() == null) { booking.setRegisterTstamp(new Date()); }

        ContentValues cv = toContentValues(booking);

        // toContentValues includes _ID, so the row's id is written back with its own value.
        updateRowsById(cv, "BOOKING", "_id = ?", booking.getId(), database, TAG);

        //set service Menus for the booking
        if (booking.getServiceMenuList() != null) {
            ServiceMenuQuery.deleteByBookingId(booking.getId());

            for (BookingServiceMenu menu : booking.getServiceMenuList()) {
                ServiceMenuQuery.insertServiceMenu(menu);
            }
            LogUtil.logDebug(TAG, "Service updated : " + booking.getId());
        }
    }

    // Column values for insert / update
    private static ContentValues toContentValues(final Booking booking) {
        // Every column is put even when its value is null, so an update writes NULL wherever the
        // Booking field is unset.
        ContentValues cv = new ContentValues();
        cv.put("_ID", booking.getId());
        cv.put("STYLIST_ID", booking.getStylistId());
        cv.put("CUSTOMER_ID", booking.getCustomerId());

        cv.put("START_DATETIME", formatDateTime(booking.getStartDateTime()));
        cv.put("END_DATETIME", formatDateTime(booking.getEndDateTime()));
        cv.put("NEW_CUSTOMER_FLG", toFlag(booking.isNewCustomerFlg()));
        cv.put("NON_NAMED_FLG", toFlag(booking.isNonNamedFlg()));
        cv.put("ONLINE_BOOKING_FLG", toFlag(booking.isOnlineBookingFlg()));

        cv.put("FEE", booking.getFee());

        cv.put("FEE_REFUND", booking.getRefundPrice());
        cv.put("TAX_RATE", booking.getTaxRate());
        cv.put("DISCOUNT", booking.getDiscount());
        cv.put("TIP", booking.getTip());
        cv.put("TIP_REFUND", booking.getRefundTip());
        cv.put("TIP_TYPE", booking.getTipType());
        cv.put("TIP_SETTLE_DATETIME", formatDateTime(booking.getTipSettleDate()));

        cv.put("PAYMENT_ID", booking.getPaymentId());

        cv.put("MEMO", booking.getMemo());
        cv.put("PHOTO1", booking.getPhoto1());
        cv.put("PHOTO2", booking.getPhoto2());
        cv.put("PHOTO3", booking.getPhoto3());
        cv.put("DRAWING1", booking.getDrawing1());
        cv.put("DRAWING2", booking.getDrawing2());

        cv.put("SERVICE_COMPLETE_FLG", toFlag(booking.isServiceCompleteFlg()));
        cv.put("MASTER_BOOKING_ID", booking.getMasterBookingId());
        // The reminder time goes to the SMS column only; EMAIL_SENT_DATETIME is not among these
        // values.
        cv.put("SMS_SENT_DATETIME", formatDateTime(booking.getReminderSentDateTime()));
        cv.put("UPDATE_TSTAMP", formatTstamp(booking.getUpdateTstamp()));
        cv.put("REGISTER_TSTAMP", formatTstamp(booking.getRegisterTstamp()));
        cv.put("BREAK_OFFSET", booking.getBreakOffset());
        cv.put("BREAK_LENGTH", booking.getBreakLength());

        return (cv);
    }

    /**
     * Resets completion, deletes the photo and drawing files, clears their names, the fee and the
     * tax rate, and saves through updateBooking. Only then is the booking passed to
     * PaymentRepository.updatePaymentFor. Tip, discount and payment id are kept.
     */
    public static void clearPhotosAndFee(final Booking booking) {
        booking.setServiceCompleteFlg(false);
        deletePhotos(booking);
        booking.setPhoto1(null);
        booking.setPhoto2(null);
        booking.setPhoto3(null);
        booking.setDrawing1(null);
        booking.setDrawing2(null);
        booking.setFee(null);
        booking.setTaxRate(null);
        updateBooking(booking);
        PaymentRepository.updatePaymentFor(booking);
    }

    private static void deletePhotos(Booking booking) {
        // Photos live under AppConstants.CUSTOMER_DIR and drawings under AppConstants.DRAWING_DIR.
        // Empty names are skipped, and a failed delete only means no log line.
        File file;
        if (!FormatUtil.isEmpty(booking.getPhoto1())) {
            file = new File(AppConstants.CUSTOMER_DIR, booking.getPhoto1());
            if (file.delete())
                LogUtil.logDebug(TAG, booking.getPhoto1() + " for TR: " + booking.getId()
                        + " deleted");
        }
        if (!FormatUtil.isEmpty(booking.getPhoto2())) {
            file = new File(AppConstants.CUSTOMER_DIR, booking.getPhoto2());
            if (file.delete())
                LogUtil.logDebug(TAG, booking.getPhoto2() + " for TR: " + booking.getId()
                        + " deleted");
        }
        if (!FormatUtil.isEmpty(booking.getPhoto3())) {
            file = new File(AppConstants.CUSTOMER_DIR, booking.getPhoto3());
            if (file.delete())
                LogUtil.logDebug(TAG, booking.getPhoto3() + " for TR: " + booking.getId()
                        + " deleted");
        }
        String drawingDirPath = AppConstants.DRAWING_DIR;
        deleteFile(drawingDirPath, booking.getDrawing1());
        deleteFile(drawingDirPath, booking.getDrawing2());
    }

    private static void deleteFile(String dirPath, String fileName) {
        // Null or empty names are skipped. File.delete returning false, for example when the file
        // is already gone, is ignored.
        if (!FormatUtil.isEmpty(fileName)) {
            File file = new File(dirPath, fileName);
            if (file.delete()) {
                LogUtil.logDebug(TAG, fileName + " deleted");
            }
        }
    }
}
