/*
 * Maintains the service menu master table and keeps EntityCache in step with it, reloading the
 * cached menus after every insert, update, delete and view-order move. Reads share one column list
 * that left-outer-joins SERVICE_MENU_CATEGORY, and cursorToServiceMenu builds each menu together
 * with its Category from those joined columns. The readers differ only in their filters: the
 * gender listing hides rows with a DELETE_TSTAMP, while the all, by-category and by-id reads do
 * not check it. New menus are placed after the current highest VIEW_ORDER, and the database sets
 * their timestamps.
 */
package app.db.mgr;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.LogUtil;
import app.util.EntityCache;
import app.util.FormatUtil;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.ServiceMenuMaster;

/**
 * Service Menu Manager
 */
public class ServiceMenuDao extends DbHolder {

    private static final String TAG = "ServiceMenuMasterMgr";

    /**
     * Needs the joined CATEGORY_NAME column and the CATEGORY_VIEW_ORDER alias, which all four
     * select queries in this class provide. ICON_COLOR and CATEGORY_ID are read as strings and
     * parsed, and the flag columns go through EntityMgrUtil.isNonZero.
     */
    private static ServiceMenuMaster cursorToServiceMenu(Cursor cursor) {
        ServiceMenuMaster serviceMenu = new ServiceMenuMaster();
        serviceMenu.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
        serviceMenu.setMenu(cursor.getString(cursor.getColumnIndex("MENU")));

        serviceMenu.setPrice(cursor.getDouble(cursor.getColumnIndex("PRICE")));
        serviceMenu.setIcon(cursor.getString(cursor.getColumnIndex("ICON")));
        serviceMenu.setIconColor(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("ICON_COLOR"))));
        // Logs the parsed color next to the raw column text for each row read.
        LogUtil.logDebugFormat(TAG, "color : %d org : %s", serviceMenu.getIconColor(), cursor.getString(cursor.getColumnIndex("ICON_COLOR")));
        serviceMenu.setGenderCode(cursor.getString(cursor.getColumnIndex("GENDER_CODE")));
        serviceMenu.setViewOrder(cursor.getInt(cursor.getColumnIndex("VIEW_ORDER")));
        serviceMenu.setCategoryId(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("CATEGORY_ID"))));
        serviceMenu.setDefaultLength(cursor.getDouble(cursor.getColumnIndex("DEFAULT_LENGTH")));
        serviceMenu.setShowShortcutFlg(EntityMgrUtil.isNonZero(cursor.getString(cursor.getColumnIndex("SHOW_SHORTCUT_FLG"))));
        serviceMenu.setFavoriteFlg(EntityMgrUtil.isNonZero(cursor.getString(cursor.getColumnIndex("FAVORITE_FLG"))));

        serviceMenu.setRegisterTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("REGISTER_TSTAMP"))));
        serviceMenu.setUpdateTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("UPDATE_TSTAMP"))));
        serviceMenu.setDeleteTstamp(EntityMgrUtil.parseTstamp(cursor.getString(cursor.getColumnIndex("DELETE_TSTAMP"))));

        // category
        Category cat = new Category();
        // The Category is filled from the same joined row, with its id taken from the menu's
        // CATEGORY_ID; under the left outer join, a menu whose CATEGORY_ID matches no category row
        // still comes back, with a null CATEGORY_NAME and CATEGORY_VIEW_ORDER.
        cat.setId(serviceMenu.getCategoryId());
        cat.setCategoryName(cursor.getString(cursor.getColumnIndex("CATEGORY_NAME")));
        cat.setViewOrder(FormatUtil.parseInteger(cursor.getString(cursor.getColumnIndex("CATEGORY_VIEW_ORDER"))));
        serviceMenu.setCategory(cat);
        return serviceMenu;
    }

    // save order changes
    public static void moveViewOrder(ServiceMenuMaster smm1, ServiceMenuMaster smm2) {
        // Moves smm1 to smm2's view order, shifting the menus in between; the cache reload after
        // it keeps displayed order in step.
        EntityMgrUtil.moveViewOrder(smm1, smm2, "SERVICE_MENU_MASTER", database);
        // refresh
        EntityCache.loadServiceMenus();
    }

    public static void deleteServiceMenu(Integer serviceMenuMasterId) {
        // Removes the row itself rather than setting DELETE_TSTAMP; the cache is reloaded right
        // after, so the cached menus no longer include it.
        String query = "delete from SERVICE_MENU_MASTER where _id = " + serviceMenuMasterId;
        database.execSQL(query);
        LogUtil.logDebug(TAG, "deleted : " + serviceMenuMasterId);
        // refresh
        EntityCache.loadServiceMenus();
    }

    /**
     * Returns one past the highest VIEW_ORDER in the table; for example, with stored orders 1, 4
     * and 7 it returns 8.
     */
    private static int nextViewOrder() {
        String query = "SELECT MAX(VIEW_ORDER) FROM SERVICE_MENU_MASTER";
        LogUtil.logDebug(TAG, query);
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.getCount() == 0) {
            return 1;
        }
        cursor.moveToFirst();
        int next = cursor.getInt(0);
        cursor.close();
        return (next + 1);
    }

    public static void insertServiceMenu(ServiceMenuMaster serviceMenu) {
        // The view order is computed here, so any view order already set on the entity is not used
        // for the insert.
        int viewOrder = nextViewOrder();
        // _ID is given as null, and both timestamps use SQLite's datetime('now', 'localtime'). The
        // ten ? placeholders bind in the order of the array below: menu, price, icon, color,
        // gender, view order, category, default length and the two flags.
        database.execSQL("INSERT INTO SERVICE_MENU_MASTER  ("
                        + "  _ID, "
                        + "MENU, "
                        + "PRICE, "
                        + "ICON, "
                        + "ICON_COLOR, "
                        + "GENDER_CODE, "
                        + "VIEW_ORDER, "
                        + "CATEGORY_ID, "
                        + "DEFAULT_LENGTH, "
                        + "SHOW_SHORTCUT_FLG,"
                        + "FAVORITE_FLG,"
                        + " \tUPDATE_TSTAMP, "
                        + " \tREGISTER_TSTAMP"
                        + " )  VALUES (" +
                        "null"
                        + ",?"//MENU
                        + ",?"//PRICE
                        + ",?"//ICON
                        + ",?"//ICON_COLOR
                        + ",?"//GENDER_CODE
                        + ",?"//VIEW_ORDER
                        + ",?"//CATEGORY_ID
                        + ",?"//DEFAULT_LENGTH
                        + ",?"//SHOW_SHORTCUT_FLG
                        + ",?"//favoriteflag
                        + ", datetime('now', 'localtime')"
                        + ", datetime('now', 'localtime')"
                        + ")"
                , new String[]{
                        serviceMenu.getMenu(),
                        serviceMenu.getPrice().toString(),
                        serviceMenu.getIcon(),
                        FormatUtil.integerToString(serviceMenu.getIconColor()),
                        serviceMenu.getGenderCode(),
                        Integer.toString(viewOrder),
                        FormatUtil.integerToString(serviceMenu.getCategoryId()),
                        FormatUtil.doubleToString(serviceMenu.getDefaultLength()),
                        EntityMgrUtil.toFlag(serviceMenu.isShowShortcutFlg()),
                        EntityMgrUtil.toFlag(serviceMenu.isFavoriteFlg()),
                });
        // refresh
        EntityCache.loadServiceMenus();
    }

    /**
     * Gender "11" hides rows with GENDER_CODE 12 and "12" hides rows with GENDER_CODE 11; any
     * other value, null included, adds no gender filter. Rows with a DELETE_TSTAMP are always left
     * out.
     */
    public static List<ServiceMenuMaster> listServiceMenusByGender(String gender) {
        String query = " select "
                + " SERVICE_MENU_MASTER._ID, "
                + "MENU, "
                + "PRICE, "
                + "ICON, "
                + "ICON_COLOR, "
                + "GENDER_CODE, "
                + "SERVICE_MENU_MASTER.VIEW_ORDER, "
                + "CATEGORY_ID, "
                + "CATEGORY_NAME, "
                + "DEFAULT_LENGTH, "
                + " SHOW_SHORTCUT_FLG,"
                + "FAVORITE_FLG, "
                + " SERVICE_MENU_CATEGORY.VIEW_ORDER AS CATEGORY_VIEW_ORDER, "
                + " SERVICE_MENU_MASTER.UPDATE_TSTAMP, "
                + "SERVICE_MENU_MASTER.REGISTER_TSTAMP, "
                + "SERVICE_MENU_MASTER.DELETE_TSTAMP "
                + " FROM SERVICE_MENU_MASTER"
                + " left outer join SERVICE_MENU_CATEGORY "
                + " on SERVICE_MENU_MASTER.CATEGORY_ID = SERVICE_MENU_CATEGORY._ID ";

        query = query + " where SERVICE_MENU_MASTER.delete_tstamp is null ";
        // Under SQL comparison rules, GENDER_CODE != 12 is not true when GENDER_CODE is NULL, so a
        // menu with no gender code is also dropped when either gender filter applies.
        if ("11".equals(gender)) {
            query = query + " AND GENDER_CODE != 12";
        } else if ("12".equals(gender)) {
            query = query + " AND GENDER_CODE != 11";
        }
        // Sorted by category order first, then by menu order within each category.
        query = query + " order by "
                + "SERVICE_MENU_CATEGORY.VIEW_ORDER, "
                + "SERVICE_MENU_MASTER.VIEW_ORDER asc";
        LogUtil.logDebug(TAG, query);
        Cursor cursor = database.rawQuery(query, null);
        List<ServiceMenuMaster> serviceMenuMasterList = new ArrayList<ServiceMenuMaster>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ServiceMenuMaster serviceMenuMaster = cursorToServiceMenu(cursor);
            serviceMenuMasterList.add(serviceMenuMaster);
            cursor.moveToNext();
        }
        cursor.close();
        return serviceMenuMasterList;
    }

    public static List<ServiceMenuMaster> listServiceMenus() {
        // Null matches neither gender code, so all menus without a DELETE_TSTAMP are returned.
        return listServiceMenusByGender(null);
    }

    /**
     * Uses the same joined select and sort as the gender listing, but with no where clause, so
     * rows with a DELETE_TSTAMP are included.
     */
    public static List<ServiceMenuMaster> listAllServiceMenus() {
        String query = " select "
                + " SERVICE_MENU_MASTER._ID, "
                + "MENU, "
                + "PRICE, "
                + "ICON, "
                + "ICON_COLOR, "
                + "GENDER_CODE, "
                + "SERVICE_MENU_MASTER.VIEW_ORDER, "
                + "CATEGORY_ID, "
                + "CATEGORY_NAME, "
                + "DEFAULT_LENGTH, "
                + " SHOW_SHORTCUT_FLG,"
                + "FAVORITE_FLG, "
                + " SERVICE_MENU_CATEGORY.VIEW_ORDER AS CATEGORY_VIEW_ORDER, "
                + " SERVICE_MENU_MASTER.UPDATE_TSTAMP, "
                + "SERVICE_MENU_MASTER.REGISTER_TSTAMP, "
                + "SERVICE_MENU_MASTER.DELETE_TSTAMP "
                + " FROM SERVICE_MENU_MASTER"
                + " left outer join SERVICE_MENU_CATEGORY "
                + " on SERVICE_MENU_MASTER.CATEGORY_ID = SERVICE_MENU_CATEGORY._ID ";
        query = query + " order by "
                + "SERVICE_MENU_CATEGORY.VIEW_ORDER, "
                + "SERVICE_MENU_MASTER.VIEW_ORDER asc";
        LogUtil.logDebug("ServiceMenuMasterMgr", query);
        Cursor cursor = database.rawQuery(query, null);
        List<ServiceMenuMaster> serviceMenuMasterList = new ArrayList<ServiceMenuMaster>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ServiceMenuMaster serviceMenuMaster = cursorToServiceMenu(cursor);
            serviceMenuMasterList.add(serviceMenuMaster);
            cursor.moveToNext();
        }
        cursor.close();
        return serviceMenuMasterList;
    }

    public static List<ServiceMenuMaster> listServiceMenusByCategory(Integer categoryId) {
        String query = " select "
                + " SERVICE_MENU_MASTER._ID, "
                + "MENU, "
                + "PRICE, "
                + "ICON, "
                + "ICON_COLOR, "
                + "GENDER_CODE, "
                + "SERVICE_MENU_MASTER.VIEW_ORDER, "
                + "CATEGORY_ID, "
                + "CATEGORY_NAME, "
                + "DEFAULT_LENGTH, "
                + " SHOW_SHORTCUT_FLG,"
                + "FAVORITE_FLG, "
                + " SERVICE_MENU_CATEGORY.VIEW_ORDER AS CATEGORY_VIEW_ORDER, "
                + " SERVICE_MENU_MASTER.UPDATE_TSTAMP, "
                + "SERVICE_MENU_MASTER.REGISTER_TSTAMP, "
                + "SERVICE_MENU_MASTER.DELETE_TSTAMP "
                + " FROM SERVICE_MENU_MASTER"
                + " left outer join SERVICE_MENU_CATEGORY "
                + " on SERVICE_MENU_MASTER.CATEGORY_ID = SERVICE_MENU_CATEGORY._ID ";
        // The where clause filters only on CATEGORY_ID, so rows with a DELETE_TSTAMP are included.
        // No order by clause is added, so the row order is left to SQLite.
        query = query + " WHERE CATEGORY_ID = ? ";

        // The id is bound through its string form.
        Cursor cursor = EntityMgrUtil.queryWithArg(query, categoryId.toString(), database, TAG);

        List<ServiceMenuMaster> serviceMenuMasterList = new ArrayList<ServiceMenuMaster>();
        // The finally block closes the cursor even when mapping a row throws.
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ServiceMenuMaster serviceMenuMaster = cursorToServiceMenu(cursor);
                serviceMenuMasterList.add(serviceMenuMaster);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        LogUtil.logDebug(TAG, "ServiceMenuMaster by category List : " + serviceMenuMasterList.size());
        return serviceMenuMasterList;
    }

    public static ServiceMenuMaster findServiceMenuById(Integer id) {
        String query = " select "
                + " SERVICE_MENU_MASTER._ID, "
                + "MENU, "
                + "PRICE, "
                + "ICON, "
                + "ICON_COLOR, "
                + "GENDER_CODE, "
                + "SERVICE_MENU_MASTER.VIEW_ORDER, "
                + "CATEGORY_ID, "
                + "CATEGORY_NAME, "
                + "DEFAULT_LENGTH, "
                + " SHOW_SHORTCUT_FLG,"
                + "FAVORITE_FLG, "
                + " SERVICE_MENU_CATEGORY.VIEW_ORDER AS CATEGORY_VIEW_ORDER, "
                + " SERVICE_MENU_MASTER.UPDATE_TSTAMP, "
                + "SERVICE_MENU_MASTER.REGISTER_TSTAMP, "
                + "SERVICE_MENU_MASTER.DELETE_TSTAMP "
                + " FROM SERVICE_MENU_MASTER"
                + " left outer join SERVICE_MENU_CATEGORY "
                + " on SERVICE_MENU_MASTER.CATEGORY_ID = SERVICE_MENU_CATEGORY._ID ";
        // Also returns a menu that has a DELETE_TSTAMP set.
        query = query + " WHERE SERVICE_MENU_MASTER._ID = ?";
        Cursor cursor = EntityMgrUtil.queryById(query, id, database, TAG);
        try {
            // Returns null when no row matches; the finally block closes the cursor on both paths.
            if (cursor.moveToFirst()) {
                ServiceMenuMaster serviceMenuMaster = cursorToServiceMenu(cursor);
                return serviceMenuMaster;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public static void updateServiceMenu(ServiceMenuMaster serviceMenuMaster) {
        // Every editable column is written from the entity, including VIEW_ORDER as stored on it
        // and DELETE_TSTAMP. REGISTER_TSTAMP is left unchanged, and UPDATE_TSTAMP is set by SQLite
        // to the local current time.
        String execQuery = "UPDATE SERVICE_MENU_MASTER SET "
                + " MENU = ?, "
                + "PRICE = ?, "
                + "ICON = ?, "
                + "ICON_COLOR = ?, "
                + "GENDER_CODE = ?, "
                + "VIEW_ORDER = ?, "
                + "CATEGORY_ID = ?, "
                + "DEFAULT_LENGTH = ?, "
                + "SHOW_SHORTCUT_FLG = ?,"
                + "FAVORITE_FLG = ?, "
                + " UPDATE_TSTAMP = " + "datetime('now', 'localtime')" + ", "
                + " DELETE_TSTAMP = ? "
                + " WHERE _ID = ? ";
        // Array order must match the placeholders above, ending with the delete timestamp and then
        // the id for the WHERE clause.
        String[] args = new String[]{
                serviceMenuMaster.getMenu(),
                FormatUtil.doubleToString(serviceMenuMaster.getPrice()),
                serviceMenuMaster.getIcon(),
                FormatUtil.integerToString(serviceMenuMaster.getIconColor()),
                serviceMenuMaster.getGenderCode(),
                Integer.toString(serviceMenuMaster.getViewOrder()),
                FormatUtil.integerToString(serviceMenuMaster.getCategoryId()),
                FormatUtil.doubleToString(serviceMenuMaster.getDefaultLength()),
                EntityMgrUtil.toFlag(serviceMenuMaster.isShowShortcutFlg()),
                EntityMgrUtil.toFlag(serviceMenuMaster.isFavoriteFlg()),
                EntityMgrUtil.formatTstamp(serviceMenuMaster.getDeleteTstamp()),
                serviceMenuMaster.getId().toString(),
        };
        // Logs the statement and its bound values before running it.
        LogUtil.logDebugFormat(TAG, "%s, %s", execQuery, Arrays.toString(args));
        database.execSQL(execQuery, args);
        // refresh
        EntityCache.loadServiceMenus();
    }
}
