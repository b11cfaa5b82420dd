/*
 * Reads and writes GOODS_SALE lines, joining each line to its payment to get the sale date and
 * payment type, and totals goods sales over a term of whole days. Lookups go through find, which
 * builds each SaleItem from the shared SELECT_SQL and loads its goods. The ranking and summary
 * methods run their own aggregate queries. insert, deleteByPaymentId and findByPaymentId are
 * package-private, so payment code in this package writes lines with the payment id already set.
 */
package app.db.mgr;

import android.content.ContentValues;
import android.database.Cursor;

import app.util.FormatUtil;
import app.util.TaxCalculator;
import au.com.alrirex.activity.stats.SalesRankingFragment;
import au.com.alrirex.db.entity.SaleItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access for GOODS_SALE rows, the goods sold with a payment. The sale date is the payment's
 * date.
 */
public class ExpenseTotals extends DbHolder {

	private static final String TAG = "ExpenseTotals";

	/**
	 * The LEFT OUTER JOIN keeps a goods line whose payment row is missing, and its payment columns
	 * then read as null. The _ID column comes from GOODS_SALE, since that is the only table whose
	 * id is selected.
	 */
	private static final String SELECT_SQL = "SELECT GOODS_SALE._ID, GOODS_ID, QUANTITY, QUANTITY_REFUND, SALES, SALES_REFUND,"
			+ " GOODS_SALE.TAX_RATE, DISCOUNT, PAYMENT_ID, PAYMENT_DATETIME, PAYMENT_TYPE_CODE,"
			+ " GOODS_SALE.UPDATE_TSTAMP, GOODS_SALE.REGISTER_TSTAMP"
			+ " FROM GOODS_SALE LEFT OUTER JOIN PAYMENT ON PAYMENT._ID = GOODS_SALE.PAYMENT_ID ";

	private static SaleItem fromCursor(Cursor c) {
		SaleItem item = new SaleItem();
		item.setId(c.getInt(c.getColumnIndex("_ID")));
		item.setGoodsId(FormatUtil.parseInteger(c.getString(c.getColumnIndex("GOODS_ID"))));
		// The goods entity is fetched through GoodsMasterMgr once for each row read.
		item.setGoods(GoodsMasterMgr.findById(item.getGoodsId()));
		item.setQuantity(FormatUtil.parseInteger(c.getString(c.getColumnIndex("QUANTITY"))));
		item.setRefundQuantity(FormatUtil.parseInteger(c.getString(c.getColumnIndex("QUANTITY_REFUND"))));
		item.setPrice(EntityMgrUtil.parseDouble(c.getString(c.getColumnIndex("SALES"))));
		item.setRefundPrice(EntityMgrUtil.parseDouble(c.getString(c.getColumnIndex("SALES_REFUND"))));
		item.setTaxRate(EntityMgrUtil.parseDouble(c.getString(c.getColumnIndex("TAX_RATE"))));
		item.setDiscount(EntityMgrUtil.parseDouble(c.getString(c.getColumnIndex("DISCOUNT"))));
		item.setPaymentId(FormatUtil.parseInteger(c.getString(c.getColumnIndex("PAYMENT_ID"))));
		// The sale date is the payment's time, not a column of GOODS_SALE.
		item.setSaleDate(EntityMgrUtil.parseDateTime(c.getString(c.getColumnIndex("PAYMENT_DATETIME"))));
		item.setPaymentTypeCode(c.getString(c.getColumnIndex("PAYMENT_TYPE_CODE")));
		item.setUpdateTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("UPDATE_TSTAMP"))));
		item.setRegisterTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
		return item;
	}

	private static List<SaleItem> find(String condition, List<String> args) {
		Cursor c = EntityMgrUtil.queryWithArgs(SELECT_SQL + condition, args, database, TAG);
		List<SaleItem> list = new ArrayList<>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			list.add(fromCursor(c));
		}
		c.close();
		return list;
	}

	// the first and last day of the term, whole days
	private static List<String> termArgs(Date from, Date to) {
		// The bounds are compared as strings with PAYMENT_DATETIME. A term whose first and last
		// day are the same date gives that date with 00:00 and with 23:59.
		return Arrays.asList(EntityMgrUtil.formatDate(from) + " 00:00", EntityMgrUtil.formatDate(to) + " 23:59");
	}

	// goods bought by the customer, newest first
	public static List<SaleItem> listByCustomer(Integer customerId) {
		return find(" WHERE PAYMENT.CUSTOMER_ID = ? ORDER BY PAYMENT_DATETIME DESC", Arrays.asList(customerId.toString()));
	}

	public static List<SaleItem> findByGoodsId(Integer goodsId) {
		return find(" WHERE GOODS_ID = ?", Arrays.asList(goodsId.toString()));
	}

	static List<SaleItem> findByPaymentId(Integer paymentId) {
		// Ordering by line id keeps a payment's lines in a stable order each time they are loaded.
		return find(" WHERE PAYMENT_ID = ? ORDER BY GOODS_SALE._ID", Arrays.asList(paymentId.toString()));
	}

	// goods paid in the term
	public static List<SaleItem> getSaleItems(Date from, Date to) {
		return find(" WHERE PAYMENT_DATETIME >= ? AND PAYMENT_DATETIME <= ? ORDER BY PAYMENT_DATETIME", termArgs(from, to));
	}

	/**
	 * Quantity and sales of each goods item paid in the term, with its name and category.
	 */
	public static List<SalesRankingFragment.SalesRankingItem> getGoodsRanking(Date from, Date to) {
		// The inner JOIN with PAYMENT drops lines that have no payment, unlike SELECT_SQL. The
		// outer joins keep lines whose goods or category is gone, with a null name or category.
		// TOTAL gives 0.0 rather than null when every value in a group is null.
		String sql = "SELECT GOODS_MASTER.NAME, GOODS_CATEGORY.CATEGORY_NAME, TOTAL(QUANTITY) AS QUANTITY, TOTAL(SALES) AS SALES"
				+ " FROM GOODS_SALE JOIN PAYMENT ON PAYMENT._ID = GOODS_SALE.PAYMENT_ID"
				+ " LEFT OUTER JOIN GOODS_MASTER ON GOODS_MASTER._ID = GOODS_SALE.GOODS_ID"
				+ " LEFT OUTER JOIN GOODS_CATEGORY ON GOODS_CATEGORY._ID = GOODS_MASTER.CATEGORY_ID"
				+ " WHERE PAYMENT_DATETIME >= ? AND PAYMENT_DATETIME <= ?"
				+ " GROUP BY GOODS_SALE.GOODS_ID";
		Cursor c = EntityMgrUtil.queryWithArgs(sql, termArgs(from, to), database, TAG);
		List<SalesRankingFragment.SalesRankingItem> list = new ArrayList<>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			SalesRankingFragment.SalesRankingItem item = new SalesRankingFragment.SalesRankingItem();
			item.setName(c.getString(c.getColumnIndex("NAME")));
			item.setCategory(c.getString(c.getColumnIndex("CATEGORY_NAME")));
			item.setQuantity(c.getInt(c.getColumnIndex("QUANTITY")));
			item.setSales(c.getDouble(c.getColumnIndex("SALES")));
			list.add(item);
		}
		c.close();
		return list;
	}

	/**
	 * Goods sales paid in the term. Keys: 0 = net, 1 = tax, 2 = total; the tax is taken out of
	 * each tax-inclusive sale at its rate.
	 */
	public static Map<Integer, Double> getSalesSummary(Date from, Date to) {
		Cursor c = EntityMgrUtil.queryWithArgs("SELECT SALES, GOODS_SALE.TAX_RATE FROM GOODS_SALE, PAYMENT"
				+ " WHERE PAYMENT._ID = GOODS_SALE.PAYMENT_ID AND PAYMENT_DATETIME >= ? AND PAYMENT_DATETIME <= ?"
				+ " AND SALES IS NOT NULL", termArgs(from, to), database, TAG);
		double total = 0.0, tax = 0.0;
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			// The SALES IS NOT NULL filter means getDouble never meets a null sale here. A null
			// rate counts the sale in the total but adds no tax. For example, a sale of 50 with a
			// rate and a sale of 30 without one give a total of 80, with tax taken from the 50
			// only.
			Double sales = c.getDouble(0);
			Double rate = EntityMgrUtil.parseDouble(c.getString(1));
			total += sales;
			tax += rate == null ? 0.0 : TaxCalculator.extractTax(sales, rate);
		}
		c.close();

		Map<Integer, Double> map = new HashMap<>();
		// Net is derived as total minus tax, so the three entries always agree with each other.
		map.put(0, total - tax);
		map.put(1, tax);
		map.put(2, total);
		return map;
	}

	private static ContentValues toContentValues(SaleItem item) {
		// No _ID is put, so an insert lets the database assign the id and an update leaves it
		// unchanged.
		ContentValues cv = new ContentValues();
		cv.put("GOODS_ID", item.getGoodsId());
		cv.put("QUANTITY", item.getQuantity());
		cv.put("QUANTITY_REFUND", item.getRefundQuantity());
		cv.put("SALES", item.getSales());
		cv.put("SALES_REFUND", item.getRefundPrice());
		cv.put("TAX_RATE", item.getTaxRate());
		cv.put("DISCOUNT", item.getDiscount());
		cv.put("PAYMENT_ID", item.getPaymentId());
		return cv;
	}

	static void insert(SaleItem item) {
		// The id is set only when insertRow returns a positive value; otherwise the item keeps the
		// id it already had.
		if (EntityMgrUtil.insertRow(toContentValues(item), "GOODS_SALE", database, TAG) > 0) {
			item.setId(EntityMgrUtil.getLastId("GOODS_SALE", database, TAG));
		}
	}

	// writes back a saved line, e.g. after a refund or its revert
	public static void saveSaleItem(SaleItem item) {
		// Every column is written from the item, PAYMENT_ID included, so the item must carry its
		// full state and not just the changed amounts.
		EntityMgrUtil.updateRowsById(toContentValues(item), "GOODS_SALE", "_ID = ?", item.getId(), database, TAG);
	}

	static void deleteByPaymentId(Integer paymentId) {
		// Only the rows are removed; stock and any other effects of the lines are left to the
		// caller.
		database.execSQL("DELETE FROM GOODS_SALE WHERE PAYMENT_ID = ?", new String[] { paymentId.toString() });
	}
}
