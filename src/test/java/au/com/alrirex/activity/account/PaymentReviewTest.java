/*
 * Checks the payment review screen: per-method totals, the method filter, sorting on the total
 * header, which actions the edit/refund dialog allows, and the CSV export or its empty-case
 * dialog. Payments are seeded through shared helpers, or through splitPayment for one checkout
 * paid three ways. The screen is opened with review(), and rows are rendered with cell().
 */
package au.com.alrirex.activity.account;

import static au.com.alrirex.activity.account.AccountingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.db.mgr.BookingMgr;
import app.util.AppConstants;
import app.util.FileUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.GiftVoucherSale;
import au.com.alrirex.db.entity.SaleItem;
import au.com.alrirex.util.widget.PaymentTypeSpinner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Payment review: method totals, the method filter, sort, the edit/refund choice and the CSV export. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentReviewTest {

    /**
     * Holds until the adapter exists, payments is set and the list shows each payment, so counts
     * and cells come from a loaded list.
     */
    static PaymentReviewActivity review() throws Exception {
        PaymentReviewActivity a = Robolectric.buildActivity(PaymentReviewActivity.class).setup().get();
        ListView list = a.findViewById(R.id.PaymentListView);
        waitFor(() -> list.getAdapter() != null && a.payments != null && list.getAdapter().getCount() == a.payments.size());
        return a;
    }

    /**
     * Renders one row through the adapter with no recycled view and returns the given field's
     * text, so any row can be checked without scrolling.
     */
    static String cell(ListView list, int row, int id) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** 100 paid 30 by card, 10 by voucher and the rest in cash. */
    static Checkout splitPayment() {
        home0();
        GiftVoucherSale v = sellVoucher(voucherMaster("Ten", 10, 10, 90), null);
        // Takes the first booking found unpaid today and gives it a fee of 100 at 10 percent tax,
        // making it the checkout's only service line.
        Booking b = BookingMgr.findUnpaidBookings(new Date(), new Date()).get(0);
        b.setFee(100.0);
        b.setTaxRate(10.0);
        List<Booking> services = new ArrayList<>();
        services.add(b);
        Checkout c = new Checkout();
        c.setServiceSaleList(services);
        c.setGoodsSaleList(new ArrayList<SaleItem>());
        c.setVoucherSaleList(new ArrayList<GiftVoucherSale>());
        // Code "10" is the main method and "11" the second, which takes 30. Redeeming 10 of the
        // voucher then covers another part, leaving 60 for the main method.
        c.setPaymentTypeCode("10");
        c.setPaymentTypeCode2("11");
        c.setSalesForPayment2(30.0);
        c.setPaymentDateTime(new Date());
        app.db.mgr.PaymentRepository.insert(c);
        redeem(v, 10, c);
        return c;
    }

    /**
     * Lets splitPayment, which declares no exceptions, call home(), turning any exception into an
     * AssertionError that fails the test with its cause.
     */
    static void home0() {
        try {
            home();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void splitPaymentGivesEachMethodItsShareInSummaryAndExport() throws Exception {
        splitPayment();
        PaymentReviewActivity a = review();
        // The total sale is the 100 service plus the 10 voucher sold, giving 110, and the real
        // sale leaves out the voucher, giving 100. Row 0 is 60 + 10 = 70, and row 1 is the 30 by
        // card.
        waitFor(() -> "110.00".equals(text(a, R.id.total_sale)));
        assertEquals("100.00", text(a, R.id.real_sale));
        ListView methods = a.findViewById(R.id.payment_type_sale_list);
        // the voucher sale of 10 is cash too
        assertEquals("70.00", cell(methods, 0, R.id.total));
        assertEquals("30.00", cell(methods, 1, R.id.total));

        clickLabel(a, "Export");
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        File[] files = new File(FileUtil.getCacheDir().getPath()).listFiles((d, n) -> n.startsWith("payment_"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        // The third line carries the cash share of 60.0 and the fourth the card share of 30.0, so
        // code "10" exports as cash and "11" as visa_master.
        assertEquals(4, lines.size());
        assertTrue(lines.get(2), lines.get(2).contains(a.getString(R.string.cash) + ",60.0,10.0"));
        assertTrue(lines.get(3), lines.get(3).contains(a.getString(R.string.visa_master) + ",30.0,0.0"));
    }

    @Test
    public void methodFilterAndHeaderSortNarrowAndReorderTheList() throws Exception {
        home();
        pay(0, 110, 0, AppConstants.PRINT_OFF, "10");
        pay(1, 220, 0, AppConstants.PRINT_OFF, "11");
        PaymentReviewActivity a = review();
        ListView list = a.findViewById(R.id.PaymentListView);
        PaymentTypeSpinner methods = a.findViewById(R.id.payment_type_spinner);
        assertEquals(a.getString(R.string.all), methods.getSelectedItem().getName());
        // Filtering on "11" leaves the single 220 payment, and setSelection(0), the All entry,
        // brings both back.
        methods.selectPaymentType("11");
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("220.00", cell(list, 0, R.id.payment));
        methods.setSelection(0);
        idle();
        assertEquals(2, list.getAdapter().getCount());

        // The first click on the total header puts 110 first and the second puts 220 first, so
        // each click reverses the order.
        a.findViewById(R.id.header_total).performClick();
        assertEquals("110.00", cell(list, 0, R.id.payment));
        a.findViewById(R.id.header_total).performClick();
        assertEquals("220.00", cell(list, 0, R.id.payment));
    }

    @Test
    public void paymentWithVoucherOrSecondMethodCannotBeRefunded() throws Exception {
        splitPayment();
        PaymentReviewActivity a = review();
        ListView list = a.findViewById(R.id.PaymentListView);
        // getRootView reaches the whole dialog from button_refund. For the last row, refund is
        // disabled and edit stays enabled.
        int row = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        idle();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.button_refund).getRootView();
        assertFalse(dialog.findViewById(R.id.button_refund).isEnabled());
        assertTrue(dialog.findViewById(R.id.button_edit).isEnabled());
    }

    @Test
    public void exportWithoutPaymentsSaysThereIsNothing() throws Exception {
        home();
        PaymentReviewActivity a = review();
        clickLabel(a, "Export");
        // With no payments, Export starts no chooser and shows a dialog instead.
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
