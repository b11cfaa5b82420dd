package app.db.mgr;

import android.database.Cursor;

import app.util.LogUtil;
import au.com.alrirex.db.entity.StylistDayOff;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAY_OFF rows are keyed by stylist and date. Deletions match on both.
 */
public class DayOffMgr extends DbHolder {
	private static StylistDayOff fromCursor(Cursor c) {
		StylistDayOff entity = new StylistDayOff();
		entity.setStylistId(c.getInt(c.getColumnIndex("STYLIST_ID")));
		entity.setOffDate(EntityMgrUtil.parseDate(c.getString(c.getColumnIndex("OFF_DATE"))));
		entity.setRegisterTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
		return entity;
	}

	/**
	 * Groups the dates of every stylist by id. The -20 shared entries become their own key. The
	 * cursor is closed before returning.
	 */
	public static Map<Integer, List<Date>> listOffDatesByStylist() {
		Cursor c = database.rawQuery(
				" SELECT " +
						" STYLIST_ID, OFF_DATE, REGISTER_TSTAMP" +
						" FROM DAY_OFF ", null);

		Map<Integer, List<Date>> dayOffDates = new HashMap<Integer, List<Date>>();
		while(c.moveToNext()) {
			StylistDayOff entity = DayOffMgr.fromCursor(c);
			List<Date> offDateList = dayOffDates.get(entity.getStylistId());
			if(offDateList == null) {
				offDateList = new ArrayList<Date>();
				dayOffDates.put(entity.getStylistId(), offDateList);
			}
			offDateList.add(entity.getOffDate());
		}
		c.close();

		return dayOffDates;
	}

	public static void deleteOne(StylistDayOff entity) {
		String[] args = new String[]{entity.getStylistId().toString(), EntityMgrUtil.formatDate(entity.getOffDate())};
		LogUtil.logDebugFormat("DayOffMgr", "delete : %s", args.toString());
		database.execSQL("DELETE FROM DAY_OFF WHERE STYLIST_ID = ? and OFF_DATE = ?", args);
	}

	public static void deleteByStylist(Integer stylistId) {
		LogUtil.logDebugFormat("DayOffMgr", "delete : %s %s",
				"DELETE FROM DAY_OFF WHERE STYLIST_ID = ?", stylistId.toString());
		database.execSQL("DELETE FROM DAY_OFF WHERE STYLIST_ID = ?", new Object[]{stylistId});
	}

	public static void insert(StylistDayOff entity) {
		database.execSQL("INSERT INTO DAY_OFF"
				+ "("
				+ " STYLIST_ID,"
				+ " OFF_DATE,"
				+ " REGISTER_TSTAMP) "
				+ " VALUES(?,?,datetime('now', 'localtime'))",
				new Object[]{
						entity.getStylistId(),
						EntityMgrUtil.formatDate(entity.getOffDate())
				});
	}

	public static List<StylistDayOff> queryDayOffs(Integer stylistId, boolean withSharedList, Date fromDate, Date toDate) {
		String sql = " SELECT " +
				" STYLIST_ID, OFF_DATE, REGISTER_TSTAMP" +
				" FROM DAY_OFF" +
				" WHERE STYLIST_ID = ? ";

		if(withSharedList) {
			// stylist id -20 holds the days off of the whole salon
			sql = " SELECT " +
					" STYLIST_ID, OFF_DATE, REGISTER_TSTAMP" +
					" FROM DAY_OFF" +
					" WHERE (STYLIST_ID = ? " +
					" OR STYLIST_ID = -20)";
		}

		// The range applies only when both bounds are given, and it includes both ends. Dates are
		// compared as formatted strings. When the -20 rows are included, the stylist condition is
		// grouped, so the range applies to both the stylist's rows and the -20 rows.
		if(fromDate != null && toDate != null) {
			sql +=  " AND OFF_DATE >= '" + EntityMgrUtil.formatDate(fromDate) +"'" +
					" AND OFF_DATE <= '" + EntityMgrUtil.formatDate(toDate) + "' ";
		}

		sql += " ORDER BY OFF_DATE DESC";
		Cursor c = EntityMgrUtil.query(sql, new String[]{stylistId.toString()}, database,"DayOffMgr");

		List<StylistDayOff> dayOffList = new ArrayList<StylistDayOff>();
		while (c.moveToNext()) {
			StylistDayOff entity = DayOffMgr.fromCursor(c);
			dayOffList.add(entity);
		}
		c.close();

		LogUtil.logDebugFormat("DayOffMgr", "dayOffList size %d", dayOffList.size());

		return dayOffList;
	}

	public static List<StylistDayOff> listDayOffs(Integer stylistId, boolean withSharedList) {
		return queryDayOffs(stylistId, withSharedList, null, null);
	}

}
