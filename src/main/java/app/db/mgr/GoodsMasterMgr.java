/*
 * Maps rows of GOODS_MASTER to Goods objects and writes them back through static methods on the
 * shared database handle. Every read query selects the same column set, joining GOODS_CATEGORY by
 * outer join and TAX_RATE_2 by inner join. fromCursor turns each row into a Goods that carries a
 * nested Category and a PriceItem tax rate. Lookups differ only in their WHERE filter and ORDER
 * BY. insert and update bind entity fields as string parameters in column order and let SQLite
 * stamp the times. Finders return null or an empty list when nothing matches.
 */
package app.db.mgr;

import android.database.Cursor;

import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.PriceItem;

import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsMasterMgr extends BaseDao {

    /**
     * Selects one goods row by primary key, whether or not DELETE_TSTAMP is set. GOODS_CATEGORY is
     * outer-joined, so a goods row with no matching category still comes back, with null category
     * columns. TAX_RATE_2 is joined through the WHERE clause, so a row whose TAX_RATE_ID has no
     * tax-rate row is left out. VIEW_ORDER and NAME exist in more than one table, so they are
     * aliased to keep getColumnIndex in fromCursor unambiguous.
     */
    private static final String QUERY_FIND_BY_ID =
        " select " +
        " GOODS_MASTER._ID, " +
        "GOODS_MASTER.VIEW_ORDER AS GOODS_VIEW_ORDER, " +
        "BARCODE, " +
        "GOODS_MASTER.NAME, " +
        "PRICE, " +
        "TAX_RATE_ID," +
    	"TAX_RATE_2.NAME AS TAX_RATE_NAME," +
    	"TAX_RATE_2.RATE AS TAX_RATE, " +
        "STOCK, " +
        "REPLENISH_POINT, " +
        "COMMISSION_RATE, " +
        "MEMO, " +
        "PHOTO_FILE, " +
        "CATEGORY_ID, " +
        "CATEGORY_NAME, " +
        "GOODS_CATEGORY.VIEW_ORDER AS CATEGORY_VIEW_ORDER, " +
        "LOYALTY_POINT, " +
        "FAVORITE_FLG, " +
        " GOODS_MASTER.UPDATE_TSTAMP, " +
        "GOODS_MASTER.REGISTER_TSTAMP, " +
        "GOODS_MASTER.DELETE_TSTAMP " +
        " FROM GOODS_MASTER left outer join GOODS_CATEGORY " +
        " on GOODS_MASTER.CATEGORY_id = GOODS_CATEGORY._ID,TAX_RATE_2" +
        " WHERE TAX_RATE_ID = TAX_RATE_2._ID " +
        " AND GOODS_MASTER._ID = ? ";

    /**
     * Same column set and joins as the by-id query, filtered on BARCODE and with no DELETE_TSTAMP
     * filter. Several rows can match a barcode, and findByBarcode reads only the first.
     */
    private static final String QUERY_FIND_BY_BARCODE =
        " select " +
        " GOODS_MASTER._ID, " +
        "GOODS_MASTER.VIEW_ORDER AS GOODS_VIEW_ORDER, " +
        "BARCODE, " +
        "GOODS_MASTER.NAME, " +
        "PRICE, " +
        "TAX_RATE_ID," +
    	"TAX_RATE_2.NAME AS TAX_RATE_NAME," +
    	"TAX_RATE_2.RATE AS TAX_RATE, " +
        "STOCK, " +
        "REPLENISH_POINT, " +
        "COMMISSION_RATE, " +
        "MEMO, " +
        "PHOTO_FILE, " +
        "CATEGORY_ID, " +
        "CATEGORY_NAME, " +
        "GOODS_CATEGORY.VIEW_ORDER AS CATEGORY_VIEW_ORDER, " +
        "LOYALTY_POINT, " +
        "FAVORITE_FLG, " +
        " GOODS_MASTER.UPDATE_TSTAMP, " +
        "GOODS_MASTER.REGISTER_TSTAMP, " +
        "GOODS_MASTER.DELETE_TSTAMP " +
        " FROM GOODS_MASTER left outer join GOODS_CATEGORY " +
        " on GOODS_MASTER.CATEGORY_id = GOODS_CATEGORY._ID,TAX_RATE_2" +
        " WHERE TAX_RATE_ID = TAX_RATE_2._ID " +
        " AND BARCODE = ? ";

    /**
     * Filters on TAX_RATE_ID and sorts by category view order, then goods view order. For example,
     * goods A in category order 2 with goods order 1 comes after goods B in category order 1 with
     * goods order 5.
     */
    private static final String QUERY_FIND_BY_TAX_RATE_ID =
        " select " +
        " GOODS_MASTER._ID, " +
        "GOODS_MASTER.VIEW_ORDER AS GOODS_VIEW_ORDER, " +
        "BARCODE, " +
        "GOODS_MASTER.NAME, " +
        "PRICE, " +
        "TAX_RATE_ID," +
    	"TAX_RATE_2.NAME AS TAX_RATE_NAME," +
    	"TAX_RATE_2.RATE AS TAX_RATE, " +
        "STOCK, " +
        "REPLENISH_POINT, " +
        "COMMISSION_RATE, " +
        "MEMO, " +
        "PHOTO_FILE, " +
        "CATEGORY_ID, " +
        "CATEGORY_NAME, " +
        "GOODS_CATEGORY.VIEW_ORDER AS CATEGORY_VIEW_ORDER, " +
        "LOYALTY_POINT, " +
        "FAVORITE_FLG, " +
        " GOODS_MASTER.UPDATE_TSTAMP, " +
        "GOODS_MASTER.REGISTER_TSTAMP, " +
        "GOODS_MASTER.DELETE_TSTAMP " +
        " FROM GOODS_MASTER left outer join GOODS_CATEGORY " +
        " on GOODS_MASTER.CATEGORY_id = GOODS_CATEGORY._ID,TAX_RATE_2" +
        " WHERE TAX_RATE_ID = TAX_RATE_2._ID " +
        " AND TAX_RATE_ID = ? order by GOODS_CATEGORY.VIEW_ORDER, GOODS_MASTER.VIEW_ORDER asc";

    /**
     * Filters on CATEGORY_ID only. It includes soft-deleted rows and has no ORDER BY, so row order
     * is up to SQLite.
     */
    private static final String QUERY_FIND_BY_CATEGORY_ID =
        " select " +
        " GOODS_MASTER._ID, " +
        "GOODS_MASTER.VIEW_ORDER AS GOODS_VIEW_ORDER, " +
        "BARCODE, " +
        "GOODS_MASTER.NAME, " +
        "PRICE, " +
        "TAX_RATE_ID," +
    	"TAX_RATE_2.NAME AS TAX_RATE_NAME," +
    	"TAX_RATE_2.RATE AS TAX_RATE, " +
        "STOCK, " +
        "REPLENISH_POINT, " +
        "COMMISSION_RATE, " +
        "MEMO, " +
        "PHOTO_FILE, " +
        "CATEGORY_ID, " +
        "CATEGORY_NAME, " +
        "GOODS_CATEGORY.VIEW_ORDER AS CATEGORY_VIEW_ORDER, " +
        "LOYALTY_POINT, " +
        "FAVORITE_FLG, " +
        " GOODS_MASTER.UPDATE_TSTAMP, " +
        "GOODS_MASTER.REGISTER_TSTAMP, " +
        "GOODS_MASTER.DELETE_TSTAMP " +
        " FROM GOODS_MASTER left outer join GOODS_CATEGORY " +
        " on GOODS_MASTER.CATEGORY_id = GOODS_CATEGORY._ID,TAX_RATE_2" +
        " WHERE TAX_RATE_ID = TAX_RATE_2._ID " +
        " AND CATEGORY_ID = ? ";

    /**
     * Returns only rows whose DELETE_TSTAMP is null, ordered by category view order and then goods
     * view order.
     */
    private static final String QUERY_FIND_ALL =
            " select " +
            " GOODS_MASTER._ID, " +
            "GOODS_MASTER.VIEW_ORDER AS GOODS_VIEW_ORDER, " +
            "BARCODE, " +
            "GOODS_MASTER.NAME, " +
            "PRICE, " +
            "TAX_RATE_ID," +
        	"TAX_RATE_2.NAME AS TAX_RATE_NAME," +
        	"TAX_RATE_2.RATE AS TAX_RATE, " +
            "STOCK, " +
            "REPLENISH_POINT, " +
            "COMMISSION_RATE, " +
            "MEMO, " +
            "PHOTO_FILE, " +
            "CATEGORY_ID, " +
            "CATEGORY_NAME, " +
            "GOODS_CATEGORY.VIEW_ORDER AS CATEGORY_VIEW_ORDER, " +
            "LOYALTY_POINT, " +
            "FAVORITE_FLG, " +
            " GOODS_MASTER.UPDATE_TSTAMP, " +
            "GOODS_MASTER.REGISTER_TSTAMP, " +
            "GOODS_MASTER.DELETE_TSTAMP " +
            " FROM GOODS_MASTER left outer join GOODS_CATEGORY " +
            " on GOODS_MASTER.CATEGORY_id = GOODS_CATEGORY._ID,TAX_RATE_2" +
            " WHERE TAX_RATE_ID = TAX_RATE_2._ID " +
            " AND GOODS_MASTER.delete_tstamp is null order by GOODS_CATEGORY.VIEW_ORDER, GOODS_MASTER.VIEW_ORDER asc";

    /**
     * Same as the find-all query but without the DELETE_TSTAMP filter, so soft-deleted goods are
     * listed too, in the same order.
     */
    private static final String QUERY_FIND_ALL_WITH_DELETE =
        " select " +
        " GOODS_MASTER._ID, " +
        "GOODS_MASTER.VIEW_ORDER AS GOODS_VIEW_ORDER, " +
        "BARCODE, " +
        "GOODS_MASTER.NAME, " +
        "PRICE, " +
        "TAX_RATE_ID," +
    	"TAX_RATE_2.NAME AS TAX_RATE_NAME," +
    	"TAX_RATE_2.RATE AS TAX_RATE, " +
        "STOCK, " +
        "REPLENISH_POINT, " +
        "COMMISSION_RATE, " +
        "MEMO, " +
        "PHOTO_FILE, " +
        "CATEGORY_ID, " +
        "CATEGORY_NAME, " +
        "GOODS_CATEGORY.VIEW_ORDER AS CATEGORY_VIEW_ORDER, " +
        "LOYALTY_POINT, " +
        "FAVORITE_FLG, " +
        " GOODS_MASTER.UPDATE_TSTAMP, " +
        "GOODS_MASTER.REGISTER_TSTAMP, " +
        "GOODS_MASTER.DELETE_TSTAMP " +
        " FROM GOODS_MASTER left outer join GOODS_CATEGORY " +
        " on GOODS_MASTER.CATEGORY_id = GOODS_CATEGORY._ID,TAX_RATE_2" +
        " WHERE TAX_RATE_ID = TAX_RATE_2._ID " +
        " order by GOODS_CATEGORY.VIEW_ORDER, GOODS_MASTER.VIEW_ORDER asc";

    /**
     * Keeps only undeleted goods with a positive loyalty point, lowest first. For example, points
     * null, 0, 3 and 10 yield only the rows with 3 and 10, in that order.
     */
    private static final String QUERY_FIND_WITH_LOYALTY_POINTS =
        " select " +
        " GOODS_MASTER._ID, " +
        "GOODS_MASTER.VIEW_ORDER AS GOODS_VIEW_ORDER, " +
        "BARCODE, " +
        "GOODS_MASTER.NAME, " +
        "PRICE, " +
        "TAX_RATE_ID," +
    	"TAX_RATE_2.NAME AS TAX_RATE_NAME," +
    	"TAX_RATE_2.RATE AS TAX_RATE, " +
        "STOCK, " +
        "REPLENISH_POINT, " +
        "COMMISSION_RATE, " +
        "MEMO, " +
        "PHOTO_FILE, " +
        "CATEGORY_ID, " +
        "CATEGORY_NAME, " +
        "GOODS_CATEGORY.VIEW_ORDER AS CATEGORY_VIEW_ORDER, " +
        "LOYALTY_POINT, " +
        "FAVORITE_FLG, " +
        " GOODS_MASTER.UPDATE_TSTAMP, " +
        "GOODS_MASTER.REGISTER_TSTAMP, " +
        "GOODS_MASTER.DELETE_TSTAMP " +
        " FROM GOODS_MASTER left outer join GOODS_CATEGORY " +
        " on GOODS_MASTER.CATEGORY_id = GOODS_CATEGORY._ID,TAX_RATE_2" +
        " WHERE TAX_RATE_ID = TAX_RATE_2._ID " +
        " AND LOYALTY_POINT IS NOT NULL AND LOYALTY_POINT > 0 AND GOODS_MASTER.DELETE_TSTAMP IS NULL ORDER BY LOYALTY_POINT ASC";

    /**
     * Reads the current cursor row without moving it. It expects the column set of the queries
     * above: "_ID" and "NAME" resolve to GOODS_MASTER because the only other NAME column is
     * aliased to TAX_RATE_NAME.
     */
    private static Goods fromCursor(Cursor c) {
        Goods goods = new Goods();
        goods.setId(c.getInt(c.getColumnIndex("_ID")));
        // Numeric columns are read as strings and parsed by the helper rather than with getInt or
        // getDouble, so the helper decides how a null column comes out.
        goods.setViewOrder(FormatUtil.parseInteger(c.getString(c.getColumnIndex("GOODS_VIEW_ORDER"))));
        goods.setBarcode(c.getString(c.getColumnIndex("BARCODE")));
        goods.setName(c.getString(c.getColumnIndex("NAME")));
        goods.setPrice(EntityMgrUtil.parseDouble(c.getString(c.getColumnIndex("PRICE"))));
        goods.setTaxRateId(c.getInt(c.getColumnIndex("TAX_RATE_ID")));
        goods.setCommissionRate(EntityMgrUtil.parseDouble(c.getString(c.getColumnIndex("COMMISSION_RATE"))));
        goods.setStock(FormatUtil.parseInteger(c.getString(c.getColumnIndex("STOCK"))));
        goods.setReplenishPoint(FormatUtil.parseInteger(c.getString(c.getColumnIndex("REPLENISH_POINT"))));
        goods.setMemo(c.getString(c.getColumnIndex("MEMO")));
        // CATEGORY_ID is read as a string here and parsed a few lines later, after PHOTO_FILE.
        String categoryId = c.getString(c.getColumnIndex("CATEGORY_ID"));
        goods.setPhotoFile(c.getString(c.getColumnIndex("PHOTO_FILE")));
        goods.setCategoryId(FormatUtil.parseInteger(categoryId));
        goods.setLoyaltyPoint(FormatUtil.parseInteger(c.getString(c.getColumnIndex("LOYALTY_POINT"))));
        // FAVORITE_FLG is stored as a flag value; isNonZero turns it into the boolean. insert and
        // update write it back through toFlag.
        goods.setFavorite(EntityMgrUtil.isNonZero(c.getString(c.getColumnIndex("FAVORITE_FLG"))));
        goods.setRegisterTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("REGISTER_TSTAMP"))));
        goods.setUpdateTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("UPDATE_TSTAMP"))));
        goods.setDeleteTstamp(EntityMgrUtil.parseTstamp(c.getString(c.getColumnIndex("DELETE_TSTAMP"))));

        Category category = new Category();
        // The category id is copied from the value already parsed into goods, so both objects hold
        // the same id. When the outer join found no category, the name and view order columns read
        // below are null.
        category.setId(goods.getCategoryId());
        category.setCategoryName(c.getString(c.getColumnIndex("CATEGORY_NAME")));
        category.setViewOrder(FormatUtil.parseInteger(c.getString(c.getColumnIndex("CATEGORY_VIEW_ORDER"))));
        goods.setCategory(category);

        PriceItem taxRate = new PriceItem();
        // The tax rate keeps the same id as goods.getTaxRateId. Its rate is read directly as a
        // double rather than through a parse helper.
        taxRate.setId(goods.getTaxRateId());
        taxRate.setName(c.getString(c.getColumnIndex("TAX_RATE_NAME")));
        taxRate.setRate(c.getDouble(c.getColumnIndex("TAX_RATE")));
        goods.setTaxRate(taxRate);

        return goods;
    }

    /**
     * Removes the row outright instead of setting DELETE_TSTAMP. The id is concatenated into the
     * SQL text rather than bound as a parameter.
     */
    public static void delete(Integer id) {
        final String DELETE_SQL = "delete from GOODS_MASTER where _id = " + id ;
        database.execSQL(DELETE_SQL);
        LogUtil.logDebug(GoodsMasterMgr.class.getSimpleName(), "deleted : " + id);
    }

    public static void insert(Goods entity) {
        LogUtil.logDebug(GoodsMasterMgr.class.getSimpleName(), "insert : " + FormatUtil.integerToString(entity.getCategoryId()));
        // The view order is assigned from nextViewOrder before the insert, which overwrites any
        // value the caller set on the entity.
        entity.setViewOrder(EntityMgrUtil.nextViewOrder("GOODS_MASTER", database, GoodsMasterMgr.class.getSimpleName()));

        // The 13 placeholders match the params array one to one, in column order. Both timestamps
        // come from SQLite's local clock, and DELETE_TSTAMP is not listed, so it gets the column
        // default.
        String sql = "INSERT INTO GOODS_MASTER " +
                " ( " +
                " VIEW_ORDER, " +
                " BARCODE, " +
                "NAME, " +
                "PRICE, " +
                "TAX_RATE_ID, " +
                "STOCK, " +
                "REPLENISH_POINT, " +
                "COMMISSION_RATE, " +
                "MEMO, " +
                "CATEGORY_ID," +
                "LOYALTY_POINT," +
                "FAVORITE_FLG," +
                " PHOTO_FILE," +
                " \tUPDATE_TSTAMP," +
                " \tREGISTER_TSTAMP" +
                " ) " +
                " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?, datetime('now', 'localtime'), datetime('now', 'localtime'))";

        // Reordering this array, or the column list above, writes values into the wrong columns
        // without any error.
        String[] params = {Integer.toString(entity.getViewOrder()) ,
                entity.getBarcode(), entity.getName(),
                FormatUtil.doubleToString(entity.getPrice()), Integer.toString(entity.getTaxRateId()),
                FormatUtil.integerToString(entity.getStock()), FormatUtil.integerToString(entity.getReplenishPoint()),
                FormatUtil.doubleToString(entity.getCommissionRate()), entity.getMemo(),
                FormatUtil.integerToString(entity.getCategoryId()),FormatUtil.integerToString(entity.getLoyaltyPoint()),
                EntityMgrUtil.toFlag(entity.isFavorite()),
                entity.getPhotoFile() };
        database.execSQL(sql, params);

        // Sets the new row's id back on the entity from getLastId. This relies on no other insert
        // into GOODS_MASTER happening in between on the same database.
        entity.setId(EntityMgrUtil.getLastId("GOODS_MASTER", database, GoodsMasterMgr.class.getSimpleName()));
    }

    public static List<Goods> findAll() {
        String query = QUERY_FIND_ALL;
        LogUtil.logDebug(GoodsMasterMgr.class.getSimpleName(), query);
        // No filter is bound, so the selection arguments are null.
        Cursor cursor = database.rawQuery(query, null);
        List<Goods> goodss = new ArrayList<Goods>();
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Goods goods = fromCursor(cursor);
            goodss.add(goods);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        return goodss;
    }

    public static List<Goods> findAllIncludingDeleted() {
        String query = QUERY_FIND_ALL_WITH_DELETE;
        LogUtil.logDebug(GoodsMasterMgr.class.getSimpleName(), query);
        // Unlike findAll, the cursor here is not in a try/finally.
        Cursor cursor = database.rawQuery(query, null);
        List<Goods> goodss = new ArrayList<Goods>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Goods goods = fromCursor(cursor);
            goodss.add(goods);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        return goodss;
    }

    public static Goods findByBarcode(String id) {
        String query = QUERY_FIND_BY_BARCODE;
        // A null or empty barcode returns null before any query runs.
        if (FormatUtil.isEmpty(id)) {
            return null;
        }
        Cursor cursor = EntityMgrUtil.queryWithArg(query, id, database, GoodsMasterMgr.class.getSimpleName());
        Goods goods = null;
        try {
	        // Only the first matching row is mapped; any duplicate barcodes after it are ignored.
	        if (cursor.moveToFirst()) {
	            goods = fromCursor(cursor);
	        }
        } finally {
        	// The finally block closes the cursor even if mapping the row throws.
        	cursor.close();
        }
        return goods;
    }


    /**
     * id must be non-null, because id.toString() is called before querying. Soft-deleted goods are
     * included in the result.
     */
    public static List<Goods> findByCategoryId(Integer id) {
        String query = QUERY_FIND_BY_CATEGORY_ID;
        // The category id is bound as a string argument through queryWithArg.
        Cursor cursor = EntityMgrUtil.queryWithArg(query, id.toString(), database, GoodsMasterMgr.class.getSimpleName());
        List<Goods> goodss = new ArrayList<Goods>();
        try {
	        cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {
	            Goods goods = fromCursor(cursor);
	            goodss.add(goods);
	            cursor.moveToNext();
	        }
        } finally{
        	cursor.close();
        }
        // The list size is logged after the cursor is closed.
        LogUtil.logDebug(GoodsMasterMgr.class.getSimpleName(), "GoodsMaster List : " + goodss.size());
        return goodss;
    }

    /**
     * Returns null when no row has this id. Soft-deleted rows are still returned, since this query
     * has no DELETE_TSTAMP filter. id must be non-null.
     */
    public static Goods findById(Integer id) {
        String query = QUERY_FIND_BY_ID;
        Cursor cursor = EntityMgrUtil.queryWithArg(query, id.toString(), database, GoodsMasterMgr.class.getSimpleName());
        try {
	        if (cursor.moveToFirst()) {
	            // The row is mapped before the finally block closes the cursor, so the returned
	            // Goods does not depend on the cursor afterwards.
	            return fromCursor(cursor);
	        } else {
	            return null;
	        }
        } finally{
        	cursor.close();
        }
    }

    public static List<Goods> findByTaxRateId(Integer id) {
        String query = QUERY_FIND_BY_TAX_RATE_ID;
        LogUtil.logDebug(GoodsMasterMgr.class.getSimpleName(), query);
        // The cursor is not closed if mapping a row throws.
        Cursor cursor = EntityMgrUtil.queryById(query, id, database, GoodsMasterMgr.class.getSimpleName());
        List<Goods> goodss = new ArrayList<Goods>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Goods goods = fromCursor(cursor);
            goodss.add(goods);
            cursor.moveToNext();
        }
        cursor.close();
        return goodss;
    }

    /**
     * Returns undeleted goods with loyalty points, lowest first. The list is empty when none
     * qualify.
     */
    public static List<Goods> findWithLoyaltyPoints() {
    	String query = QUERY_FIND_WITH_LOYALTY_POINTS;
    	LogUtil.logDebug(GoodsMasterMgr.class.getSimpleName(), query);
    	Cursor cursor = database.rawQuery(query, null);
		List<Goods> goodss = new ArrayList<Goods>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			Goods goods = fromCursor(cursor);
			goodss.add(goods);
			cursor.moveToNext();
		}
		cursor.close();
		return goodss;
    }

    /**
     * Overwrites every editable column from the entity, including VIEW_ORDER and DELETE_TSTAMP. A
     * Goods loaded from a finder and saved unchanged keeps its values, apart from UPDATE_TSTAMP.
     * REGISTER_TSTAMP is never touched.
     */
    public static void update(Goods entity) {
        final String UPDATE_SQL = "UPDATE GOODS_MASTER SET " +
                " VIEW_ORDER = ?, " +
                " BARCODE = ?, " +
                "NAME = ?, " +
                "PRICE = ?, " +
                "TAX_RATE_ID = ?, " +
                "STOCK = ?, " +
             	"REPLENISH_POINT = ?, " +
                "COMMISSION_RATE = ?, " +
                "MEMO = ?, " +
                "CATEGORY_ID = ?," +
                "LOYALTY_POINT = ?," +
                "FAVORITE_FLG = ?, " +
                " PHOTO_FILE = ?, " +
                "\tUPDATE_TSTAMP = datetime('now', 'localtime'), " +
                " \tDELETE_TSTAMP = ? " +
                "\tWHERE _ID = ? ";
        // The 15 values follow the placeholder order: 14 SET columns, then _ID last for the WHERE
        // clause. getId must be non-null because toString is called on it.
        String[] params = { FormatUtil.integerToString(entity.getViewOrder()), entity.getBarcode(), entity.getName(),
                FormatUtil.doubleToString(entity.getPrice()), Integer.toString(entity.getTaxRateId()),
            	FormatUtil.integerToString(entity.getStock()), FormatUtil.integerToString(entity.getReplenishPoint()),
                FormatUtil.doubleToString(entity.getCommissionRate()),
                entity.getMemo(), FormatUtil.integerToString(entity.getCategoryId()),
                FormatUtil.integerToString(entity.getLoyaltyPoint()),
                EntityMgrUtil.toFlag(entity.isFavorite()),
                entity.getPhotoFile(), EntityMgrUtil.formatTstamp(entity.getDeleteTstamp()), entity.getId().toString() };
        database.execSQL(UPDATE_SQL, params);
    }

    public static void moveViewOrder(Goods item, Goods target) {
        // Delegates to the shared helper with this table's name. How the two rows' VIEW_ORDER
        // values change is decided there.
        EntityMgrUtil.moveViewOrder(item, target, "GOODS_MASTER", database);
    }

}
