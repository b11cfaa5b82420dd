/*
 * Drives the accounting screens from home as a user would, after writing payments, invoices,
 * vouchers, expenses and commission rates through the data managers. home builds a fresh home
 * screen and waits for the demo bookings. accounting and open tap through the preference menu,
 * follow builds whatever the last tap started, and waitFor runs the main looper until a background
 * load fills in a total. pay, save, invoice, sellVoucher, redeem, expenseCategory and goodsLine
 * build entities the way checkout and the admin screens do. Each test compares the screen's
 * figures with amounts traced from those inputs at a 10% tax rate.
 */
package au.com.alrirex.activity.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import app.db.mgr.BookingMgr;
import app.db.mgr.CategoryRepository;
import app.db.mgr.CustomerMgr;
import app.db.mgr.ExpenseMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.StylistCommissionMgr;
import app.db.mgr.TipRepository;
import app.db.mgr.GiftVoucherMasterMgr;
import app.db.mgr.GiftVoucherRedeemMgr;
import app.db.mgr.PaymentRepository;
import app.util.AppConstants;
import app.util.FormatUtil;
import app.util.TaxCalculator;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.Drive;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Expense;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.StylistCommission;
import au.com.alrirex.db.entity.GiftVoucherMaster;
import au.com.alrirex.db.entity.GiftVoucherRedeem;
import au.com.alrirex.db.entity.GiftVoucherSale;
import au.com.alrirex.db.entity.SaleItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountingJobsTest {

    /**
     * Runs every main-looper task that is due now.
     */
    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Runs the main looper until the condition holds (background tasks post back to it), then lets the
     * other background loads end, so that no late progress dialog follows the next tap's dialog.
     */
    public static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 300 tries of 10 ms, about three seconds, each running the looper first so posted
        // results arrive.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        Drive.settle();
        // Checked again after settling, so a condition that never held fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The home screen of a fresh install, once its demo data is in. */
    public static MenuActivity home() throws Exception {
        // FileProvider keeps the paths of the first test's data directory in a static cache
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection must open it before it can be cleared.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Waits up to about three seconds for three unpaid bookings today, since pay and invoice
        // index into that list by position.
        for (int i = 0; i < 300 && BookingMgr.findUnpaidBookings(new Date(), new Date()).size() < 3; i++) {
            Thread.sleep(10);
        }
        // the menu drops taps within a second of the last one, counted from boot
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return menu;
    }

    /**
     * Takes the intent the last tap started, checks it targets cls, then builds and sets up that
     * activity and idles. When nothing was started, the failure names the screen that was tapped.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return a;
    }

    /**
     * The fragment in fragment_container; any other fragment type there fails the cast.
     */
    public static PreferenceFragmentCompat prefs(FragmentActivity a) {
        return (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Starts from the home tile each time, so every call builds a fresh accounting menu.
     */
    public static AccountPreferenceActivity accounting(MenuActivity menu) throws Exception {
        menu.findViewById(R.id.menu_accounting).performClick();
        idle();
        return follow(menu, AccountPreferenceActivity.class);
    }

    /** Opens an accounting entry from the accounting menu. */
    public static <T extends Activity> T open(MenuActivity menu, int titleRes, Class<T> cls) throws Exception {
        AccountPreferenceActivity acc = accounting(menu);
        // Entries are looked up by their title string used as the preference key.
        prefs(acc).findPreference(acc.getString(titleRes)).performClick();
        return follow(acc, cls);
    }

    /** Clicks the view that shows this label (buttons without an id). */
    public static void clickLabel(Activity a, String label) {
        // Requires exactly one view to match, so an ambiguous or missing label fails with the
        // label as the message.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Pays a demo booking of today as checkout does: fee, tip and method saved with the payment. */
    public static Checkout pay(int bookingIndex, double fee, double tip, int tipType, String method) {
        // Index 0 and 1 pick from today's unpaid demo bookings in the order findUnpaidBookings
        // returns them. The tax rate is fixed at 10, so a fee of 110 is 100 net plus 10 tax, which
        // the review totals depend on.
        Booking b = BookingMgr.findUnpaidBookings(new Date(), new Date()).get(bookingIndex);
        b.setFee(fee);
        b.setTaxRate(10.0);
        b.setTip(tip);
        b.setTipType(tipType);
        List<Booking> services = new ArrayList<>();
        services.add(b);
        // Goods and voucher lists are passed empty, never null.
        return save(services, new ArrayList<SaleItem>(), new ArrayList<GiftVoucherSale>(), method, b.getCustomerId());
    }

    /**
     * Builds a payment stamped now from the given lines, method code and customer, and inserts it.
     */
    public static Checkout save(List<Booking> services, List<SaleItem> goods, List<GiftVoucherSale> vouchers, String method, Integer customerId) {
        Checkout c = new Checkout();
        c.setServiceSaleList(services);
        c.setGoodsSaleList(goods);
        c.setVoucherSaleList(vouchers);
        c.setPaymentTypeCode(method);
        c.setPaymentDateTime(new Date());
        c.setCustomerId(customerId);
        // The customer name is copied only when there is a customer; anonymous goods or voucher
        // payments pass null.
        if (customerId != null) {
            c.setCustomerName(CustomerMgr.findById(customerId).getName());
        }
        // The stylist of the last service line is kept, and a payment with no service lines leaves
        // the stylist unset.
        for (Booking b : services) {
            c.setStylistId(b.getStylistId());
        }
        PaymentRepository.insert(c);
        return c;
    }

    @Test
    public void accountingMenuOpensEachEntry() throws Exception {
        // Clicks each of the seven entries in turn from the same menu and checks that each starts
        // its screen. Each started screen is built so that its setup also runs.
        AccountPreferenceActivity acc = accounting(home());
        PreferenceFragmentCompat f = prefs(acc);
        int[] titles = {R.string.payment, R.string.invoice, R.string.gift_voucher, R.string.expense, R.string.profit,
                R.string.commission, R.string.tip};
        Class<?>[] screens = {PaymentReviewActivity.class, InvoiceReviewActivity.class, GiftVoucherReviewActivity.class,
                ExpenseManagementActivity.class, ProfitReviewActivity.class, CommissionReviewActivity.class, VelviNixActivity.class};
        for (int i = 0; i < titles.length; i++) {
            f.findPreference(acc.getString(titles[i])).performClick();
            Intent next = shadowOf(acc).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup();
            idle();
        }
    }

    @Test
    public void paymentReviewTotalsByMethodAndOpensCheckout() throws Exception {
        MenuActivity menu = home();
        // Payments: 110 with a 5 tip by method "10", and 220 by method "11". Totals: sale 335 =
        // 110 + 220 + 5, tax 30 = 10 + 20, tip 5. The first method row, cash, shows 115 = 110 + 5.
        pay(0, 110, 5, AppConstants.PRINT_OFF, "10");
        pay(1, 220, 0, AppConstants.PRINT_OFF, "11");
        PaymentReviewActivity a = open(menu, R.string.payment, PaymentReviewActivity.class);
        waitFor(() -> "335.00".equals(text(a, R.id.total_sale)));
        assertEquals("30.00", text(a, R.id.total_gst));
        assertEquals("5.00", text(a, R.id.total_tip));
        ListView methods = a.findViewById(R.id.payment_type_sale_list);
        assertEquals(2, methods.getAdapter().getCount());
        View cash = methods.getAdapter().getView(0, null, methods);
        assertEquals(a.getString(R.string.cash), ((TextView) cash.findViewById(R.id.payment_type)).getText().toString());
        assertEquals("115.00", ((TextView) cash.findViewById(R.id.total)).getText().toString());

        ListView list = a.findViewById(R.id.PaymentListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is the 220 payment by method "11". Its dialog's edit button starts checkout with
        // that payment in the "payment" extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_edit).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", ((Checkout) next.getSerializableExtra("payment")).getPaymentTypeCode());
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class, next).setup().get();
        idle();
        assertEquals(FormatUtil.formatNumber(220.0, true), text(checkout, R.id.total));
    }

    @Test
    public void invoiceReviewOpensUnpaidInvoiceInCheckout() throws Exception {
        MenuActivity menu = home();
        // The first booking becomes a paid invoice of 110. The second becomes an unpaid invoice of
        // 220 due in thirty days, so one invoice is unpaid, 110 has been paid and 220 is within
        // due.
        Checkout paid = pay(0, 110, 0, AppConstants.PRINT_OFF, "10");
        paid.setInvoiceFlg(true);
        paid.setInvoiceIssueDate(new Date());
        paid.setInvoiceDueDate(new Date());
        PaymentRepository.update(paid);
        Checkout unpaid = invoice(1, 220);
        InvoiceReviewActivity a = open(menu, R.string.invoice, InvoiceReviewActivity.class);
        waitFor(() -> "1".equals(text(a, R.id.count_unpaid)));
        assertEquals("110.00", text(a, R.id.total_paid));
        assertEquals("220.00", text(a, R.id.total_within_due));
        ListView list = a.findViewById(R.id.invoice_list);
        assertEquals(2, list.getAdapter().getCount());
        // The list order is not fixed, so the unpaid row is found by its id.
        int row = ((Checkout) list.getAdapter().getItem(0)).getId().equals(unpaid.getId()) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckOutActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromInvoiceList", false));
        CheckOutActivity checkout = Robolectric.buildActivity(CheckOutActivity.class, next).setup().get();
        idle();
        assertEquals(FormatUtil.formatNumber(220.0, true), text(checkout, R.id.total));
    }

    /** An invoice issued today, due in a month, as checkout saves it before payment. */
    public static Checkout invoice(int bookingIndex, double fee) {
        // Unlike save, it sets no payment method or payment time and marks the record as an
        // invoice.
        Booking b = BookingMgr.findUnpaidBookings(new Date(), new Date()).get(bookingIndex);
        b.setFee(fee);
        b.setTaxRate(10.0);
        List<Booking> services = new ArrayList<>();
        services.add(b);
        Checkout c = new Checkout();
        c.setServiceSaleList(services);
        c.setGoodsSaleList(new ArrayList<SaleItem>());
        c.setVoucherSaleList(new ArrayList<GiftVoucherSale>());
        c.setCustomerId(b.getCustomerId());
        c.setInvoiceFlg(true);
        c.setInvoiceIssueDate(new Date());
        // Thirty days in ms, computed as a long.
        c.setInvoiceDueDate(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        PaymentRepository.insert(c);
        return c;
    }

    /** A voucher master as the admin screen keeps it; returns it with its id. */
    public static GiftVoucherMaster voucherMaster(String name, double price, double value, int days) {
        GiftVoucherMaster m = new GiftVoucherMaster();
        m.setName(name);
        m.setPrice(price);
        m.setValue(value);
        m.setValidDays(days);
        GiftVoucherMasterMgr.insert(m);
        // insert gives back no id, so the master is read back by name. The first match wins, so
        // names must differ within a test; no match throws an AssertionError with the name.
        for (GiftVoucherMaster saved : GiftVoucherMasterMgr.getAll(true)) {
            if (name.equals(saved.getName())) return saved;
        }
        throw new AssertionError(name);
    }

    /** Sells a voucher of the master at its price in a payment of its own. */
    public static GiftVoucherSale sellVoucher(GiftVoucherMaster m, Integer customerId) {
        // The sale amount is the master's price, 45 in the voucher test, not its face value.
        GiftVoucherSale v = new GiftVoucherSale();
        v.setGiftVoucherMaster(m);
        v.setSales(m.getPrice());
        v.setOwnerCustomerId(customerId);
        List<GiftVoucherSale> vouchers = new ArrayList<>();
        vouchers.add(v);
        save(new ArrayList<Booking>(), new ArrayList<SaleItem>(), vouchers, "10", customerId);
        return v;
    }

    /** Redeems part of a voucher against a payment, as checkout's payment screen saves it. */
    public static void redeem(GiftVoucherSale v, double value, Checkout payment) {
        GiftVoucherRedeem r = new GiftVoucherRedeem();
        r.setGiftVoucher(v);
        r.setRedeemValue(value);
        r.setPayment(payment);
        GiftVoucherRedeemMgr.insert(r);
    }

    @Test
    public void giftVoucherReviewShowsSalesAndRedemptions() throws Exception {
        MenuActivity menu = home();
        Integer customer = CustomerMgr.search(new Customer(), 0).get(0).getId();
        // Sold for 45 with a value of 50, then 20 is redeemed. That leaves unused 30 = 50 − 20 and
        // nothing expired within the 90 valid days.
        GiftVoucherSale v = sellVoucher(voucherMaster("Spring", 45, 50, 90), customer);
        redeem(v, 20, pay(0, 110, 0, AppConstants.PRINT_OFF, "10"));
        GiftVoucherReviewActivity a = open(menu, R.string.gift_voucher, GiftVoucherReviewActivity.class);
        waitFor(() -> "45.00".equals(text(a, R.id.sold)));
        assertEquals("50.00", text(a, R.id.value));
        assertEquals("20.00", text(a, R.id.redeemed));
        assertEquals("30.00", text(a, R.id.unused));
        assertEquals("0.00", text(a, R.id.expired));
        ListView list = a.findViewById(R.id.gift_voucher_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("30.00", ((TextView) row.findViewById(R.id.current_value)).getText().toString());
        list.performItemClick(row, 0, 0);
        idle();
        // Cast to the platform AlertDialog here, not the AppCompat one used elsewhere.
        android.app.AlertDialog history = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.gift_voucher_redeem_history), shadowOf(history).getTitle().toString());
    }

    /** An expense category, as the category screen adds it. */
    public static Category expenseCategory(String name) {
        Category c = new Category();
        c.setCategoryName(name);
        // Insert and lookup use the same type argument 2, and findByName returns the stored row
        // with its id.
        CategoryRepository.insert(c, 2);
        return CategoryRepository.findByName(name, 2);
    }

    @Test
    public void expenseAddEditDelete() throws Exception {
        MenuActivity menu = home();
        Category rent = expenseCategory("Rent");
        ExpenseManagementActivity m = open(menu, R.string.expense, ExpenseManagementActivity.class);
        // the add button lies within a phone's screen, its caption on one line
        TextView addButton = m.findViewById(R.id.exp_add);
        assertTrue(addButton.getRight() <= m.getWindow().getDecorView().getWidth());
        assertEquals(1, addButton.getLineCount());
        addButton.performClick();
        ExpenseEditActivity add = follow(m, ExpenseEditActivity.class);
        // prices are entered without tax here (US), so the tax is added on save
        ((EditText) add.findViewById(R.id.price)).setText("100");
        ((EditText) add.findViewById(R.id.supplier)).setText("Acme");
        // Typing 100 shows a tax of 10.00 at 10%. Saving then stores 110, the only expense
        // category and the supplier.
        assertEquals("10.00", text(add, R.id.tax));
        add.findViewById(R.id.button_add).performClick();
        assertTrue(add.isFinishing());
        List<Expense> saved = ExpenseMgr.getAll();
        assertEquals(1, saved.size());
        Expense e = saved.get(0);
        assertEquals(110.0, e.getPrice(), 0.001);
        assertEquals(10.0, e.getTaxRate(), 0.001);
        assertEquals("Acme", e.getSupplier());
        assertEquals(rent.getId(), e.getCategoryId());

        // Sends RESULT_OK for the add back to the list screen, reusing the started intent if one
        // is queued. The list then shows 100 net and 10 tax from the stored 110.
        shadowOf(m).receiveResult(shadowOf(m).peekNextStartedActivity() == null ? new Intent(m, ExpenseEditActivity.class)
                : shadowOf(m).peekNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> "100.00".equals(text(m, R.id.total_net)));
        assertEquals("10.00", text(m, R.id.total_tax));
        ListView list = m.findViewById(R.id.ExpenseListView);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Editing shows the net price 100.00; changing it to 50 saves 55 with tax added.
        ExpenseEditActivity edit = follow(m, ExpenseEditActivity.class);
        assertEquals("Acme", text(edit, R.id.supplier));
        assertEquals("100.00", text(edit, R.id.price));
        ((EditText) edit.findViewById(R.id.price)).setText("50");
        edit.findViewById(R.id.button_save).performClick();
        assertEquals(55.0, ExpenseMgr.getAll().get(0).getPrice(), 0.001);

        // Builds the edit screen directly from the stored expense in the "expense" extra. The
        // delete button must then leave no expenses.
        Intent again = new Intent(m, ExpenseEditActivity.class).putExtra("expense", ExpenseMgr.getAll().get(0));
        ExpenseEditActivity del = Robolectric.buildActivity(ExpenseEditActivity.class, again).setup().get();
        del.findViewById(R.id.button_delete).performClick();
        assertTrue(ExpenseMgr.getAll().isEmpty());
    }

    /** A goods sale line of a goods master, as checkout adds it. */
    public static SaleItem goodsLine(Goods g, int qty) {
        SaleItem item = new SaleItem();
        item.setGoodsId(g.getId());
        item.setQuantity(qty);
        item.setTaxRate(10.0);
        // The rounded sale is the tax-inclusive unit price times quantity, so two units double the
        // line.
        item.setSalesRounded(g.getPrice() * qty);
        return item;
    }

    @Test
    public void profitReviewSumsSalesExpensesAndProfit() throws Exception {
        MenuActivity menu = home();
        // Inputs: service 110 (100 net, 10 tax) with a 5 tip, a voucher sold for 50 with 20
        // redeemed, one goods unit, and an expense of 33 (30 net, 3 tax). Net profit = 100 + goods
        // net + 50 − 30. Tax = 10 + goods tax − 3. Total adds the 5 tip, and real profit is the
        // total less the 20 redeemed.
        Checkout service = pay(0, 110, 5, AppConstants.PRINT_OFF, "10");
        GiftVoucherSale v = sellVoucher(voucherMaster("Gift", 50, 50, 90), null);
        redeem(v, 20, service);
        Goods g = GoodsMasterMgr.findAll().get(0);
        List<SaleItem> goods = new ArrayList<>();
        goods.add(goodsLine(g, 1));
        save(new ArrayList<Booking>(), goods, new ArrayList<GiftVoucherSale>(), "10", null);
        Expense e = new Expense();
        e.setCategoryId(expenseCategory("Stock").getId());
        e.setPaymentDate(new Date());
        e.setPrice(33.0);
        e.setTaxRate(10.0);
        ExpenseMgr.insert(e);

        ProfitReviewActivity a = open(menu, R.string.profit, ProfitReviewActivity.class);
        waitFor(() -> "100.00".equals(text(a, R.id.net_sales_service)));
        // Tax contained in the tax-inclusive goods price at 10%.
        double goodsTax = TaxCalculator.extractTax(g.getPrice(), 10.0);
        assertEquals(FormatUtil.formatNumberPlain(g.getPrice()), text(a, R.id.total_sales_goods));
        assertEquals("50.00", text(a, R.id.total_sales_voucher));
        assertEquals("30.00", text(a, R.id.net_expense));
        assertEquals("3.00", text(a, R.id.gst_expense));
        double net = 100 + (g.getPrice() - goodsTax) + 50 - 30;
        assertEquals(FormatUtil.formatNumberPlain(net), text(a, R.id.net_profit));
        assertEquals(FormatUtil.formatNumberPlain(10 + goodsTax - 3), text(a, R.id.gst_profit));
        double total = net + 10 + goodsTax - 3 + 5;
        assertEquals(FormatUtil.formatNumberPlain(total), text(a, R.id.total_profit));
        assertEquals(FormatUtil.formatNumberPlain(total - 20), text(a, R.id.real_profit));
    }

    @Test
    public void commissionPerStylistRecordedAsExpense() throws Exception {
        MenuActivity menu = home();
        // Rates: the stylist earns 10% on services and the goods 5%. A 200 service gives 20, and
        // two goods units give price × 2 × 0.05.
        Booking b = BookingMgr.findUnpaidBookings(new Date(), new Date()).get(0);
        StylistCommission rate = new StylistCommission();
        rate.setStylistId(b.getStylistId());
        rate.setPrimaryRate1(10.0);
        StylistCommissionMgr.insert(rate);
        Goods g = GoodsMasterMgr.findAll().get(0);
        g.setCommissionRate(5.0);
        GoodsMasterMgr.update(g);
        Checkout c = pay(0, 200, 0, AppConstants.PRINT_OFF, "10");
        List<SaleItem> goods = new ArrayList<>();
        goods.add(goodsLine(g, 2));
        List<Booking> none = new ArrayList<>();
        // save sets the stylist only from service lines, so this goods-only payment is built by
        // hand to carry the stylist.
        Checkout goodsPayment = new Checkout();
        goodsPayment.setServiceSaleList(none);
        goodsPayment.setGoodsSaleList(goods);
        goodsPayment.setVoucherSaleList(new ArrayList<GiftVoucherSale>());
        goodsPayment.setPaymentTypeCode("10");
        goodsPayment.setPaymentDateTime(new Date());
        goodsPayment.setStylistId(b.getStylistId());
        PaymentRepository.insert(goodsPayment);

        CommissionReviewActivity a = open(menu, R.string.commission, CommissionReviewActivity.class);
        waitFor(() -> "20.00".equals(text(a, R.id.service_total)));
        double goodsCommission = g.getPrice() * 2 * 0.05;
        assertEquals(FormatUtil.formatNumberPlain(goodsCommission), text(a, R.id.goods_total));
        ListView stylists = a.findViewById(R.id.stylist_commision_list);
        assertEquals(1, stylists.getAdapter().getCount());
        // Selecting the stylist fills the detail list with one child in each of its first two
        // groups.
        stylists.performItemClick(stylists.getAdapter().getView(0, null, stylists), 0, 0);
        ExpandableListView detail = a.findViewById(R.id.commission_detail_list);
        assertEquals(1, detail.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, detail.getExpandableListAdapter().getChildrenCount(1));

        // The expense link opens expense management, which at once starts the edit screen. That
        // screen is prefilled with 20 plus the goods commission and has the stylist's name in its
        // memo.
        a.findViewById(R.id.expense_link).performClick();
        ExpenseManagementActivity m = follow(a, ExpenseManagementActivity.class);
        ExpenseEditActivity edit = follow(m, ExpenseEditActivity.class);
        assertEquals(FormatUtil.formatNumberPlain(20 + goodsCommission), text(edit, R.id.price));
        assertTrue(text(edit, R.id.memo).contains(b.getStylist().getName()));
    }

    @Test
    public void tipsSettleAndSummaryFollows() throws Exception {
        MenuActivity menu = home();
        // Tips: 5 on a PRINT_OFF payment, and 3 on a PRINT_ON payment whose booking is marked
        // settled at its payment time. So 5 is outstanding, 3 settled and 8 in total.
        pay(0, 110, 5, AppConstants.PRINT_OFF, "10");
        Checkout direct = pay(1, 110, 3, AppConstants.PRINT_ON, "10");
        // The booking is read back by payment id so the settle date is written onto the stored
        // row.
        Booking d = BookingMgr.findByPaymentId(direct.getId()).get(0);
        d.setTipSettleDate(direct.getPaymentDateTime());
        BookingMgr.updateBooking(d);

        VelviNixActivity a = open(menu, R.string.tip, VelviNixActivity.class);
        waitFor(() -> FormatUtil.formatNumber(5.0, true).equals(text(a, R.id.withhold_outstanding)));
        assertEquals(FormatUtil.formatNumber(3.0, true), text(a, R.id.direct_settled));
        assertEquals(FormatUtil.formatNumber(5.0, true), text(a, R.id.total_outstanding));
        assertEquals(FormatUtil.formatNumber(8.0, true), text(a, R.id.tip_total));

        // Shows the outstanding tips, a single row. Selecting all and settling must bring
        // outstanding to 0, settled to 8, and give every tip from today a settle date.
        a.findViewById(R.id.tip_outstanding).performClick();
        idle();
        ListView list = a.findViewById(R.id.tip_main_list);
        assertEquals(1, list.getAdapter().getCount());
        ((CheckBox) a.findViewById(R.id.select_all)).setChecked(true);
        a.findViewById(R.id.settle_button).performClick();
        waitFor(() -> FormatUtil.formatNumber(0.0, true).equals(text(a, R.id.total_outstanding)));
        assertEquals(FormatUtil.formatNumber(8.0, true), text(a, R.id.total_settled));
        for (Booking tipped : TipRepository.queryTips(new Date(), new Date())) {
            assertNotNull(tipped.getTipSettleDate());
        }
    }
}
