/*
 * Represents one sold gift voucher, tying the checkout that paid for it to its voucher type, and
 * derives expiry, redeemed total and remaining balance from them. The constructor fills in empty
 * Checkout and GiftVoucherMaster objects so these methods have objects to read before the setters
 * replace them. It also takes part in Priced as a single item priced at sales, with no tax and no
 * refunds. The quantity, tax and refund setters ignore their input.
 */
package au.com.alrirex.db.entity;

import app.util.FormatUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class GiftVoucherSale extends BaseEntity implements Priced{
	private static final long serialVersionUID = 3068319830636856757L;
	
	private Checkout payment;
	
	private GiftVoucherMaster giftVoucherMaster;
	
	private Double sales;
	
    private Double discount;
    
	private String ownerCustomerName;
	
	private Integer ownerCustomerId;
	
	private List<GiftVoucherRedeem> giftVoucherRedeemList;
	
	private Double enteredRedeemValue;
	
	public GiftVoucherSale() {
		payment = new Checkout();
		giftVoucherMaster = new GiftVoucherMaster();
	}
	
	/**
	 * Counts validDays days from the invoice issue date for an invoiced checkout, otherwise from
	 * the payment time; e.g. validDays 90 gives a moment 90 days after that date.
	 */
	public Date getExpiryDate() {
		Calendar cal = new GregorianCalendar();
		cal.setTime(payment.isInvoiceFlg() ? payment.getInvoiceIssueDate() : payment.getPaymentDateTime());
		cal.add(Calendar.DAY_OF_YEAR, giftVoucherMaster.getValidDays());
		return cal.getTime();		
	}
	
	/**
	 * Sums redeemValue over the redemption list, giving 0.0 for a null or empty list; each
	 * redeemValue is unboxed, so it must be set.
	 */
	public Double getTotalRedeemed() {
		double total = 0.0;
		if (giftVoucherRedeemList != null) {
			for(GiftVoucherRedeem redeem: giftVoucherRedeemList) {
				total += redeem.getRedeemValue();
			}
		}
		return total;
	}
	
	/**
	 * Compares full date and time, so the voucher counts as expired only once the current moment
	 * passes the expiry moment.
	 */
	public boolean isExpired() {
		Date today = new Date();
		return (getExpiryDate() == null || today.after(getExpiryDate()));
	}
	
	/**
	 * Face value less total redeemed, e.g. a value of 100 with redemptions of 30 and 20 leaves 50.
	 */
	public Double getRemainingValue() {
		return giftVoucherMaster.getValue() - getTotalRedeemed();
	}
	
	public Double getEnteredRedeemValue() {
		return enteredRedeemValue;
	}
	
	/**
	 * The id, left-padded to width 5 by FormatUtil.padLeft.
	 */
	public String getDisplayId() {
		return FormatUtil.padLeft(getId(), 5);
	}
	
	// getter, setter
	public GiftVoucherMaster getGiftVoucherMaster() {
		return giftVoucherMaster;
	}

	public List<GiftVoucherRedeem> getGiftVoucherRedeemList() {
		return giftVoucherRedeemList;
	}
	
	public Integer getOwnerCustomerId() {
		return ownerCustomerId;
	}

	public String getOwnerCustomerName() {
		return ownerCustomerName;
	}

	public Checkout getPayment() {
		return payment;
	}

	public Double getSales() {
		return sales;
	}

	public void setEnteredRedeemValue(Double enteredRedeemValue) {
		this.enteredRedeemValue = enteredRedeemValue;
	}

	public void setGiftVoucherMaster(GiftVoucherMaster giftVoucherMaster) {
		this.giftVoucherMaster = giftVoucherMaster;
	}

	public void setGiftVoucherRedeemList(List<GiftVoucherRedeem> giftVoucherRedeemList) {
		this.giftVoucherRedeemList = giftVoucherRedeemList;
	}

	public void setOwnerCustomerId(Integer ownerCustomerId) {
		this.ownerCustomerId = ownerCustomerId;
	}

	public void setOwnerCustomerName(String ownerCustomerName) {
		this.ownerCustomerName = ownerCustomerName;
	}

	public void setPayment(Checkout payment) {
		this.payment = payment;
	}

	public void setSales(Double sales) {
		this.sales = sales;
	}

	// dummy methods for Priced
	
	@Override
	public Double getTaxRate() {
		return 0.0;
	}
	@Override
	public Double getDiscount() {
		return discount;
	}
	@Override
	public Double getPrice() {
		return sales;
	}
	@Override
	public void setQuantity(Integer quantity) {
		return;
	}
	@Override
	public void setPrice(Double price) {
		sales = price;
	}
	@Override
	public Integer getRefundQuantity() {
		return 0;
	}
	@Override
	public Integer getQuantity() {
		return 1;
	}
	@Override
	public void setRefundQuantity(Integer refundQuantity) {
		return;
	}
	@Override
	public Double getRefundPrice() {
		return 0.0;
	}
	@Override
	public void setDiscount(Double discount) {
		this.discount = discount;
	}
	@Override
	public void setTaxRate(Double taxRate) {
		return;
	}
	@Override
	public void setRefundPrice(Double refundPrice) {
		return;
	}
	
}
