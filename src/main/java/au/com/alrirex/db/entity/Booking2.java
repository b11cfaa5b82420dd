/*
 * Holds an online booking request: customer contact details, stylist, memo and the chosen service
 * menus, plus the booked start and end time. applyServiceMenus takes a comma-separated menu id
 * string and a start time. From these it rebuilds the id list and the BookingServiceMenu list, and
 * derives endDateTime from the menus' lengths. The other members are plain accessors.
 * requestDateTime is set only through its setter and is separate from the bookingDateTime that
 * applyServiceMenus stores.
 */
package au.com.alrirex.db.entity;

import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Booking2 extends BaseEntity {
	private Integer bookingId;
	
	private String name;
	
	private String email;
	
	private String phone;
	
	private Date requestDateTime;
	
	private String memo;
	
	private String serviceMenuIds;
	private List<BookingServiceMenu> serviceMenuList;

	private String stylistName;
	
	private Integer stylistId;
	
	private List<Integer> serviceMenuIdList;
	
	private Date bookingDateTime;
	
	private Date endDateTime;
	 
	/**
	 * Both lists are replaced on each call. Every numeric id goes into serviceMenuIdList even when
	 * EntityCache has no such menu, but only found menus add a BookingServiceMenu and a length.
	 * Ids that fail Integer.valueOf are skipped silently.
	 */
	public void applyServiceMenus(String menuIds, Date requestedDateTime) {
		this.bookingDateTime = requestedDateTime;
		this.serviceMenuIds = menuIds;
		serviceMenuIdList = new ArrayList<Integer>();
		serviceMenuList = new ArrayList<BookingServiceMenu>();
		
		// total length of the selected menus in minutes
		int duration = 0;
		List<String> ids = FormatUtil.splitCsv(menuIds);
		if (ids != null && ids.size() != 0) {
			for (String id: FormatUtil.splitCsv(menuIds)) {
				LogUtil.logDebugFormat("OnlineBooking", "serviceMenuId : %s", id);
				try {
					Integer serviceMenuId = Integer.valueOf(id);
					serviceMenuIdList.add(serviceMenuId);
					ServiceMenuMaster servicemenu = EntityCache.findServiceMenuById(serviceMenuId);
					if (servicemenu != null) {
						// Default length times 60 gives minutes, e.g. a length of 1.5 adds 90; the
						// compound assignment narrows the double sum back to int.
						duration += servicemenu.getDefaultLength() * 60.0;
						BookingServiceMenu menu = new BookingServiceMenu();
						menu.setServiceMenuMasterId(serviceMenuId);
						serviceMenuList.add(menu);
					}
				}
				catch(NumberFormatException e) {
					// do nothing
				}
			}
		}
		// When no listed menu was found, the preference default length is used instead, converted
		// to minutes the same way.
		if (duration == 0) {
			duration = (int) (AppPreferences.getDefaultBookingLength() * 60.0F);
		}
		// With a null start time, endDateTime keeps whatever value it had before and is not
		// cleared.
		if (requestedDateTime != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(requestedDateTime);
			cal.add(Calendar.MINUTE, duration);
			endDateTime = cal.getTime();
		}
	}
	
	
	// getter, setter
	
	public Integer getBookingId() {
		return bookingId;
	}
	
	public String getEmail() {
		return email;
	}
	
	public Date getEndDateTime() {
		return endDateTime;
	}
	
	public String getMemo() {
		return memo;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public Date getRequestDateTime() {
		return requestDateTime;
	}
	
	public List<Integer> getServiceMenuIdList() {
		return serviceMenuIdList;
	}
	
	public String getServiceMenuIds() {
		return serviceMenuIds;
	}
	
	public List<BookingServiceMenu> getServiceMenuList() {
		return serviceMenuList;
	}
	
	public Integer getStylistId() {
		return stylistId;
	}
	
	public String getStylistName() {
		return stylistName;
	}
	
	public boolean isWalkIn() {
		// Stylist id -99 marks a walk-in. The null check comes first because comparing a null
		// Integer with an int would throw on unboxing.
		return stylistId != null && stylistId == -99;
	}
	
	public void setBookingId(Integer bookingId) {
		this.bookingId = bookingId;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setRequestDateTime(Date requestDateTime) {
		this.requestDateTime = requestDateTime;
	}
	
	public void setStylistId(Integer stylistId) {
		this.stylistId = stylistId;
	}
	
	public void setStylistName(String stylistName) {
		this.stylistName = stylistName;
	}

	public String getName() {
		return name;
	}


	public Date getBookingDateTime() {
		return bookingDateTime;
	}
}
