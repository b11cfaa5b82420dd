/*
 * Drives the checkout and payment screens from the home screen and provides the helpers the other
 * checkout tests build on: checkoutWithGoods, pay, sale, text, openFromList and confirm. A flow
 * runs from the checkout tile through goods selection to PaymentActivity. From there it goes
 * either to PaymentReviewActivity for refund, revert and delete, or to ReceiptSendActivity for
 * mail and SMS. The stored Checkout and the goods stock are read after each step. Payments are
 * looked up by ids starting at 1, and the demo goods stock goes from 50 to 49 with one sale.
 */
package au.com.alrirex.activity.checkout;

import static au.com.alrirex.Flow.back;
import static au.com.alrirex.Flow.click;
import static au.com.alrirex.Flow.follow;
import static au.com.alrirex.Flow.home;
import static au.com.alrirex.Flow.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.PaymentRepository;
import app.util.AppPreferences;
import app.util.EntityCache;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.Drive;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.account.PaymentReviewActivity;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Goods;
import net.alrirex.tapbiz.R;

/** Checkout, payment, refund, the Square charge, the receipt and the goods picker, from the home screen of a fresh install (demo goods: Shampoo 20 at 10% tax). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutJobsTest {

    /** Home, the checkout tile, then the first demo goods picked from the goods dialog. */
    static CheckOutActivity checkoutWithGoods() throws InterruptedException {
        MenuActivity menu = home();
        click(menu, R.id.menu_check_out);
        CheckOutActivity checkout = follow(menu, CheckOutActivity.class);
        click(checkout, R.id.button_select_goods);
        ExpandableListView goods = ShadowDialog.getLatestDialog().findViewById(R.id.GoodsListView);
        // Flat position 1 is the first child under the first group, position 0 being the group row
        // itself; idle() lets the pick reach the checkout list.
        shadowOf(goods).performItemClick(1);
        idle();
        return checkout;
    }

    /**
     * Opens the payment screen for whatever the checkout holds; tests that expect the pay button
     * to be refused click it themselves instead.
     */
    static PaymentActivity pay(CheckOutActivity checkout) {
        click(checkout, R.id.button_pay);
        return follow(checkout, PaymentActivity.class);
    }

    /** A cash sale of one Shampoo (22.00 with tax) paid with 50, back on the checkout screen. */
    public static CheckOutActivity sale() throws InterruptedException {
        CheckOutActivity checkout = checkoutWithGoods();
        PaymentActivity payment = pay(checkout);
        ((TextView) payment.findViewById(R.id.receive)).setText("50");
        click(payment, R.id.button_ok);
        // Returns to the checkout, which then leads on to the receipt screen, as
        // receiptAfterPaymentIsShownMailedAndTexted follows.
        back(checkout, payment);
        return checkout;
    }

    /**
     * Reads the shown text of a view by id, so totals are compared as formatted: $22.00 on the
     * checkout, 22.00 on the payment screen.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void checkoutTakesGoodsOnToPayment() throws Exception {
        CheckOutActivity checkout = checkoutWithGoods();
        assertEquals(1, ((ListView) checkout.findViewById(R.id.list_view)).getAdapter().getCount());
        assertEquals("$22.00", text(checkout, R.id.total));

        PaymentActivity payment = pay(checkout);
        assertEquals("22.00", text(payment, R.id.total));
    }

    @Test
    public void confirmSavesPaymentAndNumber() throws Exception {
        PaymentActivity payment = pay(checkoutWithGoods());
        ((TextView) payment.findViewById(R.id.receive)).setText("50");
        // The change is 50 − 22.00 = 28.00, shown before confirming.
        assertEquals("28.00", text(payment, R.id.change));
        click(payment, R.id.button_ok);

        assertEquals("Payment registered.", ShadowToast.getTextOfLatestToast());
        Checkout saved = PaymentRepository.findById(1);
        // "10" is the code of the first, default method; this payment takes number 1, the next
        // number becomes 2, and the stock drops from 50 to 49.
        assertEquals("10", saved.getPaymentTypeCode());
        assertEquals(Integer.valueOf(1), saved.getPaymentNo());
        assertEquals(22.0, saved.calcGrossSales(), 0.001);
        assertEquals(2, AppPreferences.getNextPaymentNo());
        assertEquals(Integer.valueOf(49), GoodsMasterMgr.findAll().get(0).getStock());
    }

    @Test
    public void refundFromPaymentListThenRevertThenDelete() throws Exception {
        CheckOutActivity checkout = sale();
        shadowOf(checkout).clickMenuItem(R.id.menu_payment_list);
        PaymentReviewActivity list = follow(checkout, PaymentReviewActivity.class);

        CheckOutActivity refund = openFromList(list, R.id.button_refund);
        ListView items = refund.findViewById(R.id.list_view);
        // Lays out the list so the first row's refund fields exist as child views.
        items.layout(0, 0, 1000, 2000);
        ((TextView) items.getChildAt(0).findViewById(R.id.refund_quantity)).setText("1");
        ((TextView) items.getChildAt(0).findViewById(R.id.refund_price)).setText("22");
        // Refunding 1 unit at 22 gives a refund total of 22.00.
        assertEquals("▼ 22.00", text(refund, R.id.refund_total));
        click(refund, R.id.button_refund);
        confirm();
        Checkout saved = PaymentRepository.findById(1);
        assertNotNull(saved.getRefundDateTime());
        assertEquals(22.0, saved.calcRefundTotal(), 0.001);
        // The refund puts the unit back into stock, returning it to 50.
        assertEquals(Integer.valueOf(50), GoodsMasterMgr.findAll().get(0).getStock());
        AppPreferences.setReceiptSalonName1("Hair Place");
        // After the refund the screen leads on to the receipt screen; the salon name is set before
        // it is followed.
        ReceiptSendActivity receipt = follow(refund, ReceiptSendActivity.class);
        ((TextView) receipt.findViewById(R.id.email)).setText("client@mail.example");
        click(receipt, R.id.send_email);
        // The mail goes through a chooser, with the send intent inside it under EXTRA_INTENT, and
        // its body must equal the receipt text on screen.
        assertEquals(text(receipt, R.id.receipt_text), ((Intent) shadowOf(receipt).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        back(list, refund);

        // Revert clears the refund date and total and takes the unit out of stock again, back to
        // 49.
        CheckOutActivity revert = openFromList(list, R.id.button_refund);
        click(revert, R.id.button_refund_revert);
        confirm();
        saved = PaymentRepository.findById(1);
        assertNull(saved.getRefundDateTime());
        assertEquals(0.0, saved.calcRefundTotal(), 0.001);
        assertEquals(Integer.valueOf(49), GoodsMasterMgr.findAll().get(0).getStock());
        back(list, revert);

        CheckOutActivity edit = openFromList(list, R.id.button_edit);
        click(edit, R.id.button_delete);
        confirm();
        assertEquals(0, PaymentRepository.countPayments());
        // Deleting the payment leaves no payments and gives the unit back, 50.
        assertEquals(Integer.valueOf(50), GoodsMasterMgr.findAll().get(0).getStock());
    }

    /**
     * Opens the first payment in the list, presses the given action button in the dialog that
     * opens, and returns the checkout screen that action starts.
     */
    static CheckOutActivity openFromList(PaymentReviewActivity list, int action) {
        // the list (re)loads in the background behind the progress dialog; a late one would be the latest dialog
        Drive.settle();
        shadowOf((ListView) list.findViewById(R.id.PaymentListView)).performItemClick(0);
        idle();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        idle();
        return follow(list, CheckOutActivity.class);
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog, then runs
     * the queued work.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void squareChargeGoesOutAndItsSuccessIsRecorded() throws Exception {
        // cardPayment(2) chooses reader type 2 in the settings, which sends the charge to Square.
        PaymentActivity payment = PaymentActivityTest.cardPayment(2);
        Intent charge = shadowOf(payment).getNextStartedActivity();
        assertEquals("com.squareup", charge.getPackage());
        // The amount goes in cents: 22.00 → 2200.
        assertEquals(2200, charge.getIntExtra("com.squareup.sdk.pos.AMOUNT", 0));
        assertEquals("USD", charge.getStringExtra("com.squareup.sdk.pos.CURRENCY_CODE"));
        shadowOf(payment).receiveResult(charge, Activity.RESULT_OK,
                new Intent().putExtra("com.squareup.sdk.pos.SERVER_TRANSACTION_ID", "srv-1").putExtra("com.squareup.sdk.pos.CLIENT_TRANSACTION_ID", "cli-1"));
        idle();
        assertEquals(payment.getString(R.string.transaction_completed), PaymentActivityTest.resultMessage());
        assertEquals("srv-1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.transaction_detail_1)).getText().toString());
        confirm();
        // Confirming stores the payment under code 11, the method picked at spinner index 1 in
        // cardPayment.
        assertEquals("11", PaymentRepository.findById(1).getPaymentTypeCode());
    }

    @Test
    public void receiptAfterPaymentIsShownMailedAndTexted() throws Exception {
        CheckOutActivity checkout = sale();
        ReceiptSendActivity receipt = follow(checkout, ReceiptSendActivity.class);
        String shown = text(receipt, R.id.receipt_text);
        // sale() paid 22.00 with 50, so the receipt shows the payment and the 28.00 change.
        assertTrue(shown, shown.contains("Payment : 22.00") && shown.contains("Change : 28.00"));

        AppPreferences.setReceiptSalonName1("Hair Place");
        ((TextView) receipt.findViewById(R.id.email)).setText("client@mail.example");
        click(receipt, R.id.send_email);
        Intent mail = shadowOf(receipt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("client@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is "Receipt - " followed by the salon name set just above.
        assertEquals("Receipt - Hair Place", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Payment : 22.00"));

        ((TextView) receipt.findViewById(R.id.phone)).setText("0400 111 222");
        click(receipt, R.id.smsSend);
        Intent sms = shadowOf(receipt).getNextStartedActivity();
        // Spaces in the phone number are dropped in the smsto URI, and the SMS body is the receipt
        // text unchanged.
        assertEquals("smsto:0400111222", sms.getDataString());
        assertEquals(shown, sms.getStringExtra("sms_body"));
    }

    @Test
    public void goodsPickerFiltersByTaxRateAndFavouritesAndReturnsThePick() throws Exception {
        home();
        // The second goods becomes a favourite, and the picker is set to show favourites by
        // default.
        Goods favourite = GoodsMasterMgr.findAll().get(1);
        favourite.setFavorite(true);
        GoodsMasterMgr.update(favourite);
        AppPreferences.setGoodsDefaultFavorite(true);
        Intent intent = new Intent(Robolectric.setupActivity(MenuActivity.class), GoodsSelectActivity.class)
                .putExtra("taxRateId", EntityCache.getGoodsDefaultTaxRate().getId());
        GoodsSelectActivity picker = Robolectric.buildActivity(GoodsSelectActivity.class, intent).setup().get();
        ExpandableListView list = picker.findViewById(R.id.GoodsListView);
        // Only one child under the first group: the favourite with that tax rate.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

        shadowOf(list).performItemClick(1);
        idle();
        assertTrue(picker.isFinishing());
        // The picker finishes and returns the pick in its result intent under "goodsMaster".
        Goods picked = (Goods) shadowOf(picker).getResultIntent().getSerializableExtra("goodsMaster");
        assertEquals(favourite.getName(), picked.getName());
    }
}
