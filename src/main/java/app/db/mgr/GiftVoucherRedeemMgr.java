/*
 * Reads and writes GIFT_VOUCHER_REDEEM rows, each one recording an amount taken off a gift voucher
 * under a payment. The finders join each redeem to PAYMENT for its payment date time and to
 * GIFT_VOUCHER, so a redeem whose payment or voucher row is gone is not returned. fromCursor
 * attaches a partial Checkout and looks up the voucher through GiftVoucherMgr.findById with redeem
 * loading off, which stops the lookup from coming back here. sumRedeemValue totals redeem amounts
 * over whole days of payment date.
 */
package app.db.mgr;

import android.database.Cursor;

import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GiftVoucherRedeemMgr extends DbHolder{

	private static final String TAG = "GiftVoucherRedeemMgr";

	/**
	 * The query feeding this must select PAYMENT_DATETIME besides the redeem's own columns, since
	 * the attached payment takes its date time from the same row.
	 */
	private static au.com.alrirex.db.entity.GiftVoucherRedeem fromCursor(Cursor cursor){
		au.com.alrirex.db.entity.GiftVoucherRedeem rd = new au.com.alrirex.db.entity.GiftVoucherRedeem(); 
		rd.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
		rd.setGiftVoucherId(cursor.getInt(cursor.getColumnIndex("GIFT_VOUCHER_ID")));
		rd.setRedeemValue(EntityMgrUtil.parseDouble(cursor.getString(cursor.getColumnIndex("REDEEM_VALUE"))));
		rd.setPaymentId(cursor.getInt(cursor.getColumnIndex("PAYMENT_ID")));
		rd.setUpdateTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("UPDATE_TSTAMP"))));
		rd.setRegisterTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("REGISTER_TSTAMP"))));
		
		// set payment
		au.com.alrirex.db.entity.Checkout payment = new au.com.alrirex.db.entity.Checkout();
		// The Checkout built here holds only its id and date time; no other payment field is
		// loaded.
		payment.setId(rd.getPaymentId());
		payment.setPaymentDateTime(EntityMgrUtil.parseDateTime(cursor.getString(cursor.getColumnIndex("PAYMENT_DATETIME"))));
		rd.setPayment(payment);
		
		// Passing false keeps the voucher from loading its redeems, which would call back into
		// this method for every redeem. The result is null if the voucher row or its joined rows
		// are gone.
		rd.setGiftVoucher(GiftVoucherMgr.findById(rd.getGiftVoucherId(), false));
		
		return rd;
	}
	
	/**
	 * The caller sets the voucher id, redeem value and payment id; both timestamps come from
	 * SQLite's local clock.
	 */
	public static void insert(au.com.alrirex.db.entity.GiftVoucherRedeem redeem){
		database.execSQL("INSERT INTO GIFT_VOUCHER_REDEEM " +
				"(GIFT_VOUCHER_ID, REDEEM_VALUE, PAYMENT_ID, UPDATE_TSTAMP, REGISTER_TSTAMP) VALUES " +
				"( ?, ?, ?, datetime('now', 'localtime'), datetime('now', 'localtime'))",
				new String[]{FormatUtil.integerToString(redeem.getGiftVoucherId()), FormatUtil.doubleToString(redeem.getRedeemValue()), FormatUtil.integerToString(redeem.getPaymentId())});
		// The generated row id is not read back here, so redeem.getId() keeps whatever value it
		// held before the insert.
		LogUtil.logDebug(TAG, "gift voucher redeem registered : id : " + redeem.getId());
	}
	
	/**
	 * Returns a voucher's redeems in ascending row id order, or an empty list when it has none.
	 */
	public static List<au.com.alrirex.db.entity.GiftVoucherRedeem> findByVoucherId(Integer id){
		StringBuilder query = new StringBuilder();
		query.append(" SELECT ")
			 .append("GIFT_VOUCHER_REDEEM._ID , ")
			 .append(" GIFT_VOUCHER_ID , ")
			 .append("REDEEM_VALUE , ")
			 .append("PAYMENT_DATETIME, ")
			 .append("GIFT_VOUCHER_REDEEM.PAYMENT_ID ,")
			 .append("GIFT_VOUCHER_REDEEM.UPDATE_TSTAMP ,")
			 .append("GIFT_VOUCHER_REDEEM.REGISTER_TSTAMP ")
			 .append(" FROM GIFT_VOUCHER_REDEEM, PAYMENT, GIFT_VOUCHER ")
			 .append(" WHERE GIFT_VOUCHER_REDEEM.PAYMENT_ID = PAYMENT._ID ")
			 .append(" AND GIFT_VOUCHER_ID = GIFT_VOUCHER._ID ")
			 .append(" AND GIFT_VOUCHER_ID = ? ORDER BY GIFT_VOUCHER_REDEEM._ID ASC ");
		
		Cursor cursor = EntityMgrUtil.queryById(query.toString(), id, database, TAG);
		
		List<au.com.alrirex.db.entity.GiftVoucherRedeem> redeemList = new ArrayList<au.com.alrirex.db.entity.GiftVoucherRedeem>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			redeemList.add(fromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		
		return redeemList;
	}
	
	public static List<au.com.alrirex.db.entity.GiftVoucherRedeem> findByPaymentId(Integer paymentId){
		// A null payment id returns null rather than an empty list, so callers must check for
		// both.
		if(paymentId == null) return null;
		
		StringBuilder query = new StringBuilder();
		query.append(" SELECT ")
			 .append("GIFT_VOUCHER_REDEEM._ID , ")
			 .append(" GIFT_VOUCHER_ID , ")
			 .append("REDEEM_VALUE , ")
			 .append("PAYMENT_DATETIME, ")
			 .append("GIFT_VOUCHER_REDEEM.PAYMENT_ID ,")
			 .append("GIFT_VOUCHER_REDEEM.UPDATE_TSTAMP ,")
			 .append("GIFT_VOUCHER_REDEEM.REGISTER_TSTAMP ")
			 .append(" FROM GIFT_VOUCHER_REDEEM, PAYMENT, GIFT_VOUCHER ")
			 .append(" WHERE GIFT_VOUCHER_REDEEM.PAYMENT_ID = PAYMENT._ID ")
			 .append(" AND GIFT_VOUCHER_ID = GIFT_VOUCHER._ID ")
			 .append(" AND GIFT_VOUCHER_REDEEM.PAYMENT_ID = ? ORDER BY GIFT_VOUCHER_REDEEM._ID ASC ");
		
		Cursor cursor = EntityMgrUtil.queryById(query.toString(), paymentId, database, TAG);
		
		List<au.com.alrirex.db.entity.GiftVoucherRedeem> redeemList = new ArrayList<au.com.alrirex.db.entity.GiftVoucherRedeem>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			redeemList.add(fromCursor(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		
		return redeemList;
	}
	
	/**
	 * Compares only the day part of PAYMENT_DATETIME, so both bounds include their whole day.
	 */
	public static double sumRedeemValue(Date startDate, Date endDate){
		StringBuilder query = new StringBuilder();
		query.append("SELECT ")
			 .append(" SUM(REDEEM_VALUE) ")
			 .append(" FROM GIFT_VOUCHER_REDEEM, PAYMENT ")
			 .append(" WHERE strftime('%Y-%m-%d', PAYMENT_DATETIME) >=  ? ")
			 .append(" AND strftime('%Y-%m-%d', PAYMENT_DATETIME) <=  ? ")
			 .append(" AND PAYMENT_ID = PAYMENT._ID ");
		
		String[] args = new String[] {EntityMgrUtil.formatDate(startDate), EntityMgrUtil.formatDate(endDate)};
		Cursor cursor = EntityMgrUtil.query(query.toString(), args, database, TAG);
		
		try{
			// An aggregate without GROUP BY yields exactly one row, even when no redeem matches
			// and SUM is NULL, so this branch is the one that normally runs.
			if(cursor.moveToFirst()){
				return cursor.getDouble(0);
			}else{
				return 0;
			}
		}finally{
			cursor.close();
		}
	}
	
	/**
	 * Removes the redeem row with this id through the shared deleteById helper.
	 */
	public static void delete(Integer id){
		EntityMgrUtil.deleteById(id, "GIFT_VOUCHER_REDEEM", database);
	}
}
