package app.db.mgr;

import android.content.ContentValues;
import android.database.Cursor;

import app.util.FormatUtil;
import app.util.LogUtil;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.GiftVoucherSale;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.db.entity.SaleItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Data access for PAYMENT rows (Checkout) and the items paid with them. The sums of a payment are
 * read from its booking, goods, voucher and redeem rows; tax is the part of each tax-inclusive
 * amount at its rate.
 */
public class PaymentRepository extends DbHolder {

	private static final String TAG = "PaymentRepository";

	private static final String SELECT_SQL = "SELECT PAYMENT._ID, PAYMENT_DATETIME, REFUND_DATETIME, PAYMENT_TYPE_CODE, PAYMENT_TYPE_CODE_2,"
			+ " SALES_FOR_PAYMENT_2, CUSTOMER_ID, CUSTOMER_NAME, STYLIST_ID, PAYMENT_NO, PAYMENT.MEMO, INVOICE_FLG,"
			+ " INVOICE_ISSUE_DATE, INVOICE_DUE_DATE, PAYMENT.UPDATE_TSTAMP, PAYMENT.REGISTER_TSTAMP,"
			+ " PM1.NAME AS PAYMENT_METHOD_NAME, PM2.NAME AS PAYMENT_METHOD_NAME_2,"
			+ " (SELECT TOTAL(FEE) FROM BOOKING WHERE BOOKING.PAYMENT_ID = PAYMENT._ID) AS SUM_BOOKING_FEE,"
			+ " (SELECT TOTAL(FEE_REFUND) FROM BOOKING WHERE BOOKING.PAYMENT_ID = PAYMENT._ID) AS SUM_BOOKING_FEE_REFUND,"
			+ " (SELECT TOTAL(TIP) FROM BOOKING WHERE BOOKING.PAYMENT_ID = PAYMENT._ID) AS SUM_BOOKING_TIP,"
			+ " (SELECT TOTAL(TIP_REFUND) FROM BOOKING WHERE BOOKING.PAYMENT_ID = PAYMENT._ID) AS SUM_BOOKING_TIP_REFUND,"
			+ " (SELECT TOTAL(FEE - FEE / (1 + TAX_RATE / 100.0)) FROM BOOKING WHERE BOOKING.PAYMENT_ID = PAYMENT._ID) AS SUM_BOOKING_TAX,"
			+ " (SELECT TOTAL(SALES) FROM GOODS_SALE WHERE GOODS_SALE.PAYMENT_ID = PAYMENT._ID) AS SUM_GOODS_SALES,"
			+ " (SELECT TOTAL(SALES_REFUND) FROM GOODS_SALE WHERE GOODS_SALE.PAYMENT_ID = PAYMENT._ID) AS SUM_GOODS_SALES_REFUND,"
			+ " (SELECT TOTAL(SALES - SALES / (1 + TAX_RATE / 100.0)) FROM GOODS_SALE WHERE GOODS_SALE.PAYMENT_ID = PAYMENT._ID) AS SUM_GOODS_TAX,"
			+ " (SELECT TOTAL(SALES) FROM GIFT_VOUCHER WHERE GIFT_VOUCHER.PAYMENT_ID = PAYMENT._ID) AS SUM_VOUCHER_SALES,"
			+ " (SELECT TOTAL(REDEEM_VALUE) FROM GIFT_VOUCHER_REDEEM WHERE GIFT_VOUCHER_REDEEM.PAYMENT_ID = PAYMENT._ID) AS SUM_VOUCHER_REDEEM"
			+ " FROM PAYMENT LEFT OUTER JOIN PAYMENT_METHOD PM1 ON PM1._ID = PAYMENT_TYPE_CODE"
			+ " LEFT OUTER JOIN PAYMENT_METHOD PM2 ON PM2._ID = PAYMENT_TYPE_CODE_2 ";

	private static final String[] SUM_COLUMNS = { "SUM_BOOKING_FEE", "SUM_BOOKING_FEE_REFUND", "SUM_BOOKING_TIP", "SUM_BOOKING_TIP_REFUND",
			"SUM_BOOKING_TAX", "SUM_GOODS_SALES", "SUM_GOODS_SALES_REFUND", "SUM_GOODS_TAX", "SUM_VOUCHER_SALES", "SUM_VOUCHER_REDEEM" };

	private static Checkout fromCursor(Cursor c) {
		Checkout checkout = new Checkout();
		checkout.setId(c.getInt(c.getColumnIndex("_ID")));
		checkout.setPaymentDateTime(EntityMgrUtil.parseDateTime(c.getString(c.getColumnIndex("PAYMENT_DATETIME"))));
		checkout.setRefundDateTime(EntityMgrUtil.parseDateTime(c.getString(c.getColumnIndex("REFUND_DATETIME"))));
		checkout.setPaymentTypeCode(c.getString(c.getColumnIndex("PAYMENT_TYPE_CODE")));
		checkout.setPaymentTypeCode2(c.getString(c.getColumnIndex("PAYMENT_TYPE_CODE_2")));
		checkout.setSalesForPayment2(EntityMgrUtil.parseDouble(c.getString(c.getColumnIndex("SALES_FOR_PAYMENT_2"))));
		checkout.setCustomerId(FormatUtil.parseInteger(c.getString(c.getColumnIndex("CUSTOMER_ID"))));
		checkout.setCustomerName(c.getString(c.getColumnIndex("CUSTOMER_NAME")));
		checkout.setStylistId(FormatUtil.parseInteger(c.getString(c.getColumnIndex("STYLIST_ID"))));
		checkout.setPaymentNo(FormatUtil.parseInteger(c.getString(c.getColumnIndex("PAYMENT_NO"))));
		checkout.setMemo(c.getString(c.getColumnIndex("MEMO")));
		checkout.setInvoiceFlg(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("INVOICE_FLG"))));
		checkout.setInvoiceIssueDate(EntityMgrUtil.parseDate(c.getString(c.getColumnIndex("INVOICE_ISSUE_DATE"))));
		checkout.setInvoiceDueDate(EntityMgrUtil.parseDate(c.getString(c.getColumnIndex("INVOICE_DUE_DATE"))));
		checkout.setUpdateTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("UPDATE_TSTAMP"))));
		checkout.setRegisterTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
		checkout.setPaymentMethod(paymentMethod(checkout.getPaymentTypeCode(), c.getString(c.getColumnIndex("PAYMENT_METHOD_NAME"))));
		checkout.setPaymentMethod2(paymentMethod(checkout.getPaymentTypeCode2(), c.getString(c.getColumnIndex("PAYMENT_METHOD_NAME_2"))));
		setSums(c, checkout);
		return checkout;
	}

	// the payment type code is the payment method's id
	private static PaymentMethod paymentMethod(String code, String name) {
		if (code == null) {
			return null;
		}
		PaymentMethod method = new PaymentMethod();
		method.setId(FormatUtil.parseInteger(code));
		method.setName(name);
		return method;
	}

	private static void setSums(Cursor c, Checkout checkout) {
		checkout.setSumBookingFee(c.getDouble(c.getColumnIndex("SUM_BOOKING_FEE")));
		checkout.setSumBookingFeeRefund(c.getDouble(c.getColumnIndex("SUM_BOOKING_FEE_REFUND")));
		checkout.setSumBookingTip(c.getDouble(c.getColumnIndex("SUM_BOOKING_TIP")));
		checkout.setSumBookingTipRefund(c.getDouble(c.getColumnIndex("SUM_BOOKING_TIP_REFUND")));
		checkout.setSumBookingTax(c.getDouble(c.getColumnIndex("SUM_BOOKING_TAX")));
		checkout.setSumGoodsSales(c.getDouble(c.getColumnIndex("SUM_GOODS_SALES")));
		checkout.setSumGoodsSalesRefund(c.getDouble(c.getColumnIndex("SUM_GOODS_SALES_REFUND")));
		checkout.setSumGoodsTax(c.getDouble(c.getColumnIndex("SUM_GOODS_TAX")));
		checkout.setSumVoucherSales(c.getDouble(c.getColumnIndex("SUM_VOUCHER_SALES")));
		checkout.setSumVoucherRedeem(c.getDouble(c.getColumnIndex("SUM_VOUCHER_REDEEM")));
	}

	private static void loadItems(Checkout checkout) {
		checkout.setServiceSaleList(BookingMgr.findByPaymentId(checkout.getId()));
		checkout.setGoodsSaleList(ExpenseTotals.findByPaymentId(checkout.getId()));
		checkout.setVoucherSaleList(GiftVoucherMgr.findByPaymentId(checkout.getId()));
		checkout.setVoucherRedeemList(GiftVoucherRedeemMgr.findByPaymentId(checkout.getId()));
	}

	private static List<Checkout> find(String condition, List<String> args, boolean loadItems) {
		Cursor c = EntityMgrUtil.queryWithArgs(SELECT_SQL + condition, args, database, TAG);
		List<Checkout> list = new ArrayList<>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			Checkout checkout = fromCursor(c);
			if (loadItems) {
				loadItems(checkout);
			}
			list.add(checkout);
		}
		c.close();
		return list;
	}

	// payment times of the first and last day of the term, whole days
	private static List<String> termArgs(Date start, Date end) {
		return new ArrayList<>(Arrays.asList(EntityMgrUtil.formatDate(start) + " 00:00", EntityMgrUtil.formatDate(end) + " 23:59"));
	}

	// with its items; null when no payment has the id
	public static Checkout findById(Integer id) {
		List<Checkout> list = find(" WHERE PAYMENT._ID = ?", Arrays.asList(id.toString()), true);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Payments made in the term, oldest first; an unpaid invoice has no payment time and is left
	 * out. A customer id narrows them to that customer. The items are loaded only with loadItems.
	 */
	public static List<Checkout> findPayments(Date start, Date end, Integer customerId, boolean loadItems) {
		List<String> args = termArgs(start, end);
		String condition = " WHERE PAYMENT_DATETIME >= ? AND PAYMENT_DATETIME <= ?";
		if (customerId != null) {
			condition += " AND CUSTOMER_ID = ?";
			args.add(customerId.toString());
		}
		return find(condition + " ORDER BY PAYMENT_DATETIME", args, loadItems);
	}

	// invoices issued in the term, paid or not, with their items
	public static List<Checkout> findInvoices(Date start, Date end) {
		return find(" WHERE INVOICE_FLG = '1' AND INVOICE_ISSUE_DATE >= ? AND INVOICE_ISSUE_DATE <= ? ORDER BY INVOICE_ISSUE_DATE",
				Arrays.asList(EntityMgrUtil.formatDate(start), EntityMgrUtil.formatDate(end)), true);
	}

	// invoices issued in the term that have no payment type yet (see Checkout.isUnpaidInvoice)
	public static List<Checkout> findUncollectedCheckouts(Date start, Date end, boolean loadItems) {
		return find(" WHERE INVOICE_FLG = '1' AND PAYMENT_TYPE_CODE IS NULL AND INVOICE_ISSUE_DATE >= ? AND INVOICE_ISSUE_DATE <= ?"
				+ " ORDER BY INVOICE_ISSUE_DATE", Arrays.asList(EntityMgrUtil.formatDate(start), EntityMgrUtil.formatDate(end)), loadItems);
	}

	/**
	 * The sums of all payments made in the term, in one Checkout with no id and no items.
	 */
	public static Checkout getSalesSummary(Date start, Date end) {
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < SUM_COLUMNS.length; i++) {
			sql.append(i == 0 ? "" : ", ").append("TOTAL(").append(SUM_COLUMNS[i]).append(") AS ").append(SUM_COLUMNS[i]);
		}
		sql.append(" FROM (").append(SELECT_SQL).append(" WHERE PAYMENT_DATETIME >= ? AND PAYMENT_DATETIME <= ?)");
		Cursor c = EntityMgrUtil.queryWithArgs(sql.toString(), termArgs(start, end), database, TAG);
		c.moveToFirst();
		Checkout summary = new Checkout();
		setSums(c, summary);
		c.close();
		return summary;
	}

	public static int countPayments() {
		return EntityMgrUtil.countRows("PAYMENT", database);
	}

	// the id the next inserted payment gets
	public static Integer nextId() {
		return EntityMgrUtil.getLastId("PAYMENT", database, TAG) + 1;
	}

	private static ContentValues toContentValues(Checkout checkout) {
		ContentValues cv = new ContentValues();
		cv.put("PAYMENT_DATETIME", EntityMgrUtil.formatDateTime(checkout.getPaymentDateTime()));
		cv.put("REFUND_DATETIME", EntityMgrUtil.formatDateTime(checkout.getRefundDateTime()));
		cv.put("PAYMENT_TYPE_CODE", checkout.getPaymentTypeCode());
		cv.put("PAYMENT_TYPE_CODE_2", checkout.getPaymentTypeCode2());
		cv.put("SALES_FOR_PAYMENT_2", checkout.getSalesForPayment2());
		cv.put("CUSTOMER_ID", checkout.getCustomerId());
		cv.put("CUSTOMER_NAME", checkout.getCustomerName());
		cv.put("STYLIST_ID", checkout.getStylistId());
		cv.put("PAYMENT_NO", checkout.getPaymentNo());
		cv.put("MEMO", checkout.getMemo());
		cv.put("INVOICE_FLG", EntityMgrUtil.toFlag(checkout.isInvoiceFlg()));
		cv.put("INVOICE_ISSUE_DATE", EntityMgrUtil.formatDate(checkout.getInvoiceIssueDate()));
		cv.put("INVOICE_DUE_DATE", EntityMgrUtil.formatDate(checkout.getInvoiceDueDate()));
		return cv;
	}

	private static void updateHeader(Checkout checkout) {
		EntityMgrUtil.updateRowsById(toContentValues(checkout), "PAYMENT", "_ID = ?", checkout.getId(), database, TAG);
	}

	// changes the stock of the goods by count; goods without a stock figure are left alone
	private static void addStock(Integer goodsId, Integer count) {
		Goods goods = GoodsMasterMgr.findById(goodsId);
		if (goods != null && goods.getStock() != null && count != null && count != 0) {
			goods.setStock(goods.getStock() + count);
			GoodsMasterMgr.update(goods);
		}
	}

	/**
	 * Links the bookings to the payment and saves them, writes the goods lines (taking the goods
	 * out of stock) and saves the vouchers sold.
	 */
	private static void saveItems(Checkout checkout) {
		for (Booking booking : checkout.getServiceSaleList()) {
			booking.setPaymentId(checkout.getId());
			BookingMgr.updateBooking(booking);
		}
		for (SaleItem item : checkout.getGoodsSaleList()) {
			item.setPaymentId(checkout.getId());
			ExpenseTotals.insert(item);
			addStock(item.getGoodsId(), -item.getQuantity());
		}
		for (GiftVoucherSale voucher : checkout.getVoucherSaleList()) {
			voucher.setPayment(checkout);
			if (voucher.getId() == null) {
				GiftVoucherMgr.insert(voucher);
			} else {
				GiftVoucherMgr.update(voucher);
			}
		}
	}

	// unlinks the bookings and removes the goods lines of the payment, putting the goods back in stock
	private static void clearItems(Integer paymentId) {
		database.execSQL("UPDATE BOOKING SET PAYMENT_ID = NULL, UPDATE_TSTAMP = datetime('now', 'localtime') WHERE PAYMENT_ID = ?",
				new String[] { paymentId.toString() });
		for (SaleItem item : ExpenseTotals.findByPaymentId(paymentId)) {
			addStock(item.getGoodsId(), item.getQuantity());
		}
		ExpenseTotals.deleteByPaymentId(paymentId);
	}

	// the new payment gets its id; redeemed vouchers are saved by the caller
	public static void insert(Checkout checkout) {
		if (EntityMgrUtil.insertRow(toContentValues(checkout), "PAYMENT", database, TAG) <= 0) {
			return;
		}
		checkout.setId(EntityMgrUtil.getLastId("PAYMENT", database, TAG));
		saveItems(checkout);
		LogUtil.logDebug(TAG, "payment inserted : id " + checkout.getId());
	}

	// the items saved before are replaced by the checkout's; vouchers no longer in it are deleted
	public static void update(Checkout checkout) {
		updateHeader(checkout);
		clearItems(checkout.getId());
		for (GiftVoucherSale saved : GiftVoucherMgr.findByPaymentId(checkout.getId())) {
			boolean kept = false;
			for (GiftVoucherSale voucher : checkout.getVoucherSaleList()) {
				kept |= saved.getId().equals(voucher.getId());
			}
			if (!kept) {
				GiftVoucherMgr.delete(saved.getId());
			}
		}
		saveItems(checkout);
	}

	// bookings stay as records; goods, vouchers and redeems of the payment go with it
	public static void deletePayment(Checkout checkout) {
		String[] args = { checkout.getId().toString() };
		clearItems(checkout.getId());
		database.execSQL("DELETE FROM GIFT_VOUCHER WHERE PAYMENT_ID = ?", args);
		database.execSQL("DELETE FROM GIFT_VOUCHER_REDEEM WHERE PAYMENT_ID = ?", args);
		EntityMgrUtil.deleteById(checkout.getId(), "PAYMENT", database);
		LogUtil.logDebug(TAG, "payment deleted : id " + checkout.getId());
	}

	public static void deletePaymentsByCustomer(Integer customerId) {
		for (Checkout checkout : find(" WHERE CUSTOMER_ID = ?", Arrays.asList(customerId.toString()), false)) {
			deletePayment(checkout);
		}
	}

	// keeps the paid invoice as a plain payment
	public static void saveWithoutInvoice(Checkout checkout) {
		checkout.setInvoiceFlg(false);
		updateHeader(checkout);
	}

	// saves the refund amounts of the items; refunded goods go back into stock
	public static void saveRefund(Checkout checkout) {
		updateHeader(checkout);
		for (Booking booking : checkout.getServiceSaleList()) {
			BookingMgr.updateBooking(booking);
		}
		for (SaleItem item : checkout.getGoodsSaleList()) {
			ExpenseTotals.saveSaleItem(item);
			addStock(item.getGoodsId(), item.getRefundQuantity());
		}
	}

	// the caller has restored the items; this saves the payment without its refund
	public static void revertPayment(Checkout checkout) {
		updateHeader(checkout);
	}

	// the sums are read from the items, so the payment is only stamped as changed
	public static void updatePaymentFor(Booking booking) {
		if (booking.getPaymentId() != null) {
			EntityMgrUtil.updateRowsById(new ContentValues(), "PAYMENT", "_ID = ?", booking.getPaymentId(), database, TAG);
		}
	}
}
