/*
 * One vaccination given to a pet, linked by petId and customerId, with apply and expiry dates and
 * a memo. As a NamedItem its name combines the vaccination text with the apply date, and every
 * instance has view order 0.
 */
package au.com.alrirex.db.entity;

import app.util.FormatUtil;
import java.util.Date;

public class Vaccination extends BaseEntity  implements NamedItem {

	private Integer customerId;
	private Integer petId;
	private String vaccination;
	private Date applyDate;
	private Date expiryDate;
	private String memo;

	public Date getApplyDate() {
		return applyDate;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}


	public String getMemo() {
		return memo;
	}

	public Integer getPetId() {
		return petId;
	}

	public String getVaccination() {
		return vaccination;
	}

	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setPetId(Integer petId) {
		this.petId = petId;
	}

	public void setVaccination(String vaccination) {
		this.vaccination = vaccination;
	}

	@Override
	public String getName() {
		// Joins the vaccination text and the date from FormatUtil.formatDateOnly with " : ";
		// String.format prints a null vaccination as "null".
		return String.format("%s : %s", vaccination, FormatUtil.formatDateOnly(applyDate));
	}

	@Override
	public Integer getViewOrder() {
		// A fixed 0, so all vaccinations share one view order.
		return 0;
	}
}
