/*
 * Maps gift voucher sales between the GIFT_VOUCHER table and GiftVoucherSale entities, using
 * static SQL on the database inherited from DbHolder. Every finder runs the same join of
 * GIFT_VOUCHER, GIFT_VOUCHER_MASTER and PAYMENT, adds the owner's name through a left join on
 * CUSTOMER, and turns rows into entities through fromCursor. When asked, fromCursor also fills the
 * voucher's redeem list through GiftVoucherRedeemMgr. That class's own row mapper calls back into
 * findById with redeem loading off, so the two classes go only one level deep into each other.
 * Inserts and updates stamp their timestamps with SQLite's local-time datetime function.
 */
package app.db.mgr;

import android.database.Cursor;

import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GiftVoucherMgr extends DbHolder{
	
	private static final String TAG = "GiftVoucherMgr";
	
	/**
	 * Reads every column by name, so any query whose rows reach here must select each of these
	 * names, including the OWNER_CUSTOMER_NAME alias and the master's NAME; getColumnIndex returns
	 * -1 for an absent column. One row fills the voucher, its master and its payment. Of the
	 * payment, only the id, date time, customer and invoice fields are set.
	 */
	private static au.com.alrirex.db.entity.GiftVoucherSale fromCursor(Cursor cursor, boolean isLoadRedeem){
		// The master and payment are filled in place through their getters, so the constructor
		// must already supply both objects.
		au.com.alrirex.db.entity.GiftVoucherSale giftVoucher = new au.com.alrirex.db.entity.GiftVoucherSale();
		giftVoucher.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
		giftVoucher.getGiftVoucherMaster().setId(cursor.getInt(cursor.getColumnIndex("GIFT_VOUCHER_MASTER_ID")));
		giftVoucher.setSales(EntityMgrUtil.parseDouble(cursor.getString(cursor.getColumnIndex("SALES"))));
		giftVoucher.setDiscount(EntityMgrUtil.parseDouble((cursor.getString(cursor.getColumnIndex("DISCOUNT")))));
		// The owner is read as text rather than through getInt, so a NULL owner reaches
		// parseInteger as such instead of as a number.
		giftVoucher.setOwnerCustomerId(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("OWNER_CUSTOMER_ID"))));
		giftVoucher.setOwnerCustomerName(cursor.getString(cursor.getColumnIndex("OWNER_CUSTOMER_NAME")));
		giftVoucher.getPayment().setId(cursor.getInt(cursor.getColumnIndex("PAYMENT_ID")));
		giftVoucher.getPayment().setPaymentDateTime(EntityMgrUtil.parseDateTime(cursor.getString(cursor.getColumnIndex("PAYMENT_DATETIME"))));
		giftVoucher.getPayment().setCustomerName(cursor.getString(cursor.getColumnIndex("CUSTOMER_NAME")));
		giftVoucher.getPayment().setCustomerId(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("CUSTOMER_ID"))));
		giftVoucher.getPayment().setInvoiceFlg(EntityMgrUtil.isNonZero(cursor.getString(cursor.getColumnIndex("INVOICE_FLG"))));
		giftVoucher.getPayment().setInvoiceIssueDate(EntityMgrUtil.parseDate(cursor.getString(cursor.getColumnIndex("INVOICE_ISSUE_DATE"))));
		giftVoucher.getGiftVoucherMaster().setName(cursor.getString(cursor.getColumnIndex("NAME")));
		giftVoucher.getGiftVoucherMaster().setValue(EntityMgrUtil.parseDouble(cursor.getString(cursor.getColumnIndex("VALUE"))));
		giftVoucher.getGiftVoucherMaster().setPrice(EntityMgrUtil.parseDouble(cursor.getString(cursor.getColumnIndex("PRICE"))));
		giftVoucher.getGiftVoucherMaster().setValidDays(cursor.getInt(cursor.getColumnIndex("VALID_DAYS")));
		giftVoucher.setRegisterTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("REGISTER_TSTAMP"))));
		giftVoucher.setUpdateTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("UPDATE_TSTAMP"))));
		
		// load associated redeems
		if(isLoadRedeem){
			// Costs one more query per voucher, plus one voucher lookup per redeem inside
			// GiftVoucherRedeemMgr; pass false where redeems are not needed.
			giftVoucher.setGiftVoucherRedeemList(GiftVoucherRedeemMgr.findByVoucherId(giftVoucher.getId()));
		}
		
		return giftVoucher;
	}
	
	/**
	 * The caller sets only the master, sales, discount, owner and payment id. Both timestamps come
	 * from SQLite's clock, not from the entity.
	 */
	public static void insert(au.com.alrirex.db.entity.GiftVoucherSale giftVoucher){
		database.execSQL("INSERT INTO GIFT_VOUCHER " +
		"(GIFT_VOUCHER_MASTER_ID, SALES, DISCOUNT, OWNER_CUSTOMER_ID, PAYMENT_ID, UPDATE_TSTAMP, REGISTER_TSTAMP) VALUES " +
		"(?, ?, ?, ?, ?, datetime('now', 'localtime'), datetime('now', 'localtime'))", new String[] {
				FormatUtil.integerToString(giftVoucher.getGiftVoucherMaster().getId()), FormatUtil.doubleToString(giftVoucher.getSales()), FormatUtil.doubleToString(giftVoucher.getDiscount()),
				FormatUtil.integerToString(giftVoucher.getOwnerCustomerId()), FormatUtil.integerToString(giftVoucher.getPayment().getId())});
		// Reads back the generated row id and stores it on the entity, so the same object can be
		// passed straight to update afterwards.
		giftVoucher.setId(EntityMgrUtil.getLastId("GIFT_VOUCHER", database, TAG));
		
		LogUtil.logDebug(TAG, "gift voucher registered : id : " + giftVoucher.getId());
	}
	
	/**
	 * Returns the first matching row, or null when nothing matches. That includes a voucher whose
	 * payment or master row is missing, because both are inner-joined through the WHERE clause.
	 */
	public static au.com.alrirex.db.entity.GiftVoucherSale findById(Integer id, boolean isLoadRedeem){
		StringBuilder query = new StringBuilder();
		// The customer join is a LEFT OUTER JOIN, so a voucher without an owner still appears,
		// with OWNER_CUSTOMER_NAME as NULL.
		query.append(" SELECT ")
			 .append("GIFT_VOUCHER._ID , ")
			 .append(" GIFT_VOUCHER_MASTER_ID , ")
			 .append("PAYMENT_ID , ")
			 .append("SALES , ")
			 .append("DISCOUNT, ")
			 .append(" OWNER_CUSTOMER_ID, ")
			 .append("CUSTOMER.NAME AS OWNER_CUSTOMER_NAME, ")
			 .append("PAYMENT_DATETIME , ")
			 .append("INVOICE_ISSUE_DATE, ")
			 .append("INVOICE_FLG, ")
			 .append("CUSTOMER_NAME, ")
			 .append("CUSTOMER_ID, ")
			 .append("GIFT_VOUCHER_MASTER.NAME, ")
			 .append("VALUE, ")
			 .append("PRICE, ")
			 .append("VALID_DAYS,")
			 .append("GIFT_VOUCHER.UPDATE_TSTAMP ,")
			 .append("GIFT_VOUCHER.REGISTER_TSTAMP ")
			 .append(" FROM GIFT_VOUCHER, GIFT_VOUCHER_MASTER, PAYMENT ")
			 .append(" LEFT OUTER JOIN CUSTOMER ON OWNER_CUSTOMER_ID = CUSTOMER._ID ")
			 .append(" WHERE PAYMENT_ID = PAYMENT._ID ")
			 .append(" AND GIFT_VOUCHER_MASTER_ID = GIFT_VOUCHER_MASTER._ID ")
			 .append(" AND GIFT_VOUCHER._ID = ?");
		
		Cursor cursor = EntityMgrUtil.queryById(query.toString(), id, database, TAG);
		try {
			// A fresh cursor sits before the first row, so one moveToNext lands on the first
			// match.
			if(cursor.moveToNext()){
				return fromCursor(cursor, isLoadRedeem);
			}
			else{
				return null;
			}
		}
		finally{
			// Runs on both return paths, so the cursor is closed whether or not a row was found.
			cursor.close();
		}
	}
	
	/**
	 * Lists every sale of one voucher master in ascending payment date time, with redeems loaded
	 * for each.
	 */
	public static List<au.com.alrirex.db.entity.GiftVoucherSale> findByMasterId(Integer id){
		StringBuilder query = new StringBuilder();
		query.append(" SELECT ")
			 .append("GIFT_VOUCHER._ID , ")
			 .append(" GIFT_VOUCHER_MASTER_ID , ")
			 .append("PAYMENT_ID , ")
			 .append("SALES , ")
			 .append("DISCOUNT, ")
			 .append(" OWNER_CUSTOMER_ID, ")
			 .append("CUSTOMER.NAME AS OWNER_CUSTOMER_NAME, ")
			 .append("PAYMENT_DATETIME , ")
			 .append("INVOICE_ISSUE_DATE, ")
			 .append("INVOICE_FLG, ")
			 .append("CUSTOMER_NAME, ")
			 .append("CUSTOMER_ID, ")
			 .append("GIFT_VOUCHER_MASTER.NAME, ")
			 .append("VALUE, ")
			 .append("PRICE, ")
			 .append("VALID_DAYS,")
			 .append("GIFT_VOUCHER.UPDATE_TSTAMP ,")
			 .append("GIFT_VOUCHER.REGISTER_TSTAMP ")
			 .append(" FROM GIFT_VOUCHER, GIFT_VOUCHER_MASTER, PAYMENT ")
			 .append(" LEFT OUTER JOIN CUSTOMER ON OWNER_CUSTOMER_ID = CUSTOMER._ID ")
			 .append(" WHERE PAYMENT_ID = PAYMENT._ID ")
			 .append(" AND GIFT_VOUCHER_MASTER_ID = GIFT_VOUCHER_MASTER._ID ")
			 .append("AND GIFT_VOUCHER_MASTER_ID = ? order by PAYMENT_DATETIME asc ");
		
		Cursor cursor = EntityMgrUtil.queryById(query.toString(), id, database, TAG);
		
		List<au.com.alrirex.db.entity.GiftVoucherSale> gvList = new ArrayList<au.com.alrirex.db.entity.GiftVoucherSale>();
		// On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
		// an empty list is returned, not null.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			gvList.add(fromCursor(cursor, true));
			cursor.moveToNext();
		}
		cursor.close();
		
		return gvList;
	}
	
	
	/**
	 * Same join and ordering as findByMasterId, filtered on the owning customer instead; redeems
	 * are loaded for each sale.
	 */
	public static List<au.com.alrirex.db.entity.GiftVoucherSale> findByOwnerCustomerId(Integer id){
		StringBuilder query = new StringBuilder();
		query.append(" SELECT ")
			 .append("GIFT_VOUCHER._ID , ")
			 .append(" GIFT_VOUCHER_MASTER_ID , ")
			 .append("PAYMENT_ID , ")
			 .append("SALES , ")
			 .append("DISCOUNT, ")
			 .append(" OWNER_CUSTOMER_ID, ")
			 .append("CUSTOMER.NAME AS OWNER_CUSTOMER_NAME, ")
			 .append("PAYMENT_DATETIME , ")
			 .append("INVOICE_ISSUE_DATE, ")
			 .append("INVOICE_FLG, ")
			 .append("CUSTOMER_NAME, ")
			 .append("CUSTOMER_ID, ")
			 .append("GIFT_VOUCHER_MASTER.NAME, ")
			 .append("VALUE, ")
			 .append("PRICE, ")
			 .append("VALID_DAYS,")
			 .append("GIFT_VOUCHER.UPDATE_TSTAMP ,")
			 .append("GIFT_VOUCHER.REGISTER_TSTAMP ")
			 .append(" FROM GIFT_VOUCHER, GIFT_VOUCHER_MASTER, PAYMENT ")
			 .append(" LEFT OUTER JOIN CUSTOMER ON OWNER_CUSTOMER_ID = CUSTOMER._ID ")
			 .append(" WHERE PAYMENT_ID = PAYMENT._ID ")
			 .append(" AND GIFT_VOUCHER_MASTER_ID = GIFT_VOUCHER_MASTER._ID ")
			 .append("AND OWNER_CUSTOMER_ID = ? order by PAYMENT_DATETIME asc ");
		
		Cursor cursor = EntityMgrUtil.queryById(query.toString(), id, database, TAG);
		
		List<au.com.alrirex.db.entity.GiftVoucherSale> gvList = new ArrayList<au.com.alrirex.db.entity.GiftVoucherSale>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			gvList.add(fromCursor(cursor, true));
			cursor.moveToNext();
		}
		cursor.close();
		
		return gvList;
	}

	/**
	 * Lists the vouchers sold under one payment, oldest first, with redeems loaded; an unknown
	 * payment id gives an empty list.
	 */
	public static List<au.com.alrirex.db.entity.GiftVoucherSale> findByPaymentId(Integer id){
		StringBuilder query = new StringBuilder();
		query.append(" SELECT ")
			 .append("GIFT_VOUCHER._ID , ")
			 .append(" GIFT_VOUCHER_MASTER_ID , ")
			 .append("PAYMENT_ID , ")
			 .append("SALES , ")
			 .append("DISCOUNT, ")
			 .append(" OWNER_CUSTOMER_ID, ")
			 .append("CUSTOMER.NAME AS OWNER_CUSTOMER_NAME, ")
			 .append("PAYMENT_DATETIME , ")
			 .append("INVOICE_ISSUE_DATE, ")
			 .append("INVOICE_FLG, ")
			 .append("CUSTOMER_NAME, ")
			 .append("CUSTOMER_ID, ")
			 .append("GIFT_VOUCHER_MASTER.NAME, ")
			 .append("VALUE, ")
			 .append("PRICE, ")
			 .append("VALID_DAYS,")
			 .append("GIFT_VOUCHER.UPDATE_TSTAMP ,")
			 .append("GIFT_VOUCHER.REGISTER_TSTAMP ")
			 .append(" FROM GIFT_VOUCHER, GIFT_VOUCHER_MASTER, PAYMENT ")
			 .append(" LEFT OUTER JOIN CUSTOMER ON OWNER_CUSTOMER_ID = CUSTOMER._ID ")
			 .append(" WHERE PAYMENT_ID = PAYMENT._ID ")
			 .append(" AND GIFT_VOUCHER_MASTER_ID = GIFT_VOUCHER_MASTER._ID ")
			 .append("AND PAYMENT_ID = ? order by PAYMENT_DATETIME asc ");
		
		Cursor cursor = EntityMgrUtil.queryById(query.toString(), id, database, TAG);
		
		List<au.com.alrirex.db.entity.GiftVoucherSale> gvList = new ArrayList<au.com.alrirex.db.entity.GiftVoucherSale>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			gvList.add(fromCursor(cursor, true));
			cursor.moveToNext();
		}
		cursor.close();
		
		return gvList;
	}
	
	/**
	 * Builds its WHERE clause in steps. The placeholder order must match the order of argList,
	 * because arguments are bound by position.
	 */
	public static List<au.com.alrirex.db.entity.GiftVoucherSale> findByPaymentPeriod(Date startDate, Date endDate, boolean isIncludeInvoice){
		StringBuilder query = new StringBuilder();
		query.append(" SELECT ")
		 	 .append("GIFT_VOUCHER._ID , ")
		 	 .append(" GIFT_VOUCHER_MASTER_ID , ")
		 	 .append("PAYMENT_ID , ")
		 	 .append("SALES , ")
		 	 .append("DISCOUNT, ")
		 	 .append(" OWNER_CUSTOMER_ID, ")
		 	 .append("CUSTOMER.NAME AS OWNER_CUSTOMER_NAME, ")
		 	 .append("PAYMENT_DATETIME , ")
		 	 .append("INVOICE_ISSUE_DATE, ")
		 	 .append("INVOICE_FLG, ")
		 	 .append("CUSTOMER_NAME, ")
		 	 .append("CUSTOMER_ID, ")
		 	 .append("GIFT_VOUCHER_MASTER.NAME, ")
		 	 .append("VALUE, ")
		 	 .append("PRICE, ")
		 	 .append("VALID_DAYS,")
		 	 .append("GIFT_VOUCHER.UPDATE_TSTAMP ,")
		 	 .append("GIFT_VOUCHER.REGISTER_TSTAMP ")
		 	 .append(" FROM GIFT_VOUCHER, GIFT_VOUCHER_MASTER, PAYMENT ")
		 	 .append(" LEFT OUTER JOIN CUSTOMER ON OWNER_CUSTOMER_ID = CUSTOMER._ID ")
		 	 .append(" WHERE PAYMENT_ID = PAYMENT._ID ")
		 	 .append(" AND GIFT_VOUCHER_MASTER_ID = GIFT_VOUCHER_MASTER._ID ");
	
		List<String> argList = new ArrayList<String>();
		// Widens the day bounds to times so they compare as text against PAYMENT_DATETIME: a start
		// day D becomes "D 00:00" and an end day E becomes "E 23:59".
		argList.add(EntityMgrUtil.formatDate(startDate) + " 00:00");
		argList.add(EntityMgrUtil.formatDate(endDate) + " 23:59");
		
		// append invoice date for no payment date
		if(isIncludeInvoice){
			query.append(" AND (( PAYMENT_DATETIME IS NOT NULL AND PAYMENT_DATETIME >=  ? ")
			.append(" AND PAYMENT_DATETIME <=  ? )")
			.append(" OR ( PAYMENT_DATETIME IS NULL AND INVOICE_ISSUE_DATE >=  ? ")
			.append(" AND INVOICE_ISSUE_DATE <=  ? )) ");
			// The third and fourth placeholders take bare dates with no time, since they are
			// compared with INVOICE_ISSUE_DATE.
			argList.add(EntityMgrUtil.formatDate(startDate));
			argList.add(EntityMgrUtil.formatDate(endDate));
		}else{
			// Only two placeholders here, matching the two arguments already in argList.
			query.append(" AND (( PAYMENT_DATETIME IS NOT NULL AND PAYMENT_DATETIME >=  ? ")
			.append(" AND PAYMENT_DATETIME <=  ? ) ")
			.append(") ");
		}
		query.append(" order by PAYMENT_DATETIME asc ");
		
		Cursor cursor = EntityMgrUtil.queryWithArgs(query.toString(), argList, database, TAG);
		List<au.com.alrirex.db.entity.GiftVoucherSale> gvList = new ArrayList<au.com.alrirex.db.entity.GiftVoucherSale>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			gvList.add(fromCursor(cursor, true));
			cursor.moveToNext();
		}
		cursor.close();
		
		return gvList;
	}
	
	/**
	 * Returns null both for text that is not a whole number and for a null string, since
	 * Integer.valueOf throws NumberFormatException for either; otherwise it loads the voucher with
	 * its redeems.
	 */
	public static au.com.alrirex.db.entity.GiftVoucherSale findByIdString(String idString){
		try{
			Integer id = Integer.valueOf(idString);
			return findById(id, true);
		}catch(NumberFormatException e){
			return null;
		}
	}
	
	/**
	 * Rewrites every editable column of the row. REGISTER_TSTAMP is left as it was and
	 * UPDATE_TSTAMP is refreshed. The entity must carry a non-null id, because getId().toString()
	 * throws NullPointerException otherwise.
	 */
	public static void update(au.com.alrirex.db.entity.GiftVoucherSale giftVoucher){
		database.execSQL("UPDATE  GIFT_VOUCHER SET " +
				" GIFT_VOUCHER_MASTER_ID = ?" +
				", SALES = ?" +
				", DISCOUNT = ?" +
				", OWNER_CUSTOMER_ID = ?" +
				", PAYMENT_ID = ?" +
				", UPDATE_TSTAMP = datetime('now', 'localtime') " +
				" WHERE _ID = ? ", new String[] {
				FormatUtil.integerToString(giftVoucher.getGiftVoucherMaster().getId()),
				FormatUtil.doubleToString(giftVoucher.getSales()),
				FormatUtil.doubleToString(giftVoucher.getDiscount()),
				FormatUtil.integerToString(giftVoucher.getOwnerCustomerId()),
				FormatUtil.integerToString(giftVoucher.getPayment().getId()),
				giftVoucher.getId().toString()});
		
		LogUtil.logDebug(TAG, "gift voucher updated : id : " + giftVoucher.getId()); 
	}
	
	/**
	 * Targets only the GIFT_VOUCHER row with this id; this method does nothing to
	 * GIFT_VOUCHER_REDEEM itself.
	 */
	public static void delete(Integer id){
		EntityMgrUtil.deleteById(id, "GIFT_VOUCHER", database);
	}
	
}
