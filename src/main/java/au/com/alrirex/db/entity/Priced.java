package au.com.alrirex.db.entity;

/**
 * Shared by items sold at a price with their own tax rate, discount, quantity and refund.
 */
public interface Priced {
	public Double getTaxRate();

	public Double getDiscount();

	public Double getPrice();

	public Integer getQuantity();

	public Double getRefundPrice();

	public Integer getRefundQuantity();

	public void setQuantity(Integer quantity);

	public void setTaxRate(Double taxRate);

	public void setPrice(Double price);

	public void setRefundPrice(Double refundPrice);

	public void setDiscount(Double discount);

	public void setRefundQuantity(Integer refundQuantity);
}
