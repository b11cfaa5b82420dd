/*
 * Stores gift voucher templates in GIFT_VOUCHER_MASTER, ordered by VIEW_ORDER and soft-deleted
 * through DELETE_TSTAMP. insert places a new row after the current highest view order, getAll
 * optionally hides rows whose DELETE_TSTAMP is set, and update writes back every column including
 * DELETE_TSTAMP. Setting or clearing that timestamp on the object and then calling update
 * therefore hides or restores the row. Reordering and hard deletion are delegated to
 * EntityMgrUtil.
 */
package app.db.mgr;

import android.database.Cursor;

import app.util.LogUtil;
import app.util.FormatUtil;

import au.com.alrirex.db.entity.GiftVoucherMaster;

import java.util.ArrayList;
import java.util.List;

public class GiftVoucherMasterMgr extends DbHolder {

	private static GiftVoucherMaster toGiftVoucherMaster(Cursor cur){
		GiftVoucherMaster gvm = new GiftVoucherMaster();
		gvm.setId(cur.getInt(cur.getColumnIndex("_ID")));
		gvm.setViewOrder(FormatUtil.parseInteger(cur.getString(cur.getColumnIndex("VIEW_ORDER"))));
		gvm.setName(cur.getString(cur.getColumnIndex("NAME")));
		gvm.setValue(EntityMgrUtil.parseDouble(cur.getString(cur.getColumnIndex("VALUE"))));
		gvm.setPrice(EntityMgrUtil.parseDouble(cur.getString(cur.getColumnIndex("PRICE"))));
		gvm.setValidDays(cur.getInt(cur.getColumnIndex("VALID_DAYS")));
		gvm.setRegisterTstamp(EntityMgrUtil.parseTstamp(cur.getString(cur.getColumnIndex("REGISTER_TSTAMP"))));
		gvm.setUpdateTstamp(EntityMgrUtil.parseTstamp(cur.getString(cur.getColumnIndex("UPDATE_TSTAMP"))));
		// DELETE_TSTAMP text is parsed with the timestamp pattern; a null string gives a null
		// date.
		gvm.setDeleteTstamp(EntityMgrUtil.parseTstamp(cur.getString(cur.getColumnIndex("DELETE_TSTAMP"))));
		return gvm;
	}
	
	public static void insert(GiftVoucherMaster master){
		// create columns
		StringBuilder columns = new StringBuilder();
		List<String> params = new ArrayList<String>();
		columns.append("VIEW_ORDER");
		columns.append(", ");
		columns.append("NAME");
		columns.append(", ");
		columns.append("PRICE");
		columns.append(", ");
		columns.append("VALUE");
		columns.append(", ");
		columns.append("VALID_DAYS");
		// create values;
		StringBuilder values = new StringBuilder();
		// Five placeholders, matching the five data columns and the five params added below in the
		// same order: view order, name, price, value, valid days.
		values.append( "?, ?, ?, ?, ?");
		// date columns
		columns.append(", ");
		columns.append("UPDATE_TSTAMP");
		columns.append(", ");
		columns.append("REGISTER_TSTAMP");
		values.append(", datetime('now', 'localtime'), datetime('now', 'localtime')");
		
		// new values
		Integer viewOrder = EntityMgrUtil.nextViewOrder("GIFT_VOUCHER_MASTER", database, "GiftVoucherMasterMgr");
		params.add(FormatUtil.integerToString(viewOrder));
		params.add(master.getName());
		params.add(FormatUtil.doubleToString(master.getPrice()));
		params.add(FormatUtil.doubleToString(master.getValue()));
		params.add(Integer.toString(master.getValidDays()));
		

		// DELETE_TSTAMP is not in the column list, so a new row takes that column's default.
		String sql = "INSERT INTO GIFT_VOUCHER_MASTER ("
				+ columns.toString() 
				+ ") VALUES ( "
				+ values.toString()
				+ ")";
		database.execSQL(sql, params.toArray(new String[0]));
		LogUtil.logDebug("GiftVoucherMasterMgr", "gift voucher master registered : id : "+ master.getId());
	}

	public static List<GiftVoucherMaster> getAll(boolean activeOnly){
		String sql = 
		" SELECT "
		+ " _ID, "
		+ " VIEW_ORDER, "
		+ " NAME, "
		+ " PRICE, "
		+ " VALUE, "
		+ "VALID_DAYS, "
		+ "UPDATE_TSTAMP, "
		+ "REGISTER_TSTAMP, "
		+ " DELETE_TSTAMP "
		+ " FROM GIFT_VOUCHER_MASTER ";
		
		if(activeOnly){
			// Soft-deleted rows are those with DELETE_TSTAMP set; they are skipped only when
			// activeOnly is true.
			sql +=  " WHERE DELETE_TSTAMP IS NULL ";
		}

		// Appended after the optional WHERE so the clause order stays valid in both cases.
		sql += " order by GIFT_VOUCHER_MASTER.VIEW_ORDER asc";
		
		LogUtil.logDebug("GiftVoucherMasterMgr", sql);
		Cursor cur = database.rawQuery(sql, null);

		List<GiftVoucherMaster> gvmList = new ArrayList<GiftVoucherMaster>();

		cur.moveToFirst();
		while(!cur.isAfterLast()) {
			GiftVoucherMaster gvm = toGiftVoucherMaster(cur);
			gvmList.add(gvm);
			cur.moveToNext();
		}
		cur.close();

		return gvmList;
	}

	
	public static void update(GiftVoucherMaster master){
		// columns
		StringBuilder columns = new StringBuilder();
		List<String> params = new ArrayList<String>();
		columns.append(" VIEW_ORDER = ?");
		columns.append(", NAME=?");
		columns.append(", PRICE = ? " );
		columns.append(", VALUE = ?");
		columns.append(", VALID_DAYS =?");
		columns.append(",  UPDATE_TSTAMP = datetime('now', 'localtime')" );
		columns.append(",  DELETE_TSTAMP = ?" );

		// new values
		Integer viewOrder = master.getViewOrder();
		params.add(FormatUtil.integerToString(viewOrder));
		params.add(master.getName());
		params.add(FormatUtil.doubleToString(master.getPrice()));
		params.add(FormatUtil.doubleToString(master.getValue()));
		params.add(Integer.toString(master.getValidDays()));
		// A null delete timestamp formats to null and is written as NULL, which puts the row back
		// in the active list.
		params.add(EntityMgrUtil.formatTstamp(master.getDeleteTstamp()));
		// The id is added last because the WHERE placeholder follows the six SET placeholders.
		params.add(master.getId().toString());

		// where clause
		String whereClause = "WHERE _ID = ? ";

		String sql = "UPDATE  GIFT_VOUCHER_MASTER SET " 
				+ columns.toString() 
				+ " " + whereClause;
		database.execSQL(sql, params.toArray(new String[0]));
		LogUtil.logDebug("GiftVoucherMasterMgr", "gift voucher master updated : id : "+master.getId());
	}

	public static void moveViewOrder(GiftVoucherMaster master, GiftVoucherMaster after){
		// Shifts the rows between the two view orders and then moves master; both must carry their
		// current VIEW_ORDER, and master its _ID.
		EntityMgrUtil.moveViewOrder(master, after, "GIFT_VOUCHER_MASTER", database);
	}

	public static void delete(Integer id){
		// Removes the row outright, unlike the soft delete done by setting DELETE_TSTAMP through
		// update.
		EntityMgrUtil.deleteById(id, "GIFT_VOUCHER_MASTER", database);
	}
}
