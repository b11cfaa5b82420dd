/*
 * Reads and writes the SERVICE_MENU rows that link a booking to service menu masters, using the
 * `database` inherited from DbHolder. An insert stamps the row with SQLite's local time. A delete
 * clears every row of one booking. findUsages returns the links that point at one master.
 */
package app.db.mgr;

import android.database.Cursor;

import app.util.FormatUtil;
import app.util.LogUtil;
import au.com.alrirex.db.entity.BookingServiceMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for SERVICE_MENU rows, the service menus chosen for a booking.
 */
public class ServiceMenuQuery extends DbHolder {

	private static final String TAG = "ServiceMenuQuery";

	public static void insertServiceMenu(BookingServiceMenu menu) {
		// The two IDs go in as bound string arguments. The timestamp comes from SQLite at insert
		// time, so it is the device's local clock and not a value held by the entity.
		database.execSQL("INSERT INTO SERVICE_MENU (BOOKING_ID, SERVICE_MENU_MASTER_ID, REGISTER_TSTAMP)"
				+ " VALUES (?, ?, datetime('now', 'localtime'))",
				new String[] { FormatUtil.integerToString(menu.getBookingId()), FormatUtil.integerToString(menu.getServiceMenuMasterId()) });
		LogUtil.logDebug(TAG, "service menu inserted : booking " + menu.getBookingId());
	}

	public static void deleteByBookingId(Integer bookingId) {
		// bookingId must not be null, since toString() is called on it.
		database.execSQL("DELETE FROM SERVICE_MENU WHERE BOOKING_ID = ?", new String[] { bookingId.toString() });
	}

	// bookings that use the service menu master
	public static List<BookingServiceMenu> findUsages(Integer serviceMenuId) {
		Cursor c = EntityMgrUtil.queryById("SELECT BOOKING_ID, SERVICE_MENU_MASTER_ID FROM SERVICE_MENU WHERE SERVICE_MENU_MASTER_ID = ?",
				serviceMenuId, database, TAG);
		List<BookingServiceMenu> list = new ArrayList<>();
		// Each row becomes an entity holding only the two selected IDs. No rows gives an empty
		// list.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			BookingServiceMenu menu = new BookingServiceMenu();
			menu.setBookingId(FormatUtil.parseInteger(c.getString(0)));
			menu.setServiceMenuMasterId(FormatUtil.parseInteger(c.getString(1)));
			list.add(menu);
		}
		// The entities already hold copies of the values, so the cursor can be closed before the
		// list is returned.
		c.close();
		return list;
	}
}
