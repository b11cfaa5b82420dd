package app.db.mgr;

import android.content.ContentValues;
import android.database.Cursor;

import app.util.FormatUtil;
import app.util.LogUtil;
import au.com.alrirex.db.entity.Category;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for categories. The mode picks the table: 1 goods, 2 expense, 3 service menu. A
 * non-null DELETE_TSTAMP marks a category as deleted without removing it.
 */
public class CategoryRepository extends DbHolder {

	private static final String TAG = "CategoryRepository";

	private static final String SELECT_SQL = "SELECT _ID, CATEGORY_NAME, VIEW_ORDER, REGISTER_TSTAMP, UPDATE_TSTAMP, DELETE_TSTAMP FROM ";

	private static String table(int mode) {
		switch (mode) {
			case 1: return "GOODS_CATEGORY";
			case 2: return "EXPENSE_CATEGORY";
			default: return "SERVICE_MENU_CATEGORY";
		}
	}

	private static Category fromCursor(Cursor c) {
		Category category = new Category();
		category.setId(c.getInt(c.getColumnIndex("_ID")));
		category.setCategoryName(c.getString(c.getColumnIndex("CATEGORY_NAME")));
		category.setViewOrder(FormatUtil.parseInteger(c.getString(c.getColumnIndex("VIEW_ORDER"))));
		category.setRegisterTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
		category.setUpdateTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("UPDATE_TSTAMP"))));
		category.setDeleteTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("DELETE_TSTAMP"))));
		return category;
	}

	private static List<Category> toList(Cursor c) {
		List<Category> list = new ArrayList<>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			list.add(fromCursor(c));
		}
		c.close();
		return list;
	}

	private static Category first(Cursor c) {
		Category category = c.moveToFirst() ? fromCursor(c) : null;
		c.close();
		return category;
	}

	// categories not deleted, in view order
	public static List<Category> findAll(int mode) {
		return toList(EntityMgrUtil.query(SELECT_SQL + table(mode) + " WHERE DELETE_TSTAMP IS NULL ORDER BY VIEW_ORDER", null, database, TAG));
	}

	public static List<Category> findAllIncludingDeleted(int mode) {
		return toList(EntityMgrUtil.query(SELECT_SQL + table(mode) + " ORDER BY VIEW_ORDER", null, database, TAG));
	}

	// null when no row has the id
	public static Category findById(Integer id, int mode) {
		return first(EntityMgrUtil.queryById(SELECT_SQL + table(mode) + " WHERE _ID = ?", id, database, TAG));
	}

	// first category not deleted with this name, or null
	public static Category findByName(String name, int mode) {
		return first(EntityMgrUtil.queryWithArg(SELECT_SQL + table(mode) + " WHERE CATEGORY_NAME = ? AND DELETE_TSTAMP IS NULL ORDER BY VIEW_ORDER",
				name, database, TAG));
	}

	// the new category goes last and gets the new id
	public static void insert(Category category, int mode) {
		category.setViewOrder(EntityMgrUtil.nextViewOrder(table(mode), database, TAG));
		ContentValues cv = new ContentValues();
		cv.put("CATEGORY_NAME", category.getCategoryName());
		cv.put("VIEW_ORDER", category.getViewOrder());
		if (EntityMgrUtil.insertRow(cv, table(mode), database, TAG) > 0) {
			category.setId(EntityMgrUtil.getLastId(table(mode), database, TAG));
		}
	}

	public static void update(Category category, int mode) {
		ContentValues cv = new ContentValues();
		cv.put("CATEGORY_NAME", category.getCategoryName());
		cv.put("VIEW_ORDER", category.getViewOrder());
		cv.put("DELETE_TSTAMP", EntityMgrUtil.formatTstamp(category.getDeleteTstamp()));
		EntityMgrUtil.updateRowsById(cv, table(mode), "_ID = ?", category.getId(), database, TAG);
	}

	// marks the category deleted; the row stays for the records that name it
	public static void delete(Category category, int mode) {
		category.setDeleteTstamp(new Date());
		update(category, mode);
		LogUtil.logDebug(TAG, "category deleted : " + category.getId());
	}

	// moves the category to the place of the target
	public static void moveViewOrder(Category category, Category target, int mode) {
		EntityMgrUtil.moveViewOrder(category, target, table(mode), database);
	}
}
