/*
 * Plain data holder for one colour mix in a booking: colour, tone and ratio, linked to the booking
 * by bookingId. No value is checked or derived; each accessor reads or writes one field.
 */
package au.com.alrirex.db.entity;

public class ColorMix extends BaseEntity{
	private static final long serialVersionUID = -5720419247655174048L;

	private String color;
	
	private String tone;
	
	private Double ratio;
	
	private Integer bookingId;
	
	// getter, setter
	public String getColor() {
		return color;
	}
	
	public Double getRatio() {
		return ratio;
	}
	
	public String getTone() {
		return tone;
	}
	
	public void setBookingId(Integer bookingId) {
		this.bookingId = bookingId;
	}
	
	public void setColor(String color) {
		this.color = color;
	}
	
	public void setRatio(Double ratio) {
		this.ratio = ratio;
	}
	
	public void setTone(String tone) {
		this.tone = tone;
	}
	
	public Integer getBookingId() {
		return bookingId;
	}
}
