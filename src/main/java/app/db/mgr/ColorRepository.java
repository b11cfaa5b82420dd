/*
 * Reads, adds and removes the colour mixes stored for bookings in HAIR_COLOR, and collects the
 * colours and tones entered so far. Rows are keyed by booking id and mapped field by field from a
 * cursor, and each cursor is closed before the result is returned.
 */
package app.db.mgr;

import android.database.Cursor;

import app.util.FormatUtil;
import app.util.LogUtil;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.ColorMix;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for HAIR_COLOR rows, the colour mixes recorded for a booking.
 */
public class ColorRepository extends DbHolder {

	private static final String TAG = "ColorRepository";

	public static List<ColorMix> findByBookingId(Integer bookingId) {
		// Sorting by _ID gives a booking's mixes back in the same order on every read.
		Cursor c = EntityMgrUtil.queryById("SELECT _ID, BOOKING_ID, COLOR, TONE, RATIO, UPDATE_TSTAMP, REGISTER_TSTAMP"
				+ " FROM HAIR_COLOR WHERE BOOKING_ID = ? ORDER BY _ID", bookingId, database, TAG);
		List<ColorMix> list = new ArrayList<>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			ColorMix color = new ColorMix();
			color.setId(c.getInt(c.getColumnIndex("_ID")));
			// Reading these as strings and then parsing keeps the entity's boxed fields; getInt or
			// getDouble would turn a null column into 0.
			color.setBookingId(FormatUtil.parseInteger(c.getString(c.getColumnIndex("BOOKING_ID"))));
			color.setColor(c.getString(c.getColumnIndex("COLOR")));
			color.setTone(c.getString(c.getColumnIndex("TONE")));
			color.setRatio(EntityMgrUtil.parseDouble(c.getString(c.getColumnIndex("RATIO"))));
			color.setUpdateTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("UPDATE_TSTAMP"))));
			color.setRegisterTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
			list.add(color);
		}
		c.close();
		return list;
	}

	public static void deleteByBooking(Booking booking) {
		// Removes every mix of the booking in one statement; the booking must have an id, since
		// getId().toString() is called on it.
		database.execSQL("DELETE FROM HAIR_COLOR WHERE BOOKING_ID = ?", new String[] { booking.getId().toString() });
	}

	public static void insertColorMix(ColorMix color) {
		// SQLite sets both timestamps to the local time of the insert; execSQL returns nothing, so
		// the new id is read back through getLastId.
		database.execSQL("INSERT INTO HAIR_COLOR (BOOKING_ID, COLOR, TONE, RATIO, UPDATE_TSTAMP, REGISTER_TSTAMP)"
				+ " VALUES (?, ?, ?, ?, datetime('now', 'localtime'), datetime('now', 'localtime'))",
				new String[] { FormatUtil.integerToString(color.getBookingId()), color.getColor(), color.getTone(),
						FormatUtil.doubleToString(color.getRatio()) });
		color.setId(EntityMgrUtil.getLastId("HAIR_COLOR", database, TAG));
		LogUtil.logDebug(TAG, "color inserted : id " + color.getId());
	}

	// colours entered before, offered as suggestions
	public static String[] getColors() {
		return distinctValues("COLOR");
	}

	// tones entered before, offered as suggestions
	public static String[] getTones() {
		return distinctValues("TONE");
	}

	// column is COLOR or TONE, never user input
	private static String[] distinctValues(String column) {
		Cursor c = database.rawQuery("SELECT DISTINCT " + column + " FROM HAIR_COLOR WHERE " + column + " IS NOT NULL AND "
				+ column + " != '' ORDER BY " + column, null);
		// Nulls and empty strings were already filtered in SQL, and DISTINCT with ORDER BY gives
		// each value once, in sorted order.
		List<String> values = new ArrayList<>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		return values.toArray(new String[0]);
	}
}
