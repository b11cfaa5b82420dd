/*
 * Records one amount redeemed from a sold gift voucher during a checkout, keeping both the objects
 * and their ids.
 */
package au.com.alrirex.db.entity;

public class GiftVoucherRedeem extends BaseEntity{
	private static final long serialVersionUID = 377185701149557278L;

	private GiftVoucherSale giftVoucher;

	private Checkout payment;
	
	private Integer giftVoucherId;
	
	private Integer paymentId;
	
	private Double redeemValue;

	
	/**
	 * Copies the voucher's id; a null voucher clears the object but leaves the previous
	 * giftVoucherId in place.
	 */
	public void setGiftVoucher(GiftVoucherSale giftVoucher) {
		this.giftVoucher = giftVoucher;
		if (giftVoucher != null) {
			this.giftVoucherId = giftVoucher.getId();
		}
	}

	/**
	 * Copies the payment's id, so payment must not be null.
	 */
	public void setPayment(Checkout payment) {
		this.payment = payment;
		this.paymentId = payment.getId();
	}

	//getter, setter
	public Integer getGiftVoucherId() {
		return giftVoucherId;
	}

	public Checkout getPayment() {
		return payment;
	}

	public Integer getPaymentId() {
		return paymentId;
	}

	public Double getRedeemValue() {
		return redeemValue;
	}

	/**
	 * Setting an id directly does not touch the held object, so the id and the object can
	 * disagree.
	 */
	public void setGiftVoucherId(Integer giftVoucherId) {
		this.giftVoucherId = giftVoucherId;
	}

	public void setPaymentId(Integer paymentId) {
		this.paymentId = paymentId;
	}

	public void setRedeemValue(Double redeemValue) {
		this.redeemValue = redeemValue;
	}
	
	public GiftVoucherSale getGiftVoucher() {
		return this.giftVoucher;
	}
	
}
