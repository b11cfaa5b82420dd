/*
 * Shared helpers for the manager classes: they run raw SQL against a caller-supplied
 * SQLiteDatabase with debug logging, stamp UPDATE_TSTAMP and REGISTER_TSTAMP on ContentValues
 * writes, and convert between Date values and the fixed text patterns stored in the tables. The
 * static formatters are shared by every caller, so a value formatted here parses back through the
 * same pattern. View-order helpers read MAX(VIEW_ORDER) to place new rows at the end and shift
 * neighbouring rows when one is moved. Cursors returned by query, queryWithArg, queryWithArgs and
 * queryById are left open for the caller to close.
 */
package app.db.mgr;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.util.DateFormatter;
import app.util.LogUtil;
import app.util.FormatUtil;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.NamedItem;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EntityMgrUtil {

	private final static DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd", Locale.US); // yyyy-MM-dd
	/**
	 * Same layout as SQLite's datetime('now', 'localtime') output, so timestamps written by the
	 * SQL in the manager classes parse back with parseTstamp.
	 */
	private static final DateFormatter tstampFormat = new DateFormatter("yyyy-MM-dd HH:mm:ss", Locale.US);
	private static final DateFormatter dateTimeFormat = new DateFormatter("yyyy-MM-dd HH:mm", Locale.US); // yyyy-MM-dd HH:mm
	private static final DateFormatter monthDayFormat = new DateFormatter("MM-dd" , Locale.US);
	private static final DateFormatter timeFormat = new DateFormatter("HH:mm", Locale.US);

	static Cursor queryWithArgs(String sql, List<String> args, SQLiteDatabase db, String tag){
		// Turns the list into the positional bind array; the list order must match the order of
		// the ? placeholders in sql.
		String[] params = args.toArray(new String[0]);
		return query(sql, params, db, tag);
	}
	
	public static Cursor queryWithArg(String sql, String arg, SQLiteDatabase db, String tag){
		String[] params = {arg};
		return query(sql, params, db, tag);
	}
	
	
	static Cursor queryById(String sql, Integer id, SQLiteDatabase db, String tag){
		// id must be non-null; it is bound as its decimal text, e.g. 42 becomes "42".
		String[] params = {id.toString()};
		return query(sql, params, db, tag);

	}

	
	/**
	 * All query helpers end here, so every raw query and its bind values are logged under the
	 * caller's tag before running.
	 */
	static Cursor query(String sql, String[] args, SQLiteDatabase db, String tag) {
		LogUtil.logDebug(tag, "sql : " + sql);
		LogUtil.logDebug(tag, "params : " + Arrays.toString(args));
		if(db == null)
			LogUtil.logDebug(tag, "DB NULL");
		return db.rawQuery(sql, args);
	}
	
	static long updateRowsById(ContentValues cv, String table, String whereClause, Integer id, SQLiteDatabase db, String tag) {
		String[] whereArgs = {id.toString()};
		return updateRows(cv,  table, whereClause, whereArgs, db, tag);
	}
	
	/**
	 * Puts the current time into the caller's ContentValues before updating, so cv itself gains an
	 * UPDATE_TSTAMP entry; returns the number of rows SQLiteDatabase.update changed.
	 */
	static long updateRows(ContentValues cv, String table, String whereClause, String[] whereArgs, SQLiteDatabase db, String tag) {
		Date now = new Date();
		String nowStr = EntityMgrUtil.formatTstamp(now);
		cv.put("UPDATE_TSTAMP", nowStr);
		long count = db.update(table, cv, whereClause, whereArgs);
		LogUtil.logDebug(tag, "updated : count "  + count + " : " + cv.toString());
		return count;
	}
	
	/**
	 * Stamps both timestamps with the same instant. The returned value is the new row id from
	 * insertOrThrow, or -1 when it throws SQLException, which is logged instead of rethrown.
	 */
	static long insertRow(ContentValues cv, String table, SQLiteDatabase db, String tag) {
		Date now = new Date();
		String nowStr = EntityMgrUtil.formatTstamp(now);
		cv.put("UPDATE_TSTAMP", nowStr);
		cv.put("REGISTER_TSTAMP", nowStr);
		long count = -1;
		try {
			count = db.insertOrThrow(table, null, cv);
		} catch(SQLException e) {
			LogUtil.logDebugOrReport(tag, e.getMessage());
		}
		LogUtil.logDebug(tag, "inserted : count "  + count + " : " + cv.toString());
		return count;
	}
	
	static int countRows(String table, SQLiteDatabase db) {
		// COUNT(*) always yields exactly one row, so moveToFirst needs no check.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		
		LogUtil.logDebug("EntityMgrUtil", "count:" + count);
		return count;
	}
	
	// moves item to itemAfter's view order, shifting the rows in between
	static void moveViewOrder(NamedItem item, NamedItem itemAfter, String table, SQLiteDatabase db){
		String sql ;
		// Item at 5 moved to target 2 takes this branch: rows 2, 3 and 4 become 3, 4 and 5, the
		// item's own row is excluded by the strict < 5, and the final update puts the item at 2.
		// Moving 2 to 5 instead turns rows 3, 4, 5 into 2, 3, 4 and then sets the item to 5. Equal
		// orders take the second branch, whose range matches no row.
		if( item.getViewOrder()>itemAfter.getViewOrder()){
			// target is before the item: shift the rows in between forward
			sql = String.format(Locale.US, "UPDATE %s"
					+ " SET  VIEW_ORDER = VIEW_ORDER + 1 " 
					+ " WHERE VIEW_ORDER < %d " 
					+ " AND VIEW_ORDER >= %d ",
					table, item.getViewOrder(), itemAfter.getViewOrder());
		}else{
			// target is after the item: shift the rows in between back
			sql = String.format(Locale.US, "UPDATE %s"
					+ " SET  VIEW_ORDER = VIEW_ORDER -1 " 
					+ " WHERE VIEW_ORDER > %d " 
					+ " AND VIEW_ORDER <= %d ", 
					table, item.getViewOrder(), itemAfter.getViewOrder()
					);
		}
		LogUtil.logDebug("EntityMgrUtil", sql);
		db.execSQL(sql);
		LogUtil.logDebugFormat("EntityMgrUtil", "updating view order %d -> %d", item.getViewOrder(), itemAfter.getViewOrder());
		// place the moved item at the target's order
		sql = String.format(Locale.US, "UPDATE %s"
				+ " SET VIEW_ORDER = %d"
				+ " WHERE _ID = %d",
				table, itemAfter.getViewOrder(), ((BaseEntity)item).getId() );
		// The moved row is found by _ID, so item must be a BaseEntity; all values are formatted
		// into the SQL text with %d rather than bound.
		db.execSQL(sql);
		
	}
	
	// generic delete by _id
	public static void deleteById(Integer id, String table, SQLiteDatabase db){
		// id is concatenated as text, so a null id produces "_id = null", which matches no row.
		String sql = "delete from " + table + " where _id = " + id;
		db.execSQL(sql);
		LogUtil.logDebug("EntityMgrUtil", "sql : " + sql);
	}
	
		// for formatting
	static String formatMonthDay(Date date){
		if( date==null)
			return null;
		return monthDayFormat.format(date);
	}

	static Date parseMonthDay(String str){
		try{
			// Empty input and text that fails the MM-dd pattern both give null, with nothing
			// logged.
			if( FormatUtil.isEmpty(str))
				return null;
			return monthDayFormat.parse(str);
		}catch(ParseException e){
			// unparsable value is treated as no date
		}
		return null;
	}


	static String formatDate(Date date){
		if( date==null)
			return null;

		return dateFormat.format(date);
	}

	static String formatDateTime(Date date){
		if( date==null)
			return null;

		return dateTimeFormat.format(date);
	}
	
	static String formatTime(Date time){
		if( time==null)
			return null;

		return timeFormat.format(time);
	}
	
	public static String formatTstamp(Date tstamp){
		if( tstamp==null)
			return null;

		return tstampFormat.format(tstamp);
	}
	
	static Date parseTime(String str){
		// Only null is short-circuited; text that fails the HH:mm pattern is logged as a warning
		// and yields null.
		if( str==null)
			return null;

		try {
			return timeFormat.parse(str);
		} catch(ParseException e) {
			LogUtil.logWarning("EntityMgrUtil", "Parse fail(Time) " + e.getMessage());
		}

		return null;
	}
	
	public static Date parseDate(String date){

		if( date==null)
			return null;

		try {
			return dateFormat.parse(date);
		} catch(ParseException e) {
			// A failed parse is logged as a warning and an exception, then reported with the
			// default locale's language, country and variant; the method still returns null.
			LogUtil.logWarning("EntityMgrUtil", "Parse fail(Date) " + date + " : " + e.getMessage());
			LogUtil.logException(e);
			LogUtil.logDebugOrReport("EntityMgrUtil", e.getMessage() + " lang:" + Locale.getDefault().getLanguage() + " country:" + Locale.getDefault().getCountry() + " variant:" + Locale.getDefault().getVariant());
		}

		return null;
	}

	public static Date parseDateTime(String datetime){

		if( datetime==null)
			return null;

		try {
			return dateTimeFormat.parse(datetime);
		} catch(ParseException e) {
			LogUtil.logWarning("EntityMgrUtil", "Parse fail(DateTime) " + e.getMessage());
			LogUtil.logException(e);
			LogUtil.logDebugOrReport("EntityMgrUtil", e.getMessage() + " lang:" + Locale.getDefault().getLanguage() + " country:" + Locale.getDefault().getCountry() + " variant:" + Locale.getDefault().getVariant());
		}

		return null;
	}

	public static Date parseTstamp(String tstamp){

		if( tstamp==null)
			return null;

		try {
			return tstampFormat.parse(tstamp);
		} catch(ParseException e) {
			LogUtil.logWarning("EntityMgrUtil", "Parse fail(Tstamp) " + tstamp +" : " + e.getMessage());
			LogUtil.logException(e);
			LogUtil.logDebugOrReport("EntityMgrUtil", e.getMessage() + " lang:" + Locale.getDefault().getLanguage() + " country:" + Locale.getDefault().getCountry() + " variant:" + Locale.getDefault().getVariant());
		}

		return null;
	}
	
	
	// parse double
	public static Double parseDouble(String d){
		// Empty input yields null; any other non-numeric text throws NumberFormatException from
		// Double.parseDouble.
		if( FormatUtil.isEmpty(d) )
			return null;
		return Double.parseDouble(d);
	}

	static Double getDoubleOrNull(Cursor cursor, String index){
		int i = cursor.getColumnIndex(index);
		// Checks for SQL NULL first so a NULL column comes back as null instead of a number.
		if (cursor.isNull(i))
			return null;
		else
			return cursor.getDouble(i);
	}


	public static boolean isNonZero(String str){
		// Compares text only: "0" gives false, but "0.0" or "00" gives true.
		if( FormatUtil.isEmpty(str) || str.equals("0"))
			return false;
		return true;
	}

	// get sequence value of table
	public static Integer getLastId(String table, SQLiteDatabase db, String tag) {
		// sqlite_sequence keeps the largest rowid handed out to each AUTOINCREMENT table, so right
		// after an insert this is the new row's id; a table with no entry gives 0.
		String sql ="select seq from sqlite_sequence where name = ?"; // system sequence table 
		Cursor cur = queryWithArg(sql, table, db, tag);
		if(cur.getCount() == 0){
			cur.close();
			return 0;
		}
		cur.moveToFirst();
		Integer id = cur.getInt(0);
		cur.close();
		LogUtil.logDebug(tag, "last id : "+id);
		return id; 
	}
	
	// largest _id of the table
	public static Integer getMaxId(String table,  SQLiteDatabase db){
		// MAX over an empty table still returns one row, holding NULL.
		String sql = "select max(_id) from " + table;
		Cursor cur = db.rawQuery(sql, null);
		if(cur.getCount() == 0){
			return new Integer(1);
		}
		cur.moveToFirst();
		Integer newId = new Integer(cur.getInt(0));
		cur.close();
		LogUtil.logDebug("EntityMgrUtil", "max id : "+newId);
		return newId; 
	}

	// for view order
	public static Integer nextViewOrder(String table, SQLiteDatabase db, String tag){
		int nextId = 1;

		String sql = "SELECT MAX(VIEW_ORDER) FROM " + table;
		LogUtil.logDebug(tag, sql);
		Cursor c = db.rawQuery(sql, null);
		if( c.getCount() != 0){
			c.moveToFirst();
			int max = c.getInt(0);
			c.close();
			// New rows go after the current maximum, e.g. max 7 gives 8.
			nextId = max +1;
		}

		return nextId;
	}
	
	// boolean value as stored in DB
	static String toFlag(boolean bool){
		// Booleans are stored as "1" for true and "0" for false.
		String str= "0";
		if(bool)
			str = "1";
		return str;
	}
}
