/*
 * Records one day off for a stylist. Equality is by calendar day alone and ignores the stylist and
 * the time of day.
 */
package au.com.alrirex.db.entity;

import java.util.Date;
import java.util.Locale;

import app.util.DateFormatter;
import app.util.FormatUtil;

public class StylistDayOff extends BaseEntity {
	private Date offDate;
	private Integer stylistId;

	private static final DateFormatter dateFormatter = new DateFormatter("yyyy-MM-dd", Locale.US);

	public StylistDayOff() {
	}

	@Override
	public boolean equals(Object obj) {
		// Equality ignores stylistId, id and time of day: two entries on the same day at 09:00 and
		// 17:30 format to the same yyyy-MM-dd string and are equal. A null offDate equals only
		// another null.
		if (obj instanceof StylistDayOff) {
			StylistDayOff other = (StylistDayOff) obj;
			String otherDate = formatDate(other.offDate);
			return otherDate == null ? offDate == null : otherDate.equals(formatDate(offDate));
		}
		return false;
	}

	public StylistDayOff(Integer stylistId, Date offDate) {
		this.stylistId = stylistId;
		this.offDate = offDate;
	}
	
	/**
	 * Null in, null out, so equals can compare missing dates.
	 */
	static String formatDate(Date date) {
		if(date == null) {
			return null;
		}
		return dateFormatter.format(date);
	}

	public Date getOffDate() {
		return offDate;
	}

	public Integer getStylistId() {
		return stylistId;
	}

	public void setOffDate(Date offDate) {
		this.offDate = offDate;
	}

	public void setStylistId(Integer stylistId) {
		this.stylistId = stylistId;
	}
	
	@Override
	public String toString() {
		return FormatUtil.formatDateOnly(offDate);
	}
}
