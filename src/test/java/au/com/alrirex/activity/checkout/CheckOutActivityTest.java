/*
 * Checks what the checkout screen accepts and refuses: scanned barcodes, a voucher sale with a
 * total discount, a payer's loyalty reward, bookings from the schedule and walk-ins, the goods
 * picker across recreation, and payment of an empty or over-limit checkout. Most tests build the
 * checkout with the CheckoutJobsTest helpers or checkoutFromMenu. They feed it activity results
 * and dialog clicks, then read the row count, the on-screen totals and the stored Checkout.
 * Results come back through receiveResult on the intent the screen started, and idle() runs the
 * queued work before anything is read.
 */
package au.com.alrirex.activity.checkout;

import static au.com.alrirex.Flow.click;
import static au.com.alrirex.Flow.follow;
import static au.com.alrirex.Flow.home;
import static au.com.alrirex.Flow.idle;
import static au.com.alrirex.activity.checkout.CheckoutJobsTest.checkoutWithGoods;
import static au.com.alrirex.activity.checkout.CheckoutJobsTest.pay;
import static au.com.alrirex.activity.checkout.CheckoutJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.GiftVoucherMasterMgr;
import app.db.mgr.GiftVoucherMgr;
import app.db.mgr.LoyaltyRedeemMgr;
import app.db.mgr.PaymentRepository;
import app.util.AppConstants;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.GiftVoucherMaster;
import au.com.alrirex.db.entity.LoyaltyReward;
import net.alrirex.tapbiz.R;

/** The rules checkout rests on: what goes into a checkout, and what stops it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckOutActivityTest {

    /**
     * Counts the checkout lines through the list adapter, which needs no layout, unlike
     * getChildAt.
     */
    static int rows(CheckOutActivity checkout) {
        return ((ListView) checkout.findViewById(R.id.list_view)).getAdapter().getCount();
    }

    /**
     * Reads the message of the most recent dialog; any dialog opened later becomes the latest, so
     * call this right after the action being checked.
     */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void scannedBarcodeAddsTheGoodsToItsLineOrIsRejected() throws Exception {
        CheckOutActivity checkout = checkoutWithGoods();
        click(checkout, R.id.button_scan);
        Intent scan = shadowOf(checkout).getNextStartedActivity();
        // checkoutWithGoods already added one Shampoo at 22.00. Scanning its barcode leaves one
        // row at $44.00, 2 × 22.00, so the scan raised the quantity of the existing line instead
        // of adding a row.
        shadowOf(checkout).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1234567890"));
        idle();
        assertEquals(1, rows(checkout));
        assertEquals("$44.00", text(checkout, R.id.total));

        // The same scan intent is answered again with an unknown barcode; the row count stays at
        // 1.
        shadowOf(checkout).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "999"));
        idle();
        assertEquals(checkout.getString(R.string.msg_scanned_goods_not_found), dialogMessage());
        assertEquals(1, rows(checkout));
    }

    @Test
    public void voucherSaleAndTotalDiscountArePaidAndTheVoucherIsIssued() throws Exception {
        GiftVoucherMaster master = new GiftVoucherMaster();
        master.setName("Gift 50");
        master.setPrice(50d);
        master.setValue(50d);
        master.setValidDays(365);
        GiftVoucherMasterMgr.insert(master);
        CheckOutActivity checkout = checkoutWithGoods();
        click(checkout, R.id.button_gift_voucher);
        ListView masters = ShadowDialog.getLatestDialog().findViewById(R.id.giftVoucherMasterListView);
        // Picking the first voucher master adds a second row: 22.00 goods + 50.00 voucher =
        // $72.00.
        shadowOf(masters).performItemClick(0);
        idle();
        assertEquals(2, rows(checkout));
        assertEquals("$72.00", text(checkout, R.id.total));

        click(checkout, R.id.discount_total);
        click(checkout, R.id.discount_unit_amount);
        ((TextView) checkout.findViewById(R.id.total_discount)).setText("10");
        idle();
        // A total discount of 10 as an amount gives $61.00. That fits the 10 coming off the 20
        // goods before the 10% tax, (20 − 10) × 1.1 = 11, with the 50 voucher left whole.
        assertEquals("$61.00", text(checkout, R.id.total));

        PaymentActivity payment = pay(checkout);
        assertEquals("61.00", text(payment, R.id.total));
        click(payment, R.id.button_ok);
        assertEquals(payment.getString(R.string.purchased_gift_voucher_detail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        // The first stored payment has id 1, and its gross sales equal the discounted total.
        Checkout saved = PaymentRepository.findById(1);
        assertEquals(1, saved.getVoucherSaleList().size());
        assertEquals(61.0, saved.calcGrossSales(), 0.001);
        // One voucher is issued against that payment.
        assertEquals(1, GiftVoucherMgr.findByPaymentId(1).size());
    }

    @Test
    public void payersRewardBecomesTheDiscountAndIsRedeemedWithThePayment() throws Exception {
        CheckOutActivity checkout = checkoutWithGoods();
        Customer customer = CustomerMgr.search(new Customer(), 0).get(0);
        LoyaltyReward reward = new LoyaltyReward();
        reward.setCustomerId(customer.getId());
        // A 50% reward for the first customer the search returns; once it is accepted, 22.00 × 50%
        // gives $11.00.
        reward.setDiscountRate(50d);
        reward.setPoint(10);
        reward.setAcquireDate(new Date());
        LoyaltyRedeemMgr.insert(reward);

        click(checkout, R.id.payer);
        Intent search = shadowOf(checkout).getNextStartedActivity();
        assertEquals(CustomerSearchActivity.class.getName(), search.getComponent().getClassName());
        // The customer search returns the payer under "customerEntity". A payer with a reward gets
        // a dialog, and its positive button applies the reward.
        shadowOf(checkout).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("customerEntity", customer));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("$11.00", text(checkout, R.id.total));

        PaymentActivity payment = pay(checkout);
        click(payment, R.id.button_ok);
        LoyaltyReward redeemed = LoyaltyRedeemMgr.findAllByCustomer(customer.getId()).get(0);
        // Paying marks the reward redeemed and links it to payment 1, and the payment keeps the
        // payer.
        assertNotNull(redeemed.getRedeemDate());
        assertEquals(Integer.valueOf(1), redeemed.getPaymentId());
        assertEquals(customer.getId(), PaymentRepository.findById(1).getCustomerId());
    }

    @Test
    public void bookingsComeFromScheduleOnceWithTipAndTimeAndAWalkInIsBooked() throws Exception {
        home();
        CheckOutActivity checkout = checkoutFromMenu();
        Booking booking = BookingMgr.findByCustomer(CustomerMgr.search(new Customer(), 0).get(0).getId(), false).get(0);
        click(checkout, R.id.button_select_booking);
        Intent schedule = shadowOf(checkout).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        // The schedule screen answers with the booking under "booking"; it becomes one row and
        // sets the payer to the booking's customer.
        shadowOf(checkout).receiveResult(schedule, Activity.RESULT_OK, new Intent().putExtra("booking", booking));
        idle();
        assertEquals(1, rows(checkout));
        assertEquals(booking.getCustomer().getName(), text(checkout, R.id.payer));
        // The same booking delivered twice is refused with a message and no second row.
        shadowOf(checkout).receiveResult(schedule, Activity.RESULT_OK, new Intent().putExtra("booking", booking));
        idle();
        assertEquals(checkout.getString(R.string.msg_booking_already_in_checkout_list), dialogMessage());
        assertEquals(1, rows(checkout));

        ListView items = checkout.findViewById(R.id.list_view);
        // The ListView creates its row views only when laid out, so the layout call is needed
        // before getChildAt can reach the tip field.
        items.layout(0, 0, 1000, 3000);
        ((TextView) items.getChildAt(0).findViewById(R.id.tip)).setText("5");
        click(checkout, R.id.button_set_booking_time);
        // The payment time is taken from the booking's end.
        assertEquals(FormatUtil.formatTime(booking.getEndDateTime()), text(checkout, R.id.payment_time));
        PaymentActivity payment = pay(checkout);
        // The Checkout handed to the payment screen carries the 5.00 tip with the PRINT_OFF tip
        // type.
        Checkout handed = (Checkout) payment.getIntent().getSerializableExtra("payment");
        assertEquals(5.0, handed.calcServiceTips(), 0.001);
        assertEquals(AppConstants.PRINT_OFF, handed.getServiceSaleList().get(0).getTipType());

        click(checkout, R.id.walk_in);
        Intent walkIn = shadowOf(checkout).getNextStartedActivity();
        assertEquals(AppointmentActivity.class.getName(), walkIn.getComponent().getClassName());
        Booking walkInBooking = (Booking) walkIn.getSerializableExtra("booking");
        assertTrue(walkInBooking.isSpecialBooking());
        // A walk-in starts the appointment screen with a special booking one hour long: 3,600,000
        // ms.
        assertEquals(3600000L, walkInBooking.getEndDateTime().getTime() - walkInBooking.getStartDateTime().getTime());
    }

    @Test
    public void theGoodsPickerOpenWhenTheScreenTurnsClosesAndOpensAgain() throws Exception {
        au.com.alrirex.activity.MenuActivity menu = home();
        click(menu, R.id.menu_check_out);
        // The activity is built with an ActivityController rather than follow(), so that the same
        // activity can be recreated below.
        org.robolectric.android.controller.ActivityController<CheckOutActivity> turned =
                org.robolectric.Robolectric.buildActivity(CheckOutActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        click(turned.get(), R.id.button_select_goods);
        // The picker is open when the activity is recreated. Opening it again on the rebuilt
        // activity and picking must still add the line there.
        turned.recreate();
        idle();
        click(turned.get(), R.id.button_select_goods);
        shadowOf((android.widget.ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.GoodsListView)).performItemClick(1);
        idle();
        assertEquals(1, rows(turned.get()));
    }

    /**
     * Goes home, then opens the checkout tile, giving a checkout with no lines.
     */
    static CheckOutActivity checkoutFromMenu() throws InterruptedException {
        au.com.alrirex.activity.MenuActivity menu = home();
        click(menu, R.id.menu_check_out);
        return follow(menu, CheckOutActivity.class);
    }

    @Test
    public void emptyCheckoutAndTheTrialLimitStopPayment() throws Exception {
        CheckOutActivity checkout = checkoutFromMenu();
        // A checkout with no lines is refused before the payment screen starts.
        click(checkout, R.id.button_pay);
        assertEquals(checkout.getString(R.string.msg_mandate_item_to_check_out), dialogMessage());
        assertNull(shadowOf(checkout).getNextStartedActivity());

        // The demo bookings must be under the limit, so the block below can only come from the
        // payment count.
        assertTrue(BookingMgr.getCount() < AppConstants.pageLimit);
        // Adds empty payments until the stored count reaches pageLimit, where the next payment is
        // blocked.
        while (PaymentRepository.countPayments() < AppConstants.pageLimit) {
            Checkout payment = new Checkout();
            payment.setServiceSaleList(new ArrayList<>());
            payment.setGoodsSaleList(new ArrayList<>());
            payment.setVoucherSaleList(new ArrayList<>());
            PaymentRepository.insert(payment);
        }
        checkout = checkoutWithGoods();
        click(checkout, R.id.button_pay);
        assertNull(shadowOf(checkout).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The trial-limit text is HTML with the limit filled in, so it is compared after
        // Html.fromHtml strips the markup.
        assertEquals(Html.fromHtml(checkout.getString(R.string.msg_trial_limit, AppConstants.pageLimit)).toString(), dialogMessage());
        assertTrue(dialogMessage(), dialogMessage().contains("up to " + AppConstants.pageLimit + " records"));
    }
}
