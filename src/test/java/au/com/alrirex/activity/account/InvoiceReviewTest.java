/*
 * Checks the invoice review screen: paid and unpaid counts, the unpaid total split into overdue
 * and within due, the hide-paid switch, the jump from a paid invoice to its payment, and the CSV
 * export. Invoices are seeded through shared helpers and PaymentRepository. Every test opens the
 * screen through review(), which holds until the list is filled before anything is read.
 */
package au.com.alrirex.activity.account;

import static au.com.alrirex.activity.account.AccountingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import app.db.mgr.PaymentRepository;
import app.util.AppConstants;
import app.util.FileUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.Checkout;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Invoice review: paid and unpaid buckets, the hide-paid switch, a paid invoice's payment and the export. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvoiceReviewTest {

    /**
     * Holds until invoices is set, the adapter shows every one of them and count_paid has text, so
     * later assertions never read a half-filled screen.
     */
    static InvoiceReviewActivity review() throws Exception {
        InvoiceReviewActivity a = Robolectric.buildActivity(InvoiceReviewActivity.class).setup().get();
        ListView list = a.findViewById(R.id.invoice_list);
        waitFor(() -> a.invoices != null && list.getAdapter().getCount() == a.invoices.size()
                && !"".equals(text(a, R.id.count_paid)));
        return a;
    }

    /**
     * Turns a paid checkout into an invoice issued and due today, then writes it back with
     * PaymentRepository.update so the review counts it as a paid invoice.
     */
    static Checkout paidInvoice() {
        Checkout paid = pay(0, 110, 0, AppConstants.PRINT_OFF, "10");
        paid.setInvoiceFlg(true);
        paid.setInvoiceIssueDate(new Date());
        paid.setInvoiceDueDate(new Date());
        PaymentRepository.update(paid);
        return paid;
    }

    @Test
    public void overdueInvoicesAndHidingPaidOnes() throws Exception {
        home();
        paidInvoice();
        Checkout late = invoice(0, 220);
        // Moving the due date one day back makes this 220 overdue, while the 330 invoice stays
        // within due, so unpaid is 220 + 330 = 550.
        late.setInvoiceDueDate(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        PaymentRepository.update(late);
        invoice(0, 330);
        InvoiceReviewActivity a = review();
        assertEquals("1", text(a, R.id.count_paid));
        assertEquals("2", text(a, R.id.count_unpaid));
        assertEquals("550.00", text(a, R.id.total_unpaid));
        assertEquals("220.00", text(a, R.id.total_over_due));
        assertEquals("330.00", text(a, R.id.total_within_due));

        ListView list = a.findViewById(R.id.invoice_list);
        assertEquals(3, list.getAdapter().getCount());
        ((Switch) a.findViewById(R.id.hide_paid)).setChecked(true);
        // Turning hide_paid on removes the one paid invoice, taking the list from 3 rows to 2.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void paidInvoiceOpensItsPaymentInTheMonthsReview() throws Exception {
        home();
        Checkout paid = paidInvoice();
        InvoiceReviewActivity a = review();
        ListView list = a.findViewById(R.id.invoice_list);
        // Row 0 is the only, paid invoice. The intent carries its id as selectedId, plus start and
        // end dates spanning its month from day 1 to the last day.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentReviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(paid.getId().intValue(), next.getIntExtra("selectedId", 0));
        Calendar start = Calendar.getInstance();
        start.setTime((Date) next.getSerializableExtra("start"));
        Calendar end = Calendar.getInstance();
        end.setTime((Date) next.getSerializableExtra("end"));
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(end.getActualMaximum(Calendar.DAY_OF_MONTH), end.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void exportListsEveryInvoiceWithItsNumber() throws Exception {
        home();
        Checkout paid = paidInvoice();
        invoice(1, 220);
        InvoiceReviewActivity a = review();
        ((Switch) a.findViewById(R.id.hide_paid)).setChecked(true);
        clickLabel(a, "Export");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        File[] files = new File(FileUtil.getCacheDir().getPath()).listFiles((d, n) -> n.startsWith("invoice_"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        // Although hide_paid is on, the file still has three lines. The line after the first
        // begins with the paid invoice's formatted number and contains its 110.0.
        assertEquals(3, lines.size());
        assertTrue(lines.get(1), lines.get(1).startsWith(paid.formatInvoiceNumber() + ","));
        assertTrue(lines.get(1), lines.get(1).contains(",110.0,"));
    }
}
