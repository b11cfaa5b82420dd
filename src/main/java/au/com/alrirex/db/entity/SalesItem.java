/*
 * Describes one sales line for a stylist and works out the commission on it. Lines with a qty use
 * the commission rate stored on them. For lines without a qty, the rate is looked up through
 * StylistCommissionMgr for the stylist on the payment date, and the tier is chosen by
 * immediateSales. getCommissionAmount applies that rate to sales.
 */
package au.com.alrirex.db.entity;

import app.db.mgr.StylistCommissionMgr;
import java.util.Date;

public class SalesItem extends BaseEntity {

	private Integer bookingId;
	private String itemName;
	private Integer qty;
	private Double sales;
	private Double immediateSales;
	/**
	 * Percentage, so 15.0 means 15%.
	 */
	private Double commissionRate; // percent
	private Integer stylistId;
	private String stylistName;
	private Integer viewOrder;
	private Date paymentDateTime;

	private Integer goodsSaleId;
	private Integer paymentId;
	
	/**
	 * Tiers are tested from the highest down, so the top threshold that was reached wins. With
	 * thresholds of 1000 and 2000, immediateSales of 500 gives rate 1, 1500 gives rate 2 and 2500
	 * gives rate 3. It returns 0.0 when no commission record exists. The chosen rate is also
	 * written back into commissionRate. immediateSales must be non-null whenever a threshold is
	 * set.
	 */
	public Double getCommissionRate() {
		if(isWithoutQty()) {
			StylistCommission com = StylistCommissionMgr.findByStylistAndDate(stylistId, paymentDateTime);
			if(com == null) {
				return 0.0;
			}
			if(com.getRateChangeThreshold2() != null && immediateSales >= com.getRateChangeThreshold2()) {
				commissionRate = com.getPrimaryRate3();				
			} else if(com.getRateChangeThreshold1() != null && immediateSales >= com.getRateChangeThreshold1()) {
				commissionRate = com.getPrimaryRate2();
			} else {
				commissionRate = com.getPrimaryRate1();
			}
		}
		return commissionRate;
	}
	/**
	 * @return the itemName
	 */
	public String getItemName() {
		return itemName;
	}
	
	public Date getPaymentDateTime() {
		return paymentDateTime;
	}
	
	public Integer getQty() {
		return qty;
	}
	/**
	 * @return the sales
	 */
	public Double getSales() {
		return sales;
	}
	public Integer getStylistId() {
		return stylistId;
	}
	public String getStylistName() {
		return stylistName;
	}
	public boolean hasQty() {
		// A null qty marks the lines whose rate comes from the tiered lookup.
		return (qty != null);
	}
	public boolean isWithoutQty() {
		return !hasQty();
	}
	public void setCommissionRate(Double commissionRate) {
		this.commissionRate = commissionRate;
	}
	/**
	 * @param immediateSales the immediateSales to set
	 */
	public void setImmediateSales(Double immediateSales) {
		this.immediateSales = immediateSales;
	}
	/**
	 * @param itemName the itemName to set
	 */
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	/**
	 * @param paymentDateTime the paymentDateTime to set
	 */
	public void setPaymentDateTime(Date paymentDateTime) {
		this.paymentDateTime = paymentDateTime;
	}
	/**
	 * @param paymentId the paymentId to set
	 */
	public void setPaymentId(Integer paymentId) {
		this.paymentId = paymentId;
	}
	/**
	 * @param qty the qty to set
	 */
	public void setQty(Integer qty) {
		this.qty = qty;
	}
	/**
	 * @param sales the sales to set
	 */
	public void setSales(Double sales) {
		this.sales = sales;
	}
	public void setStylistId(Integer stylistId) {
		this.stylistId = stylistId;
	}	
	public void setStylistName(String stylistName) {
		this.stylistName = stylistName;
	}
	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}
	
	/**
	 * calculate commission amount from commission rate and sales
	 */
	public Double getCommissionAmount() {
		// With sales of 200.0 and a rate of 15.0, this gives 200 × 0.15 = 30.0. A null sales
		// value, or a null stored rate, throws NullPointerException on unboxing.
		return sales * (getCommissionRate()/100.0);
	}
}
