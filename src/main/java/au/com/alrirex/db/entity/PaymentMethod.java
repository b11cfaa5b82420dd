/*
 * A payment option with a process type code, a surcharge and a display order. As a NamedItem it
 * supplies its name and view order, and it prints as its name.
 */
package au.com.alrirex.db.entity;

public class PaymentMethod extends BaseEntity implements NamedItem {

	private static final long serialVersionUID = -2442454908126810395L;

	private String name;
	private String processTypeCode;
	private Double surcharge;
	private Integer viewOrder;

	public Double getSurcharge() {
		return surcharge;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProcessTypeCode(String processTypeCode) {
		this.processTypeCode = processTypeCode;
	}

	public void setSurcharge(Double surcharge) {
		this.surcharge = surcharge;
	}

	public void setViewOrder(Integer viewOrder) {
		this.viewOrder = viewOrder;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Integer getViewOrder() {
		return viewOrder;
	}

	@Override
	public String toString() {
		// Returns just the name, so the option shows by name wherever its string form is used; an
		// unset name gives null.
		return name;
	}

	public String getProcessTypeCode() {
		return processTypeCode;
	}
}
