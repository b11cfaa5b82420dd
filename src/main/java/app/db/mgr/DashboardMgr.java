/*
 * Keeps one dated memo per row of the DASHBOARD table as a CalendarNote. findByDate reads through
 * the shared column list and fromCursor. insert and update both write all five columns through
 * toContentValues and EntityMgrUtil.
 */
package app.db.mgr;

import android.content.ContentValues;
import android.database.Cursor;

import app.util.FormatUtil;
import au.com.alrirex.db.entity.CalendarNote;

import java.util.Date;

public class DashboardMgr extends DbHolder {

	private static final String selectSql = "SELECT " +
			FormatUtil.join(new String[] {
					"_ID",
					"DATE",
					"MEMO",
					"UPDATE_TSTAMP",
					"REGISTER_TSTAMP"}
					, ", ") + " FROM DASHBOARD";

	private static CalendarNote fromCursor(Cursor c) {
		CalendarNote entity = new CalendarNote();
		entity.setId(c.getInt(c.getColumnIndex("_ID")));
		entity.setDate(EntityMgrUtil.parseDate(c.getString(c.getColumnIndex("DATE"))));
		entity.setMemo(c.getString(c.getColumnIndex("MEMO")));
		entity.setRegisterTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
		entity.setUpdateTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("UPDATE_TSTAMP"))));
		return entity;
	}

	/**
	 * The id and both timestamps come from the note rather than from SQLite, so callers set them
	 * before insert. An update also rewrites REGISTER_TSTAMP with whatever the note holds.
	 */
	private static ContentValues toContentValues(CalendarNote note) {
		ContentValues values = new ContentValues();
		values.put("_ID", note.getId());
		values.put("MEMO", note.getMemo());
		values.put("DATE", EntityMgrUtil.formatDate(note.getDate()));
		values.put("UPDATE_TSTAMP", EntityMgrUtil.formatTstamp(note.getUpdateTstamp()));
		values.put("REGISTER_TSTAMP", EntityMgrUtil.formatTstamp(note.getRegisterTstamp()));
		return values;
	}

	/**
	 * Returns the first row for the date, or null if there is none. The cursor is closed in both
	 * cases.
	 */
	public static CalendarNote findByDate(Date date) {
		String dateStr = EntityMgrUtil.formatDate(date);
		String sql = selectSql + " WHERE DATE = ?";
		Cursor c = EntityMgrUtil.query(sql, new String[] {dateStr}, database, "DashboardMgr");
		if(c.getCount() < 1) {
			c.close();
			return null;
		}
		c.moveToFirst();
		CalendarNote note = DashboardMgr.fromCursor(c);
		c.close();
		return note;
	}

	public static void insert(CalendarNote note) {
		EntityMgrUtil.insertRow(toContentValues(note), "DASHBOARD", database, "DashboardMgr");
	}

	/**
	 * Matches on _ID using the note's id, and also rewrites _ID with that same value.
	 */
	public static void update(CalendarNote note) {
		EntityMgrUtil.updateRowsById(toContentValues(note), "DASHBOARD",
				"_ID = ?", note.getId(), database, "DashboardMgr");
	}


}
