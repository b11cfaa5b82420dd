/*
 * Opens each master data screen from the settings hub of a fresh install and drives its list and
 * edit fragments: goods with a cropped gallery photo, goods categories, service menus with an icon
 * and colour, stylists, commission tiers, tax rates, payment methods and gift vouchers. The static
 * helpers pick list rows, confirm or read the latest dialog and hand results back to activities
 * that started another activity. Several assertions depend on the demo data, such as three goods
 * and three stylists. The delete tests check that records still in use are refused with a dialog.
 */
package au.com.alrirex.activity.admin.masterdata;

import static au.com.alrirex.AppFlow.click;
import static au.com.alrirex.AppFlow.idle;
import static au.com.alrirex.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.db.mgr.CategoryRepository;
import app.db.mgr.GiftVoucherMasterMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.PaymentMethodMgr;
import app.db.mgr.PaymentRepository;
import app.db.mgr.ServiceMenuDao;
import app.db.mgr.StylistCommissionMgr;
import app.db.mgr.StylistDao;
import app.db.mgr.TaxRateDao;
import app.util.AppConstants;
import app.util.FormatUtil;
import au.com.alrirex.AppFlow;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.Flow;
import au.com.alrirex.activity.admin.ServiceMenuIconSelectActivity;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.GiftVoucherMaster;
import au.com.alrirex.db.entity.GiftVoucherSale;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.db.entity.PriceItem;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.StylistCommission;
import au.com.alrirex.db.entity.WeeklySchedule;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The master data screens, each opened from the settings hub of a fresh install. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasterDataJobsTest {

    /**
     * The generic return type is cast unchecked from AppFlow.open, so the caller's variable type
     * must match the screen that keyRes opens.
     */
    static <T extends MasterDataActivity> T openMaster(int keyRes) {
        return AppFlow.open(AppFlow.settings(AppFlow.home()), keyRes);
    }

    /**
     * The editor is the view of the activity's editFragment, and each test reads and types into
     * it.
     */
    static View edit(MasterDataActivity a) {
        return a.editFragment.getView();
    }

    /** Taps row {@code position} of the screen's list, which loads it into the editor. */
    static void pick(MasterDataActivity a, int position) {
        ListView list = a.listFragment.listView;
        ListAdapter adapter = list.getAdapter();
        // The real row view and item id are passed, so the click listener receives the same
        // arguments as for a tap. The idle then lets the editor load.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        idle();
    }

    /**
     * The latest dialog is cast to the AppCompat AlertDialog, so this only works for dialogs of
     * that type.
     */
    static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String latestDialogMessage() {
        // Reads the standard android.R.id.message view of the latest dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Delivers the result of the activity that {@code a} started for a result last. */
    static void answer(Activity a, int resultCode, Intent data) {
        // The pending request is consumed, and its intent is handed back so the result reaches the
        // matching request code.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", request);
        shadowOf(a).receiveResult(request.intent, resultCode, data);
        idle();
    }

    /** Picks a colour from the palette, then the first icon the grids show. */
    static class IconPick {
        static String name;
        static Integer color;

        static void pickFirst(ServiceMenuIconSelectActivity icons) {
            RecyclerView[] grid = new RecyclerView[1];
            // A one-element array lets the lambda store the grid it finds. The wait ends once a
            // RecyclerView with items is showing.
            AppFlow.waitFor(() -> (grid[0] = filledGrid(icons.getWindow().getDecorView())) != null);
            ViewGroup palette = icons.findViewById(R.id.color_pallete);
            // Child 4 of the palette is pressed, and its background colour is the value expected
            // on the saved menu.
            View blue = palette.getChildAt(4);
            blue.performClick();
            color = ((ColorDrawable) blue.getBackground()).getColor();
            // The 100 ms idle lets delayed posts from the colour change run before the first icon
            // view is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View first = grid[0].getLayoutManager().findViewByPosition(0);
            // The tag of the first icon view is its name, which is the value later stored as the
            // menu's icon.
            name = (String) first.getTag();
            first.performClick();
            idle();
        }

        /**
         * A depth-first search returns the first RecyclerView, in child order, that has an adapter
         * with at least one item. It returns null when there is none.
         */
        static RecyclerView filledGrid(View v) {
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null
                    && ((RecyclerView) v).getAdapter().getItemCount() > 0) return (RecyclerView) v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    RecyclerView r = filledGrid(((ViewGroup) v).getChildAt(i));
                    if (r != null) return r;
                }
            }
            return null;
        }
    }

    @Test
    public void goodsListedWithStockValueAndAddedWithCroppedGalleryPhoto() throws Exception {
        GoodsMasterActivity goods = openMaster(R.string.goods_management);
        // the three demo goods: 50 x 20 + 40 x 35 + 20 x 12
        assertEquals(FormatUtil.formatNumberPlain(2640d),
                ((TextView) goods.listFragment.getView().findViewById(R.id.total_value)).getText().toString());

        View edit = edit(goods);
        type(edit, R.id.goods_name, "Conditioner");
        type(edit, R.id.price, "15");
        type(edit, R.id.stock, "6");
        click(edit, R.id.photo_select);
        // Tapping photo select first asks for the storage permission, and the gallery is only
        // opened after it is granted.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(goods).getLastRequestedPermission().requestedPermissions[0]);
        Flow.allowRequested(goods);
        File picked = new File(goods.getCacheDir(), "gallery.png");
        // An 80 x 40 PNG in the cache directory acts as the picked gallery image.
        Bitmap wide = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery result leads to a crop request. The crop activity is built from that request
        // and its result is handed back.
        answer(goods, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(goods).getNextStartedActivityForResult();
        ActivityController<UCropActivity> cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup();
        shadowOf(goods).receiveResult(crop.intent, shadowOf(cropper.get()).getResultCode(),
                shadowOf(cropper.get()).getResultIntent());
        idle();
        click(edit, R.id.button_add);

        Goods added = null;
        for (Goods g : GoodsMasterMgr.findAll()) if ("Conditioner".equals(g.getName())) added = g;
        assertNotNull(added);
        assertEquals(6, added.getStock().intValue());
        Bitmap photo = BitmapFactory.decodeFile(new File(AppConstants.GOODS_DIR, added.getPhotoFile()).getPath());
        // The 80 x 40 image comes back as a 40 x 40 square.
        assertEquals(40, photo.getWidth());
        assertEquals(40, photo.getHeight());
        // The new goods add 6 x 15 = 90 to the stock value.
        assertEquals(FormatUtil.formatNumberPlain(2640d + 90d),
                ((TextView) goods.listFragment.getView().findViewById(R.id.total_value)).getText().toString());
    }

    @Test
    public void goodsScreenTurnedKeepsItsPagesAndOpensThePickedGoods() {
        ActivityController<GoodsMasterActivity> turned = Robolectric.buildActivity(GoodsMasterActivity.class,
                openMaster(R.string.goods_management).getIntent()).setup();
        // recreate rebuilds the activity as on a screen turn, and get() afterwards returns the new
        // instance.
        turned.recreate();
        idle();
        GoodsMasterActivity goods = turned.get();
        // A width above zero shows that the list page is still laid out after recreation.
        assertTrue(goods.listFragment.getView().getWidth() > 0);
        pick(goods, 1);
        assertEquals("Shampoo", ((TextView) edit(goods).findViewById(R.id.goods_name)).getText().toString());
    }

    @Test
    public void goodsCategoryAddedThenKeptWhileGoodsUseIt() {
        GoodsMasterActivity goods = openMaster(R.string.goods_management);
        click(edit(goods), R.id.button_category);
        ItemCategoryActivity categories = AppFlow.next(goods);
        type(edit(categories), R.id.name, "Hair care");
        click(edit(categories), R.id.button_add);
        // Mode 1 of the category lookup is the same value as the itemCategoryMode extra handed
        // back to the goods screen.
        assertEquals("Hair care", CategoryRepository.findAll(1).get(0).getCategoryName());
        // A cancelled result for the category screen makes the goods screen reload its categories
        // before the spinner is used.
        shadowOf(goods).receiveResult(new Intent(goods, ItemCategoryActivity.class).putExtra("itemCategoryMode", 1),
                Activity.RESULT_CANCELED, null);
        idle();

        // file the first demo goods under it
        pick(goods, 1);
        ((Spinner) edit(goods).findViewById(R.id.category_spinner)).setSelection(1);
        click(edit(goods), R.id.button_save);
        // The goods edited from row 1 are the ones with id 1.
        assertEquals(CategoryRepository.findAll(1).get(0).getId(), GoodsMasterMgr.findById(1).getCategoryId());

        // The category screen is still open, so it can be driven again after the goods were saved.
        pick(categories, 0);
        click(edit(categories), R.id.button_delete);
        assertEquals(categories.getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists,
                "Hair care", categories.getString(R.string.goods)), latestDialogMessage());
        // The refused delete leaves the category in place.
        assertEquals(1, CategoryRepository.findAll(1).size());
    }

    @Test
    public void serviceMenuAddedWithIconAndColour() {
        ServiceMenuMasterActivity menus = openMaster(R.string.service_menu);
        View edit = edit(menus);
        type(edit, R.id.menu, "Blow dry");
        type(edit, R.id.price, "30");
        click(edit, R.id.button_icon_select);
        ServiceMenuIconSelectActivity icons = AppFlow.next(menus);
        // the first icon of the grid, then the first colour
        IconPick.pickFirst(icons);
        // The icon screen's result code and intent are handed back to the request the service menu
        // screen made.
        shadowOf(menus).receiveResult(shadowOf(menus).getNextStartedActivityForResult().intent,
                shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        idle();
        click(edit, R.id.button_add);

        ServiceMenuMaster added = null;
        for (ServiceMenuMaster m : ServiceMenuDao.listAllServiceMenus()) if ("Blow dry".equals(m.getMenu())) added = m;
        assertNotNull(added);
        assertEquals(30d, added.getPrice(), 0d);
        assertEquals(IconPick.name, added.getIcon());
        assertEquals(IconPick.color, added.getIconColor());
    }

    @Test
    public void stylistAddedWithWeeklyHoursAndListed() {
        StylistActivity stylists = openMaster(R.string.stylists);
        View edit = edit(stylists);
        type(edit, R.id.name, "Mia");
        click(edit, R.id.sun); // Sunday off
        click(edit, R.id.button_add);

        // Index 3 follows the three demo stylists.
        WeeklySchedule mia = StylistDao.findAll().get(3);
        assertEquals("Mia", mia.getName());
        assertTrue(mia.isDayEnabled(Calendar.SUNDAY));
        assertFalse(mia.isDayEnabled(Calendar.MONDAY));
        ListView list = stylists.listFragment.listView;
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Mia", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(stylists.getString(R.string.day_off), ((TextView) row.findViewById(R.id.sun_time)).getText().toString());
    }

    @Test
    public void tieredCommissionRateWithEndDate() {
        StylistCommissionActivity rates = openMaster(R.string.commission_rate);
        View edit = edit(rates);
        ((Spinner) edit.findViewById(R.id.stylist_spinner)).setSelection(1);
        type(edit, R.id.rate1, "10");
        type(edit, R.id.threshold1, "1000");
        type(edit, R.id.rate2, "15");
        type(edit, R.id.threshold2, "2000");
        type(edit, R.id.rate3, "20");
        // The end date is one month ahead and is compared by its date-only format, so the time of
        // day plays no part.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        type(edit, R.id.end_date, FormatUtil.formatDateOnly(end.getTime()));
        click(edit, R.id.button_add);

        StylistCommission saved = StylistCommissionMgr.query(StylistDao.findAll().get(0).getId(), false).get(0);
        assertEquals(10d, saved.getPrimaryRate1(), 0d);
        assertEquals(2000d, saved.getRateChangeThreshold2(), 0d);
        assertEquals(20d, saved.getPrimaryRate3(), 0d);
        assertEquals(FormatUtil.formatDateOnly(end.getTime()), FormatUtil.formatDateOnly(saved.getEndDate()));
    }

    @Test
    public void taxRateAddedAsGoodsDefaultListsItsGoods() {
        TaxRateActivity rates = openMaster(R.string.tax_rate);
        View edit = edit(rates);
        type(edit, R.id.name, "Reduced");
        type(edit, R.id.rate, "5");
        click(edit, R.id.goods_default);
        click(edit, R.id.button_add);

        // Index 2 follows the two rates that already exist.
        PriceItem reduced = TaxRateDao.findAll(true).get(2);
        assertEquals("Reduced", reduced.getName());
        assertTrue(reduced.isGoodsDefaultFlg());
        // Marking the new rate as the goods default clears that flag on the first rate, which
        // keeps its service default.
        assertFalse(TaxRateDao.findAll(true).get(0).isGoodsDefaultFlg());
        assertTrue(TaxRateDao.findAll(true).get(0).isServiceDefaultFlg());

        // the demo goods use the first rate: its goods button lists them
        ListView list = rates.listFragment.listView;
        // The list_item view inside row 0 opens a DialogFragment tagged "TaxRateListAdapter" that
        // lists the goods using that rate.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_item).performClick();
        idle();
        androidx.fragment.app.DialogFragment shown = (androidx.fragment.app.DialogFragment)
                rates.getSupportFragmentManager().findFragmentByTag("TaxRateListAdapter");
        assertNotNull(AppFlow.findText(shown.getDialog().getWindow().getDecorView(), "Shampoo"));
    }

    @Test
    public void paymentMethodRenamedWithSurchargeAndCardReader() {
        PaymentMethodActivity methods = openMaster(R.string.payment_method);
        // Row 1 is loaded, edited and saved in place, so the same index is read back below.
        pick(methods, 1);
        View edit = edit(methods);
        type(edit, R.id.name, "Visa");
        type(edit, R.id.surcharge, "1.5");
        click(edit, R.id.card_reader);
        click(edit, R.id.button_save);

        PaymentMethod visa = PaymentMethodMgr.findAll().get(1);
        assertEquals("Visa", visa.getName());
        assertEquals(1.5d, visa.getSurcharge(), 0d);
        // Turning on the card reader stores process type code "1".
        assertEquals("1", visa.getProcessTypeCode());
    }

    @Test
    public void giftVoucherAddedThenKeptWhileSold() {
        GiftVoucherMasterActivity vouchers = openMaster(R.string.gift_voucher);
        View edit = edit(vouchers);
        type(edit, R.id.voucher_name, "Spa day");
        type(edit, R.id.price, "90");
        type(edit, R.id.value, "100");
        type(edit, R.id.valid_days, "180");
        click(edit, R.id.button_add);
        GiftVoucherMaster spa = GiftVoucherMasterMgr.getAll(true).get(0);
        assertEquals("Spa day", spa.getName());
        assertEquals(180, spa.getValidDays());

        // a voucher sold at checkout
        Checkout sale = new Checkout();
        sale.setPaymentDateTime(new Date());
        sale.setServiceSaleList(new java.util.ArrayList<>());
        sale.setGoodsSaleList(new java.util.ArrayList<>());
        GiftVoucherSale sold = new GiftVoucherSale();
        sold.setGiftVoucherMaster(spa);
        sold.setSales(90d);
        sale.setVoucherSaleList(new java.util.ArrayList<>(java.util.Arrays.asList(sold)));
        PaymentRepository.insert(sale);
        pick(vouchers, 0);
        click(edit, R.id.button_delete);
        // Deleting is refused with the purchased_customer wording, and the voucher stays.
        assertEquals(vouchers.getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists,
                "Spa day", vouchers.getString(R.string.purchased_customer)), latestDialogMessage());
        assertEquals(1, GiftVoucherMasterMgr.getAll(true).size());
    }
}
