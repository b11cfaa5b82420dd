/*
 * Reads and writes tax rates as PriceItem objects while keeping a service default flag and a goods
 * default flag among them. A write that sets either flag first clears that flag on every row, so
 * no other row keeps it. Insert, update and delete then run ensureDefaults, which flags the
 * lowest-ordered active rate for any default left with no active holder.
 */
package app.db.mgr;

import android.database.Cursor;

import au.com.alrirex.db.entity.PriceItem;

import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for tax rates in TAX_RATE_2; each write reloads EntityCache.loadTaxRates.
 */
public class TaxRateDao extends BaseDao {
	
	private static String tableName = "TAX_RATE_2";

	/**
	 * This is the base select with no WHERE or ORDER BY; findAll appends both. Its columns are
	 * exactly the ones fromCursor reads.
	 */
	public static String selectAll = "SELECT " +
			"_ID, " +
			"NAME," + 
			"VIEW_ORDER," +
			"RATE, " +
			"SERVICE_DEFAULT_FLG, " + 
			"GOODS_DEFAULT_FLG, " +
			"UPDATE_TSTAMP, " + 
			"REGISTER_TSTAMP," + "DELETE_TSTAMP" +
		" FROM " + tableName;
	
	/**
	 * Every column is read as a string and then parsed, so ids and view orders go through
	 * parseInteger and RATE goes through parseDouble.
	 */
	public static PriceItem fromCursor(Cursor pc) {
		PriceItem pi = new PriceItem();
		pi.setId(FormatUtil.parseInteger(pc.getString(pc.getColumnIndex("_ID"))));
		pi.setName(pc.getString(pc.getColumnIndex("NAME")));
		pi.setViewOrder(FormatUtil.parseInteger(pc.getString(pc.getColumnIndex("VIEW_ORDER"))));
		pi.setRate(EntityMgrUtil.parseDouble(pc.getString(pc.getColumnIndex("RATE"))));
		pi.setServiceDefaultFlg(EntityMgrUtil.isNonZero(pc.getString(pc.getColumnIndex("SERVICE_DEFAULT_FLG"))));
		pi.setGoodsDefaultFlg(EntityMgrUtil.isNonZero(pc.getString(pc.getColumnIndex("GOODS_DEFAULT_FLG"))));
		pi.setRegisterTstamp(EntityMgrUtil.parseTstamp(pc.getString(pc.getColumnIndex("REGISTER_TSTAMP"))));
		pi.setUpdateTstamp(EntityMgrUtil.parseTstamp(pc.getString(pc.getColumnIndex("UPDATE_TSTAMP"))));
		pi.setDeleteTstamp(EntityMgrUtil.parseTstamp(pc.getString(pc.getColumnIndex("DELETE_TSTAMP"))));
		return pi;
	}
	
	public static void moveViewOrder(PriceItem a, PriceItem b) {
		EntityMgrUtil.moveViewOrder(a, b, tableName, database);
		// reload cache
		EntityCache.loadTaxRates();
	}

	/**
	 * Clears the chosen flag on every row, active or not, so the row written next is the only one
	 * holding it.
	 */
	private static void clearDefaultFlag(boolean isService) {
		String query = "UPDATE " + tableName + " SET " + (isService ? "SERVICE_DEFAULT_FLG" : "GOODS_DEFAULT_FLG") + " = 0";
		database.execSQL(query);
	}
	
	/**
	 * ensureDefaults runs after the row is gone, so if it held a default flag another active rate
	 * takes it over.
	 */
	public static void delete(Integer id) {
		EntityMgrUtil.deleteById(id, tableName, database);
		
		// set default to another rate if the default item is deleted
		ensureDefaults();
		EntityCache.loadTaxRates();
	}
	
	/**
	 * Appends the rate at the end of the view order, replacing any view order on the item, and
	 * returns the id from getLastId.
	 */
	public static int insert(PriceItem item) {
		// if default flg is checked, clear the flag first
		if (item.isServiceDefaultFlg()) {
			clearDefaultFlag(true);
		}
		if (item.isGoodsDefaultFlg()) {
			clearDefaultFlag(false);
		}

		item.setViewOrder(EntityMgrUtil.nextViewOrder(tableName, database, "TaxRateMgr"));
		
		database.execSQL("INSERT INTO " + tableName +
					"(" + "NAME, " +
							"VIEW_ORDER, " +
							"RATE, " +
							"SERVICE_DEFAULT_FLG, " +
							"GOODS_DEFAULT_FLG, " +
							"UPDATE_TSTAMP," +
							"REGISTER_TSTAMP, " +
							"DELETE_TSTAMP" + 
					") VALUES (" +
						"?,?,?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'), ?)", 
						new String[] { item.getName(),
							Integer.toString(item.getViewOrder()),
							item.getRate().toString(),
							EntityMgrUtil.toFlag(item.isServiceDefaultFlg()),
							EntityMgrUtil.toFlag(item.isGoodsDefaultFlg()),
							EntityMgrUtil.formatTstamp(item.getDeleteTstamp())
						}
		);
		item.setId(EntityMgrUtil.getLastId(tableName, database, "TaxRateMgr"));
		LogUtil.logDebug("TaxRateMgr", "tax rate registered : " + item.getName());
		
		// Runs after the insert, so a rate inserted without flags into an empty table becomes both
		// the service and the goods default.
		ensureDefaults();
		EntityCache.loadTaxRates();
		return item.getId();
	}
	
	public static List<PriceItem> findAll(boolean activeOnly) {
		String query = selectAll +
				(activeOnly ? " WHERE DELETE_TSTAMP IS NULL " : "") +
				" order by VIEW_ORDER asc";
		LogUtil.logDebug("TaxRateMgr", query);
		Cursor c = database.rawQuery(query, null);
		List<PriceItem> list = new ArrayList<PriceItem>();
		c.moveToFirst();
		while(!c.isAfterLast()) {
			list.add(fromCursor(c));
			c.moveToNext();
		}
		c.close();
		return list;
	}
	
	// make sure there is at least one default tax rate for both service and goods
	private static void ensureDefaults() {
		// Take an update that unchecks the service default, with active rates at view orders 1 and
		// 4. The count is then 0, and the rate at order 1 gets SERVICE_DEFAULT_FLG = 1. With no
		// active rates MIN returns NULL, and the UPDATE matches no row.
		String[] defaultFlagFields = { "SERVICE_DEFAULT_FLG", "GOODS_DEFAULT_FLG" };
		for (String defaultFlg : defaultFlagFields) {
			String query = "SELECT COUNT(*) FROM " + tableName + " WHERE " + defaultFlg + " = 1 AND DELETE_TSTAMP IS NULL";
			Cursor c = database.rawQuery(query, null);
			c.moveToFirst();
			
			// if count < 1, set lowest view order item to the default
			if (c.getInt(0) < 1) {
				query = "UPDATE " + tableName + " SET " + defaultFlg + " = 1 WHERE VIEW_ORDER" + 
						" = (SELECT MIN(VIEW_ORDER) FROM " + tableName + " WHERE DELETE_TSTAMP IS NULL)";
				database.execSQL(query);			
			}
			c.close();
		}
	}
	
	/**
	 * Rewrites the rate, including VIEW_ORDER and DELETE_TSTAMP, so setting a delete timestamp
	 * here soft-deletes it. ensureDefaults then moves any default flag it held to another active
	 * rate.
	 */
	public static void update(PriceItem price) {
		// if default flg is checked, clear the flag first
		if (price.isServiceDefaultFlg()) {
			clearDefaultFlag(true);
		}
		if (price.isGoodsDefaultFlg()) {
			clearDefaultFlag(false);
		}
		
		database.execSQL("UPDATE " + tableName + " set NAME = ?, " + 
							"VIEW_ORDER = ?, " + "RATE = ?, " +
							"SERVICE_DEFAULT_FLG = ?, " + "GOODS_DEFAULT_FLG = ?, " + 
							"UPDATE_TSTAMP = datetime('now', 'localtime'), " + 
							"DELETE_TSTAMP = ? " + 
							"WHERE _ID = ?",
							new String[] { price.getName(), 
								Integer.toString(price.getViewOrder()),
								price.getRate().toString(),
								EntityMgrUtil.toFlag(price.isServiceDefaultFlg()),
								EntityMgrUtil.toFlag(price.isGoodsDefaultFlg()),
								EntityMgrUtil.formatTstamp(price.getDeleteTstamp()),
								price.getId().toString()
		});
		ensureDefaults();
		EntityCache.loadTaxRates();
		LogUtil.logDebug("TaxRateMgr", "tax rate updated : " + price.getName());

	}
}
