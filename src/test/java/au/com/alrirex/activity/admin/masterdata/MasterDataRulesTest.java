/*
 * Drives the master data screens through their edit and list pages and checks the rules behind
 * them: which fields are required, which names and barcodes must be unique, which records refuse
 * deletion while a sale, expense, booking, service menu or goods item refers to them, and how a
 * drag writes the new order back. Each test opens a screen with openMaster, or builds one
 * directly, fills fields with type and presses buttons with click. It then reads the resulting
 * dialog through latestDialogMessage and checks the repository classes. The tests rely on rows
 * that are already in the database when they start, such as the goods Shampoo and Treatment.
 */
package au.com.alrirex.activity.admin.masterdata;

import static au.com.alrirex.AppFlow.click;
import static au.com.alrirex.AppFlow.idle;
import static au.com.alrirex.AppFlow.type;
import static au.com.alrirex.activity.admin.masterdata.MasterDataJobsTest.confirmLatestDialog;
import static au.com.alrirex.activity.admin.masterdata.MasterDataJobsTest.edit;
import static au.com.alrirex.activity.admin.masterdata.MasterDataJobsTest.latestDialogMessage;
import static au.com.alrirex.activity.admin.masterdata.MasterDataJobsTest.openMaster;
import static au.com.alrirex.activity.admin.masterdata.MasterDataJobsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import app.db.mgr.CategoryRepository;
import app.db.mgr.ExpenseMgr;
import app.db.mgr.GiftVoucherMasterMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.PaymentRepository;
import app.db.mgr.ServiceMenuDao;
import app.db.mgr.StylistCommissionMgr;
import app.db.mgr.StylistDao;
import app.db.mgr.TaxRateDao;
import app.util.FormatUtil;
import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.account.ExpenseEditActivity;
import au.com.alrirex.activity.account.ExpenseManagementActivity;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Expense;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.SaleItem;
import au.com.alrirex.db.entity.ServiceMenuMaster;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Supplier;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the master data screens rest on: required fields, duplicates, deletes kept while in use, order. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasterDataRulesTest {

    /** The list page's search box, which joins the action bar at a later frame. */
    private static SearchView search(Supplier<SearchView> field) {
        // Polls up to 20 times and advances the main looper's clock by 50 ms each round, so it
        // waits at most one simulated second for the supplier to return a view. The final get can
        // still return null if the view never appears.
        for (int i = 0; i < 20 && field.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return field.get();
    }

    /**
     * Returns the total as displayed text, so callers compare it with FormatUtil's formatting of
     * the expected amount, not with a number.
     */
    private static String total(GoodsMasterActivity goods) {
        return ((TextView) goods.listFragment.getView().findViewById(R.id.total_value)).getText().toString();
    }

    @Test
    public void goodsNeedNamePriceAndStockAndRefuseATakenNameOrBarcode() {
        GoodsMasterActivity goods = openMaster(R.string.goods_management);
        View edit = edit(goods);
        // Pressing add on an empty form reports all three required fields in one message, joined
        // by commas in the order name, price, stock.
        click(edit, R.id.button_add);
        assertEquals(goods.getString(R.string.msg_mandate_common, goods.getString(R.string.goods_name) + ", "
                + goods.getString(R.string.price) + ", " + goods.getString(R.string.stock)), latestDialogMessage());

        // The same message is expected whether the name or the barcode is taken, so these checks
        // cannot tell which field set it off. The first attempt reuses the name Shampoo, and the
        // second uses a new name with a barcode that is already taken.
        String duplicated = goods.getString(R.string.msg_item_duplicated,
                goods.getString(R.string.barcode) + ", " + goods.getString(R.string.goods_name));
        type(edit, R.id.goods_name, "Shampoo");
        type(edit, R.id.price, "5");
        type(edit, R.id.stock, "1");
        click(edit, R.id.button_add);
        assertEquals(duplicated, latestDialogMessage());
        type(edit, R.id.goods_name, "Gel");
        type(edit, R.id.barcode, "1111111111");
        click(edit, R.id.button_add);
        assertEquals(duplicated, latestDialogMessage());
        // Three rows, counting deleted ones, is the number the test expects if neither rejected
        // add wrote anything.
        assertEquals(3, GoodsMasterMgr.findAllIncludingDeleted().size());
    }

    @Test
    public void goodsSearchNarrowsTheTotalAndDragStaysInsideItsCategory() {
        Category styling = new Category();
        styling.setCategoryName("Styling");
        // The new category is stored with kind 1, and goods id 3 is moved into it. Hair wax then
        // sits under its own Styling header after the unclassified goods, as the row comment below
        // lists.
        CategoryRepository.insert(styling, 1);
        GoodsMasterActivity goods = openMaster(R.string.goods_management);
        Goods wax = GoodsMasterMgr.findById(3);
        wax.setCategoryId(CategoryRepository.findAll(1).get(0).getId());
        GoodsMasterMgr.update(wax);
        goods.showListPage();

        // Read through search because the field is filled only after later frames.
        SearchView search = search(() -> ((GoodsMasterListFragment) goods.listFragment).searchView);
        search.setQuery("WAX", false);
        // The capitalised query WAX must still match, which narrows the total to 240. Clearing the
        // query brings back the full 2640. waitFor is needed because the total is not updated
        // within setQuery itself.
        AppFlow.waitFor(() -> FormatUtil.formatNumberPlain(240d).equals(total(goods)));
        search.setQuery("", false);
        AppFlow.waitFor(() -> FormatUtil.formatNumberPlain(2640d).equals(total(goods)));

        // rows: not classified, Shampoo, Treatment, Styling, Hair wax
        goods.listFragment.adapter.moveItem(1, 4);
        idle();
        // Moving row 1, Shampoo, to row 4 would put it under the Styling header, so the move is
        // refused with a dialog.
        assertEquals(goods.getString(R.string.msg_can_not_move_item_to_different_category), latestDialogMessage());
        // Row 1 to row 2 stays inside the unclassified group, so this move is accepted and stored.
        // findAll then returns Treatment before Shampoo, which shows that it follows the saved
        // order.
        goods.listFragment.adapter.moveItem(1, 2);
        idle();
        assertEquals("Treatment", GoodsMasterMgr.findAll().get(0).getName());
        assertEquals("Shampoo", GoodsMasterMgr.findAll().get(1).getName());
    }

    @Test
    public void goodsSoldAreKeptOthersAreDeleted() {
        // Stores a checkout whose only line sells goods id 1. Its service and voucher lists are
        // empty but not null. After this, goods 1 has payment data pointing at it.
        Checkout sale = new Checkout();
        sale.setPaymentDateTime(new Date());
        sale.setServiceSaleList(new ArrayList<>());
        sale.setVoucherSaleList(new ArrayList<>());
        SaleItem line = new SaleItem();
        line.setGoodsId(1);
        line.setQuantity(1);
        line.setPrice(20d);
        sale.setGoodsSaleList(new ArrayList<>(Arrays.asList(line)));
        PaymentRepository.insert(sale);

        GoodsMasterActivity goods = openMaster(R.string.goods_management);
        pick(goods, 1);
        // The delete of list row 1, Shampoo, is refused because of the sale, and the message names
        // the payment data that blocks it.
        click(edit(goods), R.id.button_delete);
        assertEquals(goods.getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists,
                "Shampoo", goods.getString(R.string.payment_data)), latestDialogMessage());
        pick(goods, 2);
        click(edit(goods), R.id.button_delete);
        // The delete of row 2 asks for confirmation first. Only after confirmLatestDialog is the
        // row gone, so findById returns null.
        confirmLatestDialog();
        assertNull(GoodsMasterMgr.findById(2));
    }

    @Test
    public void favouriteGoodsGetAStarAndAPurchaseIsRecordedAsAnExpense() {
        GoodsMasterActivity goods = openMaster(R.string.goods_management);
        pick(goods, 1);
        click(edit(goods), R.id.favorite);
        // Toggling favourite and then saving marks Shampoo. The list row's name then starts with
        // the name and ends with the fixed marker character.
        click(edit(goods), R.id.button_save);
        android.widget.ListView list = goods.listFragment.listView;
        // Adapter position 1 is read because position 0 is the not classified header row.
        View row = list.getAdapter().getView(1, null, list);
        String name = ((TextView) row.findViewById(R.id.goods_name)).getText().toString();
        assertTrue(name, name.startsWith("Shampoo") && name.endsWith("\uf005"));

        pick(goods, 1);
        // The cost link opens expense management, and that screen opens an edit screen. The new
        // expense memo is filled in from the goods: its name, its category in parentheses, then
        // the single sale price, formatted plainly as 20.
        click(edit(goods), R.id.cost_link);
        ExpenseManagementActivity expenses = AppFlow.next(goods);
        ExpenseEditActivity expense = AppFlow.next(expenses);
        assertEquals("Shampoo (" + goods.getString(R.string.not_classified) + ")\n"
                + goods.getString(R.string.single_sale_price) + " : " + FormatUtil.formatNumberPlain(20d),
                ((TextView) expense.findViewById(R.id.memo)).getText().toString());
    }

    @Test
    public void categoriesAreKeptWhileAnExpenseOrAServiceMenuUsesThem() {
        // Built directly with itemCategoryMode 2, the kind whose categories findAll(2) reads back
        // and whose category the expense below uses.
        ItemCategoryActivity expenses = Robolectric.buildActivity(ItemCategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ItemCategoryActivity.class).putExtra("itemCategoryMode", 2))
                .setup().get();
        type(edit(expenses), R.id.name, "Rent");
        click(edit(expenses), R.id.button_add);
        Expense rent = new Expense();
        rent.setCategoryId(CategoryRepository.findAll(2).get(0).getId());
        rent.setPrice(1200d);
        rent.setPaymentDate(new Date());
        ExpenseMgr.insert(rent);
        // The Rent category now has an expense, so its delete is refused with the parent-record
        // message naming expenses.
        pick(expenses, 0);
        click(edit(expenses), R.id.button_delete);
        assertEquals(expenses.getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists,
                "Rent", expenses.getString(R.string.expense)), latestDialogMessage());

        Category colour = new Category();
        colour.setCategoryName("Colour");
        CategoryRepository.insert(colour, 3);
        ServiceMenuMaster menu = new ServiceMenuMaster();
        menu.setMenu("Tint");
        menu.setPrice(40d);
        menu.setIcon("sm_misc_gift");
        menu.setCategoryId(CategoryRepository.findAll(3).get(0).getId());
        ServiceMenuDao.insertServiceMenu(menu);
        ItemCategoryActivity services = Robolectric.buildActivity(ItemCategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ItemCategoryActivity.class).putExtra("itemCategoryMode", 3))
                .setup().get();
        // Colour, kind 3, is used by the Tint menu, so the same refusal names the service menu.
        // Both kinds still hold one category at the end.
        pick(services, 0);
        click(edit(services), R.id.button_delete);
        assertEquals(services.getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists,
                "Colour", services.getString(R.string.service_menu)), latestDialogMessage());
        assertEquals(1, CategoryRepository.findAll(2).size());
        assertEquals(1, CategoryRepository.findAll(3).size());
    }

    @Test
    public void serviceMenuNeedsAnIconAndStoresTheGenderCode() {
        ServiceMenuMasterActivity menus = openMaster(R.string.service_menu);
        View edit = edit(menus);
        type(edit, R.id.menu, "Blow dry");
        type(edit, R.id.price, "30");
        click(edit, R.id.button_add);
        // A name and a price alone are refused because no icon was chosen, and the menu count
        // stays at 4.
        assertEquals(menus.getString(R.string.msg_mandate_common, menus.getString(R.string.icon)), latestDialogMessage());
        assertEquals(4, ServiceMenuDao.listAllServiceMenus().size());

        pick(menus, 1);
        // The id is taken before saving so the row can be read back by id afterwards.
        Integer id = ((ServiceMenuMaster) menus.listFragment.adapter.getItem(1)).getId();
        ((Spinner) edit.findViewById(R.id.gender_spinner)).setSelection(2);
        click(edit, R.id.button_save);
        // Spinner position 2, the third gender choice, is stored as the code "12".
        assertEquals("12", ServiceMenuDao.findServiceMenuById(id).getGenderCode());
    }

    @Test
    public void serviceMenuSearchFindsByNameAndDragReorders() {
        ServiceMenuMasterActivity menus = openMaster(R.string.service_menu);
        // the search box belongs to the list page: swipe to it
        ((ViewPager) menus.findViewById(R.id.view_pager_main)).setCurrentItem(1);
        SearchView search = search(() -> ((ServiceMenuMasterListFragment) menus.listFragment).searchView);
        search.setQuery("PERM", false);
        // PERM matches 2 rows and an empty query restores 5. These counts include the header row
        // listed in the comment below.
        AppFlow.waitFor(() -> menus.listFragment.adapter.getCount() == 2);
        search.setQuery("", false);
        AppFlow.waitFor(() -> menus.listFragment.adapter.getCount() == 5);

        // rows: not classified, Cut, Cut, Colour, Perm
        menus.listFragment.adapter.moveItem(4, 1);
        // Moving row 4, Perm, to row 1 puts it at the top of the unclassified group. The stored
        // menus become Perm, Cut, Cut, Colour, so Colour moves from third to fourth of the four.
        idle();
        assertEquals("Perm", ServiceMenuDao.listAllServiceMenus().get(0).getMenu());
        assertEquals("Colour", ServiceMenuDao.listAllServiceMenus().get(3).getMenu());
    }

    @Test
    public void commissionTiersNeedTheirThresholdsRisingAndOneOpenRatePerStylist() {
        StylistCommissionActivity rates = openMaster(R.string.commission_rate);
        View edit = edit(rates);
        ((Spinner) edit.findViewById(R.id.stylist_spinner)).setSelection(1);
        type(edit, R.id.rate1, "10");
        type(edit, R.id.rate2, "15");
        type(edit, R.id.threshold1, "");
        click(edit, R.id.button_add);
        // A second rate with no threshold 1 is refused, and *1 names that missing threshold.
        assertEquals(rates.getString(R.string.msg_mandate_common, "*1"), latestDialogMessage());
        type(edit, R.id.threshold1, "2000");
        type(edit, R.id.rate3, "20");
        type(edit, R.id.threshold2, "1000");
        click(edit, R.id.button_add);
        // Threshold 2 of 1000 is below threshold 1 of 2000, so it is refused.
        assertEquals(rates.getString(R.string.msg_x_must_be_larger_than_y, "*2", "*1"), latestDialogMessage());
        type(edit, R.id.threshold2, "3000");
        type(edit, R.id.rate3, "120");
        click(edit, R.id.button_add);
        // Once the thresholds rise (2000, then 3000), a rate of 120 is refused as invalid. With 20
        // the three-tier entry is saved.
        assertEquals(rates.getString(R.string.msg_not_valid_common, rates.getString(R.string.commission_rate)),
                latestDialogMessage());
        type(edit, R.id.rate3, "20");
        click(edit, R.id.button_add);
        ((Spinner) edit.findViewById(R.id.stylist_spinner)).setSelection(1);
        // The second entry for the same stylist keeps rate 2 and threshold 1 as typed, so it has
        // two tiers. It is refused as a duplicate end date, which leaves that stylist with one
        // commission row.
        type(edit, R.id.rate1, "12");
        type(edit, R.id.rate3, "");
        type(edit, R.id.threshold2, "");
        click(edit, R.id.button_add);
        assertEquals(rates.getString(R.string.msg_item_duplicated, rates.getString(R.string.end_date)), latestDialogMessage());
        assertEquals(1, StylistCommissionMgr.query(StylistDao.findAll().get(0).getId(), false).size());
    }

    @Test
    public void stylistWithBookingsIsKeptButCanBeDeactivated() {
        StylistActivity stylists = openMaster(R.string.stylists);
        pick(stylists, 0);
        click(edit(stylists), R.id.button_delete);
        // The first stylist has bookings, so the delete is refused and the message names bookings
        // as the child record.
        assertEquals(stylists.getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists,
                "Emma", stylists.getString(R.string.booking)), latestDialogMessage());
        // Pressing activate marks the stylist inactive instead. That leaves 2 of the 3 stylists
        // active, with all 3 still stored.
        click(edit(stylists), R.id.button_activate);
        assertFalse(StylistDao.findById(1).isActive());
        assertEquals(2, StylistDao.findActive().size());
        assertEquals(3, StylistDao.findAll().size());
    }

    @Test
    public void taxRateUsedByGoodsIsKept() {
        TaxRateActivity rates = openMaster(R.string.tax_rate);
        pick(rates, 0);
        click(edit(rates), R.id.button_delete);
        assertEquals(rates.getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists,
                TaxRateDao.findAll(true).get(0).getName(), rates.getString(R.string.goods)), latestDialogMessage());
        assertEquals(2, TaxRateDao.findAll(true).size());
    }

    @Test
    public void giftVoucherNamesAreUniqueAndNumbersChecked() {
        GiftVoucherMasterActivity vouchers = openMaster(R.string.gift_voucher);
        View edit = edit(vouchers);
        type(edit, R.id.voucher_name, "Spa day");
        type(edit, R.id.price, "90");
        type(edit, R.id.value, "100");
        type(edit, R.id.valid_days, "a year");
        click(edit, R.id.button_add);
        // A valid days value that is not a number is refused as invalid.
        assertEquals(vouchers.getString(R.string.msg_not_valid_common, vouchers.getString(R.string.valid_days)),
                latestDialogMessage());
        type(edit, R.id.valid_days, "365");
        click(edit, R.id.button_add);
        type(edit, R.id.voucher_name, "Spa day");
        type(edit, R.id.price, "50");
        type(edit, R.id.value, "60");
        type(edit, R.id.valid_days, "30");
        click(edit, R.id.button_add);
        // With 365 the first voucher saves. A second voucher with the same name but other numbers
        // is refused, which leaves one voucher.
        assertEquals(vouchers.getString(R.string.msg_item_duplicated, vouchers.getString(R.string.voucher_name)),
                latestDialogMessage());
        assertEquals(1, GiftVoucherMasterMgr.getAll(true).size());
    }
}
