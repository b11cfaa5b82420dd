/*
 * Links a booking, by id, to one service menu, and keeps an embedded ServiceMenuMaster that
 * mirrors this object's menu id and name. Setting the id or the name writes both the local field
 * and the embedded master, so callers that only read getServiceMenuMaster see the same values
 * without any lookup.
 */
package au.com.alrirex.db.entity;

public class BookingServiceMenu extends BaseEntity {

	private static final long serialVersionUID = 8126291595521207062L;

	private Integer bookingId;
	private Integer serviceMenuMasterId;
	private String serviceMenuName;
	/**
	 * Starts non-null so that the id and name setters can write into it straight away.
	 */
	private ServiceMenuMaster serviceMenuMaster = new ServiceMenuMaster();
	
	/**
	 * The mirrored id is what ServiceMenuMaster.equals and hashCode compare, so entries with the
	 * same menu id group together as one key.
	 */
	public void setServiceMenuMasterId(Integer serviceMenuMasterId) {
		this.serviceMenuMasterId = serviceMenuMasterId;
		serviceMenuMaster.setId(serviceMenuMasterId);
	}
	public void setServiceMenuName(String serviceMenuName) {
		this.serviceMenuName = serviceMenuName;
		serviceMenuMaster.setMenu(serviceMenuName);
	}
	public ServiceMenuMaster getServiceMenuMaster() {
		return serviceMenuMaster;
	}
	public Integer getServiceMenuMasterId() {
		return this.serviceMenuMasterId;
	}
	public String getServiceMenuName() {
		return this.serviceMenuName;
	}
	/**
	 * @param bookingId the bookingId to set
	 */
	public void setBookingId(Integer bookingId) {
		this.bookingId = bookingId;
	}
	/**
	 * @param serviceMenuMaster the serviceMenuMaster to set
	 */
	public void setServiceMenuMaster(ServiceMenuMaster serviceMenuMaster) {
		this.serviceMenuMaster = serviceMenuMaster;
	}
	/**
	 * @return the bookingId
	 */
	public Integer getBookingId() {
		return bookingId;
	}
}
