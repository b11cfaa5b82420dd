/*
 * A record of one pet, linked to its owner by customerId, holding breed, type and detail, gender
 * code, birth and deceased dates, desexed flag, vet and memo. It only stores values, and prints as
 * its name.
 */
package au.com.alrirex.db.entity;

import java.util.Date;

public class Pet extends BaseEntity{
	private static final long serialVersionUID = 3116993971639873784L;

	private String name;
	private Integer customerId;
	private String breed;
	private String petType;
	private String petTypeDetail;
	private String genderCode;
	private Date birthday;
	private Date deceasedDate;
	/**
	 * A primitive boolean, so it reads false until it is set, while the other fields read null.
	 */
	private boolean desexedFlg;
	private String vet;
	private String memo;


	public String getBreed() {
		return breed;
	}
	public Integer getCustomerId() {
		return customerId;
	}
	public Date getDeceasedDate() {
		return deceasedDate;
	}
	public String getGenderCode() {
		return genderCode;
	}
	public String getMemo() {
		return memo;
	}
	public String getPetType() {
		return petType;
	}
	public String getPetTypeDetail() {
		return petTypeDetail;
	}
	public String getVet() {
		return vet;
	}
	public boolean isDesexedFlg() {
		return desexedFlg;
	}


	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public void setBreed(String breed) {
		this.breed = breed;
	}
	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}
	public void setDeceasedDate(Date deceasedDate) {
		this.deceasedDate = deceasedDate;
	}
	public void setDesexedFlg(boolean decsexedFlg) {
		this.desexedFlg = decsexedFlg;
	}
	public void setGenderCode(String genderCode) {
		this.genderCode = genderCode;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPetType(String petType) {
		this.petType = petType;
	}
	public void setPetTypeDetail(String petTypeDetail) {
		this.petTypeDetail = petTypeDetail;
	}
	public void setVet(String vet) {
		this.vet = vet;
	}

	public String getName() {
		return name;
	}
	@Override
	public String toString() {
		// Returns only the name, so the pet prints by name; this is null until setName is called.
		return name;
	}
	public Date getBirthday() {
		return birthday;
	}

}
