/*
 * Reads and writes payment method rows in PAYMENT_METHOD. The three select queries list the same
 * eight columns, and fromCursor maps each row to a PaymentMethod. findAll skips rows with a delete
 * timestamp, while findAllIncludingDeleted keeps them; both are ordered by VIEW_ORDER. Rows are
 * hidden by writing DELETE_TSTAMP through update, whereas delete removes the row outright. insert
 * takes its view order from EntityMgrUtil.nextViewOrder, and moveViewOrder hands reordering to
 * EntityMgrUtil.
 */
package app.db.mgr;

import android.database.Cursor;

import au.com.alrirex.db.entity.PaymentMethod;
import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaymentMethodMgr extends DbHolder{
	
	/**
	 * Every column read here must be selected by the calling query; findAll,
	 * findAllIncludingDeleted and findById all select these eight.
	 */
	private static PaymentMethod fromCursor(Cursor cursor){
		PaymentMethod e = new PaymentMethod();
		// id
		e.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
		
		Integer viewOrder = FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("VIEW_ORDER")));
		e.setViewOrder(viewOrder);
		
		// name
		String name = cursor.getString(cursor.getColumnIndex("NAME"));
		e.setName(name);
		
		// surcharge
		Double surcharge = EntityMgrUtil.parseDouble(cursor.getString(cursor.getColumnIndex("SURCHARGE")));
		e.setSurcharge(surcharge);
		
		// process type code
		String processTypeCode = cursor.getString(cursor.getColumnIndex("PROCESS_TYPE_CODE"));
		e.setProcessTypeCode(processTypeCode);
		
		// register date
		Date registerDate = EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("REGISTER_TSTAMP")));
		e.setRegisterTstamp(registerDate);
		// update date
		Date updateDate = EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("UPDATE_TSTAMP")));
		e.setUpdateTstamp(updateDate);
		// delete date
		Date deleteDate = EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("DELETE_TSTAMP")));
		e.setDeleteTstamp(deleteDate);
		
		return e;
	}
	
	public static void delete(Integer id){
		// Removes the row entirely, unlike setting DELETE_TSTAMP through update, which only hides
		// it from findAll.
		String sql = "delete from PAYMENT_METHOD where _id = " + id;
		database.execSQL(sql);
		LogUtil.logDebug(PaymentMethodMgr.class.getSimpleName(), "deleted : " + id);
	}
	
	public static void insert(PaymentMethod e){
		String sql = 
				"INSERT INTO PAYMENT_METHOD "+
				" ( "+
				" _ID, "+
				"VIEW_ORDER, "+
				" NAME, "+
				"SURCHARGE, "+
				"PROCESS_TYPE_CODE, "+
				" UPDATE_TSTAMP, "+
				" REGISTER_TSTAMP "+
				")"+
				"  VALUES "+
				"(?,?,?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))";
		
		// _ID is passed as null instead of the entity's id, and the entity is not given an id
		// afterwards. The view order comes from nextViewOrder and ignores the entity's own value;
		// its toString requires a non-null result.
		String[] params = {
				null, 
				EntityMgrUtil.nextViewOrder("PAYMENT_METHOD", database, PaymentMethodMgr.class.getSimpleName()).toString(), 
				e.getName(),
				FormatUtil.doubleToString(e.getSurcharge()),
				e.getProcessTypeCode()
		};
		
		database.execSQL(sql,params );
	}
	
	public static List<PaymentMethod> findAll() {
		String sql =
				" select "+
				
				" _ID, "+
				"VIEW_ORDER, "+
				"NAME, "+
				"SURCHARGE, "+
				"PROCESS_TYPE_CODE, "+
				"UPDATE_TSTAMP, "+
				"REGISTER_TSTAMP, "+
				"DELETE_TSTAMP "+
				" FROM PAYMENT_METHOD "+
				
				" where delete_tstamp is null "+
				
				"order by VIEW_ORDER asc";
		
		LogUtil.logDebug(PaymentMethodMgr.class.getSimpleName(), sql);
		
		Cursor cursor = database.rawQuery(sql,null);
		
		List<PaymentMethod> list = new ArrayList<PaymentMethod>();
		
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast()){
			PaymentMethod e = fromCursor(cursor);
			list.add(e);
			cursor.moveToNext();
		}
		cursor.close();
		
		return list;
	}
	
	public static List<PaymentMethod> findAllIncludingDeleted() {
		String sql =
				" select "+
				
				" _ID, "+
				"VIEW_ORDER, "+
				"NAME, "+
				"SURCHARGE, "+
				"PROCESS_TYPE_CODE, "+
				"UPDATE_TSTAMP, "+
				"REGISTER_TSTAMP, "+
				"DELETE_TSTAMP "+
				
				" FROM PAYMENT_METHOD "+
				
				" order by VIEW_ORDER asc";
		
		LogUtil.logDebug(PaymentMethodMgr.class.getSimpleName(), sql);
		
		Cursor cursor = database.rawQuery(sql,null);
		
		List<PaymentMethod> list = new ArrayList<PaymentMethod>();
		
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast()){
			PaymentMethod e = fromCursor(cursor);
			list.add(e);
			cursor.moveToNext();
		}
		cursor.close();
		
		return list;
	}

	public static PaymentMethod findById (Integer id) {
		String sql = 
				" select "+
				
				" _ID, "+
				"VIEW_ORDER, "+
				"NAME, "+
				"SURCHARGE, "+
				"PROCESS_TYPE_CODE, "+
				"UPDATE_TSTAMP, "+
				"REGISTER_TSTAMP, "+
				"DELETE_TSTAMP "+
				
				" FROM PAYMENT_METHOD "+
				
				" WHERE _ID = ? ";
		
		// id is the single value for the ? placeholder, and only the first returned row is mapped.
		Cursor cursor = EntityMgrUtil.queryById(sql, id, database, PaymentMethodMgr.class.getSimpleName());
		cursor.moveToFirst();
		
		PaymentMethod e = fromCursor(cursor);
		
		cursor.close();
		
		return e;
	}

	/**
	 * Unlike insert, the entity's own view order is written here. An entity saved with a delete
	 * timestamp drops out of findAll but still appears in findAllIncludingDeleted.
	 */
	public static void update(PaymentMethod e){
		String sql = "UPDATE PAYMENT_METHOD SET "+
				
				" VIEW_ORDER = ?, "+
				" NAME = ?, "+
				"SURCHARGE = ?, "+
				"PROCESS_TYPE_CODE = ?, "+
				" UPDATE_TSTAMP = datetime('now', 'localtime'), "+
				" DELETE_TSTAMP = ? "+
				
				" WHERE _ID = ? ";
		
		String[] param = {
				FormatUtil.integerToString(e.getViewOrder()),
				e.getName(),
				FormatUtil.doubleToString(e.getSurcharge()),
				e.getProcessTypeCode(),
				EntityMgrUtil.formatTstamp(e.getDeleteTstamp()),
				e.getId().toString()
		};
		
		database.execSQL(sql, param);
	}
	
	public static void moveViewOrder(PaymentMethod item, PaymentMethod target){
		// Passes the table name so the shared EntityMgrUtil routine reorders PAYMENT_METHOD rows.
		EntityMgrUtil.moveViewOrder(item, target, "PAYMENT_METHOD", database);
	}
}
