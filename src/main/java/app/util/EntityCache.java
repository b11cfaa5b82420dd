/*
 * Keeps in-memory copies of service menus, active stylists and tax rates loaded through their
 * DAOs. They are filled when the class is first used and refreshed by calling a load method again;
 * service menu lookups fall back to the database on a miss.
 */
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

    private static LinkedHashMap<Integer, ServiceMenuMaster> serviceMenusById;
    private static PriceItem goodsDefaultTaxRate;
    private static PriceItem serviceDefaultTaxRate;
    private static List<WeeklySchedule> stylists;
    private static List<PriceItem> taxRates;
    static {
        initialize();
    }

    /**
     * Replaces the whole map, so menus deleted from the database drop out; a repeated id keeps its
     * first position but takes the later entry.
     */
    public static void loadServiceMenus() {
        List<ServiceMenuMaster> list = ServiceMenuDao.listServiceMenus();
        serviceMenusById = new LinkedHashMap<>();
        // LinkedHashMap keeps the DAO's list order for getServiceMenus.
        for (BaseEntity dto : list) {
            serviceMenusById.put(dto.getId(), (ServiceMenuMaster) dto);
        }
    }

    public static void loadTaxRates() {
        List<PriceItem> list = TaxRateDao.findAll(true);
        taxRates = list;
        // The default fields are never cleared, so if no rate is flagged the previous default
        // stays, and if several are flagged the last one in the list wins.
        for (PriceItem item : list) {
            if (item.isServiceDefaultFlg())
                serviceDefaultTaxRate = item;
            if (item.isGoodsDefaultFlg())
                goodsDefaultTaxRate = item;
        }
    }

    public static void initialize() {
        loadServiceMenus();
        loadStylists();
        loadTaxRates();
    }

    public static ServiceMenuMaster findServiceMenuById(Integer id) {
        ServiceMenuMaster dto = serviceMenusById.get(id);
        // A miss is read from the DAO but not added to the map.
        if (dto == null)
            dto = ServiceMenuDao.findServiceMenuById(id);
        return dto;
    }

    public static WeeklySchedule findStylistById(Integer id) {
        if (stylists == null || id == null) return null;

        // Linear scan by id over active stylists only.
        for (WeeklySchedule item : stylists) {
            if (id.equals(item.getId()))
                return item;
        }
        return null;
    }

    public static void loadStylists() {
        stylists = StylistDao.findActive();
    }

    public static PriceItem getGoodsDefaultTaxRate() {
        return goodsDefaultTaxRate;
    }

    public static PriceItem getServiceDefaultTaxRate() {
        return serviceDefaultTaxRate;
    }

    public static List<ServiceMenuMaster> getServiceMenus() {
        // Returns a new list in map order, whereas getStylists and getTaxRates hand out the cached
        // lists themselves.
        return new ArrayList<>(serviceMenusById.values());
    }

    public static List<WeeklySchedule> getStylists() {
        return stylists;
    }

    public static List<PriceItem> getTaxRates() {
        return taxRates;
    }
}
