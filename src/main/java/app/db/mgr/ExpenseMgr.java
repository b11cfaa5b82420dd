/*
 * Reads and writes EXPENSE rows through the shared database held by DbHolder, converting between
 * Expense objects and raw SQL. Every list read uses baseQuery, which joins each expense to its
 * EXPENSE_CATEGORY row for the category name, and maps each cursor row with toExpense; dates go
 * through EntityMgrUtil so stored text follows the yyyy-MM-dd and timestamp patterns. Inserts and
 * updates set timestamps in SQL with datetime('now', 'localtime'), and the tax and net sums treat
 * PRICE as tax-inclusive with TAX_RATE as a percentage.
 */
package app.db.mgr;

import android.database.Cursor;

import app.util.LogUtil;
import app.util.FormatUtil;

import au.com.alrirex.db.entity.Expense;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpenseMgr extends DbHolder {

	/**
	 * The WHERE clause is an inner join, so an expense whose CATEGORY_ID has no matching category
	 * row is left out of every list. _ID and the timestamps are qualified with EXPENSE so they
	 * come from the expense row.
	 */
	private static String baseQuery = 
			"SELECT  "
			+ "EXPENSE._ID, "
			+ "CATEGORY_ID ," 
			+ "PRICE," 
			+ "TAX_RATE, "
			+ "PAYMENT_DATE , " 
			+ "MEMO , " 
			+ "SUPPLIER, " 
			+ "RECEIPT_FILE, "
			+ "EXPENSE.UPDATE_TSTAMP , " 
			+ "EXPENSE.REGISTER_TSTAMP,   " 
			+ "CATEGORY_NAME "
			+ " FROM "
			+ "EXPENSE, " 
			+ "EXPENSE_CATEGORY "
			+ " WHERE EXPENSE_CATEGORY._ID = CATEGORY_ID "
			;

	private static Expense toExpense(Cursor c) {
		Expense exp = new Expense();
		// Columns are looked up by name, so the select list in baseQuery must keep these names;
		// PRICE and TAX_RATE are read as text and parsed into doubles.
		exp.setId(c.getInt(c.getColumnIndex("_ID")));
		exp.setPaymentDate(EntityMgrUtil.parseDate(c.getString(c.getColumnIndex("PAYMENT_DATE"))));
		exp.setPrice(EntityMgrUtil.parseDouble(c.getString(c.getColumnIndex("PRICE"))));
		exp.setTaxRate(EntityMgrUtil.parseDouble(c.getString(c.getColumnIndex("TAX_RATE"))));
		exp.setCategoryId(FormatUtil.parseInteger(c.getString((c.getColumnIndex("CATEGORY_ID")))));
		exp.setCategoryName(c.getString(c.getColumnIndex("CATEGORY_NAME")));
		exp.setMemo(c.getString(c.getColumnIndex("MEMO")));
		exp.setSupplier(c.getString(c.getColumnIndex("SUPPLIER")));
		exp.setReceiptFile(c.getString(c.getColumnIndex("RECEIPT_FILE")));
		exp.setRegisterTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
		exp.setUpdateTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("UPDATE_TSTAMP"))));
		return  exp;
	}

	public static void delete(Integer id){
		String sql = "DELETE FROM EXPENSE WHERE _ID = ? ";
		String[] params ={id.toString()};
		// The id is bound as text, so an id with no row deletes nothing, while a null id throws
		// before the statement runs.
		database.execSQL(sql, params);
		LogUtil.logDebug("ExpenseMgr", "deleted : " + id);
	}

	public static void insert(Expense exp){
		LogUtil.logDebug("ExpenseMgr", "inserting : catId "+ exp.getCategoryId() + " net:" + exp.getNet() + " date:" + EntityMgrUtil.formatDate(exp.getPaymentDate()));
		// _ID is inserted as null so SQLite assigns it; the seven ? placeholders take params in
		// the order listed below.
		String sql = 
				"INSERT INTO EXPENSE ( " 
						+ "_ID, " 
						+ "CATEGORY_ID ," 
						+ "PRICE," 
						+ "TAX_RATE, "
						+ "PAYMENT_DATE , " 
						+ "MEMO , " 
						+ "SUPPLIER" 
						+ ",  RECEIPT_FILE"
						+ ", UPDATE_TSTAMP, "
						+ "REGISTER_TSTAMP" 
						+ ")  VALUES (null,?,?,?,?,?,?,?,  datetime('now', 'localtime'), datetime('now', 'localtime')) ";

		String[] params = {
				FormatUtil.integerToString(exp.getCategoryId()),
				FormatUtil.doubleToString(exp.getPrice()),
				FormatUtil.doubleToString(exp.getTaxRate()),
				EntityMgrUtil.formatDate(exp.getPaymentDate()),
				exp.getMemo(),
				exp.getSupplier(),
				exp.getReceiptFile()};

		database.execSQL(sql, params);
		// execSQL returns no id, so the new id is read back from sqlite_sequence; that gives the
		// new row's id only when EXPENSE has a sequence entry, otherwise 0.
		Integer newId = EntityMgrUtil.getLastId("EXPENSE", database, "ExpenseMgr");
		exp.setId(newId);
		LogUtil.logDebugFormat("ExpenseMgr","inserted : %d", exp.getId());
	}

	// Expense methods
	public static List<Expense> getAll(){
		Cursor cur = database.rawQuery(baseQuery, null);
		List<Expense> list = new ArrayList<Expense>();
		try {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				list.add(toExpense(cur));
				cur.moveToNext();
			}
		} finally {
			// make sure to close the cursor
			cur.close();
		}
		
		LogUtil.logDebug("ExpenseMgr", "Expense List : " + list.size()); 
		return list;
	}

	public static List<Expense> getByCategory(Integer catId){
		// Rows come back in payment-date order, with _ID breaking ties between expenses on the
		// same date.
		String sql = baseQuery
				+  " AND CATEGORY_ID = ? "
				+ " order by PAYMENT_DATE, EXPENSE._ID asc ";
		Cursor cur = EntityMgrUtil.queryWithArg(sql, catId.toString(), database, "ExpenseMgr");
		
		List<Expense> list = new ArrayList<Expense>();
		try {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				list.add(toExpense(cur));
				cur.moveToNext();
			}
		} finally {
			// make sure to close the cursor
			cur.close();
		}
		
		LogUtil.logDebug("ExpenseMgr", "Expense List : " + list.size()); 
		return list;
	}

	public static List<Expense> getByPeriod(Date from, Date to){
		String sql = baseQuery
				+  " AND PAYMENT_DATE >=  ? "
				+  " AND PAYMENT_DATE <=  ? "
				+ " order by PAYMENT_DATE, EXPENSE._ID asc ";
		// Both bounds are inclusive and compared as yyyy-MM-dd text, which sorts in date order
		// because the fields are zero-padded and the year comes first.
		String cond[] = {EntityMgrUtil.formatDate(from), EntityMgrUtil.formatDate(to)};
		Cursor cur = EntityMgrUtil.query(sql, cond, database, "ExpenseMgr");
		
		List<Expense> list = new ArrayList<Expense>();
		try {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				list.add(toExpense(cur));
				cur.moveToNext();
			}
		} finally {
			// make sure to close the cursor
			cur.close();
		}
		
		LogUtil.logDebug("ExpenseMgr", "Expense List : " + list.size()); 
		return list;
	}

	public static List<String> getSuppliers(){
		// No DISTINCT, so each expense contributes one entry: repeated suppliers and null ones
		// appear as often as they occur.
		String sql = "select supplier from expense order by supplier";
		List<String> list = new ArrayList<String>();
		LogUtil.logDebug("ExpenseMgr", sql);
		Cursor cur = database.rawQuery(sql, null);
		try {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				list.add(cur.getString(0));
				cur.moveToNext();
			}
		} finally {
			// make sure to close the cursor
			cur.close();
		}
		
		LogUtil.logDebug("ExpenseMgr", "Supplier name List : " + list.size()); 
		return list;
	}

	public static Double sumTax(Date from, Date to){
		// PRICE includes tax at TAX_RATE percent: price 110 at rate 10 has net 110 / 1.1 = 100, so
		// it adds 10 of tax. strftime reduces PAYMENT_DATE to its date part before the inclusive
		// range test.
		String sql =  "SELECT "
				+ " SUM (PRICE - ( PRICE / ( 1 + TAX_RATE/100 ) )) "
				+ " FROM Expense "
				+ " WHERE strftime('%Y-%m-%d', PAYMENT_DATE) >=  ? "
				+ " AND strftime('%Y-%m-%d', PAYMENT_DATE) <=  ? ";
		String cond[] = {EntityMgrUtil.formatDate(from), EntityMgrUtil.formatDate(to)};
		Cursor cur = EntityMgrUtil.query(sql, cond, database, "ExpenseMgr");
		cur.moveToFirst();
		LogUtil.logDebug("ExpenseMgr", sql);
		Double sum = cur.getDouble(0);
		cur.close();
		LogUtil.logDebug("ExpenseMgr", sum.toString());
		return sum;

	}
	
	public static Double sumNet(Date from, Date to){
		// Sums the pre-tax part of each price with the same formula, e.g. 110 at 10 percent adds
		// 100.
		String sql =  "SELECT "
				+ " SUM ( PRICE/(1 + TAX_RATE/100 )) "
				+ " FROM Expense "
				+ " WHERE strftime('%Y-%m-%d', PAYMENT_DATE) >=  ? "
				+ " AND strftime('%Y-%m-%d', PAYMENT_DATE) <=  ? ";
		String cond[] = {EntityMgrUtil.formatDate(from), EntityMgrUtil.formatDate(to)};
		Cursor cur = EntityMgrUtil.query(sql, cond, database, "ExpenseMgr");
		cur.moveToFirst();
		LogUtil.logDebug("ExpenseMgr", sql);
		Double sum = cur.getDouble(0);
		cur.close();
		LogUtil.logDebug("ExpenseMgr", sum.toString());
		return sum;

	}

	public static void update(Expense exp) {
		// Every listed column is rewritten from exp, while REGISTER_TSTAMP keeps its insert value;
		// the id is bound last to match the final WHERE placeholder.
		String sql = "UPDATE EXPENSE SET " +
				" CATEGORY_ID = ?, " +
				"PRICE = ?, " + 
				"TAX_RATE = ?, " + 
				"PAYMENT_DATE = ?, " +
				"MEMO = ?, " +
				"SUPPLIER = ?, " +
				"RECEIPT_FILE = ?, " + 
				"UPDATE_TSTAMP = datetime('now', 'localtime')" +
				" " + " WHERE _ID = ? "; 
		String[] params = {
				FormatUtil.integerToString(exp.getCategoryId()),
				FormatUtil.doubleToString(exp.getPrice()),
				FormatUtil.doubleToString(exp.getTaxRate()),
			EntityMgrUtil.formatDate(exp.getPaymentDate()), 
			exp.getMemo(), 
			exp.getSupplier(), 
			exp.getReceiptFile(), 
			exp.getId().toString()};
		database.execSQL(sql, params);
		LogUtil.logDebug("ExpenseMgr", "updated : " + exp.getId());
	}
}
