/*
 * Holds a sale line's goods, payment link, date, amount, discount, tax rate, quantity and refund
 * figures, and exposes them through Priced. The price is the sales field, rounded by TaxCalculator
 * whenever it is set through setPrice or setSalesRounded. Refund quantity and refund price read as
 * zero when unset, while quantity, discount and tax rate can come back null.
 */
package au.com.alrirex.db.entity;

import app.util.TaxCalculator;

import java.util.Date;

/**
 * Sold goods line item.
 */
public class SaleItem extends BaseEntity implements Priced {
	private static final long serialVersionUID = 945070551483558605L;
	
	/**
	 * The goods object and goodsId are set separately and are not kept in step.
	 */
	private Goods goodsMaster;
	
	private Integer goodsId;
	
	private Integer paymentId;
	
	private Date saleDate;
	
	private Double sales;
	
	private Double discount;
	
	private Double taxRate;

	private Integer quantity;
	
	private String paymentTypeCode;
	
	private Integer refundQty;
	
	private Double refundPrice;
	
	private boolean isLoyaltyRewardItem;
	
	public SaleItem() {
	}
	
	/**
	 * When super.clone throws CloneNotSupportedException, this prints the stack trace and returns
	 * null, so callers must handle a null copy.
	 */
	@Override
	public SaleItem clone() {
		try {
			return (SaleItem)super.clone();
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// getter, setter
	public Integer getGoodsId() {
		return goodsId;
	}
	
	public Goods getGoods() {
		return goodsMaster;
	}
	
	public Integer getPaymentId() {
		return paymentId;
	}
	
	public Date getSaleDate() {
		return saleDate;
	}
	
	public Double getSales() {
		return sales;
	}
	
	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}
	
	public void setGoods(Goods goodsMaster) {
		this.goodsMaster = goodsMaster;
	}
	
	public void setPaymentId(Integer paymentId) {
		this.paymentId = paymentId;
	}
	
	public void setPaymentTypeCode(String paymentTypeCode) {
		this.paymentTypeCode = paymentTypeCode;
	}
	
	public void setSaleDate(Date saleDate) {
		this.saleDate = saleDate;
	}
	
	public void setSalesRounded(Double sales) {
		this.sales = TaxCalculator.roundAmount(sales);
	}

	// Priced methods
	@Override
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	
	@Override
	public void setPrice(Double price) {
		// Routes through setSalesRounded, so a price set via Priced is rounded the same way as
		// sales.
		setSalesRounded(price);
	}
	
	@Override
	public Integer getRefundQuantity() {
		// Returns refundQty, or 0 when it is unset.
		return refundQty == null ? 0 : refundQty;
	}
	
	@Override
	public Integer getQuantity() {
		return quantity;
	}
	
	@Override
	public void setRefundQuantity(Integer refundQuantity) {
		this.refundQty = refundQuantity;
	}
	
	@Override
	public Double getRefundPrice() {
		// Returns refundPrice, or 0.0 when it is unset.
		return refundPrice == null ? 0.0 : refundPrice;
	}

	@Override
	public void setDiscount(Double discount) {
		this.discount = discount;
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
	 * Price and sales are one value.
	 */
	@Override
	public Double getPrice() {
		return getSales();
	}

	@Override
	public void setTaxRate(Double taxRate) {
		this.taxRate = taxRate;
	}

	@Override
	public void setRefundPrice(Double refundPrice) {
		this.refundPrice = refundPrice;
	}
}
