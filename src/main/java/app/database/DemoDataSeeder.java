/*
 * Fills the database with a fixed demo set for the running app variant, and checks whether the
 * stylist, menu, customer and goods tables are all empty. seedDemoData works in dependency order:
 * stylists, then service menus, which are read back grouped by gender code, then customers, then
 * three bookings that take ids from those reads and from EntityCache, then goods, and for the
 * groom variant pets linked to bookings. Several steps read back rows written by earlier steps, so
 * the blocks cannot be reordered freely.
 */
package app.database;

import android.content.Context;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingPet;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.PetDao;
import app.db.mgr.ServiceMenuDao;
import app.db.mgr.ServicedPetMgr;
import app.db.mgr.StylistDao;

import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.PackageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class DemoDataSeeder {

    private final String demoDataName = "DemoData";

    /**
     * Returns true only when all four lookups come back with zero rows; goods are counted
     * including deleted ones and customers through a search with a blank Customer and 0, so a
     * single row in any of them makes the result false.
     */
    public boolean isDatabaseEmpty() {
        if (StylistDao.findAll().size() == 0 &&
                ServiceMenuDao.listAllServiceMenus().size() == 0 &&
                CustomerMgr.search(new Customer(), 0).size() == 0 &&
                GoodsMasterMgr.findAllIncludingDeleted().size() == 0)
            return true;
        else
            return false;
    }

    /**
     * Inserts without reading existing rows first, so the later lookups by position (first
     * customers, first and second cached stylists, first menus per gender code) pick whatever rows
     * come first. The Context is used only for string and colour resources.
     */
    public void seedDemoData(Context activity) {

        // One calendar serves all three bookings; only hour and minute are set, so each booking
        // falls on the current day and keeps the current seconds and milliseconds.
        Calendar calendar = new GregorianCalendar();

        // Each demo stylist is a WeeklySchedule with a single weekday flag set: Thursday, Monday
        // and Friday in turn.
        WeeklySchedule stylist1 = new WeeklySchedule();
        stylist1.setName(activity.getString(R.string.demo_stylist_1));
        stylist1.setThuFlg(true);
        StylistDao.insert(stylist1);

        WeeklySchedule stylist2 = new WeeklySchedule();
        stylist2.setName(activity.getString(R.string.demo_stylist_2));
        stylist2.setMonFlg(true);
        StylistDao.insert(stylist2);

        WeeklySchedule stylist3 = new WeeklySchedule();
        stylist3.setName(activity.getString(R.string.demo_stylist_3));
        stylist3.setFriFlg(true);
        StylistDao.insert(stylist3);

        ServiceMenuMaster menu = new ServiceMenuMaster();
        menu.setMenu(activity.getString(R.string.demo_menu_1));
        menu.setPrice(FormatUtil.parseDouble(activity.getString(R.string.demo_menu_fee_1_1)));

        // The gender code and icon depend on the app variant; when none of the variant checks
        // matches, the icon stays unset.
        if (PackageUtil.isAuAlriRexApp()) {
            menu.setGenderCode("11");
        } else {
            menu.setGenderCode("10");
        }
        if (PackageUtil.isAuAlriRexApp())
            menu.setIcon("sm_style_10_scissors_3");
        else if (PackageUtil.isTapNailApp())
            menu.setIcon("sm_nail_10_nail_polish");
        else if (PackageUtil.isTapGroomApp())
            menu.setIcon("sm_groom_60_dog_2");
        else if (PackageUtil.isTapBizApp())
            menu.setIcon("sm_tool_driller");
        menu.setIconColor(activity.getResources().getColor(R.color.sm_bg_1));
        ServiceMenuDao.insertServiceMenu(menu);

        // Shares the name resource of the first menu but has its own fee; in variants other than
        // the AuAlriRex one both menus get gender code "10".
        ServiceMenuMaster menu1 = new ServiceMenuMaster();
        if (PackageUtil.isAuAlriRexApp())
            menu1.setGenderCode("12");
        else
            menu1.setGenderCode("10");
        menu1.setMenu(activity.getString(R.string.demo_menu_1));
        menu1.setPrice(FormatUtil.parseDouble(activity.getString(R.string.demo_menu_fee_1_2)));
        menu1.setDefaultLength(1d);
        if (PackageUtil.isAuAlriRexApp())
            menu1.setIcon("sm_style_10_scissors_clipper");
        else if (PackageUtil.isTapNailApp())
            menu1.setIcon("sm_nail_30_manicure_03");
        else if (PackageUtil.isTapGroomApp())
            menu1.setIcon("sm_groom_10_scissors_4");
        else if (PackageUtil.isTapBizApp())
            menu1.setIcon("sm_misc_gift");
        menu1.setIconColor(activity.getResources().getColor(R.color.sm_bg_2));
        ServiceMenuDao.insertServiceMenu(menu1);

        ServiceMenuMaster menu2 = new ServiceMenuMaster();
        menu2.setMenu(activity.getString(R.string.demo_menu_2));
        menu2.setDefaultLength(1.5);
        menu2.setPrice(FormatUtil.parseDouble(activity.getString(R.string.demo_menu_fee_2)));
        menu2.setGenderCode("10");
        if (PackageUtil.isAuAlriRexApp())
            menu2.setIcon("sm_style_25_hair_color_sample");
        else if (PackageUtil.isTapNailApp())
            menu2.setIcon("sm_nail_10_nail_polish_2");
        else if (PackageUtil.isTapGroomApp())
            menu2.setIcon("sm_groom_50_bathtub");
        else if (PackageUtil.isTapBizApp())
            menu2.setIcon("sm_ppl_1_girl_6");
        menu2.setIconColor(activity.getResources().getColor(R.color.sm_bg_5));
        ServiceMenuDao.insertServiceMenu(menu2);

        ServiceMenuMaster menu3 = new ServiceMenuMaster();
        menu3.setMenu(activity.getString(R.string.demo_menu_3));
        menu3.setDefaultLength(2d);
        menu3.setPrice(FormatUtil.parseDouble(activity.getString(R.string.demo_menu_fee_3)));
        menu3.setGenderCode("10");
        if (PackageUtil.isAuAlriRexApp())
            menu3.setIcon("sm_style_50_hairdryer_2");
        else if (PackageUtil.isTapNailApp())
            menu3.setIcon("sm_nail_10_nail_gloss");
        else if (PackageUtil.isTapGroomApp())
            menu3.setIcon("sm_groom_10_nail_trimmer");
        else if (PackageUtil.isTapBizApp())
            menu3.setIcon("sm_media_recorder");
        menu3.setIconColor(activity.getResources().getColor(R.color.sm_bg_6));
        ServiceMenuDao.insertServiceMenu(menu3);

        // Menus are read back per gender code, so each entry has the id the database gave it. The
        // bookings below index the list for their customer's gender code at positions 0 and 1, and
        // at position 2 for demo 3, so each of those lists must hold that many menus or get
        // throws.
        Map<String, List<ServiceMenuMaster>> genderMap = new HashMap<String, List<ServiceMenuMaster>>();
        genderMap.put("12", ServiceMenuDao.listServiceMenusByGender("12"));
        genderMap.put("11", ServiceMenuDao.listServiceMenusByGender("11"));
        genderMap.put("10", ServiceMenuDao.listServiceMenusByGender("10"));

        Customer cus1 = new Customer();
        cus1.setName(activity.getString(R.string.demo_user_1));
        cus1.setAddress(activity.getString(R.string.demo_user_address_1));
        cus1.setMemo(activity.getString(R.string.demo_memo));
        cus1.setGenderCode("12");
        // The deprecated Date(year, month, day) constructor counts the year from 1900 and the
        // month from zero, so month 5 is the sixth month.
        cus1.setBirthday(new Date(70,5,6));
        cus1.setEmail("customer1@demo.example");
        cus1.setPhoneNumber("0123 456 789");
        CustomerMgr.register(cus1);

        Customer cus2 = new Customer();
        cus2.setName(activity.getString(R.string.demo_user_2));
        cus2.setAddress(activity.getString(R.string.demo_user_address_2));
        cus2.setMemo(activity.getString(R.string.demo_memo));
        cus2.setGenderCode("11");
        cus2.setBirthday(new Date(77, 3, 6));
        cus2.setEmail("customer2@demo.example");
        cus2.setPhoneNumber("0123 456 789");
        cus2.setReferralCustomerId(1);
        CustomerMgr.register(cus2);

        Customer cus3 = new Customer();
        cus3.setName(activity.getString(R.string.demo_user_3));
        cus3.setAddress(activity.getString(R.string.demo_user_address_3));
        cus3.setMemo(activity.getString(R.string.demo_memo));
        cus3.setGenderCode("11");
        cus3.setBirthday(new Date(79, 7,9));
        cus3.setEmail("customer3@demo.example");
        cus3.setPhoneNumber("0123 456 789");
        cus3.setReferralCustomerId(1);
        CustomerMgr.register(cus3);

        // reserve for demo1
        List<Customer> customers = CustomerMgr.search(new Customer(), 0);
        // Customers are read back through the same blank search isDatabaseEmpty uses, so they
        // carry database ids. Positions 0 to 2 are used below, so the search must return at least
        // three rows, and which demo customer lands where depends on its ordering.
        Customer cus = customers.get(0);
        Booking book = new Booking();
        // The booking's stylist comes from EntityCache.getStylists(), so that cache must already hold
        // the stylists inserted above. Demo 3 uses the second entry.
        book.setStylistId2(EntityCache.getStylists().get(0).getId());
        // Demo 1 runs from 11:00 to 12:15.
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);
        book.setStartDateTime(calendar.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 15);
        book.setEndDateTime(calendar.getTime());
        book.setCustomerId(cus.getId());
        book.setCustomer(cus);
        book.setMemo(activity.getString(R.string.demo_memo));
        // One list object serves all three bookings: it is cleared after demo 1 is inserted and
        // again before demo 3 is filled, so each insert sees only that booking's two or three menu
        // entries.
        List<BookingServiceMenu> serviceMenuList = new ArrayList<>();
        BookingServiceMenu bookingServiceMenu1 = new BookingServiceMenu();
        bookingServiceMenu1.setServiceMenuMasterId(genderMap.get(cus.getGenderCode()).get(0).getId());
        serviceMenuList.add(bookingServiceMenu1);
        BookingServiceMenu bookingServiceMenu2 = new BookingServiceMenu();
        bookingServiceMenu2.setServiceMenuMasterId(genderMap.get(cus.getGenderCode()).get(1).getId());
        serviceMenuList.add(bookingServiceMenu2);
        book.setServiceMenuList(serviceMenuList);
        BookingMgr.insertBooking(book);
        serviceMenuList.clear();

        // reserve for demo 2
        cus = customers.get(1);
        book = new Booking();
        book.setStylistId2(EntityCache.getStylists().get(0).getId());
        // Demo 2 runs 11:45 to 14:00, overlapping demo 1 with the same first cached stylist.
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 45);
        book.setStartDateTime(calendar.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, 0);
        book.setEndDateTime(calendar.getTime());
        book.setCustomerId(cus.getId());
        book.setMemo(activity.getString(R.string.demo_memo));
        BookingServiceMenu bookingServiceMenu3 = new BookingServiceMenu();
        bookingServiceMenu3.setServiceMenuMasterId(genderMap.get(cus.getGenderCode()).get(0).getId());
        serviceMenuList.add(bookingServiceMenu3);
        BookingServiceMenu bookingServiceMenu4 = new BookingServiceMenu();
        bookingServiceMenu4.setServiceMenuMasterId(genderMap.get(cus.getGenderCode()).get(1).getId());
        serviceMenuList.add(bookingServiceMenu4);
        book.setServiceMenuList(serviceMenuList);
        BookingMgr.insertBooking(book);

        // reserve for demo 3
        cus = customers.get(2);
        book = new Booking();
        // Demo 3 keeps demo 2's times but takes the second cached stylist, so EntityCache must
        // hold at least two, and books three menus at positions 0 to 2.
        book.setStylistId2(EntityCache.getStylists().get(1).getId());
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 45);
        book.setStartDateTime(calendar.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, 0);
        book.setEndDateTime(calendar.getTime());
        book.setCustomerId(cus.getId());
        book.setMemo(activity.getString(R.string.demo_memo));
        serviceMenuList.clear();
        BookingServiceMenu bookingServiceMenu5 = new BookingServiceMenu();
        bookingServiceMenu5.setServiceMenuMasterId(genderMap.get(cus.getGenderCode()).get(0).getId());
        serviceMenuList.add(bookingServiceMenu5);
        BookingServiceMenu bookingServiceMenu6 = new BookingServiceMenu();
        bookingServiceMenu6.setServiceMenuMasterId(genderMap.get(cus.getGenderCode()).get(1).getId());
        serviceMenuList.add(bookingServiceMenu6);
        BookingServiceMenu bookingServiceMenu7 = new BookingServiceMenu();
        bookingServiceMenu7.setServiceMenuMasterId(genderMap.get(cus.getGenderCode()).get(2).getId());
        serviceMenuList.add(bookingServiceMenu7);
        book.setServiceMenuList(serviceMenuList);
        BookingMgr.insertBooking(book);

        // add goods data
        Goods tmpGoods = new Goods();
        tmpGoods.setBarcode("1234567890");
        // new Double(String) throws NumberFormatException if the resource text cannot be parsed as
        // a double, unlike the menu prices, which go through FormatUtil.parseDouble.
        tmpGoods.setPrice(new Double(activity.getString(R.string.demo_goods_fee_1)));
        tmpGoods.setName(activity.getString(R.string.demo_goods_name_1));
        tmpGoods.setStock(50);
        // The goods take the tax rate id of the goods default tax rate from EntityCache, which must be
        // loaded before seeding.
        tmpGoods.setTaxRateId(EntityCache.getGoodsDefaultTaxRate().getId());
        GoodsMasterMgr.insert(tmpGoods);

        Goods tmpGoods2 = new Goods();
        tmpGoods2.setBarcode("1111111111");
        tmpGoods2.setPrice(new Double(activity.getString(R.string.demo_goods_fee_2)));
        tmpGoods2.setName(activity.getString(R.string.demo_goods_name_2));
        tmpGoods2.setStock(40);
        tmpGoods2.setTaxRateId(EntityCache.getGoodsDefaultTaxRate().getId());
        GoodsMasterMgr.insert(tmpGoods2);

        Goods tmpGoods3 = new Goods();
        tmpGoods3.setBarcode("2222222222");
        tmpGoods3.setPrice(new Double(activity.getString(R.string.demo_goods_fee_3)));
        tmpGoods3.setName(activity.getString(R.string.demo_goods_name_3));
        tmpGoods3.setStock(20);
        tmpGoods3.setTaxRateId(EntityCache.getGoodsDefaultTaxRate().getId());
        GoodsMasterMgr.insert(tmpGoods3);


// demo data for groom app
        if (PackageUtil.isTapGroomApp()) {
            Pet tmpPet1 = new Pet();
            tmpPet1.setName(activity.getString(R.string.demo_pet_name_1));
            tmpPet1.setBirthday(new Date(108,10,13));
            tmpPet1.setPetType("1");
            tmpPet1.setMemo(activity.getString(R.string.demo_memo));
            tmpPet1.setCustomerId(customers.get(0).getId());
            PetDao.insertPet(tmpPet1);

            Pet tmpPet2 = new Pet();
            tmpPet2.setName(activity.getString(R.string.demo_pet_name_2));
            tmpPet2.setBirthday(new Date(112,7,3));
            tmpPet2.setPetType("1");
            tmpPet2.setMemo(activity.getString(R.string.demo_memo));
            tmpPet2.setCustomerId(customers.get(0).getId());
            PetDao.insertPet(tmpPet2);

            Pet tmpPet3 = new Pet();
            tmpPet3.setName(activity.getString(R.string.demo_pet_name_3));
            tmpPet3.setBirthday(new Date(111,3,13));
            tmpPet3.setPetType("2");
            tmpPet3.setMemo(activity.getString(R.string.demo_memo));
            tmpPet3.setCustomerId(customers.get(1).getId());
            PetDao.insertPet(tmpPet3);

            Pet tmpPet4 = new Pet();
            tmpPet4.setName(activity.getString(R.string.demo_pet_name_4));
            tmpPet4.setBirthday(new Date(110,2,3));
            tmpPet4.setPetType("0");
            tmpPet4.setMemo(activity.getString(R.string.demo_memo));
            tmpPet4.setCustomerId(customers.get(2).getId());
            PetDao.insertPet(tmpPet4);

            // link the pets of each customer to the customer's first booking
            for (Customer tmpCustomer : customers) {
                // get(0) throws if a customer in the list has no booking; the demo bookings cover
                // the first three entries. Pets are listed by the booking's customer id, which
                // equals tmpCustomer's id here, so the first customer gets two BookingPet rows and
                // the second and third one each.
                Booking tmpBooking = BookingMgr.findByCustomer(tmpCustomer.getId(), false).get(0);
                List<Pet> tmpPetslist = PetDao.listAllPetsByCustomer(tmpBooking.getCustomerId());
                for (Pet tmpPets : tmpPetslist) {
                    BookingPet bookingPet = new BookingPet();
                    bookingPet.setPet(tmpPets);
                    bookingPet.setBooking(tmpBooking);
                    ServicedPetMgr.insert(bookingPet);
                }
            }

        }

    }
}
