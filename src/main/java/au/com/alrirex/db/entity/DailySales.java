/*
 * Holds one day's sales for a stylist, along with running week, month and year totals. The day,
 * weekday and month getters all reuse one shared calendar, and each resets it to saleDate before
 * reading. Because of that, saleDate must be set first, since a null date makes them throw.
 */
package au.com.alrirex.db.entity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DailySales extends BaseEntity {

	private static final long serialVersionUID = -722772737547838399L;
	private Date saleDate;
	private Double sales;
	private Integer stylistId;
	private Double weekTotal;
	private Double monthTotal;
	private Double yearTotal;
	/**
	 * Reused by getDayOfMonth, getDayOfWeek and getMonth, and each of them calls setTime before
	 * reading.
	 */
	Calendar cal = new GregorianCalendar();
	
	public int getDayOfMonth() {
		cal.setTime(saleDate);
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getDayOfWeek() {
		cal.setTime(saleDate);
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	public int getMonth() {
		cal.setTime(saleDate);
		// Calendar months are zero-based, so January is 0 and December is 11.
		return cal.get(Calendar.MONTH);
	}
	
	public boolean isLastDayOfMonth() {
		// Adds one day and checks whether the result is the 1st. For example, 28 Feb in a non-leap
		// year becomes 1 Mar, which gives true, while in a leap year it becomes 29 Feb, which
		// gives false.
		Calendar cal = new GregorianCalendar();
		cal.setTime(getSaleDate());
		cal.add(Calendar.DATE, 1);
		return (cal.get(Calendar.DAY_OF_MONTH) == 1);
	}
	
	public boolean isLastDayOfYear() {
		return (getMonth() == 11 && getDayOfMonth() == 31); // 11 = Dec
	}
	public Date getSaleDate() {
		return saleDate;
	}
	public Double getSales() {
		return sales;	
	}
	public Double getWeekTotal() {
		return weekTotal;
	}
	public Double getYearTotal() {
		return yearTotal;
	}
	public boolean isSunday() {
		// Calendar numbers Sunday as 1.
		return (getDayOfWeek() == 1);
	}
	public void setMonthTotal(Double monthTotal) {
		this.monthTotal = monthTotal;
	}
	public void setSaleDate(Date saleDate) {
		this.saleDate = saleDate;
	}	
	public void setSales(Double sales) {
		this.sales = sales;
	}	
	public void setWeekTotal(Double weekTotal) {
		this.weekTotal = weekTotal;
	}
	public void setYearTotal(Double yearTotal) {
		this.yearTotal = yearTotal;
	}
	public Double getMonthTotal() {
		return monthTotal;
	}
}
