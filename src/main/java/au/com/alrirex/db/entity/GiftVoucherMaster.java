/*
 * Defines a kind of gift voucher: its name, sale price, face value, validity in days and display
 * order, listed through NamedItem. GiftVoucherSale reads the face value and validity to work out
 * remaining balance and expiry.
 */
package au.com.alrirex.db.entity;

public class GiftVoucherMaster extends BaseEntity implements NamedItem{
	private static final long serialVersionUID = 3913094034874376780L;
	
	private String name;
	
	private Double price;
	
	private Double value;
	
	private Integer viewOrder;
	
	/**
	 * A primitive, so it is 0 when never set, which makes a sold voucher expire on its sale date.
	 */
	private int validDays;
	
	// getter, setter
	public Double getValue() {
		return value;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setValidDays(int validDays) {
		this.validDays = validDays;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}
	
	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Integer getViewOrder() {
		return viewOrder;
	}
	
	public int getValidDays() {
		return validDays;
	}
	
}
