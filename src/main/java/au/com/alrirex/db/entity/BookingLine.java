package au.com.alrirex.db.entity;

import java.util.Date;

/**
 * One booking line (date, price and duration) used to fill a loyalty message.
 */
public class BookingLine extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Double price;

	private Date date;

	private int duration;

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
