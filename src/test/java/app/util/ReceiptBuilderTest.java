/*
 * Checks ReceiptBuilder's output for its built-in demo checkout in three forms: plain text, HTML,
 * and the command stream sent to a printer, which logged reads back from ShadowLog. Tests set
 * AppPreferences (salon name, tax inclusion, paper width, language) and fields of the demo
 * checkout, then match fragments of the result with assertHas.
 */
package app.util;

import static au.com.alrirex.Flow.home;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.epson.epos2.printer.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.GregorianCalendar;

import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.GiftVoucherRedeem;
import au.com.alrirex.db.entity.SaleItem;
import printing.DeviceConnection;

/** The demo receipt (a 50.00 service, Shampoo 20.00 and Treatment 35.00, all 10% tax in the price) and its rules. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptBuilderTest {

    /** The commands a printer stand-in wrote to its log, each followed by '|'. */
    static String logged(String tag) {
        // Drops each message's text up to its first space; "X text Hair Place" adds "text Hair
        // Place|", and a message without a space is kept whole because indexOf returns -1.
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.append(item.msg.substring(item.msg.indexOf(' ') + 1)).append('|');
        }
        return out.toString();
    }

    /**
     * Parts may appear in any order; a miss reports the part and the whole text.
     */
    static void assertHas(String text, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in:\n" + text, text.contains(part));
        }
    }

    @Test
    public void demoReceiptRendersAsTextHtmlAndOnTheBluetoothPrinter() throws Exception {
        MenuActivity menu = home();
        AppPreferences.setReceiptSalonName1("Hair Place");
        AppPreferences.setReceiptTelNo("555 0100");
        Checkout demo = ReceiptBuilder.createDemoReceipt(menu);

        String text = new ReceiptBuilder().renderSimpleReceipt(menu, demo);
        assertTrue(text, text.startsWith("Hair Place\n555 0100\n\n==="));
        // Prices including 10% tax are shown net: 50.00 / 1.1 = 45.45, Shampoo 20.00 / 1.1 =
        // 18.18, Treatment 31.82, summing to 95.45 and leaving 9.55 tax of the 105.00 paid.
        assertHas(text, "Service : Cut, Colour, Perm\nFee : 45.45\n", "Item : Shampoo\nQuantity : 1\nSub total : 18.18\n",
                "Total : 95.45\nTax(10%) : 9.55\n", "Payment : 105.00\n\nCash : 105.00\n", "Change : 0.00\n\nPayment number : 123\n");

        // With the last flag true the result is HTML; with it false and a printer in the builder,
        // the receipt is printed and null returned, as asserted below.
        String html = new ReceiptBuilder().renderReceiptFull(menu, demo, false, false, true);
        assertTrue(html, html.startsWith("<html>") && html.endsWith("</table></body></html>"));
        assertHas(html, "<center><h2>Hair Place</h2></center>", "Total : 95.45<br>Tax(10%) : 9.55<br>");

        DeviceConnection printer = new DeviceConnection();
        // The connection's commands are logged under the tag DeviceConnection, which logged reads.
        printer.connect("00:11:22:33:44:55");
        assertNull(new ReceiptBuilder(printer).renderReceiptFull(menu, demo, false, false, false));
        String printed = logged("DeviceConnection");
        // Salon name at double size, the payment line padded to the paper width, then a two-line
        // feed and a partial cut.
        assertHas(printed, "textSize X2 X2|text Hair Place|", "text Payment                   105.00|", "feedLines 2|cut PARTIAL|");
    }

    @Test
    public void htmlReceiptOpensWithTheSalonName() throws Exception {
        MenuActivity menu = home();
        AppPreferences.setReceiptSalonName1("Hair Place");
        String html = new ReceiptBuilder().renderReceiptFull(menu, ReceiptBuilder.createDemoReceipt(menu), false, false, true);
        // The empty head comes before the centred salon name.
        assertTrue(html, html.startsWith("<html><head></head><body><center><h2>Hair Place</h2>"));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void refundShowsOriginalAmountsTheRefundsAndWhatWasPaid() {
        AppPreferences.setTaxInclusive(false);
        Checkout refunded = ReceiptBuilder.createDemoReceipt(context());
        Booking service = refunded.getServiceSaleList().get(0);
        service.setFee(30d);
        service.setRefundPrice(20d);
        service.setTip(3d);
        service.setRefundTip(2d);
        SaleItem shampoo = refunded.getGoodsSaleList().get(0);
        shampoo.setPrice(8d);
        shampoo.setRefundPrice(12d);

        String text = new ReceiptBuilder().renderReceipt(context(), refunded, false, true);
        // Original amounts are what remains plus the refund: fee 30 + 20 = 50.00, tip 3 + 2 =
        // 5.00, Shampoo 8 + 12 = 20.00; refunds total 20 + 2 + 12 = 34.00, and 110.00 paid less
        // 34.00 leaves 76.00.
        assertHas(text, "Fee : 50.00\nRefund : ▼ 20.00\n\nTip : 5.00\nRefund : ▼ 2.00\n", "Sub total : 20.00\nRefund : ▼ 12.00\n",
                "Paid : 110.00\nRefund : ▼ 34.00\n", "Payment : 76.00\n\nPayment number");
        // A refund receipt lists no cash or change lines.
        assertFalse(text, text.contains("Change") || text.contains("Cash"));
    }

    @Test
    public void saleWithDiscountTwoTaxRatesVoucherAndSecondMethodGivesTheChange() {
        AppPreferences.setTaxInclusive(false);
        Checkout sale = ReceiptBuilder.createDemoReceipt(context());
        sale.getServiceSaleList().get(0).setDiscount(5d);
        sale.getGoodsSaleList().get(1).setTaxRate(5d);
        GiftVoucherRedeem redeem = new GiftVoucherRedeem();
        redeem.setRedeemValue(25d);
        sale.setVoucherRedeemList(Collections.singletonList(redeem));
        sale.setReceive(50d);
        sale.setPaymentTypeCode2("11");
        sale.setReceive2(40d);

        String text = new ReceiptBuilder().renderReceipt(context(), sale, false, false);
        // Treatment at 5% shows 35 / 1.05 = 33.33 with 1.67 tax; the 5.00 discount comes off the
        // service (50.45 to 45.45) and the regular price (101.96 to 96.96); paying 25 + 50 + 40 =
        // 115 against 96.96 + 1.67 + 6.37 = 105.00 leaves 10.00 change.
        assertHas(text, "Regular : 50.45\nDiscount : -5.00\nFee : 45.45\n", "Sub total : 33.33\n", "Regular price : 101.96\nDiscount : -5.00\n",
                "Total : 96.96\nTax\n5% : 1.67\n10% : 6.37\n", "Voucher : 25.00\nCash : 50.00\nVisa master : 40.00\n", "Change : 10.00\n");
    }

    @Test
    public void invoiceEndsWithPaymentInformationInsteadOfPayment() {
        AppPreferences.setTaxInclusive(true);
        AppPreferences.setInvoicePaymentInfo("Bank 123-456");
        Checkout invoice = ReceiptBuilder.createDemoReceipt(context());
        // The due date is printed in month-day-year order.
        invoice.setInvoiceDueDate(new GregorianCalendar(2030, 0, 31).getTime());

        String text = new ReceiptBuilder().renderReceipt(context(), invoice, true, false);
        // An invoice ends with a payment-information block (id, bill to, due date, then the stored
        // text) in place of payment lines; with tax inclusive the tax line reads "10% Included".
        assertTrue(text, text.endsWith("Total : 105.00\nTax(10% Included) : 9.55\n\n------------------------------\n\n- Payment information\n\n"
                + "Invoice id : I00001\nBill to : Demo Customer 1\nDue date : 01-31-2030\n\nBank 123-456\n"));
    }

    @Test
    public void printersTakeWidthAndLanguageFromTheSettings() throws Exception {
        // With code 1 for both settings, the Epson output is expected to use 40-character rules
        // and textLang 1, and the Bluetooth connection to switch to Japanese with Shift_JIS.
        AppPreferences.setReceiptPaperWidthCode(1);
        AppPreferences.setReceiptPrinterLanguageCode(1);
        Printer epson = new Printer(0, 1, context());
        epson.connect("TCP:printer", 0);
        new ReceiptBuilder(epson).renderReceiptFull(context(), ReceiptBuilder.createDemoReceipt(context()), false, false, false);
        // Sends the buffered commands before the log is read.
        epson.sendData(Printer.PARAM_DEFAULT);
        assertHas(logged("Printer"), "textLang 1|", "text " + "=".repeat(40) + "|",
                "textStyle 0 0 1 1|text Payment                           105.00|textStyle 0 0 0 1|", "feedLine 2|cut 1|");

        DeviceConnection bluetooth = new DeviceConnection();
        bluetooth.connect("00:11:22:33:44:55");
        // Only constructing the builder with the connection applies the language setup; nothing is
        // rendered.
        new ReceiptBuilder(bluetooth);
        assertHas(logged("DeviceConnection"), "language JAPANESE|multiByteMode|codePage SHIFT_JIS_CODE|internationalCharset JAPAN|");
    }
}
