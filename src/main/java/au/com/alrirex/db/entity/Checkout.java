/*
 * Models one checkout: the services, goods and gift vouchers sold or redeemed, the invoice dates
 * and up to two payment methods. The calc totals and getDiscountTotal walk the item lists each
 * time they are called. calcRefundTotal, calcGrossSales and getTaxTotal instead add stored sum
 * fields, which must be set through their setters first. addTaxToSales and applyTaxToItems rewrite
 * item prices in place when the tax-inclusive preference is off, so any totals read afterwards see
 * the changed prices. Tax amounts come from TaxCalculator.extractTax, using each item's price and
 * its own rate.
 */
package au.com.alrirex.db.entity;

import app.db.mgr.PaymentRepository;
import app.util.AppPreferences;
import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.TaxCalculator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Checkout extends BaseEntity {
	private static final long serialVersionUID = 2132837226011733804L;

	// header info
	private Integer customerId;
	private String customerName;
	private Date paymentDateTime;
	private Integer paymentNo;
	private Integer stylistId;
	private List<Booking> serviceSaleList;
	private List<SaleItem> goodsSaleList;
	private List<GiftVoucherSale> voucherSaleList;
	private List<GiftVoucherRedeem> voucherRedeemList;

	private boolean invoiceFlg;
	private Date invoiceIssueDate;
	private Date invoiceDueDate;

	/**
	 * Stored sums are set from outside and never derived from the lists here; calcRefundTotal,
	 * calcGrossSales and getTaxTotal unbox them, so every sum they read must be non-null before
	 * those calls.
	 */
	private Double sumBookingFee;
	private Double sumBookingFeeRefund;
	private Double sumBookingTip;
	private Double sumBookingTipRefund;
	private Double sumBookingTax;
	private Double sumGoodsSales;
	private Double sumGoodsSalesRefund;
	private Double sumGoodsTax;
	private Double sumTaxableGoodsSales;
	private Double sumVoucherSales;
	private Double sumVoucherRedeem;

	// payment data - there will be up to 2 payment method
	private String paymentTypeCode;
	private Double receive;
	private Date refundDateTime;
	private PaymentMethod paymentMethod;
	private String memo;

	// split payment - payment 2
	private String paymentTypeCode2;
	private Double receive2;
	private Double salesForPayment2; 	// amount sales to payment2
	private PaymentMethod paymentMethod2;

	/**
	 * Adds the refund price plus refund tip for each service, and the refund price of each goods
	 * item. Voucher sales are left out.
	 */
	public Double calcTotalSales() {
		// A null list adds nothing. Example: one booking with refund price 50 and refund tip 5,
		// plus one goods item with refund price 20, gives 75.0.
		Double total = 0.0;
		if (serviceSaleList != null)
			for (Booking b : serviceSaleList) {
				total += b.getRefundPrice() + b.getRefundTip();
			}
		if (goodsSaleList != null)
			for (SaleItem s : goodsSaleList) {
				total += s.getRefundPrice();
			}
		return total;
	}

	// calc total amount of tax included
	public Double calcTotalTax() {
		// Tax is extracted per item at that item's own rate, so lines with different rates add up
		// correctly; a null list adds nothing.
		Double total = 0.0;
		if (serviceSaleList != null)
			for (Booking b : serviceSaleList) {
				total += TaxCalculator.extractTax(b.getFee(), b.getTaxRate());
			}
		if (goodsSaleList != null)
			for (SaleItem s : goodsSaleList) {
				total += TaxCalculator.extractTax(s.getSales(), s.getTaxRate());
			}
		return total;
	}

	// total before discounts
	public Double getRegularAmountTotal() {
		// The discounts are added back to the item totals. When prices exclude tax, the tax is
		// taken off.
		Double total = calcServiceTotal() + calcGoodsTotal() + calcVoucherTotal() + getDiscountTotal();
		// Example: services 100, goods 50, no vouchers and discounts of 10 give 160; when prices
		// exclude tax and calcTotalTax returns 15, the result is 145.
		return AppPreferences.isTaxInclusive() ? total : total-calcTotalTax();
	}
	/**
	 * Adds each item's discount over goods, services and voucher sales, and skips null amounts.
	 * Returns 0.0 when every list is null.
	 */
	public Double getDiscountTotal(){
		Double total = 0.0;
		List<SaleItem> goods = getGoodsSaleList();
		if(goods != null){
			for(SaleItem item: goods){
				if(item.getDiscount() != null){
					total += item.getDiscount();
				}
			}
		}
		if(getServiceSaleList() != null){
			for(Booking item: getServiceSaleList()){
				if(item.getDiscount() != null){
					total += item.getDiscount();
				}
			}
		}
		if(getVoucherSaleList() != null){
			for(GiftVoucherSale item: getVoucherSaleList()){
				if(item.getDiscount() != null){
					total += item.getDiscount();
				}
			}
		}
		return total;
	}

	/**
	 * Uses a primitive double, unlike the other totals; a null list gives 0.0.
	 */
	public double calcVoucherRedeemTotal() {
		double total = 0.0;
		if (voucherRedeemList != null)
			for (GiftVoucherRedeem g : voucherRedeemList) {
				total += g.getRedeemValue();
			}
		return total;
	}

	/**
	 * Adds each booking's fee only; tips and discounts are not included, and a null list gives
	 * 0.0.
	 */
	public Double calcServiceTotal() {
		Double total = 0.0;
		if (serviceSaleList != null)
			for (Booking b : serviceSaleList) {
				total += b.getFee();
			}
		return total;
	}

	/**
	 * Adds each goods item's sales amount; a null list gives 0.0.
	 */
	public Double calcGoodsTotal() {
		Double total = 0.0;
		if (goodsSaleList != null)
			for (SaleItem s : goodsSaleList) {
				total += s.getSales();
			}
		return total;
	}

	/**
	 * Adds each voucher sale's sales amount; a null list gives 0.0.
	 */
	public Double calcVoucherTotal() {
		Double total = 0.0;
		if (voucherSaleList != null)
			for (GiftVoucherSale g : voucherSaleList) {
				total += g.getSales();
			}
		return total;
	}

	/**
	 * Tips that are null are skipped, whereas calcServiceTotal unboxes every fee.
	 */
	public Double calcServiceTips() {
		Double total = 0.0;
		if (serviceSaleList != null)
			for (Booking b : serviceSaleList) {
				if(b.getTip() != null){
					total += b.getTip();
				}
			}
		return total;
	}

	/**
	 * Total taken from the lists, before refunds. Example: fees 80, goods 20, vouchers 50 and tips
	 * 10 give 160.
	 */
	public Double calcTotal() {
		return calcServiceTotal() + calcGoodsTotal() + calcVoucherTotal() + calcServiceTips();
	}

	/**
	 * Reads the stored refund sums, not the item lists.
	 */
	public Double calcRefundTotal() {
		return sumBookingFeeRefund + sumBookingTipRefund + sumGoodsSalesRefund;
	}

	/**
	 * Reads the stored sums; unlike calcTotalSales, this includes voucher sales.
	 */
	public Double calcGrossSales() {
		return sumBookingFee + sumGoodsSales + sumVoucherSales + sumBookingTip;
	}

	public Double getTaxTotal() {
		return sumGoodsTax + sumBookingTax;
	}

	public boolean hasPaymentType() {
		return getPaymentTypeCode() != null;
	}

	/**
	 * An invoice counts as unpaid while its flag is set and no payment type code has been
	 * recorded; setting a payment type code makes this false.
	 */
	public boolean isUnpaidInvoice() {
		return (paymentTypeCode == null && isInvoiceFlg());
	}

	/**
	 * Compares against the current time. An unpaid invoice needs a non-null due date, because
	 * Date.after(null) throws NullPointerException.
	 */
	public boolean isOverdue() {
		return isUnpaidInvoice() && new Date().after(getInvoiceDueDate());
	}

	// "I" followed by the id in 5 digits; unsaved checkouts use the next id
	public String formatInvoiceNumber() {
		Integer id = getId();
		if (id == null)
			id = PaymentRepository.nextId();
		return "I" + FormatUtil.padLeft(id, 5);
	}
	/**
	 * When prices exclude tax, raises each service fee and goods sales amount by its item's rate,
	 * using TaxCalculator.addPercent. Both lists are iterated without a null check, so they must
	 * be set. Each call adds tax again; applyTaxToItems removes it the same way with removeTax.
	 */
	public void addTaxToSales(){
		if(!AppPreferences.isTaxInclusive()){
			for(Booking b: getServiceSaleList()){
				b.setFee(TaxCalculator.addPercent(b.getFee(), b.getTaxRate()));
			}
			for(SaleItem s : getGoodsSaleList()){
				// Logs the goods amount before and after the tax is added, so the change can be
				// traced.
				LogUtil.logDebug("Payment","org sale : "+s.getSales());
				s.setSalesRounded(TaxCalculator.addPercent(s.getSales(), s.getTaxRate()));
				LogUtil.logDebug("Payment", "tax added : " +s.getSales());
			}
		}
	}
	/**
	 * Under the same preference as addTaxToSales, strips tax from each fee and goods amount with
	 * TaxCalculator.removeTax; both lists must be non-null.
	 */
	public void applyTaxToItems(){
		if(!AppPreferences.isTaxInclusive()){
			for(Booking b : getServiceSaleList()){
				b.setFee(TaxCalculator.removeTax(b.getFee(), b.getTaxRate()));
			}
			for(SaleItem s : getGoodsSaleList()){
				s.setSalesRounded(TaxCalculator.removeTax(s.getSales(), s.getTaxRate()));
			}
		}
	}
	/**
	 * A TreeMap keeps the rates in ascending order, and items whose extracted tax is 0 are left
	 * out. Example: two services at rate 10.0 with tax 5 and 3, plus goods at 10.0 with tax 2,
	 * give {10.0=10.0}.
	 */
	public Map<Double,Double> getTaxAmountByRate(){
		Map<Double,Double> tempRateMap = new TreeMap<Double,Double>();

		if(serviceSaleList != null){
			for(Booking b : serviceSaleList){
				Double taxPortion = TaxCalculator.extractTax(b.getFee(), b.getTaxRate());
				if(taxPortion != 0){
					// The first item at a new rate starts from 0.0.
					Double temp = tempRateMap.get(b.getTaxRate());
					if(temp == null)temp = 0.0;
					tempRateMap.put(b.getTaxRate(), temp+taxPortion);
				}
			}
		}
		if(goodsSaleList != null){
			for(SaleItem s : goodsSaleList){
				Double taxPortion = TaxCalculator.extractTax(s.getSales(), s.getTaxRate());
				if(taxPortion != 0){
					Double temp = tempRateMap.get(s.getTaxRate());
					if(temp == null)temp = 0.0;
					tempRateMap.put(s.getTaxRate(), temp+taxPortion);
				}
			}
		}
		return tempRateMap;
	}
	//getters and setters

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public Double getSumBookingFee() {
		return sumBookingFee;
	}

	public Double getSumBookingTip() {
		return sumBookingTip;
	}

	public Double getSumGoodsSales() {
		return sumGoodsSales;
	}

	public Double getSumVoucherRedeem() {
		return sumVoucherRedeem;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public List<SaleItem> getGoodsSaleList() {
		return goodsSaleList;
	}

	public List<Booking> getServiceSaleList() {
		return serviceSaleList;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public void setGoodsSaleList(List<SaleItem> goodsSaleList) {
		this.goodsSaleList = goodsSaleList;
	}

	public void setServiceSaleList(List<Booking> serviceSaleList) {
		this.serviceSaleList = serviceSaleList;
	}

	public void setVoucherRedeemList(List<GiftVoucherRedeem> voucherRedeemList) {
		this.voucherRedeemList = voucherRedeemList;
	}

	public void setVoucherSaleList(List<GiftVoucherSale> voucherSaleList) {
		this.voucherSaleList = voucherSaleList;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public boolean isInvoiceFlg() {
		return invoiceFlg;
	}

	public Date getInvoiceDueDate() {
		return invoiceDueDate;
	}

	public Date getInvoiceIssueDate() {
		return invoiceIssueDate;
	}

	public void setInvoiceFlg(boolean invoiceFlg) {
		this.invoiceFlg = invoiceFlg;
	}

	public void setInvoiceDueDate(Date invoiceDueDate) {
		this.invoiceDueDate = invoiceDueDate;
	}

	public void setInvoiceIssueDate(Date invoiceIssueDate) {
		this.invoiceIssueDate = invoiceIssueDate;
	}
	public String getPaymentTypeCode() {
		return paymentTypeCode;
	}
	public Date getPaymentDateTime() {
		return paymentDateTime;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public Date getRefundDateTime() {
		return refundDateTime;
	}

	/**
	 * Returns 0.0 when unset, so callers can add it without a null check.
	 */
	public Double getReceive() {
		return receive == null ? 0.0 : receive;
	}

	public Integer getStylistId() {
		return stylistId;
	}

	public void setPaymentTypeCode(String paymentCode) {
		this.paymentTypeCode = paymentCode;
	}

	public void setPaymentDateTime(Date paymentDateTime) {
		this.paymentDateTime = paymentDateTime;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setRefundDateTime(Date refundDateTime) {
		this.refundDateTime = refundDateTime;
	}

	public void setReceive(Double receive) {
		this.receive = receive;
	}

	public void setStylistId(Integer stylistId) {
		this.stylistId = stylistId;
	}

	public Double getSalesForPayment2() {
		// Returns 0.0 when no second-payment amount has been set.
		return salesForPayment2 == null ? 0 : salesForPayment2;
	}

	public String getPaymentTypeCode2() {
		return paymentTypeCode2;
	}

	public PaymentMethod getPaymentMethod2() {
		return paymentMethod2;
	}

	public Double getReceive2() {
		// Returns 0.0 when nothing has been received for the second payment.
		return receive2 == null ? 0 : receive2;
	}

	public void setPaymentTypeCode2(String paymentCode2) {
		this.paymentTypeCode2 = paymentCode2;
	}

	public void setPaymentMethod2(PaymentMethod paymentMethod2) {
		this.paymentMethod2 = paymentMethod2;
	}

	public void setReceive2(Double receive2) {
		this.receive2 = receive2;
	}

	public void setSalesForPayment2(Double salesForPayment2) {
		this.salesForPayment2 = salesForPayment2;
	}

	public Integer getPaymentNo() {
		return paymentNo;
	}

	public void setPaymentNo(Integer paymentNo) {
		this.paymentNo = paymentNo;
	}

	public void setSumBookingFee(Double sumBookingFee) {
		this.sumBookingFee = sumBookingFee;
	}

	public void setSumBookingFeeRefund(Double sumBookingFeeRefund) {
		this.sumBookingFeeRefund = sumBookingFeeRefund;
	}

	public void setSumBookingTax(Double sumBookingTax) {
		this.sumBookingTax = sumBookingTax;
	}

	public void setSumBookingTip(Double sumBookingTip) {
		this.sumBookingTip = sumBookingTip;
	}

	public void setSumBookingTipRefund(Double sumBookingTipRefund) {
		this.sumBookingTipRefund = sumBookingTipRefund;
	}

	public void setSumGoodsSales(Double sumGoodsSales) {
		this.sumGoodsSales = sumGoodsSales;
	}

	public void setSumGoodsSalesRefund(Double sumGoodsSalesRefund) {
		this.sumGoodsSalesRefund = sumGoodsSalesRefund;
	}

	public void setSumGoodsTax(Double sumGoodsTax) {
		this.sumGoodsTax = sumGoodsTax;
	}

	public void setSumVoucherRedeem(Double sumVoucherRedeem) {
		this.sumVoucherRedeem = sumVoucherRedeem;
	}

	public void setSumVoucherSales(Double sumVoucherSales) {
		this.sumVoucherSales = sumVoucherSales;
	}

	public List<GiftVoucherSale> getVoucherSaleList() {
		return voucherSaleList;
	}

}
