/*
 * Checks the payment screen's rules: a split between two methods, an unpaid invoice, and an
 * expired voucher that passes to the payer. It also covers a visit point with a stored walk-in
 * booking, and the card readers chosen in the accounting settings. Each test reaches
 * PaymentActivity through pay() on a checkout built by checkoutWithGoods, sets fields and spinners
 * directly, and presses OK or the card reader button. Any screen started in between is answered
 * with receiveResult or onNewIntent. Outcomes are read from the latest dialog, from toasts and
 * from the stored Checkout, where the first saved payment has id 1.
 */
package au.com.alrirex.activity.checkout;

import static au.com.alrirex.Flow.click;
import static au.com.alrirex.Flow.idle;
import static au.com.alrirex.activity.checkout.CheckOutActivityTest.dialogMessage;
import static au.com.alrirex.activity.checkout.CheckoutJobsTest.checkoutWithGoods;
import static au.com.alrirex.activity.checkout.CheckoutJobsTest.confirm;
import static au.com.alrirex.activity.checkout.CheckoutJobsTest.pay;
import static au.com.alrirex.activity.checkout.CheckoutJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.GiftVoucherMasterMgr;
import app.db.mgr.GiftVoucherMgr;
import app.db.mgr.PaymentMethodMgr;
import app.db.mgr.PaymentRepository;
import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.Flow;
import au.com.alrirex.activity.account.AccountingJobsTest;
import au.com.alrirex.activity.admin.AccountingSettingActivityTest;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.GiftVoucherMaster;
import au.com.alrirex.db.entity.GiftVoucherRedeem;
import au.com.alrirex.db.entity.GiftVoucherSale;
import au.com.alrirex.db.entity.PaymentMethod;
import net.alrirex.tapbiz.R;

/** The rules payment rests on: amounts, methods, vouchers, invoices, points and card readers. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentActivityTest {

    /**
     * Sets a field's text as if typed, so text watchers run and derived fields such as the change
     * update.
     */
    static void setText(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Checkout with the goods and the first demo customer as payer. */
    static CheckOutActivity checkoutForFirstCustomer() throws InterruptedException {
        CheckOutActivity checkout = checkoutWithGoods();
        Customer customer = CustomerMgr.search(new Customer(), 0).get(0);
        click(checkout, R.id.payer);
        // Answers the customer search the payer button started with the first demo customer.
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("customerEntity", customer));
        idle();
        return checkout;
    }

    @Test
    public void twoMethodsSplitTheSaleButShortOrSurplusSecondAmountsAreRefused() throws Exception {
        PaymentActivity payment = pay(checkoutWithGoods());
        setText(payment, R.id.receive, "10");
        click(payment, R.id.button_ok);
        // A first amount of 10, under the 22.00 total, is refused, with both amounts in the
        // message.
        assertEquals(payment.getString(R.string.msg_receive_less_than_charge, "10.00", "22.00"), dialogMessage());

        // Opens the second method row and picks index 1 on its spinner, which is saved as code 11.
        click(payment, R.id.payment_2_button);
        ((Spinner) payment.findViewById(R.id.payment_type_2_spinner)).setSelection(1);
        setText(payment, R.id.receive, "22");
        setText(payment, R.id.receive_2, "5");
        click(payment, R.id.button_ok);
        // 22 + 5 is refused because the first method alone already covers the 22.00, and nothing
        // is stored.
        assertEquals(payment.getString(R.string.msg_payment_type1_covers_all_payment), dialogMessage());
        assertEquals(0, PaymentRepository.countPayments());

        setText(payment, R.id.receive, "10");
        setText(payment, R.id.receive_2, "12");
        // 10 + 12 = 22 exactly, so the change is 0.00, and the second method's share, 12, is saved
        // with it.
        assertEquals("0.00", text(payment, R.id.change));
        click(payment, R.id.button_ok);
        Checkout saved = PaymentRepository.findById(1);
        assertEquals("10", saved.getPaymentTypeCode());
        assertEquals("11", saved.getPaymentTypeCode2());
        assertEquals(12.0, saved.getSalesForPayment2(), 0.001);
    }

    @Test
    public void invoicePageSavesAnUnpaidInvoiceDueOnTheDateGiven() throws Exception {
        PaymentActivity payment = pay(checkoutWithGoods());
        ((ViewPager) payment.findViewById(R.id.view_pager_main)).setCurrentItem(1);
        idle();
        // Page 1 of the pager is the invoice page, and the first invoice gets I00001.
        assertEquals("I00001", text(payment, R.id.invoice_id));
        setText(payment, R.id.due_date, FormatUtil.formatDateOnly(new GregorianCalendar(2030, 0, 31).getTime()));
        click(payment, R.id.button_ok);

        assertEquals(payment.getString(R.string.msg_invoice_created), ShadowToast.getTextOfLatestToast());
        Checkout invoice = PaymentRepository.findById(1);
        assertTrue(invoice.isUnpaidInvoice());
        assertNull(invoice.getPaymentDateTime());
        assertEquals("2030-01-31", new SimpleDateFormat("yyyy-MM-dd").format(invoice.getInvoiceDueDate()));
        // An invoice uses no payment number: the next number stays 1, where a paid sale moves it
        // to 2.
        assertEquals(1, AppPreferences.getNextPaymentNo());
    }

    @Test
    public void expiredVoucherOfAnotherOwnerIsRedeemedAfterBothConfirmations() throws Exception {
        GiftVoucherMaster master = new GiftVoucherMaster();
        master.setName("Gift 30");
        master.setPrice(30d);
        master.setValue(30d);
        // Zero valid days make the voucher expired when it is redeemed now, as the expiry message
        // below confirms.
        master.setValidDays(0);
        GiftVoucherMasterMgr.insert(master);
        GiftVoucherSale sold = new GiftVoucherSale();
        sold.setGiftVoucherMaster(GiftVoucherMasterMgr.getAll(true).get(0));
        sold.setSales(30d);
        Checkout earlier = new Checkout();
        earlier.setPaymentDateTime(new GregorianCalendar(2020, 0, 1).getTime());
        earlier.setServiceSaleList(new java.util.ArrayList<>());
        earlier.setGoodsSaleList(new java.util.ArrayList<>());
        // The voucher is sold inside an earlier payment so that it has an id and a display id to
        // search by.
        earlier.setVoucherSaleList(java.util.Collections.singletonList(sold));
        PaymentRepository.insert(earlier);

        PaymentActivity payment = pay(checkoutForFirstCustomer());
        Customer customer = CustomerMgr.search(new Customer(), 0).get(0);
        click(payment, R.id.redeem_voucher);
        Dialog redeem = ShadowDialog.getLatestDialog();
        EditText code = redeem.findViewById(R.id.voucher_id);
        code.setText(sold.getDisplayId());
        code.requestFocus();
        redeem.findViewById(R.id.search).performClick();
        idle();
        ListView vouchers = redeem.findViewById(R.id.voucherList);
        vouchers.layout(0, 0, 1000, 1000);
        EditText value = vouchers.getChildAt(0).findViewById(R.id.redeem_value);
        value.requestFocus();
        // The value offered is the 22.00 still due, less than the voucher's 30.
        assertEquals("22.00", value.getText().toString());
        ((AlertDialog) redeem).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting leads to two confirmations in turn: first that the voucher is expired, then
        // one naming the payer.
        assertEquals(payment.getString(R.string.msg_voucher_expired, "00001"), dialogMessage());
        confirm();
        assertTrue(dialogMessage().contains(customer.getName()));
        confirm();
        // The voucher covers all 22.00, so nothing is left to receive.
        assertEquals("-22.00", text(payment, R.id.redeem_value));
        assertEquals("0.00", text(payment, R.id.receive));

        click(payment, R.id.button_ok);
        Checkout saved = PaymentRepository.findById(2);
        // With nothing paid by a method, the payment keeps no method code. The 22.00 is recorded
        // as a voucher redeem, and the payer becomes the voucher's owner.
        assertNull(saved.getPaymentTypeCode());
        assertEquals(22.0, saved.getSumVoucherRedeem(), 0.001);
        assertEquals(customer.getId(), GiftVoucherMgr.findById(sold.getId(), true).getOwnerCustomerId());
    }

    @Test
    public void visitEarnsAPointAndTheWalkInBookingIsStoredWithThePayment() throws Exception {
        // The loyalty program is turned on so that the visit can earn a point.
        AppPreferences.setUseLoyaltyProgram(true);
        CheckOutActivity checkout = checkoutForFirstCustomer();
        Customer customer = CustomerMgr.search(new Customer(), 0).get(0);
        int points = customer.getLifetimePoint();
        click(checkout, R.id.walk_in);
        Intent walkIn = shadowOf(checkout).getNextStartedActivity();
        Booking booking = (Booking) walkIn.getSerializableExtra("booking");
        booking.setFee(30d);
        // The walk-in booking gets a fee of 30 and the service menus of booking 1 before it is
        // handed back to the checkout.
        booking.setServiceMenuList(BookingMgr.getBookingById(1).getServiceMenuList());
        shadowOf(checkout).receiveResult(walkIn, Activity.RESULT_OK, new Intent().putExtra("booking", booking));
        idle();
        // The count is taken after the walk-in joins the checkout, so the +1 below comes from the
        // payment storing the booking.
        int bookings = BookingMgr.getCount();

        PaymentActivity payment = pay(checkout);
        click(payment, R.id.button_ok);
        assertEquals(bookings + 1, BookingMgr.getCount());
        assertEquals(1, BookingMgr.findByPaymentId(1).size());
        // One visit earns one point, shown in the dialog and added to the lifetime total.
        assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.acquired_point)).getText().toString());
        assertEquals(points + 1, CustomerMgr.findById(customer.getId()).getLifetimePoint());
    }

    /** Checkout paid by card: the Visa/Master method is taken by the reader chosen in settings. */
    static PaymentActivity cardPayment(int reader) throws Exception {
        // Opens the accounting settings from home and chooses the reader by its index in the
        // integration type list; the summary check confirms the choice took.
        PreferenceFragmentCompat settings = AccountingJobsTest.prefs(AccountingSettingActivityTest.settings(Flow.home()));
        AccountingSettingActivityTest.choose(AccountingSettingActivityTest.openDialog(settings, "card.reader.integration.type"), reader);
        ListPreference readerPref = settings.findPreference("card.reader.integration.type");
        assertEquals(readerPref.getEntries()[reader], readerPref.getSummary());
        PaymentMethod visa = PaymentMethodMgr.findById(11);
        // Process type "1" on method 11 sends it to the card reader, so picking it at spinner
        // index 1 shows the reader button.
        visa.setProcessTypeCode("1");
        PaymentMethodMgr.update(visa);
        PaymentActivity payment = pay(checkoutWithGoods());
        ((Spinner) payment.findViewById(R.id.payment_type_spinner)).setSelection(1);
        idle();
        assertEquals(View.VISIBLE, payment.findViewById(R.id.button_card_reader).getVisibility());
        click(payment, R.id.button_card_reader);
        return payment;
    }

    @Test
    public void cardReaderChargesOnlyWhatTheRedeemedVoucherLeaves() throws Exception {
        // Sets reader type 3 directly in the preferences, without the settings screen.
        AppPreferences.setCardReaderIntegrationType(3);
        PaymentMethod visa = PaymentMethodMgr.findById(11);
        visa.setProcessTypeCode("1");
        PaymentMethodMgr.update(visa);
        PaymentActivity payment = pay(checkoutWithGoods());
        GiftVoucherRedeem voucher = new GiftVoucherRedeem();
        voucher.setRedeemValue(10d);
        // A voucher of 10 is put straight into the screen's redeemed list, and refreshPaymentViews
        // recalculates what is due.
        payment.redeemedVouchers.add(voucher);
        payment.refreshPaymentViews();
        ((Spinner) payment.findViewById(R.id.payment_type_spinner)).setSelection(1);
        idle();
        click(payment, R.id.button_card_reader);
        // The reader is asked for 22 − 10 = 12.0; BigDecimal.equals also compares scale, so "12.0"
        // must match exactly.
        assertEquals(new java.math.BigDecimal("12.0"), shadowOf(payment).getNextStartedActivity().getSerializableExtra("total"));
    }

    /**
     * Reads the result message of the latest transaction dialog.
     */
    static String resultMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txResultMessage)).getText().toString();
    }

    @Test
    public void payPalHereIsCalledByUrlAndItsAnswerComesBackAsANewIntent() throws Exception {
        PaymentActivity payment = cardPayment(1);
        // The reader app is called with a paypalhere URL that carries a returnUrl back into this
        // app and an invoice containing the 22.00 total.
        Uri call = shadowOf(payment).getNextStartedActivity().getData();
        assertEquals("paypalhere", call.getScheme());
        assertTrue(call.getQueryParameter("returnUrl").startsWith(payment.getString(R.string.pph_protocol) + "://handlePphResponse/"));
        assertTrue(call.getQueryParameter("invoice").contains("22"));

        // The reader's answer arrives as a new intent; Type=Cancel gives a cancelled result and
        // stores nothing.
        payment.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("x://handlePphResponse/?Type=Cancel&InvoiceId=")));
        idle();
        assertEquals(payment.getString(R.string.transaction_cancelled), resultMessage());
        confirm();
        assertEquals(0, PaymentRepository.countPayments());

        // Type=Card with an invoice id completes the sale; the id is shown, and the payment is
        // stored under code 11.
        payment.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("x://handlePphResponse/?Type=Card&InvoiceId=INV-7")));
        idle();
        assertEquals(payment.getString(R.string.transaction_completed), resultMessage());
        assertEquals("INV-7", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.transaction_detail_1)).getText().toString());
        confirm();
        assertEquals("11", PaymentRepository.findById(1).getPaymentTypeCode());
    }

    @Test
    public void sumUpAndSquareFailuresAreShownAndSaveNothing() throws Exception {
        PaymentActivity payment = cardPayment(3);
        Intent checkout = shadowOf(payment).getNextStartedActivity();
        // Reader type 3 is handed the total as a BigDecimal, 22.0.
        assertEquals(new java.math.BigDecimal("22.0"), checkout.getSerializableExtra("total"));
        // A result code and message from reader 3 count as cancelled and are shown as "message
        // (code : n)".
        shadowOf(payment).receiveResult(checkout, Activity.RESULT_OK,
                new Intent().putExtra("smp-result-code", 2).putExtra("smp-message", "Declined").putExtra("smp-tx-code", "T1"));
        idle();
        assertEquals(payment.getString(R.string.transaction_cancelled), resultMessage());
        assertEquals("Declined (code : 2)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.transaction_detail_1_label)).getText().toString());
        confirm();

        // Switching to type 2 in the preferences sends the next press to Square, as the
        // com.squareup extras below show.
        AppPreferences.setCardReaderIntegrationType(2);
        click(payment, R.id.button_card_reader);
        Intent charge = shadowOf(payment).getNextStartedActivity();
        shadowOf(payment).receiveResult(charge, Activity.RESULT_CANCELED,
                new Intent().putExtra("com.squareup.sdk.pos.ERROR_CODE", "TRANSACTION_CANCELED").putExtra("com.squareup.sdk.pos.ERROR_DESCRIPTION", "cancelled"));
        idle();
        assertEquals("TRANSACTION_CANCELED", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.transaction_detail_1)).getText().toString());
        confirm();
        // Neither failure stores a payment, and the payment screen stays open for another try.
        assertEquals(0, PaymentRepository.countPayments());
        assertFalse(payment.isFinishing());
    }
}
