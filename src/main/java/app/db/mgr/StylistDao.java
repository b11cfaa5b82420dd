/*
 * Reads and writes STYLIST rows as WeeklySchedule objects: a name, a view order, a working flag
 * with start and end times for each weekday, and register, update and delete timestamps. Every
 * read goes through fromCursor, so each select lists the same columns. Writes convert flags with
 * toFlag and times with formatTime, the reverse of the parsing in fromCursor. Each write method
 * reloads EntityCache.loadStylists after changing the table, so cached lists stay in step with the
 * database. A soft delete is a non-null DELETE_TSTAMP written through update, which findActive
 * filters out, while delete removes the row.
 */
package app.db.mgr;

import android.database.Cursor;

import au.com.alrirex.db.entity.WeeklySchedule;

import app.util.LogUtil;
import app.util.EntityCache;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method is static and works on the database handle from BaseDao.
 */
public class StylistDao extends BaseDao {

	/**
	 * Maps one row to a WeeklySchedule by column name, so the select list must include every column read
	 * here or getColumnIndex returns -1.
	 */
	private static WeeklySchedule fromCursor(Cursor c) {
		WeeklySchedule stylist = new WeeklySchedule();
		// Columns are looked up by name on each row, so the order of a select list does not
		// matter, only which columns it contains.
		stylist.setId(Integer.valueOf(c.getInt(c.getColumnIndex("_ID"))));
		stylist.setName(c.getString(c.getColumnIndex("NAME")));
		stylist.setViewOrder(c.getInt(c.getColumnIndex("VIEW_ORDER")));

		// Flags are stored as text and read as true through isNonZero; insert and update write
		// them back with toFlag.
		stylist.setMonFlg(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("MON_FLG"))));
		stylist.setTueFlg(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("TUE_FLG"))));
		stylist.setWedFlg(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("WED_FLG"))));
		stylist.setThuFlg(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("THU_FLG"))));
		stylist.setFriFlg(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("FRI_FLG"))));
		stylist.setSatFlg(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("SAT_FLG"))));
		stylist.setSunFlg(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("SUN_FLG"))));

		// Day times, and the timestamps below, are parsed from text, so the write side must store
		// what formatTime and formatTstamp produce.
		stylist.setMonStart(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("MON_START"))));
		stylist.setMonEnd(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("MON_END"))));
		
		stylist.setTueStart(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("TUE_START"))));
		stylist.setTueEnd(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("TUE_END"))));
		stylist.setWedStart(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("WED_START"))));
		stylist.setWedEnd(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("WED_END"))));
		
		stylist.setThuStart(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("THU_START"))));
		stylist.setThuEnd(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("THU_END"))));
		stylist.setFriStart(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("FRI_START"))));
		stylist.setFriEnd(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("FRI_END"))));

		stylist.setSatStart(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("SAT_START"))));
		stylist.setSatEnd(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("SAT_END"))));
		stylist.setSunStart(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("SUN_START"))));
		stylist.setSunEnd(EntityMgrUtil.parseTime(c.getString(c.getColumnIndex("SUN_END"))));

		stylist.setRegisterTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
		stylist.setUpdateTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("UPDATE_TSTAMP"))));
		stylist.setDeleteTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("DELETE_TSTAMP"))));
		return stylist;
	}
	
	/**
	 * Moves a to b's view order, shifting the stylists in between, then reloads the cache so list
	 * order reflects the move.
	 */
	public static void moveViewOrder(WeeklySchedule a, WeeklySchedule b) {
		// The cache reload comes after the reorder so cached lists pick up the new VIEW_ORDER
		// values.
		EntityMgrUtil.moveViewOrder(a, b, "STYLIST", database);
		// reload cache
		EntityCache.loadStylists();
	}
	
	/**
	 * Removes the row outright, so even findAll stops returning it; a soft delete goes through
	 * update with DELETE_TSTAMP set.
	 */
	public static void delete(WeeklySchedule stylist) {
		database.execSQL("DELETE FROM STYLIST WHERE _ID =?", 
				new String[] { stylist.getId().toString() });
		EntityCache.loadStylists();
		LogUtil.logDebug("StylistMgr", "Stylist deleted : " + stylist.getName() + " " + stylist.getId());
	}
	
	/**
	 * Appends the stylist after all others. The caller's view order and id are ignored, VIEW_ORDER
	 * comes from nextViewOrder, and both REGISTER_TSTAMP and UPDATE_TSTAMP get the local time.
	 */
	public static void insert(WeeklySchedule stylist) {
		// The 23 placeholders bind, in array order, the name, the view order, seven day flags and
		// fourteen start and end times. Adding a column means changing the column list, the
		// placeholders and the array together.
		database.execSQL("INSERT INTO STYLIST(" +
							"NAME , " +
							"VIEW_ORDER , " +
							"MON_FLG ," +
							"TUE_FLG ," +
							"WED_FLG ," +
							"THU_FLG ," +
							"FRI_FLG ," +
							"SAT_FLG ," +
							"SUN_FLG ," +
							"MON_START ," +
							"MON_END ," +
							"TUE_START ," +
							"TUE_END ," +
							"WED_START ," +
							"WED_END ," +
							"THU_START ," +
							"THU_END ," +
							"FRI_START ," +
							"FRI_END ," +
							"SAT_START ," +
							"SAT_END ," +
							"SUN_START ," +
							"SUN_END ," + "UPDATE_TSTAMP," + "REGISTER_TSTAMP" +
						") VALUES (" +
							"?,?" + 
							",?,?,?,?,?,?,?" + 
							",?,?,?,?,?,?,?" + 
							",?,?,?,?,?,?,?" +
							", datetime('now', 'localtime'), datetime('now', 'localtime')" +
						")",
						new String[] {
							stylist.getName(),
							FormatUtil.integerToString(EntityMgrUtil.nextViewOrder("STYLIST", database, "StylistMgr")),
							EntityMgrUtil.toFlag(stylist.isMonFlg()),
							EntityMgrUtil.toFlag(stylist.isTueFlg()),
							EntityMgrUtil.toFlag(stylist.isWedFlg()),
							EntityMgrUtil.toFlag(stylist.isThuFlg()),
							EntityMgrUtil.toFlag(stylist.isFriFlg()),
							EntityMgrUtil.toFlag(stylist.isSatFlg()),
							EntityMgrUtil.toFlag(stylist.isSunFlg()),
							EntityMgrUtil.formatTime(stylist.getMonStart()),
							EntityMgrUtil.formatTime(stylist.getMonEnd()),
							EntityMgrUtil.formatTime(stylist.getTueStart()),
							EntityMgrUtil.formatTime(stylist.getTueEnd()),
							EntityMgrUtil.formatTime(stylist.getWedStart()),
							EntityMgrUtil.formatTime(stylist.getWedEnd()),
							EntityMgrUtil.formatTime(stylist.getThuStart()),
							EntityMgrUtil.formatTime(stylist.getThuEnd()),
							EntityMgrUtil.formatTime(stylist.getFriStart()),
							EntityMgrUtil.formatTime(stylist.getFriEnd()),
							EntityMgrUtil.formatTime(stylist.getSatStart()),
							EntityMgrUtil.formatTime(stylist.getSatEnd()),
							EntityMgrUtil.formatTime(stylist.getSunStart()),
							EntityMgrUtil.formatTime(stylist.getSunEnd())
		});
		EntityCache.loadStylists();
		// The new id is read back as the table's largest _ID and stored on the argument, which is
		// the only way the caller learns it.
		stylist.setId(EntityMgrUtil.getMaxId("STYLIST", database));
		LogUtil.logDebugFormat("StylistMgr", "Stylist registered : %s %d", stylist.getName(), stylist.getId());
	}

	/**
	 * Returns the stylist with this _ID, soft-deleted or not, or null when no row matches.
	 */
	public static WeeklySchedule findById(Integer id) {
		// The select list must name every column fromCursor reads; findActive and findAll repeat
		// the same list.
		final String SQL_QUERY = " select " +
				"_id, " + 
				" name, " + " VIEW_ORDER, " +
				 "MON_FLG," + 
				 "TUE_FLG," +
				 "WED_FLG," +
				 "THU_FLG," +
				 "FRI_FLG," +
				 "SAT_FLG," +
				 "SUN_FLG, " +
				 "MON_START, " + "MON_END, " +
				 "TUE_START, " + "TUE_END, " +
				 "WED_START, " + "WED_END, " +
				 "THU_START, " + "THU_END, " +
				 "FRI_START, " + "FRI_END, " +
				 "SAT_START, " + "SAT_END, " +
				 "SUN_START, " + "SUN_END," +
				"register_tstamp, update_tstamp, delete_tstamp" +
				 " " +
				" from stylist " +
				" where _ID = ? ";
		Cursor c = EntityMgrUtil.queryById(SQL_QUERY, id, database, "StylistMgr");
		try {
			// An empty cursor gives null, and the finally block closes the cursor on both returns
			// and if fromCursor throws.
			if (c.moveToFirst()) {
				return fromCursor(c);
			} else {
				return null;
			}
		} finally {
			if (c != null) c.close();
		}
	}
	
	/**
	 * Lists stylists with no DELETE_TSTAMP by ascending VIEW_ORDER. With no rows the loop never
	 * runs and the list is empty.
	 */
	public static List<WeeklySchedule> findActive() {
		final String SQL_QUERY = " select " +
				"_id, " + 
				" name, " + " VIEW_ORDER, " +
				 "MON_FLG," + 
				 "TUE_FLG," +
				 "WED_FLG," +
				 "THU_FLG," +
				 "FRI_FLG," +
				 "SAT_FLG," +
				 "SUN_FLG, " +
				 "MON_START, " + "MON_END, " +
				 "TUE_START, " + "TUE_END, " +
				 "WED_START, " + "WED_END, " +
				 "THU_START, " + "THU_END, " +
				 "FRI_START, " + "FRI_END, " +
				 "SAT_START, " + "SAT_END, " +
				 "SUN_START, " + "SUN_END," +
				"register_tstamp, update_tstamp, delete_tstamp" +
				 " " +
				" from stylist " +
				" where delete_tstamp is null order by VIEW_ORDER asc";

		Cursor c = database.rawQuery(SQL_QUERY, null);
		List<WeeklySchedule> list = new ArrayList<WeeklySchedule>();
		c.moveToFirst();
		while(!c.isAfterLast()) {
			list.add(fromCursor(c));
			c.moveToNext();
		}
		c.close();
		LogUtil.logDebug("StylistMgr", "stylist list size " + list.size());
		return list;
	}
	
	/**
	 * Same as findActive, except that soft-deleted stylists are included.
	 */
	public static List<WeeklySchedule> findAll() {
		final String SQL_QUERY = " select " +
				"_id, " + 
				" name, " + " VIEW_ORDER, " +
				 "MON_FLG," + 
				 "TUE_FLG," +
				 "WED_FLG," +
				 "THU_FLG," +
				 "FRI_FLG," +
				 "SAT_FLG," +
				 "SUN_FLG, " +
				 "MON_START, " + "MON_END, " +
				 "TUE_START, " + "TUE_END, " +
				 "WED_START, " + "WED_END, " +
				 "THU_START, " + "THU_END, " +
				 "FRI_START, " + "FRI_END, " +
				 "SAT_START, " + "SAT_END, " +
				 "SUN_START, " + "SUN_END," +
				"register_tstamp, update_tstamp, delete_tstamp" +
				 " " +
				" from stylist " +
				" order by VIEW_ORDER asc";

		Cursor c = database.rawQuery(SQL_QUERY, null);
		List<WeeklySchedule> list = new ArrayList<WeeklySchedule>();
		c.moveToFirst();
		while(!c.isAfterLast()) {
			list.add(fromCursor(c));
			c.moveToNext();
		}
		c.close();
		return list;
	}
	
	
	/**
	 * Writes every editable column from the object, so a stale VIEW_ORDER or DELETE_TSTAMP on it
	 * overwrites the stored value. REGISTER_TSTAMP is kept and UPDATE_TSTAMP is set to the local
	 * time.
	 */
	public static void update(WeeklySchedule stylist) {
		// The array binds the 24 SET values in column order, then the _ID for the WHERE clause.
		database.execSQL("UPDATE STYLIST SET " + "NAME = ?, " + "VIEW_ORDER = ?, " + 
							"MON_FLG = ?," +
							"TUE_FLG = ?," +
							"WED_FLG = ?," +
							"THU_FLG = ?," +
							"FRI_FLG = ?," +
							"SAT_FLG = ?," +
							"SUN_FLG = ?," +
							"MON_START = ?," +
							"MON_END = ?," +
							"TUE_START = ?," +
							"TUE_END = ?," +
							"WED_START = ?," +
							"WED_END = ?," +
							"THU_START = ?," +
							"THU_END = ?," +
							"FRI_START = ?," +
							"FRI_END = ?," +
							"SAT_START = ?," +
							"SAT_END = ?," +
							"SUN_START = ?," +
							"SUN_END = ?," +
							"UPDATE_TSTAMP = datetime('now', 'localtime'), " +
							"DELETE_TSTAMP = ? " +
							 " WHERE _ID =?", new String[] {
											stylist.getName(),
											stylist.getViewOrder().toString(),
											EntityMgrUtil.toFlag(stylist.isMonFlg()),
											EntityMgrUtil.toFlag(stylist.isTueFlg()),
											EntityMgrUtil.toFlag(stylist.isWedFlg()),
											EntityMgrUtil.toFlag(stylist.isThuFlg()),
											EntityMgrUtil.toFlag(stylist.isFriFlg()),
											EntityMgrUtil.toFlag(stylist.isSatFlg()),
											EntityMgrUtil.toFlag(stylist.isSunFlg()),
											EntityMgrUtil.formatTime(stylist.getMonStart()),
											EntityMgrUtil.formatTime(stylist.getMonEnd()),
											EntityMgrUtil.formatTime(stylist.getTueStart()),
											EntityMgrUtil.formatTime(stylist.getTueEnd()),
											EntityMgrUtil.formatTime(stylist.getWedStart()),
											EntityMgrUtil.formatTime(stylist.getWedEnd()),
											EntityMgrUtil.formatTime(stylist.getThuStart()),
											EntityMgrUtil.formatTime(stylist.getThuEnd()),
											EntityMgrUtil.formatTime(stylist.getFriStart()),
											EntityMgrUtil.formatTime(stylist.getFriEnd()),
											EntityMgrUtil.formatTime(stylist.getSatStart()),
											EntityMgrUtil.formatTime(stylist.getSatEnd()),
											EntityMgrUtil.formatTime(stylist.getSunStart()),
											EntityMgrUtil.formatTime(stylist.getSunEnd()),
											EntityMgrUtil.formatTstamp(stylist.getDeleteTstamp()), stylist.getId().toString() });
		// The cache is reloaded after each update, including a soft delete, so cached stylist
		// lists match the table.
		EntityCache.loadStylists();
		LogUtil.logDebug("StylistMgr", "Stylist updated : " + stylist.getName() + " " + stylist.getId());
	}
}
