/*
 * Stores and reads the SERVICED_PET rows that link a booking to a pet. Both finders filter
 * baseQuery and build each BookingPet through fromCursor, which looks up the pet and booking by
 * id. Reads and inserts both drop links whose pet cannot be found.
 */
package app.db.mgr;

import android.database.Cursor;

import app.util.LogUtil;
import app.util.FormatUtil;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingPet;
import au.com.alrirex.db.entity.Pet;

import java.util.ArrayList;
import java.util.List;

public class ServicedPetMgr extends BaseDao {
	
	/**
	 * fromCursor reads each of these columns by name, so the two must stay in step.
	 */
	public static String baseQuery  = "SELECT _ID,BOOKING_ID, PET_ID, UPDATE_TSTAMP, REGISTER_TSTAMP" + 
				" FROM SERVICED_PET ";
	
	// Returns null when the referenced pet no longer exists
	public static BookingPet fromCursor(Cursor cursor){
		BookingPet bp = new BookingPet();
		Integer bookingId, petId;
		
		bp.setId(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("_ID"))));
		bookingId = FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("BOOKING_ID")));
		petId = FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("PET_ID")));
		bp.setRegisterTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("REGISTER_TSTAMP"))));
		bp.setUpdateTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("UPDATE_TSTAMP"))));

		// The pet is looked up before the booking, so a row with a missing pet returns without
		// querying its booking.
		Pet pet = PetDao.findPetById(petId);
		if(pet == null) return null;
		
		bp.setBooking(BookingMgr.getBookingById(bookingId));
		bp.setPet(pet);
		return bp;
	}
	
	public static void deleteServicedPet(BookingPet p){
		// Removes one link by its own _ID, so p must carry an id, such as one filled in by
		// fromCursor.
		database.execSQL("DELETE from SERVICED_PET where _ID = ? ", new String[]{p.getId().toString()});
		LogUtil.logDebug("ServicedPetMgr", "SERVICED_Pet deleted : " + p.getId());
	}
	
	public static void deleteByBooking(Booking b){
		// Removes every link of the booking at once, and the log line records the booking id.
		database.execSQL("DELETE from SERVICED_PET where BOOKING_ID = ? ", new String[]{b.getId().toString()});
		LogUtil.logDebug("ServicedPetMgr", "SERVICED_Pet deleted : " + b.getId());
	}
	
	public static void insert(BookingPet bp){

		if(PetDao.findPetById(bp.getPet().getId()) == null){
			LogUtil.logDebugFormat("ServicedPetMgr","no pet found : skipping insert serviced pet %d", bp.getPet().getId());
		}else{	
			// Both timestamps come from SQLite's local clock in one statement, so a new row starts
			// with equal stamps.
			database.execSQL("INSERT INTO SERVICED_PET("
					+ "BOOKING_ID, PET_ID, UPDATE_TSTAMP,REGISTER_TSTAMP) "
					+ "VALUES (?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))",
					new String[]{bp.getBooking().getId().toString()
					,bp.getPet().getId().toString()});
			LogUtil.logDebug("ServicedPetMgr", "Serviced_Pet registered : petid " + bp.getPet().getId());
		}
	}

	public static List<BookingPet> findByBooking(Integer bookingId){
		Cursor cursor = EntityMgrUtil.queryById(baseQuery + " where booking_id = ? order by _id asc", bookingId, database, "ServicedPetMgr");
		List<BookingPet> list = new ArrayList<>();
		// Rows with a missing pet come back null and are skipped, so three matches with one
		// missing pet give two entries.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			BookingPet bp = fromCursor(cursor);
			if(bp != null) list.add(bp);			
		}
		cursor.close();
		return list;
	}
	
	public static List<BookingPet> findByPet(Integer petId){
		Cursor cursor = EntityMgrUtil.queryById(baseQuery + " where pet_id = ? order by _id asc", petId, database, "ServicedPetMgr");
		List<BookingPet> list = new ArrayList<>();
		// Every row here shares petId, so if that pet is gone the list comes back empty.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			BookingPet bp = fromCursor(cursor);
			if(bp != null) list.add(bp);			
		}
		cursor.close();
		return list;
	}
}
