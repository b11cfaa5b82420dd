/*
 * Holds one memo text for a date, with the id and timestamps inherited from BaseEntity.
 */
package au.com.alrirex.db.entity;

import java.util.Date;

public class CalendarNote extends BaseEntity {
	private Date date;
	private String memo;
	public String getMemo() {
		return memo;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public Date getDate() {
		return date;
	}
}
