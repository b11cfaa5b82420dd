/*
 * Builds customer lists for marketing from per-customer aggregates of bookings and payments. Every
 * finder except findReferrals extends baseSql and passes the result to queryCustomers, which runs
 * it and maps each row to a Customer with visit count, latest visit, total sales and birthday.
 * Conditions appended before groupSql filter individual joined rows before they are aggregated.
 * Conditions in a HAVING clause after groupSql filter whole customers by their aggregates.
 * findReferrals runs its own self-join and maps only the referral columns.
 */
package app.db.mgr;

import android.database.Cursor;

import au.com.alrirex.db.entity.Customer;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MarketingMgr extends DbHolder {

	/**
	 * The string ends inside the where clause, so finders can append "and ..." conditions. Because
	 * the joins are outer, a customer with no bookings still yields one row: count(*) gives 1 for
	 * them, and LATEST_VISIT is null. LATEST_VISIT is formatted as year-month-day text, so text
	 * comparisons against it follow date order.
	 */
	private static String baseSql =
			" select "+
			 " customer._id, customer.name, customer.phone, customer.email, birthday, "+
			 " max(strftime('%Y-%m-%d', start_datetime)) as LATEST_VISIT, "+
			 " count(*) as VISIT_COUNT, "+
			 " sum(fee) as TOTAL_SALES "+
			 " from customer "+
			 " left outer join booking "+
			 " on customer._id = booking.customer_id "+
			 " left outer join PAYMENT "+
			 " on PAYMENT._id = BOOKING.PAYMENT_ID "+
			 " left outer join STYLIST "+
			 " on STYLIST._id = BOOKING.STYLIST_ID "+
			 " where customer.register_tstamp is not null ";

	
	private static String groupSql = " group by customer._id ";
	
	/**
	 * This works for any SQL that yields the columns read below under these names. The query is
	 * logged at debug level before it runs.
	 */
	private static List<Customer> queryCustomers(String sql) {
		LogUtil.logDebug(MarketingMgr.class.getSimpleName(), sql);
		Cursor cursor = database.rawQuery(sql, null);
		List<Customer> list = new ArrayList<Customer>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Customer customer = new Customer();
			customer.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
			customer.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			customer.setPhoneNumber(cursor.getString(cursor.getColumnIndex("PHONE")));
			customer.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
			customer.setLatestVisitDate(EntityMgrUtil.parseDate(cursor.getString(cursor.getColumnIndex("LATEST_VISIT"))));
			customer.setVisitCount(cursor.getInt(cursor.getColumnIndex("VISIT_COUNT")));
			customer.setTotalSales(cursor.getDouble(cursor.getColumnIndex("TOTAL_SALES")));
			customer.setBirthday(EntityMgrUtil.parseMonthDay(cursor.getString(cursor.getColumnIndex("BIRTHDAY"))));
			list.add(customer);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	public static List<Customer> findAll() {
		
		// Customers with the most joined booking rows come first.
		String sql = baseSql +groupSql +" order by count(*) desc;";
		return queryCustomers(sql);
		
	}

	public static List<Customer> findVisitedBetween(Date startDate, Date endDate) {

		// The range is tested in HAVING against each customer's latest visit, so a customer
		// qualifies by their most recent booking, not by any booking in the range. Both bounds are
		// inclusive and compared as text against formatDate output.
		String sql  = baseSql +
				groupSql +
				" having LATEST_VISIT >= '"+EntityMgrUtil.formatDate(startDate) + "' "+
				" and  LATEST_VISIT <= '"+ EntityMgrUtil.formatDate(endDate) + "' "+
				" ORDER BY LATEST_VISIT DESC";

		return queryCustomers(sql);

	}


	public static List<Customer> findNewCustomers(int days) {

		Calendar cal = new GregorianCalendar();
		// With days 30 the cutoff is 30 days before now. The conditions sit before groupSql, so
		// only bookings starting on or after 00:00 that day are counted, summed and used for
		// LATEST_VISIT.
		cal.add(Calendar.DATE, days * -1);

		String sql  = baseSql +
				" and new_customer_flg = 1"+
				" and START_DATETIME >= '"+EntityMgrUtil.formatDate(cal.getTime()) + " 00:00' " +
				groupSql +
				" ORDER BY LATEST_VISIT DESC";

		return queryCustomers(sql);

	}
	


	public static List<Customer> findInactive(int minVisits, int days) {

		Calendar cal = new GregorianCalendar();
		cal.add(Calendar.DATE, days * -1);

		// For example, minVisits 3 and days 90 selects customers with at least three joined rows
		// whose latest visit is on or before the date 90 days ago.
		String sql  = baseSql +
				groupSql +
				" having LATEST_VISIT <= '"+ EntityMgrUtil.formatDate(cal.getTime())  + "' "+
				" and count(*) >= " + minVisits;

		return queryCustomers(sql);

	}

	public static List<Customer> findByStartDate(Date startDate, Date endDate) {
		
		// Bookings are filtered before grouping, so VISIT_COUNT, TOTAL_SALES and LATEST_VISIT
		// cover only bookings that start between 00:00 of the start day and 23:59 of the end day.
		String sql = baseSql +
				" and START_DATETIME >= '"+ EntityMgrUtil.formatDate(startDate)+" 00:00' "+
				" and  START_DATETIME <= '"+ EntityMgrUtil.formatDate(endDate)+" 23:59' " +
				groupSql +
				" ORDER BY LATEST_VISIT DESC";

		return queryCustomers(sql);

	}

	public static List<Customer> findAllOrderedByName() {
		
		String sql = baseSql + groupSql +
				" ORDER BY CUSTOMER.NAME ";

		return queryCustomers(sql);
	}

	public static List<Customer> findByBirthMonth(int month) {
		
		String monthStr = Integer.toString(month);
		// Pads single-digit months, so 3 becomes "03" and the pattern "03-%" matches only birthday
		// text that begins with that month.
		if(monthStr.length() == 1){
			monthStr = "0" + monthStr;
		}
		String sql = baseSql +
				" and BIRTHDAY like '" + monthStr+"-%' "+
				groupSql +
				" ORDER BY LATEST_VISIT DESC";
		return queryCustomers(sql);
	}

	public static List<Customer> findReferrals() {

		// Self-join: each referred customer is grouped under its referrer, so REFERRAL_COUNT is
		// how many customers name that referrer. The contact details come from customer2, which is
		// the referrer, and referrals whose id matches no customer are dropped by the equality
		// join.
		String sql ="select "+
				" count(*) as REFERRAL_COUNT, "+
				" customer.referral_customer_id AS REFERRAL_ID,"+
				" customer2.name AS NAME, "+
				" customer2.phone AS PHONE, "+
				" customer2.email AS EMAIL "+
				" from customer, customer as customer2 "+
				" where customer.referral_customer_id is not null "+
				" and customer.referral_customer_id = customer2._id "+
				" group by customer.referral_customer_id "+
				" order by REFERRAL_COUNT desc";
		
		Cursor cursor = database.rawQuery(sql, null);
		List<Customer> list = new ArrayList<Customer>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Customer customer = new Customer();
			// The id set here is the referrer's id, not the id of any referred customer.
			customer.setId(cursor.getInt(cursor.getColumnIndex("REFERRAL_ID")));
			customer.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			customer.setPhoneNumber(cursor.getString(cursor.getColumnIndex("PHONE")));
			customer.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
			customer.setReferralCount(cursor.getInt(cursor.getColumnIndex("REFERRAL_COUNT")));
			list.add(customer);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
		
		
	}

	public static List<Customer> findBySpending(Date startDate, Date endDate) {

		// Only rows with a payment time in the range survive, so customers without such a payment
		// drop out, and TOTAL_SALES is their spending within the range, listed highest first.
		String sql = baseSql +
				" AND PAYMENT_DATETIME >= '" + EntityMgrUtil.formatDate(startDate)+" 00:00' "+
				"and  PAYMENT_DATETIME <= '" + EntityMgrUtil.formatDate(endDate) + " 23:59' "+
				groupSql + 
				" ORDER BY TOTAL_SALES DESC";

		return queryCustomers(sql);
	}
	
	public static List<Customer> findByStylist(Integer stylistId) {

		// The stylist test sits in HAVING, so it is applied to each customer's grouped row rather
		// than to individual bookings before grouping.
		String sql = baseSql +
				groupSql +
				" having max(start_datetime)" +
				" and booking.stylist_id = " + stylistId +
				" ORDER BY LATEST_VISIT DESC";

		return queryCustomers(sql);

	}
}
