/*
 * Reads and writes the CATALOG_PHOTO table through the static database handle inherited from
 * DbHolder, turning rows into HairStyle objects and back. Listing goes through search, which
 * appends optional filter clauses to baseQuery and maps each row with fromCursor; insert, update
 * and delete each write a single row. View order is the display sequence: insert gives each new
 * row one more than the current maximum, search returns the highest first, and moveViewOrder
 * shifts a block of rows before rewriting the moved row through update. Boolean flags are stored
 * as strings, written with EntityMgrUtil.toFlag and read back with EntityMgrUtil.isNonZero.
 */
package app.db.mgr;

import android.database.Cursor;

import au.com.alrirex.db.entity.HairStyle;

import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class CatalogPhotoMgr extends DbHolder {

	/**
	 * Only rows without a delete timestamp and with a first photo are listed. The trailing space
	 * lets search append its " and ..." clauses directly. The selected column names are the ones
	 * fromCursor looks up.
	 */
	private static String baseQuery = "SELECT _ID,VIEW_ORDER,PHOTO1,PHOTO2,PHOTO3,MEMO, MENS_FLG,LADIES_FLG,SHORT_FLG,MEDIUM_FLG,LONG_FLG,PERMANENT_FLG,STRAIGHT_FLG,COLOR_FLG,EASY_STYLING_FLG,WEDDING_FLG,REGISTER_TSTAMP,UPDATE_TSTAMP  FROM CATALOG_PHOTO  WHERE DELETE_TSTAMP IS NULL  AND PHOTO1 IS NOT NULL ";
	
	/**
	 * Maps the cursor's current row onto a new HairStyle by column name, so the cursor must
	 * already sit on a row that carries every column baseQuery selects. VIEW_ORDER is read as a
	 * string and parsed with FormatUtil.parseInteger, and each flag column becomes a boolean
	 * through EntityMgrUtil.isNonZero.
	 */
	private static HairStyle fromCursor(Cursor cur) {
		HairStyle hairStyle = new HairStyle();
		hairStyle.setId(new Integer(cur.getInt(cur.getColumnIndex("_ID"))));
		hairStyle.setPhoto1(cur.getString(cur.getColumnIndex("PHOTO1")));
		hairStyle.setPhoto2(cur.getString(cur.getColumnIndex("PHOTO2")));
		hairStyle.setPhoto3(cur.getString(cur.getColumnIndex("PHOTO3")));
		hairStyle.setViewOrder(FormatUtil.parseInteger(cur.getString(cur.getColumnIndex("VIEW_ORDER"))));
		hairStyle.setMemo(cur.getString(cur.getColumnIndex("MEMO")));
		hairStyle.setMensFlg(EntityMgrUtil.isNonZero(cur.getString(cur.getColumnIndex("MENS_FLG"))));
		hairStyle.setLadiesFlg(EntityMgrUtil.isNonZero(cur.getString(cur.getColumnIndex("LADIES_FLG"))));
		hairStyle.setShortFlg(EntityMgrUtil.isNonZero(cur.getString(cur.getColumnIndex("SHORT_FLG"))));
		hairStyle.setMediumFlg(EntityMgrUtil.isNonZero(cur.getString(cur.getColumnIndex("MEDIUM_FLG"))));
		hairStyle.setLongFlg(EntityMgrUtil.isNonZero(cur.getString(cur.getColumnIndex("LONG_FLG"))));
		hairStyle.setPermanentFlg(EntityMgrUtil.isNonZero(cur.getString(cur.getColumnIndex("PERMANENT_FLG"))));
		hairStyle.setStraightFlg(EntityMgrUtil.isNonZero(cur.getString(cur.getColumnIndex("STRAIGHT_FLG"))));
		hairStyle.setColorFlg(EntityMgrUtil.isNonZero(cur.getString(cur.getColumnIndex("COLOR_FLG"))));
		hairStyle.setEasyToStyleFlg(EntityMgrUtil.isNonZero(cur.getString(cur.getColumnIndex("EASY_STYLING_FLG"))));
		hairStyle.setWeddingFlg(EntityMgrUtil.isNonZero(cur.getString(cur.getColumnIndex("WEDDING_FLG"))));
		hairStyle.setRegisterTstamp(EntityMgrUtil.parseTstamp(cur.getString(cur.getColumnIndex("REGISTER_TSTAMP"))));
		hairStyle.setUpdateTstamp(EntityMgrUtil.parseTstamp(cur.getString(cur.getColumnIndex("UPDATE_TSTAMP"))));
		return hairStyle;
	}
	
	/**
	 * change view order
	 * @param hairStyle1 - style to move
	 * @param hairStyle2 - style whose view order hairStyle1 takes
	 */
	public static void moveViewOrder(HairStyle hairStyle1, HairStyle hairStyle2) {
		// Both view orders are needed to bound the shift, so with either one missing nothing is
		// changed.
		if(hairStyle1.getViewOrder() == null || hairStyle2.getViewOrder() == null) {
			LogUtil.logDebug("CatalogPhotoMgr", "View Order NULL, can not change order ");
			return;
		}
		
		
		// move down/up
		if(hairStyle1.getViewOrder().intValue() > hairStyle2.getViewOrder().intValue()) { // 1 will be placed before 2. (1 moves up)
			String sql = "update catalog_photo set " +
				" view_order = view_order + 1 " +
				" where VIEW_ORDER < " +  hairStyle1.getViewOrder() +
				" AND VIEW_ORDER >= " + hairStyle2.getViewOrder() +
				" AND DELETE_TSTAMP IS NULL";
			LogUtil.logDebug("CatalogPhotoMgr", sql);
			database.execSQL(sql);
		} else { // 1 moves down
			String sql = "update catalog_photo set " +
			" view_order = view_order -1 " +
			" where VIEW_ORDER > " +  hairStyle1.getViewOrder() +
			" AND VIEW_ORDER <= " + hairStyle2.getViewOrder() +
			" AND DELETE_TSTAMP IS NULL";
			LogUtil.logDebug("CatalogPhotoMgr", sql);
			database.execSQL(sql);
		} 
		LogUtil.logDebug("CatalogPhotoMgr", "updating view order " + hairStyle1.getViewOrder() + " -> " + hairStyle2.getViewOrder());
		// put 1 at its new position
		hairStyle1.setViewOrder(hairStyle2.getViewOrder());
		update(hairStyle1);
	}

	/**
	 * Delete Style
	 */
	public static void delete(HairStyle hairStyle) {
		// Removes the row outright rather than setting DELETE_TSTAMP, so getAllPhotoPaths no
		// longer returns its photos either.
		database.execSQL("DELETE FROM CATALOG_PHOTO WHERE _ID = ? ",
				new String[] {
				hairStyle.getId().toString()
				});
		LogUtil.logDebug("CatalogPhotoMgr", "catalog photo updated : " + hairStyle.getId());
	}
	
	/*
	 * return next view order
	 * 
	 */
	private static int nextViewOrder() {
		// MAX has no delete-timestamp filter, so rows that are soft-deleted but still stored count
		// toward the next order. The aggregate yields a single row, whose value plus one becomes
		// the new order.
		String sql = "SELECT MAX(VIEW_ORDER) FROM CATALOG_PHOTO ";
		LogUtil.logDebug("CatalogPhotoMgr", sql);
		Cursor cur = CatalogPhotoMgr.database.rawQuery(sql, null);
		if(cur.getCount() == 0) {
			return 1;
		}
		cur.moveToFirst();
		int nextViewOrder = cur.getInt(0) + 1;
		cur.close();
		return nextViewOrder;
		
	}
	
	/**
	 * insert photo and return id
	 * 
	 * @param hairStyle 
	 * @return inserted id
	 */
	public static int insert(HairStyle hairStyle) {
		// nextViewOrder is evaluated while the arguments are built, before the insert runs, so the
		// new row sorts first in search. Both timestamps come from SQLite's local time rather than
		// from the HairStyle.
		database.execSQL("insert into catalog_photo (VIEW_ORDER,PHOTO1,PHOTO2,PHOTO3,MEMO, MENS_FLG,LADIES_FLG,SHORT_FLG,MEDIUM_FLG,LONG_FLG,PERMANENT_FLG,STRAIGHT_FLG,COLOR_FLG,EASY_STYLING_FLG,WEDDING_FLG,REGISTER_TSTAMP,UPDATE_TSTAMP )" +
				"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,datetime('now', 'localtime'),datetime('now', 'localtime'))",
				new String[] { 
				Integer.toString(nextViewOrder()),
				hairStyle.getPhoto1(),
				hairStyle.getPhoto2(),
				hairStyle.getPhoto3(),
				hairStyle.getMemo(),
				EntityMgrUtil.toFlag(hairStyle.isMensFlg()),
				EntityMgrUtil.toFlag(hairStyle.isLadiesFlg()),
				EntityMgrUtil.toFlag(hairStyle.isShortFlg()),
				EntityMgrUtil.toFlag(hairStyle.isMediumFlg()),
				EntityMgrUtil.toFlag(hairStyle.isLongFlg()),
				EntityMgrUtil.toFlag(hairStyle.isPermanentFlg()),
				EntityMgrUtil.toFlag(hairStyle.isStraightFlg()),
				EntityMgrUtil.toFlag(hairStyle.isColorFlg()),
				EntityMgrUtil.toFlag(hairStyle.isEasyToStyleFlg()),
				EntityMgrUtil.toFlag(hairStyle.isWeddingFlg())
		});
		
		
		// execSQL returns nothing, so the new id is taken as the largest _ID after the insert.
		Cursor cur = database.rawQuery("SELECT MAX(_ID) FROM CATALOG_PHOTO", null);
		cur.moveToFirst();
		int id = cur.getInt(0);
		LogUtil.logDebug("CatalogPhotoMgr", "catalog photo registered : " + id);
		cur.close();
		
		return id;
	
	}
	
	/**
	 * Get list of paths of all catalog photos
	 * @return list of photo paths
	 */
	public static List<String> getAllPhotoPaths() {
		// There is no delete-timestamp or PHOTO1 filter here, so soft-deleted rows and rows
		// without a first photo still contribute paths. Each row adds up to three paths and skips
		// null columns; an empty table yields an empty list.
		Cursor cur = database.rawQuery("SELECT PHOTO1, PHOTO2, PHOTO3 from CATALOG_PHOTO ", null);
		List<String> paths = new ArrayList<String>();
		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			if(cur.getString(0) != null) {
				paths.add(cur.getString(0));
			}
			if(cur.getString(1) != null) {
				paths.add(cur.getString(1));
			}
			if(cur.getString(2) != null) {
				paths.add(cur.getString(2));
			}
			cur.moveToNext();
		}
		cur.close();
		return paths;
	}

	/**
	 * Builds the WHERE tail from the criteria: gender flags combine with OR, length flags form one
	 * OR group in parentheses, and each style flag adds its own AND, so a row must match every
	 * chosen style flag. False flags add nothing, and null criteria list every row that baseQuery
	 * allows.
	 */
	public static List<HairStyle> search(HairStyle hairStyleCri) {
		StringBuffer where = new StringBuffer();
		if(hairStyleCri != null) {
			
			StringBuffer ladiesCri = new StringBuffer();
			// ladies
			if(hairStyleCri.isLadiesFlg() && hairStyleCri.isMensFlg()) {
				ladiesCri.append(" and  ( LADIES_FLG = '1' or MENS_FLG = '1' ) ");
			} else if(hairStyleCri.isMensFlg()) {
				ladiesCri.append(" and MENS_FLG = '1' ");
			} else if(hairStyleCri.isLadiesFlg()) {
				ladiesCri.append(" and LADIES_FLG = '1' ");
			}
			
			StringBuffer ls = new StringBuffer();
			// length
			if(hairStyleCri.isShortFlg()) {
				// Whichever length flag comes first writes the opening " and ( " and later ones
				// add " or ...". So short plus long gives " and ( SHORT_FLG = '1' or LONG_FLG =
				// '1' ) ", and the closing parenthesis is added only when a group was opened.
				ls.append(" and ( SHORT_FLG = '1' ");
			}
			if(hairStyleCri.isMediumFlg()) {
				if(ls.length() != 0) {
					ls.append(" or MEDIUM_FLG = '1' ");
				} else {
					ls.append(" and ( MEDIUM_FLG = '1' ");
				}
			}
			if(hairStyleCri.isLongFlg()) {
				if(ls.length() != 0) {
					ls.append(" or LONG_FLG = '1' ");
				} else {
					ls.append(" and ( LONG_FLG = '1' ");
				}
			}
			if(ls.length() != 0) {
				ls.append(" ) ");
			}
			
			// style flags
			StringBuffer styleFlg = new StringBuffer();
			if(hairStyleCri.isColorFlg()) {
				styleFlg.append(" and COLOR_FLG = '1' ");
			}
			if(hairStyleCri.isPermanentFlg()) {
				styleFlg.append(" and PERMANENT_FLG = '1' ");
			}
			if(hairStyleCri.isStraightFlg()) {
				styleFlg.append(" and STRAIGHT_FLG = '1' ");
			}
			if(hairStyleCri.isEasyToStyleFlg()) {
				styleFlg.append(" and EASY_STYLING_FLG = '1' ");
			}
			if(hairStyleCri.isWeddingFlg()) {
				styleFlg.append(" and WEDDING_FLG = '1' ");
			}
			
			where.append(ladiesCri);
			where.append(ls);
			where.append(styleFlg);
		}
	
		// Descending view order puts the highest-numbered rows first; without reordering these are
		// the most recently inserted.
		String sql = baseQuery + where + " order by view_order desc";
		LogUtil.logDebug("CatalogPhotoMgr", sql);
		Cursor cur = database.rawQuery(sql, null);
	
		List<HairStyle> list = new ArrayList<HairStyle>();
		for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			list.add(fromCursor(cur));
		}
		
		cur.close();
		LogUtil.logDebug("CatalogPhotoMgr", "catalog hit size: " + list.size());
		return list;
	}


	/**
	 * Update catalog Photo
	 * @param hairStyle update catalog photo
	 */
	public static void update(HairStyle hairStyle) {
		// Rewrites every column from the object, including VIEW_ORDER, keeps REGISTER_TSTAMP and
		// refreshes UPDATE_TSTAMP. The id must be non-null because its toString supplies the key.
		database.execSQL("UPDATE CATALOG_PHOTO SET " +
				"VIEW_ORDER = ?, PHOTO1 = ?,PHOTO2 = ?,PHOTO3 = ?,MEMO = ?, MENS_FLG = ?,LADIES_FLG = ?,SHORT_FLG = ?,MEDIUM_FLG = ?,LONG_FLG = ?,PERMANENT_FLG = ?, STRAIGHT_FLG = ?, COLOR_FLG = ?,EASY_STYLING_FLG = ?," +
				"WEDDING_FLG = ?,UPDATE_TSTAMP = datetime('now', 'localtime') WHERE _ID = ? ",
				new String[] { 
				FormatUtil.integerToString(hairStyle.getViewOrder()),
				hairStyle.getPhoto1(),
				hairStyle.getPhoto2(),
				hairStyle.getPhoto3(),
				hairStyle.getMemo(),
				EntityMgrUtil.toFlag(hairStyle.isMensFlg()),
				EntityMgrUtil.toFlag(hairStyle.isLadiesFlg()),
				EntityMgrUtil.toFlag(hairStyle.isShortFlg()),
				EntityMgrUtil.toFlag(hairStyle.isMediumFlg()),
				EntityMgrUtil.toFlag(hairStyle.isLongFlg()),
				EntityMgrUtil.toFlag(hairStyle.isPermanentFlg()),
				EntityMgrUtil.toFlag(hairStyle.isStraightFlg()),
				EntityMgrUtil.toFlag(hairStyle.isColorFlg()),
				EntityMgrUtil.toFlag(hairStyle.isEasyToStyleFlg()),
				EntityMgrUtil.toFlag(hairStyle.isWeddingFlg()),						
				hairStyle.getId().toString()
		});
		
		LogUtil.logDebug("CatalogPhotoMgr", "catalog photo updated : " + hairStyle.getId());
	}
	
	/**
	 * total row
	 * @return total row
	 */
	public static int count() {
		return EntityMgrUtil.countRows("CATALOG_PHOTO", CatalogPhotoMgr.database);
	}


}
