/*
 * Stores one expense record: price, tax rate, payment date, supplier, category, receipt file
 * reference and memo, with net and tax derived through TaxCalculator.
 */
package au.com.alrirex.db.entity;

import java.util.Date;

import app.util.TaxCalculator;

/**
 * An expense entry. The price includes tax; the tax and net are computed from price and taxRate
 * on every call and are never stored.
 */
public class Expense extends BaseEntity {

	private static final long serialVersionUID = -763007076763284906L;

	private String categoryName;
	private String memo;
	private Date paymentDate;
	private Double price;
	private String receiptFile;
	private String supplier;
	private Double taxRate;
	/**
	 * categoryId and categoryName are set independently; nothing here keeps them in step.
	 */
	private Integer categoryId;

	public String getCategoryName() {
		return categoryName;
	}

	public String getMemo() {
		return memo;
	}

	/**
	 * Reads price and taxRate through their getters and hands both to TaxCalculator.removeTax; how
	 * null values are treated is up to that method.
	 */
	public Double getNet() {
		return TaxCalculator.removeTax(getPrice(), getTaxRate());
	}

	public Date getPaymentDate() {
		return paymentDate;
	}

	public String getReceiptFile() {
		return receiptFile;
	}

	public String getSupplier() {
		return supplier;
	}
	/**
	 * Takes the same inputs as getNet but goes through TaxCalculator.extractTax; the two results
	 * come from separate calls and are not reconciled here.
	 */
	public Double getTax() {
		return TaxCalculator.extractTax(getPrice(), getTaxRate());
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	public void setPaymentDate(Date paymentDate) {
		this.paymentDate = paymentDate;
	}
	
	public void setReceiptFile(String receiptFile) {
		this.receiptFile = receiptFile;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
	
	public Double getTaxRate() {
		return taxRate;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setTaxRate(Double taxRate) {
		this.taxRate = taxRate;
	}

	public Integer getCategoryId() {
		return categoryId;
	}
}
