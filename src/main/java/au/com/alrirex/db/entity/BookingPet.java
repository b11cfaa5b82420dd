package au.com.alrirex.db.entity;

/**
 * Links one booking to one pet. Both are plain references and stay null until set.
 */
public class BookingPet extends BaseEntity {

	private static final long serialVersionUID = -497248645675199205L;

	Booking booking;
	Pet pet;
	/**
	 * @return the pet
	 */
	public Pet getPet() {
		return pet;
	}
	/**
	 * @param booking the booking to set
	 */
	public void setBooking(Booking booking) {
		this.booking = booking;
	}
	/**
	 * @param pet the pet to set
	 */
	public void setPet(Pet pet) {
		this.pet = pet;
	}
	/**
	 * @return the booking
	 */
	public Booking getBooking() {
		return booking;
	}
}
