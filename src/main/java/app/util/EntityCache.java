package app.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.db.mgr.ServiceMenuDao;
import app.db.mgr.StylistDao;
import app.db.mgr.TaxRateDao;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.PriceItem;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;

public class EntityCache {

    private static LinkedHashMap<Integer, ServiceMenuMaster> cacheById;
    private static PriceItem defaultItem;
    private static PriceItem currentItem;
    private static List<WeeklySchedule> cachedItems;
    private static List<PriceItem> selectedItems;
    static {
        initialize();
    }

    public static void loadCache() {
        List<ServiceMenuMaster> list = ServiceMenuDao.listServiceMenus();
        cacheById = new LinkedHashMap<>();
        // LinkedHashMap keeps the DAO's list order for getAll.
        for (BaseEntity dto : list) {
            cacheById.put(dto.getId(), (ServiceMenuMaster) dto);
        }
    }

    /**
     * When several items carry a default flag, the last one wins. When none does, the earlier
     * value stays in place, because the fields are not reset.
     */
    public static void loadSelected() {
        List<PriceItem> list = TaxRateDao.findActive(true);
        selectedItems = list;
        for (PriceItem item : list) {
            if (item.isServiceDefaultFlg())
                currentItem = item;
            if (item.isGoodsDefaultFlg())
                defaultItem = item;
        }
    }

    public static void initialize() {
        loadCache();
        loadItems();
        loadSelected();
    }

    /**
     * Falls back to the DAO on a cache miss but does not store the result in the cache.
     */
    public static ServiceMenuMaster findById(Integer id) {
        ServiceMenuMaster dto = cacheById.get(id);
        if (dto == null)
            dto = ServiceMenuDao.findServiceMenuById(id);
        return dto;
    }

    /**
     * Linear scan, returns null for a null id or a cache that has not been loaded.
     */
    public static WeeklySchedule findItemById(Integer id) {
        if (cachedItems == null || id == null) return null;

        for (WeeklySchedule item : cachedItems) {
            if (id.equals(item.getId()))
                return item;
        }
        return null;
    }

    public static void loadItems() {
        cachedItems = StylistDao.findActive();
    }

    public static PriceItem getDefaultItem() {
        return defaultItem;
    }

    public static PriceItem getCurrentItem() {
        return currentItem;
    }

    public static List<ServiceMenuMaster> getAll() {
        // Returns a copy, so callers may change it without touching the cache.
        return new ArrayList<>(cacheById.values());
    }

    /**
     * Returns the cached list itself, not a copy.
     */
    public static List<WeeklySchedule> getItems() {
        return cachedItems;
    }

    public static List<PriceItem> getSelectedItems() {
        return selectedItems;
    }
}
