/*
 * Stores online booking requests in ONLINE_BOOKING and reads them back as Booking2 entities.
 * fromCursor maps rows produced by selectSql, which left-joins STYLIST to supply a stylist name.
 * insert and update use bound parameters, shorten text fields with truncate, and stamp times with
 * SQLite's local clock. findByRequestDate lists requests newest first, optionally within a day
 * range, and delete removes a single row by id.
 */
package app.db.mgr;

import android.database.Cursor;

import au.com.alrirex.db.entity.Booking2;
import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OnlineBookingMgr extends DbHolder {

	private static final String TAG = "OnlineBookingMgr";

	/**
	 * Both tables have a NAME column, so the booking's columns are table-qualified and the
	 * stylist's name is aliased STYLIST_NAME; this lets fromCursor read each one by its own name.
	 */
	public static String selectSql = "SELECT "
			+ " ONLINE_BOOKING._ID, "
			+ " BOOKING_ID,"
			+ " ONLINE_BOOKING.NAME , "
			+ "ONLINE_BOOKING.EMAIL , "
			+ "ONLINE_BOOKING.PHONE , "
			+ "ONLINE_BOOKING.MEMO , "
			+ "BOOKING_DATETIME , "
			+ "REQUEST_DATETIME, "
			+ " STYLIST_ID , "
			+ "STYLIST.NAME as STYLIST_NAME,"
			+ " SERVICE_MENU_IDS, "
			+ "ONLINE_BOOKING.UPDATE_TSTAMP, ONLINE_BOOKING.REGISTER_TSTAMP FROM ONLINE_BOOKING"
			+ " left outer join STYLIST on ONLINE_BOOKING.STYLIST_ID = STYLIST._ID ";

	/**
	 * Order matters here: the stylist id is set before isWalkIn is consulted, and when isWalkIn is
	 * true STYLIST_NAME is not read, so the name stays unset.
	 */
	public static Booking2 fromCursor(Cursor cursor){
		Booking2 e = new Booking2();
		// id
		Integer id = FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("_ID")));
		e.setId(id);
		Integer bookingId = FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("BOOKING_ID")));
		e.setBookingId(bookingId);
		Integer stylistId = FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("STYLIST_ID")));
		e.setStylistId(stylistId);
		// get stylist name using join, 
		if(!e.isWalkIn()){
			String stylistName = cursor.getString(cursor.getColumnIndex("STYLIST_NAME"));
			e.setStylistName(stylistName);
		}
		// name, 
		String customerName = cursor.getString(cursor.getColumnIndex("NAME"));
		e.setName(customerName);
		//  email... phone.....
		String email = cursor.getString(cursor.getColumnIndex("EMAIL"));
		e.setEmail(email);
		String phone = cursor.getString(cursor.getColumnIndex("PHONE"));
		e.setPhone(phone);
		String memo = cursor.getString(cursor.getColumnIndex("MEMO"));
		e.setMemo(memo);
		// set date first then add service menu
		Date date =  EntityMgrUtil.parseDateTime(cursor.getString(cursor.getColumnIndex("BOOKING_DATETIME")));
		String serviceMenuIds = cursor.getString(cursor.getColumnIndex("SERVICE_MENU_IDS"));
		// The booking datetime reaches the entity only through applyServiceMenus, together with
		// the stored menu id string, because no separate setter is called for it here.
		e.applyServiceMenus(serviceMenuIds, date);
		// request datetime
		Date requestDateTime = EntityMgrUtil.parseDateTime(cursor.getString(cursor.getColumnIndex("REQUEST_DATETIME")));
		e.setRequestDateTime(requestDateTime);
		LogUtil.logDebugFormat(OnlineBookingMgr.class.getSimpleName(), "request time %s", e.getRequestDateTime());
		// update date
		Date updateDate = EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("UPDATE_TSTAMP")));
		e.setUpdateTstamp(updateDate);
		// register date
		Date registerDate = EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("REGISTER_TSTAMP")));
		e.setRegisterTstamp(registerDate);
		return e;
	}

	public static void delete(Booking2 entity){
		// The id is bound as a string parameter, so getId must be non-null.
		database.execSQL("DELETE from ONLINE_BOOKING where _ID = ? ", new String[]{entity.getId().toString()});
		LogUtil.logDebug(TAG, "ONLINE_BOOKING deleted : "+entity.getId());
	}

	public static void insert (Booking2 entity){
		// _ID is not listed, so the database assigns it. Both timestamps come from datetime('now',
		// 'localtime') rather than from the entity.
		String sql ="INSERT INTO ONLINE_BOOKING "
				+ "( BOOKING_ID, "
				+ "NAME , "
				+ "EMAIL , "
				+ "PHONE , "
				+ "MEMO , "
				+ "BOOKING_DATETIME , "
				+ "REQUEST_DATETIME , "
				+ "STYLIST_ID , "
				+ "SERVICE_MENU_IDS, "
				+ " UPDATE_TSTAMP, "
				+ " REGISTER_TSTAMP )"
				+ " VALUES ( ?, ?, ?, ?, ?, ?, ?, ?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))";
		// Nine values fill the nine ? placeholders in column order. Name and email are cut to 40
		// characters, phone to 20 and memo to 256.
		database.execSQL(sql,new String[]{FormatUtil.integerToString(entity.getBookingId()), truncate(entity.getName(),40), truncate(entity.getEmail(),40),
				truncate(entity.getPhone(),20), truncate(entity.getMemo(),256), EntityMgrUtil.formatDateTime(entity.getBookingDateTime()), EntityMgrUtil.formatDateTime(entity.getRequestDateTime()),
				FormatUtil.integerToString(entity.getStylistId()), entity.getServiceMenuIds()});
		// set id after insert
		int id = EntityMgrUtil.getLastId("ONLINE_BOOKING", database, TAG);
		entity.setId(id);
		LogUtil.logDebug(TAG, "online booking registered : id : " + entity.getId());
	}

	public static List<Booking2> findByRequestDate(Date startDate, Date endDate){
		String sql = selectSql;
		// If either date is null, no range is applied and all requests are returned. Otherwise the
		// bounds run from 00:00 of the start day to 23:59 of the end day.
		if((startDate != null) && (endDate != null)){
			sql += " WHERE REQUEST_DATETIME >= '"+EntityMgrUtil.formatDate(startDate)+" 00:00' "
					+ " AND REQUEST_DATETIME <= '"+EntityMgrUtil.formatDate(endDate)+" 23:59' ";
		}
		sql += " ORDER BY REQUEST_DATETIME DESC";
		Cursor cursor = database.rawQuery(sql, null);
		List<Booking2> bookingList = new ArrayList<Booking2>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			Booking2 booking = fromCursor(cursor);
			bookingList.add(booking);
			cursor.moveToNext();
		}
		cursor.close();
		return bookingList;
	}

	/**
	 * Returns at most limit characters: "abcdef" with limit 4 gives "abcd", and a string of
	 * exactly limit length comes back with the same text. Input that FormatUtil.isEmpty accepts is
	 * returned unchanged.
	 */
	static String truncate(String input, int limit){
		if(FormatUtil.isEmpty(input)){
			return input;
		}
		if(input.length() < limit){
			return input;
		} else {
			return input.substring(0, limit);
		}
	}

	/**
	 * Rewrites every stored column except REGISTER_TSTAMP and refreshes UPDATE_TSTAMP. The tenth
	 * parameter is the id for the WHERE clause, so getId must be non-null.
	 */
	public static void update (Booking2 entity){
		String sql ="UPDATE ONLINE_BOOKING SET "
				+ "BOOKING_ID = ?, "
				+ "NAME = ? , "
				+ "EMAIL = ? , "
				+ "PHONE = ? , "
				+ "MEMO = ? , "
				+ "BOOKING_DATETIME = ? , "
				+ "REQUEST_DATETIME = ? , "
				+ "STYLIST_ID = ? , "
				+ "SERVICE_MENU_IDS = ?, "
				+ " UPDATE_TSTAMP =  datetime('now', 'localtime') "
				+ "WHERE _ID = ?";
		database.execSQL(sql,new String[]{FormatUtil.integerToString(entity.getBookingId()), truncate(entity.getName(),40), truncate(entity.getEmail(),40), 
				truncate(entity.getPhone(),20), truncate(entity.getMemo(),256), EntityMgrUtil.formatDateTime(entity.getBookingDateTime()), EntityMgrUtil.formatDateTime(entity.getRequestDateTime()),
				FormatUtil.integerToString(entity.getStylistId()), entity.getServiceMenuIds(), entity.getId().toString()});
		LogUtil.logDebug(TAG, "online booking  : id : " + entity.getId());
	}

}
