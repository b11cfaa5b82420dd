package au.com.alrirex.db.entity;

import app.util.EntityCache;
import app.util.FormatUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Booking extends TipSettlement implements Priced {

	private static final long serialVersionUID = 8158639925551806244L;
	private Integer customerId;
	private Integer stylistId;
	private WeeklySchedule stylist;
	private Double fee;
	private Date startDateTime;
	private Date endDateTime;
	private List<BookingServiceMenu> serviceMenuList;
	private Customer customer;	
	private Integer paymentId;
	private Checkout payment;
	private Double breakOffset;
	private Double breakLength;
	private Integer masterBookingId;
	private String memo;
	private String photo1, photo2, photo3;
	private String drawing1, drawing2;
	private Double tip;
	private Double discount;
	private Double taxRate;
	private Double refundPrice;
	private Double refundTip;
	private Integer rebookBookingId;
	private boolean rebookingFlg;
	private boolean serviceCompleteFlg;
	private Date reminderSentDateTime;
	private boolean newCustomerFlg;
	private boolean nonNamedFlg;
	private boolean onlineBookingFlg;
	private boolean isGoogleCalendarEvent;
	private long googleCalendarEventId;
	private int colorOffset;
	private List<BookingMenuItem> menuItems;
	
	/**
	 * check if this is special booking (customer id -10)
	 */
	public boolean isSpecialBooking() {
		// Either the id field or the attached customer's id can mark the booking as special. So
		// the check holds both before and after the customer object is loaded.
		return ((getCustomerId() != null && getCustomerId() == -10) || 
				(getCustomer() != null && getCustomer().getId() != null && getCustomer().getId() == -10));
	}

	public boolean isGoogleCalendarEvent() {
		return isGoogleCalendarEvent;
	}
	
	/**
	 * return a new booking with some data copied from this one.
	 */
	public Booking copy() {
		// Times, fee, payment, tip and flags are not copied. Stylist, customer and the service
		// menu list are shared by reference, so changing the list through one booking changes the
		// other.
		Booking copy = new Booking();
		copy.setStylist(this.getStylist());
		copy.setStylistId2(this.getStylistId2());
		copy.setServiceMenuList(this.getServiceMenuList());
		copy.setBreakLength(this.getBreakLength());
		copy.setBreakOffset(this.getBreakOffset());
		copy.setCustomer(this.getCustomer());
		copy.setCustomerId(this.getCustomerId());
		copy.setMasterBookingId(this.getMasterBookingId());
		copy.setMemo(this.getMemo());
		return copy;
	}

	/**
	 * return service menu title string from bookingServiceMenuList
	 * format : name * qty, separated by ", " or "\n"
	 */
	public String getServiceMenuText(boolean commaSeparated) {
		// A null or empty list gives "".
		if(this.getServiceMenuList() == null || this.getServiceMenuList().size() == 0) return "";
		
		// Repeats of the same master are counted by id, per ServiceMenuMaster.equals. For example,
		// two "Cut" and one "Colour" give "Cut * 2, Colour". HashMap order is used, so the output
		// order can differ from the list order.
		Map<ServiceMenuMaster, Integer> map = new HashMap<ServiceMenuMaster, Integer>();
		for(BookingServiceMenu bookingServiceMenu: this.getServiceMenuList()) {
			ServiceMenuMaster menu = bookingServiceMenu.getServiceMenuMaster();
			// Entries with no master are left out of the text.
			if(menu == null) continue;
			int stock = 0;
			if(map.get(menu) != null) {
				stock = map.get(menu);
			}
			map.put(menu, stock + 1);
		}
		
		List<String> menuList = new ArrayList<String>();
		for(Map.Entry<ServiceMenuMaster, Integer> entry: map.entrySet()) {
			if(entry.getValue() > 1) { // more than 1
				menuList.add(String.format("%s * %d", entry.getKey().getName(), entry.getValue()));
			} else {
				menuList.add(String.format("%s", entry.getKey().getName()));
			}
		}
		return FormatUtil.join(menuList, commaSeparated ? ", " : "\n");
	}
	
	/**
	 * get total menu price
	 */
	public double getServicePriceTotal() {
		double total = 0.0;
		// A null list throws here, unlike in getServiceMenuText. Prices come from EntityCache by
		// master id, not from the attached master, and a missing entry or null price throws.
		for(BookingServiceMenu serviceMenu: this.getServiceMenuList()) {
			ServiceMenuMaster master = EntityCache.findServiceMenuById(serviceMenu.getServiceMenuMasterId());
			total += master.getPrice();
		}
		return total;
	}
	
	/**
	 * @param isGoogleCalendarEvent the isGoogleCalendarEvent to set
	 */
	public void setGoogleCalendarEvent(boolean isGoogleCalendarEvent) {
		this.isGoogleCalendarEvent = isGoogleCalendarEvent;
	}
	/**
	 * @param googleCalendarEventId the googleCalendarEventId to set
	 */
	public void setGoogleCalendarEventId(long googleCalendarEventId) {
		this.googleCalendarEventId = googleCalendarEventId;
	}
	/**
	 * @param masterBookingId the masterBookingId to set
	 */
	public void setMasterBookingId(Integer masterBookingId) {
		this.masterBookingId = masterBookingId;
	}
	/**
	 * @param memo the memo to set
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}
	/**
	 * @param newCustomerFlg the newCustomerFlg to set
	 */
	public void setNewCustomerFlg(boolean newCustomerFlg) {
		this.newCustomerFlg = newCustomerFlg;
	}
	/**
	 * @param nonNamedFlg the nonNamedFlg to set
	 */
	public void setNonNamedFlg(boolean nonNamedFlg) {
		this.nonNamedFlg = nonNamedFlg;
	}
	/**
	 * @return the breakLength
	 */
	public Double getBreakLength() {
		return breakLength;
	}
	/**
	 * @param onlineBookingFlg the onlineBookingFlg to set
	 */
	public void setOnlineBookingFlg(boolean onlineBookingFlg) {
		this.onlineBookingFlg = onlineBookingFlg;
	}
	/**
	 * @return the breakOffset
	 */
	public Double getBreakOffset() {
		return breakOffset;
	}
	/**
	 * @param payment the payment to set
	 */
	public void setPayment(Checkout payment) {
		this.payment = payment;
	}
	/**
	 * @return the customer
	 */
	public Customer getCustomer() {
		return customer;
	}
	/**
	 * @param paymentId the paymentId to set
	 */
	public void setPaymentId(Integer paymentId) {
		this.paymentId = paymentId;
	}
	/**
	 * @return the customerId
	 */
	public Integer getCustomerId() {
		return customerId;
	}
	/**
	 * @param photo1 the photo1 to set
	 */
	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}
	/**
	 * @return the drawing1
	 */
	public String getDrawing1() {
		return drawing1;
	}
	/**
	 * @param photo2 the photo2 to set
	 */
	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}
	/**
	 * @return the drawing2
	 */
	public String getDrawing2() {
		return drawing2;
	}
	/**
	 * @param photo3 the photo3 to set
	 */
	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}
	/**
	 * @return the endDateTime
	 */
	public Date getEndDateTime() {
		return endDateTime;
	}
	/**
	 * @param rebookBookingId the rebookBookingId to set
	 */
	public void setRebookBookingId(Integer rebookBookingId) {
		this.rebookBookingId = rebookBookingId;
	}
	/**
	 * @return the fee
	 */
	public Double getFee() {
		return fee;
	}
	/**
	 * @param refundTip the refundTip to set
	 */
	public void setRefundTip(Double refundTip) {
		this.refundTip = refundTip;
	}
	/**
	 * @return the googleCalendarEventId
	 */
	public long getGoogleCalendarEventId() {
		return googleCalendarEventId;
	}
	/**
	 * @param reminderSentDateTime the reminderSentDateTime to set
	 */
	public void setReminderSentDateTime(Date reminderSentDateTime) {
		this.reminderSentDateTime = reminderSentDateTime;
	}
	/**
	 * @return the masterBookingId
	 */
	public Integer getMasterBookingId() {
		return masterBookingId;
	}

	/**
	 * @param serviceCompleteFlg the serviceCompleteFlg to set
	 */
	public void setServiceCompleteFlg(boolean serviceCompleteFlg) {
		this.serviceCompleteFlg = serviceCompleteFlg;
	}
	/**
	 * @param serviceMenuList the serviceMenuList to set
	 */
	public void setServiceMenuList(List<BookingServiceMenu> serviceMenuList) {
		this.serviceMenuList = serviceMenuList;
	}
	/**
	 * @return the memo
	 */
	public String getMemo() {
		return memo;
	}
	/**
	 * @param startDateTime the startDateTime to set
	 */
	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}
	/**
	 * @param stylist the stylist to set
	 */
	public void setStylist(WeeklySchedule stylist) {
		this.stylist = stylist;
	}
	/**
	 * @return the payment
	 */
	public Checkout getPayment() {
		return payment;
	}
	/**
	 * @param stylistId the stylistId to set
	 */
	public void setStylistId2(Integer stylistId) {
		this.stylistId = stylistId;
	}
	/**
	 * @return the paymentId
	 */
	public Integer getPaymentId() {
		return paymentId;
	}
	/**
	 * @param tip the tip to set
	 */
	public void setTip2(Double tip) {
		this.tip = tip;
	}
	/**
	 * @return the photo1
	 */
	public String getPhoto1() {
		return photo1;
	}
	/**
	 * @return the photo2
	 */
	public String getPhoto2() {
		return photo2;
	}
	/**
	 * @return the photo3
	 */
	public String getPhoto3() {
		return photo3;
	}
	public Integer getRebookBookingId() {
		return rebookBookingId;
	}
	/**
	 * @return the refundTip
	 */
	public Double getRefundTip() {
		// Never null; a missing refund tip counts as 0.
		return refundTip == null ? 0.0 : refundTip;
	}

	// implements Priced
	@Override
	public Double getRefundPrice() {
		return refundPrice == null? 0.0 : refundPrice;
	}
	@Override
	public void setPrice(Double price) {
		this.setFee(price);
	}
	@Override
	public Double getTaxRate() {
		return taxRate;
	}
	@Override
	public Double getDiscount() {
		return discount;
	}
	
	/**
	 * @return the reminderSentDateTime
	 */
	public Date getReminderSentDateTime() {
		return reminderSentDateTime;
	}
	/**
	 * @return the fee
	 */
	@Override
	public Double getPrice() {
		return getFee();
	}
	/**
	 * @return the serviceMenuList
	 */
	public List<BookingServiceMenu> getServiceMenuList() {
		return serviceMenuList;
	}
	/**
	 * @return the startDateTime
	 */
	public Date getStartDateTime() {
		return startDateTime;
	}
	/**
	 * @param fee the fee to set
	 */
	public void setFee(Double fee) {
		this.fee = fee;
	}
	/**
	 * @return the stylist
	 */
	public WeeklySchedule getStylist() {
		return stylist;
	}
	public Integer getStylistId() {
		return stylistId;
	}
	/**
	 * a booking is one item; it is refunded by price only
	 */
	@Override
	public Integer getRefundQuantity() {
		return 0;
	}
	public Integer getStylistId2() {
		return stylistId;
	}
	public Double getTip() {
		return tip;
	}

	public void setStylistId(Integer stylistId) {
		this.stylistId = stylistId;
	}

	@Override
	public void setQuantity(Integer quantity) {
	}

	@Override
	public Integer getQuantity() {
		return 1;
	}
	@Override
	public void setRefundQuantity(Integer refundQuantity) {
	}

	/**
	 * check if the stylist is unassigned (stylist id -11)
	 */
	public boolean isUnassignedStylist() {
		// A stylist id of -11 marks the booking as having no assigned stylist.
		return (stylistId != null && stylistId == -11);
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public boolean isNewCustomerFlg() {
		return newCustomerFlg;
	}

	public void setTip(Double tip) {
		this.tip = tip;
	}

	@Override
	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public boolean isNonNamedFlg() {
		return nonNamedFlg;
	}

	@Override
	public void setTaxRate(Double taxRate) {
		this.taxRate = taxRate;
	}

	public boolean isOnlineBookingFlg() {
		return onlineBookingFlg;
	}

	@Override
	public void setRefundPrice(Double refundPrice) {
		this.refundPrice = refundPrice;
	}

	public boolean isRebooked() {
		// Any non-null id other than -1 counts as rebooked, so the -2 marker also passes this
		// check.
		return (rebookBookingId != null && rebookBookingId != -1);
	}

	public boolean isRebookingMarked() {
		// -2 is a marker value, tested separately from a real rebook booking id.
		return (rebookBookingId != null && rebookBookingId == -2);
	}

	public boolean isServiceCompleteFlg() {
		return serviceCompleteFlg;
	}
	public void setBreakLength(Double breakLength) {
		this.breakLength = breakLength;
	}
	public void setBreakOffset(Double breakOffset) {
		this.breakOffset = breakOffset;
	}
	public void setDrawing1(String drawing1) {
		this.drawing1 = drawing1;
	}
	public void setDrawing2(String drawing2) {
		this.drawing2 = drawing2;
	}
	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}
	public void setMenuItems(List<BookingMenuItem> menuItems) {
		this.menuItems = menuItems;
	}
}
