package au.com.alrirex.db.entity;

/**
 * Shared by items sold at a price with their own tax rate, tax amount and stylist.
 */
public interface Priced {
	public Double getTaxRate();

	public Double getTaxAmount();

	public Double getTotalAmount();

	public Integer getItemId();

	public Double getPrice();

	public Integer getStylistId();

	public void setStylistId(Integer stylistId);

	public void setDiscount(Double discount);

	public void setPrice(Double price);

	public void setTax(Double tax);

	public void setTip(Double tip);

	public void setItemId(Integer id);
}
