/*
 * Holds one customer's contact, point, visit, sales and referral data, plus a few fields that only
 * shape search and display. Birthday checks compare month and day only: isBirthday needs an exact
 * match, while isBirthdayNear moves dates into the year 2000 and tests a window of about 15 days
 * each side. The id -10 is reserved: the int constructor fills in the walk-in name and gender code
 * for it, and isWalkIn tests for it. toString switches to a phone-number label when one of the two
 * phone search flags is set.
 */
package au.com.alrirex.db.entity;

import java.util.Calendar;
import java.util.Date;

import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.LabelLookup;
import net.alrirex.tapbiz.R;

public class Customer extends BaseEntity {
	private static final long serialVersionUID = 8188982533735366727L;

	/**
	 * Selection state that no other method here reads.
	 */
	private boolean isSelected;

	private Date birthday;
	private int currentPoint;
	private String email;
	private String genderCode;
	private Date lastPointAcquireDate;
	private String latestPhoto;
	private Date latestVisitDate;
	private int lifetimePoint;
	private String memo;
	private String name;
	private String phoneNumber;
	private String phoneNumber2;
	private int referralCount;
	/**
	 * Referral id and name are set separately; setting the id does not fill in the name.
	 */
	private Integer referralCustomerId;
	private String referralCustomerName;
	private Double totalSales;
	private int visitCount;
	private String zipCode;
	private String aliasName;
	private boolean whatsappFlg;
	private boolean lineFlg;
	private String alert;
	private String address;

	// search keyword
	private String petNameForSearch;
	private String breedForSearch;
	/**
	 * When set, toString shows the matching phone number before the name; phone1SearchFlg wins if
	 * both are set.
	 */
	private boolean phone1SearchFlg;
	private boolean phone2SearchFlg;

	public Customer () {
		super();
	}

	/*
		date : reference date. the year is ignored, only month and day are compared
	 */
	public boolean isBirthdayNear(Date date) {
		// With no birthday there is nothing to compare, so it is never near.
		if(birthday == null) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(birthday);
		// Year 2000 is a leap year, so a 29 February birthday keeps its day when moved into it.
		cal.set(Calendar.YEAR, 2000);
		Date reg = cal.getTime(); // regard date is 2000/xx/xx
		cal.setTime(date);
		cal.set(Calendar.YEAR, 2000);
		// The window runs from 15 days before to 15 days after the reference date. Both ends are
		// exclusive and compare full timestamps, so the time of day of each value also matters.
		cal.add(Calendar.DAY_OF_YEAR, 15); // 15 days from today
		Date max = cal.getTime();
		cal.add(Calendar.DAY_OF_YEAR, -30); // 15 days before from today
		Date min = cal.getTime();
		cal.setTime(reg);
		// Testing the birthday a year earlier and a year later catches windows that cross the new
		// year. For a reference of 25 December and a 3 January birthday, the window ends on 9
		// January of the following year, so only regNext falls inside.
		cal.add(Calendar.YEAR, -1);
		Date regPrev = cal.getTime(); // same birthday one year earlier, for a window spilling back
		cal.add(Calendar.YEAR, 2);
		Date regNext = cal.getTime(); // same birthday one year later, for a window spilling forward

		boolean close = (reg.before(max) && reg.after(min))
			|| (regPrev.before(max) && regPrev.after(min))
			|| (regNext.before(max) && regNext.after(min));
		// Logs the window and the result at debug level; it does not change the result.
		LogUtil.logDebugFormat(Customer.class.getSimpleName(), "birthday %s < %s < %s close? %b",
			FormatUtil.formatDateOnly(min), FormatUtil.formatDateOnly(reg), FormatUtil.formatDateOnly(max), close);
		return close;
	}

	/*
		date : reference date. true when its month and day are the birthday's
	 */
	public boolean isBirthday(Date date) {
		// A missing birthday never matches.
		if(birthday == null) {
			return false;
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Month and day are read in the default calendar and time zone; a 29 February birthday
		// only matches 29 February.
		return birth.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
			&& birth.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public String toString() {
		// phone1SearchFlg is checked first, so with both flags set the first number is shown. With
		// neither flag set, the plain name is returned, and it may be null.
		if(phone1SearchFlg) {
			return String.format("%s (%s)", FormatUtil.digitsOnly(phoneNumber), name);
		} else if(phone2SearchFlg) {
			return String.format("%s (%s)", FormatUtil.digitsOnly(phoneNumber2), name);
		} else {
			return name;
		}
	}
	/**
	 * Starts from the no-argument constructor and stores the id; only the reserved walk-in id -10
	 * also gets a looked-up name label and gender code "10".
	 */
	public Customer(int id) {
		this();
		setId(id);
		if(id == -10) {
			setId(-10);
			setName(LabelLookup.labelForId(R.string.walk_in));
			setGenderCode("10");
		}
	}
	public void setReferralCustomerName(String referralCustomerName) {
		this.referralCustomerName = referralCustomerName;
	}
	public String getAlert() {
		return alert;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public String getAliasName() {
		return aliasName;
	}
	public void setTotalSales(Double totalSales) {
		this.totalSales = totalSales;
	}
	public Date getBirthday() {
		return birthday;
	}
	public void setVisitCount(int visitCount) {
		this.visitCount = visitCount;
	}
	public String getBreedForSearch() {
		return breedForSearch;
	}
	public void setWhatsappFlg(boolean whatsappFlg) {
		this.whatsappFlg = whatsappFlg;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	public int getCurrentPoint() {
		return currentPoint;
	}
	public String getEmail() {
		return email;
	}
	public String getGenderCode() {
		return genderCode;
	}
	public Date getLastPointAcquireDate() {
		return lastPointAcquireDate;
	}
	public String getLatestPhoto() {
		return latestPhoto;
	}
	public Date getLatestVisitDate() {
		return latestVisitDate;
	}
	public int getLifetimePoint() {
		return lifetimePoint;
	}
	public String getMemo() {
		return memo;
	}
	public String getPetNameForSearch() {
		return petNameForSearch;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public String getPhoneNumber2() {
		return phoneNumber2;
	}
	public int getReferralCount() {
		return referralCount;
	}
	public Integer getReferralCustomerId() {
		return referralCustomerId;
	}
	public String getReferralCustomerName() {
		return referralCustomerName;
	}
	public Double getTotalSales() {
		return totalSales;
	}
	public int getVisitCount() {
		return visitCount;
	}
	public String getZipCode() {
		return zipCode;
	}
	public boolean isLineFlg() {
		return lineFlg;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public boolean isWalkIn() {
		// The null check comes first because comparing the Integer with an int unboxes it, and
		// that would throw on null.
		return getId() != null && getId() == -10;
	}
	public boolean isWhatsappFlg() {
		return whatsappFlg;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAlert(String alert) {
		this.alert = alert;
	}
	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}
	public String getName() {
		return name;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public void setCurrentPoint(int currentPoint) {
		this.currentPoint = currentPoint;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setGenderCode(String genderCode) {
		this.genderCode = genderCode;
	}
	public void setLastPointAcquireDate(Date lastPointAcquireDate) {
		this.lastPointAcquireDate = lastPointAcquireDate;
	}
	public void setLatestPhoto(String latestPhoto) {
		this.latestPhoto = latestPhoto;
	}
	public void setLatestVisitDate(Date latestVisitDate) {
		this.latestVisitDate = latestVisitDate;
	}
	public void setLifetimePoint(int lifetimePoint) {
		this.lifetimePoint = lifetimePoint;
	}
	public void setLineFlg(boolean lineFlg) {
		this.lineFlg = lineFlg;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPetNameForSearch(String petNameForSearch) {
		this.petNameForSearch = petNameForSearch;
	}
	public void setPhone1SearchFlg(boolean phone1SearchFlg) {
		this.phone1SearchFlg = phone1SearchFlg;
	}
	public void setPhone2SearchFlg(boolean phone2SearchFlg) {
		this.phone2SearchFlg = phone2SearchFlg;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public void setPhoneNumber2(String phoneNumber2) {
		this.phoneNumber2 = phoneNumber2;
	}
	public void setReferralCount(int referralCount) {
		this.referralCount = referralCount;
	}

	public String getAddress() {
		return address;
	}

	public void setReferralCustomerId(Integer referralCustomerId) {
		this.referralCustomerId = referralCustomerId;
	}
}
