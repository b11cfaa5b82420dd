/*
 * Manages STYLIST_COMMISSION rows, each holding a stylist's rates and thresholds with an optional
 * end date, and answers which row applies on a given day. The class loads every row into
 * cacheByStylist, keyed by stylist id, when it is initialised. insert, update, delete and
 * deleteByStylist each rebuild the whole cache after writing. query joins the stylist table and
 * sorts each stylist's rows open-ended first, then by end date from newest to oldest, and
 * findByStylistAndDate depends on that order when it walks the cached list.
 */
package app.db.mgr;

import android.database.Cursor;

import au.com.alrirex.db.entity.StylistCommission;

import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * stylist commission manager class
 */
public class StylistCommissionMgr extends DbHolder {

	// cache
	public static Map<Integer, List<StylistCommission>> cacheByStylist;
	
	static {
		// Fills the cache at class initialisation, so lookups start with the table's contents.
		refreshCache();
	}
	
	// create entity from cursor
	public static StylistCommission fromCursor(Cursor cur) {
		StylistCommission sc = new StylistCommission();
		
		sc.setId(cur.getInt(cur.getColumnIndex("_ID")));
		sc.setStylistId(cur.getInt(cur.getColumnIndex("STYLIST_ID")));
		sc.setStylistName(cur.getString(cur.getColumnIndex("NAME")));
		sc.setStylistDeleteTstamp(EntityMgrUtil.parseTstamp(cur.getString(cur.getColumnIndex("STYLIST_DELETE_TSTAMP"))));
		sc.setPrimaryRate1(cur.getDouble(cur.getColumnIndex("PRIMARY_RATE_1")));
		sc.setPrimaryRate2(EntityMgrUtil.getDoubleOrNull(cur, "PRIMARY_RATE_2"));
		sc.setPrimaryRate3(EntityMgrUtil.getDoubleOrNull(cur, "PRIMARY_RATE_3"));
		sc.setRateChangeThreshold1(EntityMgrUtil.getDoubleOrNull(cur, "RATE_CHANGE_THRESHOLD_1"));
		sc.setRateChangeThreshold2(EntityMgrUtil.getDoubleOrNull(cur, "RATE_CHANGE_THRESHOLD_2"));
		sc.setEndDate(EntityMgrUtil.parseDate(cur.getString(cur.getColumnIndex("END_DATE"))));
		sc.setRegisterTstamp(EntityMgrUtil.parseTstamp(cur.getString(cur.getColumnIndex("REGISTER_TSTAMP"))));
		sc.setUpdateTstamp(EntityMgrUtil.parseTstamp(cur.getString(cur.getColumnIndex("UPDATE_TSTAMP"))));
		sc.setDeleteTstamp(EntityMgrUtil.parseTstamp(cur.getString(cur.getColumnIndex("DELETE_TSTAMP"))));
		
		LogUtil.logDebugFormat("StylistCommissionMgr", "stylist : %s  id : %d", sc.getStylistName(), sc.getStylistId());
		return sc;
	}

	// delete
	public static void delete(StylistCommission sc) {
		EntityMgrUtil.deleteById(sc.getId(), "STYLIST_COMMISSION", database);
		// Rebuilding after the write stops findByStylistAndDate from returning the removed row.
		refreshCache();
	}

	// delete by stylist
	public static void deleteByStylist(Integer stylistId) {
		// Returns without writing or refreshing the cache when no id is given.
		if(stylistId == null) {
			return;
		}
		database.execSQL("DELETE FROM STYLIST_COMMISSION WHERE STYLIST_ID = ? ",
				new String[] {
				stylistId.toString()
				});
		refreshCache();
	}

	// insert
	public static void insert(final StylistCommission sc) {
		// The end date is written through EntityMgrUtil.formatDate, both timestamps come from
		// SQLite local time, and the new row's id is not read back.
		database.execSQL("INSERT INTO STYLIST_COMMISSION ( STYLIST_ID     ,PRIMARY_RATE_1, PRIMARY_RATE_2, PRIMARY_RATE_3, RATE_CHANGE_THRESHOLD_1,RATE_CHANGE_THRESHOLD_2,END_DATE,REGISTER_TSTAMP,UPDATE_TSTAMP)" +
				" VALUES(?,?,?,?,?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))",
				new String[] { 
				sc.getStylistId().toString(), 
				FormatUtil.doubleToString(sc.getPrimaryRate1()), 
				FormatUtil.doubleToString(sc.getPrimaryRate2()), 
				FormatUtil.doubleToString(sc.getPrimaryRate3()), 
				FormatUtil.doubleToString(sc.getRateChangeThreshold1()), 
				FormatUtil.doubleToString(sc.getRateChangeThreshold2()), 
				EntityMgrUtil.formatDate(sc.getEndDate())
		});
		
		LogUtil.logDebug("StylistCommissionMgr", "stylist commission inserted : id : " + sc.getStylistId());
		refreshCache();
	}

	// refresh cache
	private static void refreshCache() {
		// Loads every commission for every stylist, including rows with an end date or a delete
		// timestamp, and groups them in query's order, so each list stays open-ended first, then
		// newest end date first. A fresh map replaces the old one instead of being cleared in
		// place.
		List<StylistCommission> l = query(null, false);
		
		cacheByStylist = new HashMap<Integer, List<StylistCommission>>();
		for(StylistCommission sc : l) {
			List<StylistCommission> cache = cacheByStylist.get(sc.getStylistId());
			if(cache == null) {
				cache = new ArrayList<StylistCommission>();
				cacheByStylist.put(sc.getStylistId(), cache);
			}
			cache.add(sc);
		}
	}
	
	// get commission for date
	public static StylistCommission findByStylistAndDate(Integer stylistId, Date workDate) {
		// Builds the cache on demand if it is still unset.
		if(cacheByStylist == null) {refreshCache();}
		
		List<StylistCommission> scList = cacheByStylist.get(stylistId);
		if(scList == null || scList.size() == 0) {
			LogUtil.logDebugFormat("StylistCommissionMgr", "commission list for stylist %d not found", stylistId);
			return null;
		}
		
		// A missing date means the current moment.
		if(workDate == null) {
			workDate = new GregorianCalendar().getTime();
		}
		
		// A single open-ended period covers every date.
		if(scList.size() == 1 && scList.get(0).getEndDate() == null) {
			return scList.get(0);
		}
		
		// Walks the periods from newest to oldest, extending each end date by one day less one
		// millisecond so the whole end day still belongs to that period. Example with A open, B
		// ending E1 and C ending E2 before E1: a date after E1 returns A at i = 1, a date between
		// E2 and E1 returns B at i = 2, and a date on or before E2 falls through to C.
		for(int i = 0; i < scList.size(); i++) {
			Date endDate = scList.get(i).getEndDate();
			
			// check if the first period
			if(i == 0 
					&& endDate != null
					&& workDate.after(new Date(endDate.getTime() + 1000 * 60 * 60 * 24 -1))) {
				// The newest period has already ended before the date, so no commission applies.
				return null;
			}
			if(i > 0 && workDate.after(new Date(endDate.getTime() + 1000 * 60 * 60 * 24 -1))) {
				return scList.get(i - 1);   // previous period
			}
		}
		// No end date was passed, so the date falls within the oldest period, which has no lower
		// bound.
		return scList.get(scList.size() -1); 
	}
	
	// query
	public static List<StylistCommission> query(Integer stylistId, boolean activeOnly) {

		StringBuilder sb = new StringBuilder();
	
		// stylistId is written into the SQL as a number, and activeOnly keeps only open-ended
		// rows.
		if(stylistId != null) {
			sb.append(" AND STYLIST_ID = ").append(stylistId);
		}
		if(activeOnly) {
			sb.append(" AND END_DATE is NULL");
		}

		// The inner join drops commissions whose stylist row does not exist. Neither delete
		// timestamp is filtered, so callers also get deleted rows with their timestamps set. The
		// CASE key sorts NULL end dates before dated ones within each stylist.
		String sql = "SELECT STYLIST_COMMISSION._ID, STYLIST_ID     ,NAME, STYLIST.DELETE_TSTAMP AS STYLIST_DELETE_TSTAMP,PRIMARY_RATE_1, PRIMARY_RATE_2, PRIMARY_RATE_3, RATE_CHANGE_THRESHOLD_1,RATE_CHANGE_THRESHOLD_2,END_DATE,STYLIST_COMMISSION.REGISTER_TSTAMP,STYLIST_COMMISSION.UPDATE_TSTAMP, " +
				" STYLIST_COMMISSION.DELETE_TSTAMP FROM STYLIST_COMMISSION, STYLIST " + 
				" WHERE STYLIST._ID = STYLIST_ID " +
				sb.append(" ORDER BY STYLIST_ID ASC, (CASE WHEN END_DATE IS NULL THEN 1 ELSE 0 END) DESC, END_DATE DESC"); // null first, then latest date to oldest
		Cursor cur = database.rawQuery(sql, null);
		
		
		List<StylistCommission> list = new ArrayList<StylistCommission>();
		for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			list.add(fromCursor(cur));
		}
		cur.close();
		LogUtil.logDebugFormat("StylistCommissionMgr", "%s : result size %d", sql, list.size());
		return list;
	}
	
	// update
	public static void update(final StylistCommission sc) {
		// Overwrites every rate, the end date and the stylist id while keeping REGISTER_TSTAMP.
		// Both the id and the stylist id must be non-null because their toString supplies the
		// arguments.
		database.execSQL("UPDATE STYLIST_COMMISSION SET " +
				"STYLIST_ID = ?    ,PRIMARY_RATE_1 = ?, PRIMARY_RATE_2 = ?, PRIMARY_RATE_3 = ?, RATE_CHANGE_THRESHOLD_1 = ?," +
				"RATE_CHANGE_THRESHOLD_2 = ?,END_DATE = ?, UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ? ",
				new String[] { 
				sc.getStylistId().toString(), 
				FormatUtil.doubleToString(sc.getPrimaryRate1()), 
				FormatUtil.doubleToString(sc.getPrimaryRate2()), 
				FormatUtil.doubleToString(sc.getPrimaryRate3()), 
				FormatUtil.doubleToString(sc.getRateChangeThreshold1()), 
				FormatUtil.doubleToString(sc.getRateChangeThreshold2()), 
				EntityMgrUtil.formatDate(sc.getEndDate()),
				sc.getId().toString()
		});
		
		LogUtil.logDebug("StylistCommissionMgr", "stylist commission updated : id : " + sc.getStylistId());
		refreshCache();
	}
}
