/*
 * Builds a sales receipt or invoice from a Checkout and writes it to one of three sinks: an Epson
 * ePOS Printer, a DeviceConnection printer, or an in-memory StringBuffer holding plain text or
 * HTML. The constructor that is called fixes the sink through the usesEposPrinter and
 * usesSecondaryPrinter flags. Every piece of output then passes through addText or addLabeledText,
 * which dispatch on those flags. renderReceiptFull walks a fixed order: a header from
 * AppPreferences, service bookings, goods, vouchers, totals and tax, payment and change, invoice
 * details, and for printers a timestamp, feed and cut. It returns text only for the buffer sink.
 * sendReceiptByEmail puts that text in an email intent, and createDemoReceipt assembles a sample
 * Checkout to render.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import au.com.alrirex.BaseApplication;

import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.GiftVoucherSale;
import au.com.alrirex.db.entity.PaymentMethod;
import au.com.alrirex.db.entity.SaleItem;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;

import app.db.mgr.PaymentMethodMgr;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;

import printing.DeviceConnection;

import printsettings.Alignment;
import printsettings.CodePage;
import printsettings.CutMode;
import printsettings.Font;
import printsettings.InternationalCharset;
import printsettings.Language;
import printsettings.TextHeight;
import printsettings.TextWidth;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

/**
 * One instance serves one receipt. Printer commands queue on the device and the buffer is never
 * cleared, so rendering twice with the same instance appends the second receipt after the first.
 */
public class ReceiptBuilder {

    /**
     * Used only while usesEposPrinter is true, and set only by the Printer constructor.
     */
    private Printer printer;
    private DeviceConnection secondaryPrinter;
    /**
     * The two flags select the sink. Epos printer means usesEposPrinter is true; DeviceConnection
     * means usesSecondaryPrinter is true; both false means the StringBuffer. usesEposPrinter
     * defaults to true, so the Printer constructor never has to set it.
     */
    private boolean usesSecondaryPrinter = false;
    private boolean usesEposPrinter = true;

    /**
     * Created only by the no-argument constructor and null otherwise. The flags keep printer sinks
     * from ever reaching the buffer branches.
     */
    private StringBuffer buffer;
    /**
     * Column count that FormatUtil.padTwoColumns pads label/value lines to. Only the printer sinks
     * read it, because the buffer branch of addLabeledText writes "key : value" without padding.
     */
    private int lineWidth;

    /**
     * Queues the default font, left alignment, printer language and plain style before any
     * content. Paper width code 0 gives 30 columns; any other code gives 40.
     */
    public ReceiptBuilder(Printer printer) {
        super();
        this.printer = printer;
        initPrinter();

        // set line length
        lineWidth = AppPreferences.getReceiptPaperWidthCode() == 0 ? 30 : 40;  // using default font
    }

    /**
     * Resets the device to normal-size text. Language code 1 switches to Japanese with multi-byte
     * mode, the Shift JIS code page and the Japan charset. Any other code keeps the device
     * defaults. The width is a fixed 32 columns.
     */
    public ReceiptBuilder(DeviceConnection printer) {
        super();
        usesEposPrinter = false;
        this.secondaryPrinter = printer;
        usesSecondaryPrinter = true;

        // initialize printer
        secondaryPrinter.initialize();
        secondaryPrinter.resetFormat();
        secondaryPrinter.setTextSize(TextWidth.X1, TextHeight.X1);
        if (AppPreferences.getReceiptPrinterLanguageCode() == 1) { // japanese
            secondaryPrinter.setLanguage(Language.JAPANESE);
            secondaryPrinter.enableMultiByteMode();
            secondaryPrinter.setCodePage(CodePage.SHIFT_JIS_CODE);
            secondaryPrinter.setInternationalCharset(InternationalCharset.JAPAN);
        }
        lineWidth = 32; // using default font
    }

    /**
     * Plain-text/HTML sink. Lines are 45 columns wide on tablets and 30 otherwise, which sets how
     * long the separator lines in addRepeatedLine are.
     */
    public ReceiptBuilder() {
        super();
        usesEposPrinter = false;
        usesSecondaryPrinter = false;

        buffer = new StringBuffer();
        lineWidth = BaseApplication.tablet ? 45 : 30;  // using default font
    }

    /**
     * Emits a table row spanning both columns whose only content is a 2px dashed top border. It is
     * used only on the html path, inside the table opened by renderReceiptFull.
     */
    private void addFullRule() {
        addText("<tr><td style='border-top: 2px dashed #aaaaaa;' colspan=2></td></tr>");
    }

    /**
     * Same row as addFullRule with a 1px border. It separates item rows and summary blocks in html
     * mode.
     */
    private void addThinRule() {
        addText("<tr><td style='border-top: 1px dashed #aaaaaa;' colspan=2></td></tr>");
    }

    /**
     * Full-width '=' separator used on the plain-text path, at the top and bottom of the item
     * list.
     */
    void addEqualsLine() throws Epos2Exception {
        addRepeatedLine("=");
    }

    void addDashedLine() throws Epos2Exception {
        addRepeatedLine("-");
    }

    /**
     * Works out the width from the sink flags instead of reading lineWidth. The results match what
     * each constructor stores: 30 or 40 for Epos, 32 for DeviceConnection, and 45 or 30 for the
     * buffer. On a 30-column sink this writes a newline, 30 copies of s, and another newline.
     */
    private void addRepeatedLine(String s) throws Epos2Exception {
        int line;
        if (usesEposPrinter) line = AppPreferences.getReceiptPaperWidthCode() == 0 ? 30 : 40;
        else if (usesSecondaryPrinter) line = 32;
        else line = BaseApplication.tablet ? 45 : 30;
        addText("\n");
        StringBuffer sb = new StringBuffer();
        // On Epos the separator is centred, then alignment is forced back to left. Any alignment
        // set earlier, such as the centred header, is therefore left once the first separator has
        // been written.
        if (usesEposPrinter) {
            printer.addTextAlign(Printer.ALIGN_CENTER);
        }
        for (int i = 0; i < line; i++) {
            sb.append(s);
        }
        addText(sb.toString());
        addText("\n");
        if (usesEposPrinter) {
            printer.addTextAlign(Printer.ALIGN_LEFT);
        }
    }

    /**
     * Single exit point for text. An Epos2Exception is logged and swallowed here, so one failed
     * printer command does not stop the rest of the receipt. DeviceConnection.addText declares no
     * checked exception.
     */
    private void addText(String message) {
        if (usesEposPrinter) {
            try {
                printer.addText(message);
            } catch (Epos2Exception e) {
                LogUtil.logDebug("ReceiptUtil", e.getMessage());
            }
        } else if (usesSecondaryPrinter) {
            secondaryPrinter.addText(message);
        } else {
            buffer.append(message);
        }
    }

    /**
     * Printer sinks get one padded line from padTwoColumns using lineWidth. The buffer gets an
     * unpadded "key : value" with no newline, so callers always follow it with addLineBreak or a
     * separator.
     */
    private void addLabeledText(String key, String value) {
        if (usesEposPrinter) {
            try {
                printer.addText(FormatUtil.padTwoColumns(key, value, lineWidth));
            } catch (Epos2Exception e) {
                LogUtil.logDebug("ReceiptUtil", e.getMessage());
            }
        } else if (usesSecondaryPrinter) {
            secondaryPrinter.addText(FormatUtil.padTwoColumns(key, value, lineWidth));
        } else {
            buffer.append(String.format("%s : %s", key, value));
        }
    }

    /**
     * In html mode the break is a <br> inside the current table cell; otherwise it is a newline.
     */
    private void addLineBreak(boolean html) {
        if (html) addText("<br>");
        else addText("\n");
    }

    /**
     * step records which command was being attempted, so the log names the call that failed. The
     * first exception skips every later setup command.
     */
    private void initPrinter() {
        String step = null;
        try {
            step = "addTextFont";
            printer.addTextFont(Printer.FONT_A);
            step = "addTextAlign";
            printer.addTextAlign(Printer.ALIGN_LEFT);
            step = "addTextLang";
            printer.addTextLang(AppPreferences.getReceiptPrinterLanguageCode());
            step = "addTextStyle";
            printer.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.COLOR_1);
        } catch (Epos2Exception e) {
            LogUtil.logDebugFormat("ReceiptUtil", "%s : %s", step, e.getMessage());
        }

    }

    /**
     * Plain-text or printer output only; html is always false here.
     */
    public String renderReceipt(Context context, Checkout checkout, boolean isInvoice, boolean isRefund) {
        return renderReceiptFull(context, checkout, isInvoice, isRefund, false);
    }

    /**
     * Neither invoice nor refund: prints the payment, change and payment-number block.
     */
    public String renderSimpleReceipt(Context context, Checkout checkout) {
        return renderReceipt(context, checkout, false, false);
    }

    /**
     * isInvoice swaps the payment/change block for an invoice payment-information block. isRefund
     * shows original amounts with ▼-marked refund lines and hides discount breakdowns for
     * bookings, goods and the summary. html wraps everything in an HTML page with a two-column
     * table and only makes sense with the buffer sink. The method returns the buffer contents, or
     * null for printer sinks.
     */
    public String renderReceiptFull(Context context, Checkout checkout, boolean isInvoice, boolean isRefund, boolean html) {
        // An Epos2Exception from a direct printer call here stops the rest of the receipt, but
        // commands already queued stay queued.
        try {
            // header - salon name , tel no
            if (usesEposPrinter) {
                printer.addTextAlign(Printer.ALIGN_CENTER);
            }
            if (usesSecondaryPrinter) {
                secondaryPrinter.setAlignment(Alignment.CENTER);
            }

            // Opens the HTML page; the salon header lines are written as centred headings before
            // the item table begins.
            if (html) addText("<html><head></head><body>");

            // Salon name 1 is printed larger: 2x2 size and a different style on Epos, X2 size on
            // DeviceConnection.
            if (!FormatUtil.isEmpty(AppPreferences.getReceiptSalonName1())) {
                if (usesEposPrinter) {
                    printer.addTextSize(2, 2);
                    printer.addTextStyle(Printer.FALSE, Printer.TRUE, Printer.TRUE, Printer.COLOR_1);
                } else if (usesSecondaryPrinter) {
                    secondaryPrinter.setTextSize(TextWidth.X2, TextHeight.X2);
                }
                if (html) addText("<center><h2>");
                addText(AppPreferences.getReceiptSalonName1());
                if (html) addText("</h2></center>");
                else addText("\n");
            }

            // The size reset runs even when name 1 was empty, so later text always starts at
            // normal size.
            if (usesEposPrinter) {
                printer.addTextSize(1, 1);
            } else if (usesSecondaryPrinter) {
                secondaryPrinter.setTextSize(TextWidth.X1, TextHeight.X1);
            }
            // salon name 2
            if (!FormatUtil.isEmpty(AppPreferences.getReceiptSalonName2())) {
                // On Epos, name 2 gets an emphasised style and 15 feed units before it.
                if (usesEposPrinter) {
                    printer.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, Printer.COLOR_1);
                    printer.addFeedUnit(15);
                }
                if (html) addText("<center><h3>");
                addText(AppPreferences.getReceiptSalonName2());
                if (html) addText("</h3></center>");
                else addText("\n");
            }
            // Returns Epos to the plain style used for the body. The style stays plain until the
            // payment line changes it.
            if (usesEposPrinter) {
                printer.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.COLOR_1);
            }

            // salon tel no
            if (!FormatUtil.isEmpty(AppPreferences.getReceiptTelNo())) {
                if (usesEposPrinter) {
                    printer.addFeedUnit(5);
                }
                if (html) addText("<center><h4>");
                addText(AppPreferences.getReceiptTelNo());
                if (html) addText("</h4></center>");
                else addText("\n");
            }

            // salon other info
            if (!FormatUtil.isEmpty(AppPreferences.getReceiptOtherInfo())) {
                if (html) addText("<center><h4>");
                addText(AppPreferences.getReceiptOtherInfo());
                if (html) addText("</h4></center>");
                else addText("\n");
            }

            // receipt data
            if (html) addText("<table style='width:100%; max-width: 500px;'>");
            else addEqualsLine();

            // DeviceConnection needs its own switch to left alignment, because addRepeatedLine
            // changes alignment only on Epos.
            if (usesSecondaryPrinter) {
                secondaryPrinter.setAlignment(Alignment.LEFT);
            }

            // booking
            if (checkout.getServiceSaleList() != null) {
                for (int i = 0; i < checkout.getServiceSaleList().size(); i++) {
                    Booking item = checkout.getServiceSaleList().get(i);
                    if (i != 0) {
                        if (!html) addDashedLine();
                    }
                    if (html) {
                        addThinRule();
                        addText("<tr style='font-size:14px;'><td>");
                    } else {
                        addText("\n");
                    }

                    // stylist
                    if (!item.isUnassignedStylist()) {
                        addLabeledText(context.getString(R.string.stylist), item.getStylist().getName());
                        addLineBreak(html);
                    } else {
                        addText(context.getString(R.string.kennel_pet_hotel));
                        addLineBreak(html);
                    }
                    // name , fee
                    if (!FormatUtil.isEmpty(item.getServiceMenuText(true))) {
                        addText(context.getString(R.string.service));
                        addText(" : ");
                        addText(item.getServiceMenuText(true));
                        addLineBreak(html);
                    }

                    // Closes the label cell; the amounts below go into the right-aligned second
                    // cell.
                    if (html) addText("</td><td style='text-align:right'>");

                    // fee
                    Double fee = item.getFee();

                    if (isRefund) {
                        fee += item.getRefundPrice();
                    }
                    LogUtil.logDebugFormat("ReceiptUtil", "#fee : %f %f %f", fee, item.getFee(), item.getRefundPrice());

                    // For tax exclusive total , tax is added to total , so reduce it here
                    if (!AppPreferences.isTaxInclusive() && !isRefund) {
                        LogUtil.logDebug("ReceiptUtil", "#should be skipped");
                        fee = TaxCalculator.removeTax(fee, item.getTaxRate());
                    }

                    // if discount , put regular & discount
                    Double discount = item.getDiscount();
                    // Regular is the fee plus the discount. A fee of 80 with a discount of 20
                    // prints regular 100, discount -20 and fee 80.
                    if (!isRefund && discount != null && discount > 0) {
                        double regular = fee + discount;
                        addLabeledText(context.getString(R.string.regular), FormatUtil.formatNumberPlain(regular));
                        addLineBreak(html);
                        addLabeledText(context.getString(R.string.discount), FormatUtil.formatNumberPlain(discount * -1));
                        addLineBreak(html);
                    }
                    addLabeledText(context.getString(R.string.fee), FormatUtil.formatNumberPlain(fee));
                    addLineBreak(html);
                    // if refund , put refund

                    if (isRefund) {
                        // Refunds print an extra blank line after the refund line.
                        addLabeledText(context.getString(R.string.refund), String.format("▼ %s", FormatUtil.formatNumberPlain(item.getRefundPrice())));
                        addLineBreak(html);
                        addLineBreak(html);
                    }

                    // if tip , put tip
                    if (item.getTip() != null && item.getTip() > 0) {
                        Double tip = item.getTip();
                        if (isRefund) tip += item.getRefundTip();
                        addLabeledText(context.getString(R.string.tip), FormatUtil.formatNumberPlain(tip));
                        addLineBreak(html);
                        if (isRefund) {
                            addLabeledText(context.getString(R.string.refund), String.format("▼ %s", FormatUtil.formatNumberPlain(item.getRefundTip())));
                            addLineBreak(html);
                        }
                    }
                    if (html) {
                        addText("</td></tr>");
                        if (i == checkout.getServiceSaleList().size() - 1) addThinRule();
                    }
                }

            }
            // sale -
            if (checkout.getGoodsSaleList() != null) {
                for (int i = 0; i < checkout.getGoodsSaleList().size(); i++) {
                    SaleItem item = checkout.getGoodsSaleList().get(i);
                    // The first goods item also gets a dashed line when any booking was printed,
                    // which keeps the two sections apart in text mode.
                    if (i != 0 || (checkout.getServiceSaleList() != null && checkout.getServiceSaleList().size() != 0)) {
                        if (!html) addDashedLine();
                    }
                    if (html) {
                        addThinRule();
                        addText("<tr style='font-size:8px; color:red;'><td style='font-size:8px;'>");
                    } else {
                        addText("\n");
                    }
                    // name ,  qty  , amount
                    addLabeledText(context.getString(R.string.item), item.getGoods().getName());
                    addLineBreak(html);

                    if (html) addText("</td><td style='text-align:right'>");

                    addLabeledText(context.getString(R.string.quantity), FormatUtil.integerToString(item.getQuantity()));
                    addLineBreak(html);
                    // Same original-amount and tax handling as the booking fee. A price of 30 with
                    // a refund of 10 shows sub total 40 and refund ▼ 10.
                    Double amount = item.getPrice();
                    if (isRefund) {
                        amount += item.getRefundPrice(); // add refund back to calculate original amount
                    }
                    if (!AppPreferences.isTaxInclusive() && !isRefund) {
                        amount = TaxCalculator.removeTax(amount, item.getTaxRate());
                    }
                    // Discount lines are shown only on non-refund receipts. Regular is the amount
                    // plus the discount.
                    Double discount = item.getDiscount();
                    if (discount != null && discount > 0 && !isRefund) {
                        double regular = amount + discount;
                        addLabeledText(context.getString(R.string.regular), FormatUtil.formatNumberPlain(regular));
                        addLineBreak(html);
                        addLabeledText(context.getString(R.string.discount), FormatUtil.formatNumberPlain(discount * -1));
                        addLineBreak(html);
                    }
                    addLabeledText(context.getString(R.string.sub_total), FormatUtil.formatNumberPlain(amount));
                    addLineBreak(html);

                    if (isRefund) {
                        addLabeledText(context.getString(R.string.refund), String.format("▼ %s", FormatUtil.formatNumberPlain(item.getRefundPrice())));
                        addLineBreak(html);
                    }
                    if (html) {
                        addText("</td></tr>");
                        if (i == checkout.getGoodsSaleList().size() - 1) addThinRule();
                    }
                }
            }

            // voucher sale
            if (checkout.getVoucherSaleList() != null) {
                for (int i = 0; i < checkout.getVoucherSaleList().size(); i++) {
                    GiftVoucherSale item = checkout.getVoucherSaleList().get(i);
                    // A dashed line goes before the first voucher when any booking or goods item
                    // was printed.
                    if (i != 0 || ((checkout.getServiceSaleList() != null && checkout.getServiceSaleList().size() != 0) || (checkout.getGoodsSaleList() != null && checkout.getGoodsSaleList().size() != 0))) {
                        if (!html) addDashedLine();
                    }
                    if (html) {
                        addThinRule();
                        addText("<tr style='font-size:14px;'><td>");
                    } else {
                        addText("\n");
                    }

                    // voucher name , qty , amount
                    addLabeledText(context.getString(R.string.voucher_name), item.getGiftVoucherMaster().getName());
                    addLineBreak(html);
                    if (html) addText("</td><td style='text-align:right'>");

                    addLabeledText(context.getString(R.string.quantity), "1"); // always 1
                    addLineBreak(html);

                    // Voucher amounts take no refund or tax adjustment. The discount lines are
                    // shown whenever the discount is positive, on refunds as well.
                    Double amount = item.getPrice();
                    Double discount = item.getDiscount();
                    if (discount != null && discount > 0) {
                        double regular = amount + discount;
                        addLabeledText(context.getString(R.string.regular), FormatUtil.formatNumberPlain(regular));
                        addLineBreak(html);
                        addLabeledText(context.getString(R.string.discount), FormatUtil.formatNumberPlain(discount * -1));
                        addLineBreak(html);
                    }
                    addLabeledText(context.getString(R.string.sub_total), FormatUtil.formatNumberPlain(amount));
                    addLineBreak(html);
                    if (html) {
                        addText("</td></tr>");
                        if (i == checkout.getVoucherSaleList().size() - 1) addThinRule();
                    }
                }
            }


            // Closes the item list with a full rule in html or an equals line plus a blank line in
            // text.
            if (html) {
                addFullRule();
            } else {
                addEqualsLine();
                addText("\n");
            }

            // The summary discount block appears only when the checkout-level discount total is
            // positive and this is not a refund.
            double discountTotal = checkout.getDiscountTotal();
            if (discountTotal > 0 && !isRefund) {
                // summary : regular amount , discount total and dash line
                if (html) addText("<tr style='font-size:14px;'><td></td><td style='text-align:right'>");
                addLabeledText(context.getString(R.string.regular_price), FormatUtil.formatNumberPlain(checkout.getRegularAmountTotal()));
                addLineBreak(html);
                addLabeledText(context.getString(R.string.discount), FormatUtil.formatNumberPlain(discountTotal * -1));
                if (html) {
                    addText("</td></tr>");
                    addThinRule();
                } else addDashedLine();

            }
            // Paid adds calcTotalSales back onto calcTotal, and the refund line shows
            // calcTotalSales. Values of 70 and 30 print paid 100 and refund ▼ 30.
            if (isRefund) {
                // paid amount = payment + refund
                if (html) addText("<tr style='font-size:14px;'><td></td><td style='text-align:right'>");
                double paidAmount = checkout.calcTotal() + checkout.calcTotalSales();
                addLabeledText(context.getString(R.string.paid), FormatUtil.formatNumberPlain(paidAmount));
                addLineBreak(html);
                addLabeledText(context.getString(R.string.refund), String.format("▼ %s", FormatUtil.formatNumberPlain(checkout.calcTotalSales())));
                if (html) {
                    addText("</td></tr>");
                    addThinRule();
                } else addDashedLine();

            }


            if (html) addText("<tr style='font-size:14px;'><td></td><td style='text-align:right'>");
            // total
            double total = checkout.calcTotal() - checkout.calcServiceTips();
            double tax = checkout.calcTotalTax();
            if (!AppPreferences.isTaxInclusive()) {
                total = total - tax;
            }

            addLabeledText(context.getString(R.string.total), FormatUtil.formatNumberPlain(total));
            addLineBreak(html);

            // The tax map goes from rate to amount. With no entries a single zero tax line is
            // printed. With one rate the rate goes into the label, plus "included" for inclusive
            // pricing. With several rates a heading is followed by one line per rate.
            Map<Double, Double> taxPercent = checkout.getTaxAmountByRate();
            if (taxPercent.size() == 0) {
                addLabeledText(context.getString(R.string.tax), FormatUtil.formatNumberPlain(0.0));
                addLineBreak(html);
            } else if (taxPercent.size() == 1) {
                String printStr = context.getString(R.string.tax) + "(";
                // The map has exactly one entry here, so the loop body runs once and builds the
                // single label.
                for (Map.Entry<Double, Double> entry : taxPercent.entrySet()) {
                    printStr += FormatUtil.formatPercent(entry.getKey());
                    if (AppPreferences.isTaxInclusive()) {
                        printStr += " " + context.getString(R.string.included);
                    }
                    printStr += ")";
                    addLabeledText(printStr, FormatUtil.formatNumberPlain(entry.getValue()));
                    addLineBreak(html);
                }
            } else {
                addText(context.getString(R.string.tax));
                if (AppPreferences.isTaxInclusive()) {
                    addText(" (" + context.getString(R.string.included) + ")");
                }
                addLineBreak(html);
                for (Map.Entry<Double, Double> entry : taxPercent.entrySet()) {
                    addLabeledText(FormatUtil.formatPercent(entry.getKey()), FormatUtil.formatNumberPlain(entry.getValue()));
                    addLineBreak(html);
                }
            }

            // tip
            if (checkout.calcServiceTips() > 0) {
                addLineBreak(html);
                addLabeledText(context.getString(R.string.tip), FormatUtil.formatNumberPlain(checkout.calcServiceTips()));
            }
            if (html) {
                addText("</td></tr>");
                addThinRule();
            } else addDashedLine();


            // payment / change (payment - total)  etc
            if (!isInvoice) {
                // Only the payment amount is emphasised on Epos; the style is reset straight
                // after.
                if (usesEposPrinter) {
                    printer.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, Printer.COLOR_1);
                }
                if (html) addText("<tr style='font-size:14px;'><td></td><td style='text-align:right'>");
                addLabeledText(context.getString(R.string.payment), FormatUtil.formatNumberPlain(checkout.calcTotal()));
                if (usesEposPrinter) {
                    printer.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, Printer.COLOR_1);
                }
                addLineBreak(html);
                // Refunds show only the payment amount. Voucher redemption, the payment-method
                // lines and change appear only on normal sales.
                if (!isRefund) {
                    if (checkout.calcVoucherRedeemTotal() > 0) {
                        addLineBreak(html);
                        addLabeledText(context.getString(R.string.voucher), FormatUtil.formatNumberPlain(checkout.calcVoucherRedeemTotal()));
                    }

                    if (checkout.getPaymentTypeCode() != null) {
                        addLineBreak(html);
                        // The stored payment type codes must be numeric strings, because
                        // Integer.valueOf parses them to look up the method name. A
                        // NumberFormatException is not caught by this method.
                        addLabeledText(PaymentMethodMgr.findById(Integer.valueOf(checkout.getPaymentTypeCode())).getName(), FormatUtil.formatNumberPlain(checkout.getReceive()));
                    }
                    if (checkout.getPaymentTypeCode2() != null) {
                        addLineBreak(html);
                        addLabeledText(PaymentMethodMgr.findById(Integer.valueOf(checkout.getPaymentTypeCode2())).getName(), FormatUtil.formatNumberPlain(checkout.getReceive2()));
                    }

                    if (html) {
                        addText("</td></tr>");
                        addThinRule();
                        addText("<tr style='font-size:14px;'><td></td><td style='text-align:right'>");
                    } else addDashedLine();
                    // Change is everything received minus the part of the total not covered by
                    // vouchers. A total of 100 with a 20 voucher, 50 cash and 40 card gives 90 -
                    // 80 = 10.
                    addLabeledText(context.getString(R.string.change), FormatUtil.formatNumberPlain(checkout.getReceive() + checkout.getReceive2() - (checkout.calcTotal() - checkout.calcVoucherRedeemTotal())));
                    addLineBreak(html);
                }
                addLineBreak(html);
                // payment number
                if (checkout.getPaymentNo() != null) {
                    addLabeledText(context.getString(R.string.payment_number), FormatUtil.integerToString(checkout.getPaymentNo()));
                    addLineBreak(html);
                }
            }
            // The HTML table and page are closed here, before the invoice block.
            if (html) addText("</td></tr></table></body></html>");
            // The invoice lines use String.format directly instead of addLabeledText, so they are
            // never column-padded on printers.
            if (isInvoice) {
                addLineBreak(html);

                // for invoice : payment information
                addText("- " + context.getString(R.string.payment_information));
                addLineBreak(html);
                addLineBreak(html);

                // invoice id , bill to , due date etc
                addText(String.format("%s : %s", context.getString(R.string.invoice_id), checkout.formatInvoiceNumber()));
                addLineBreak(html);
                addText(String.format("%s : %s", context.getString(R.string.bill_to), checkout.getCustomerName()));
                addLineBreak(html);
                addText(String.format("%s : %s", context.getString(R.string.due_date), FormatUtil.formatDateOnly(checkout.getInvoiceDueDate())));
                addLineBreak(html);
                addLineBreak(html);
                if (!FormatUtil.isEmpty(AppPreferences.getInvoicePaymentInfo())) {
                    addText(AppPreferences.getInvoicePaymentInfo());
                    addLineBreak(html);
                }
            }


            // Only printer sinks get the trailing timestamp, written in the smaller font and
            // right-aligned, then a two-line feed and a cut.
            if (usesEposPrinter || usesSecondaryPrinter) {
                // feed
                addText("\n");

                if (usesEposPrinter) {
                    printer.addTextFont(Printer.FONT_B);
                    printer.addTextAlign(Printer.ALIGN_RIGHT);
                } else {
                    secondaryPrinter.setFont(Font.SMALL);
                    secondaryPrinter.setAlignment(Alignment.RIGHT);

                }
                addText(FormatUtil.formatDateAndTime(new Date()));
                addText("\n");

                // cut
                if (usesSecondaryPrinter) {
                    secondaryPrinter.feedLines(2);
                    secondaryPrinter.cut(CutMode.PARTIAL);
                } else if (usesEposPrinter) {
                    printer.addFeedLine(2);
                    printer.addCut(Printer.CUT_FEED);
                }
            }
        } catch (Epos2Exception e) {
            e.printStackTrace();
            LogUtil.logDebug("ReceiptUtil", e.getMessage());
        }
        // Printer sinks return null, so callers may use the result only with the no-argument
        // constructor.
        if (usesEposPrinter || usesSecondaryPrinter) {
            return null;
        }
        return buffer.toString();
    }


    /**
     * The subject is the receipt or invoice label, plus salon name 1 when it is set. The user
     * picks the mail app through a chooser.
     */
    public static void sendReceiptByEmail(Context context, Checkout checkout, String email, boolean isInvoice, boolean refund) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL takes an array of recipients; here it holds just the given address.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        String title = context.getString(isInvoice ? R.string.invoice : R.string.receipt);
        if (!FormatUtil.isEmpty(AppPreferences.getReceiptSalonName1())) {
            title = title + " - " + AppPreferences.getReceiptSalonName1();
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The email body always uses the plain-text buffer sink.
        emailIntent.putExtra(Intent.EXTRA_TEXT, new ReceiptBuilder().renderReceipt(context, checkout, isInvoice, refund));
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.email) + " : "));
    }

    /**
     * Builds a Checkout that is never persisted, using names and prices from string resources.
     * Those price strings must parse as doubles, or Double.valueOf throws. The sample booking is
     * added only when PackageUtil.isTapPosOrTrial() returns false.
     */
    public static Checkout createDemoReceipt(Context c) {
        Checkout checkout = new Checkout();
        List<Booking> bookingList = new ArrayList<Booking>();
        if (!PackageUtil.isTapPosOrTrial()) {
            // add booking
            Booking booking = new Booking();
            WeeklySchedule ws = new WeeklySchedule();
            ws.setName(c.getString(R.string.demo_user_1));
            booking.setStylist(ws);
            booking.setFee(Double.valueOf(c.getString(R.string.demo_menu_fee_1_1)));
            // Tax rates come from the default rates in EntityCache, so the demo's tax lines follow
            // the current settings.
            booking.setTaxRate(EntityCache.getServiceDefaultTaxRate().getRate());
            List<BookingServiceMenu> menuList = new ArrayList<BookingServiceMenu>();

            // Three menus, each linked to a master with ids 1, 2 and 3 and the same name as the
            // menu.
            BookingServiceMenu bsm = new BookingServiceMenu();
            bsm.setServiceMenuName(c.getString(R.string.demo_menu_1));
            ServiceMenuMaster sm = new ServiceMenuMaster();
            sm.setId(1);
            sm.setMenu(bsm.getServiceMenuName());
            bsm.setServiceMenuMaster(sm);
            menuList.add(bsm);

            bsm = new BookingServiceMenu();
            bsm.setServiceMenuName(c.getString(R.string.demo_menu_2));
            sm = new ServiceMenuMaster();
            sm.setId(2);
            sm.setMenu(bsm.getServiceMenuName());
            bsm.setServiceMenuMaster(sm);
            menuList.add(bsm);

            bsm = new BookingServiceMenu();
            bsm.setServiceMenuName(c.getString(R.string.demo_menu_3));
            sm = new ServiceMenuMaster();
            sm.setId(3);
            sm.setMenu(bsm.getServiceMenuName());
            bsm.setServiceMenuMaster(sm);
            menuList.add(bsm);

            booking.setServiceMenuList(menuList);
            bookingList.add(booking);
        }
        // The list is set even when empty. The renderer then prints no bookings, and the goods
        // section gets no leading dashed line because the size check sees 0.
        checkout.setServiceSaleList(bookingList);

        // add goods
        SaleItem goodsSale1 = new SaleItem();
        Goods goods1 = new Goods();
        goods1.setName(c.getString(R.string.demo_goods_name_1));
        goodsSale1.setQuantity(1);
        goodsSale1.setPrice(Double.valueOf(c.getString(R.string.demo_goods_fee_1)));
        goodsSale1.setGoods(goods1);
        goodsSale1.setTaxRate(EntityCache.getGoodsDefaultTaxRate().getRate());
        SaleItem goodsSale2 = new SaleItem();
        Goods goods2 = new Goods();
        goods2.setName(c.getString(R.string.demo_goods_name_2));
        goodsSale2.setQuantity(1);
        goodsSale2.setPrice(Double.valueOf(c.getString(R.string.demo_goods_fee_2)));
        goodsSale2.setGoods(goods2);
        goodsSale2.setTaxRate(EntityCache.getGoodsDefaultTaxRate().getRate());

        List<SaleItem> goodsSaleList = new ArrayList<SaleItem>();
        goodsSaleList.add(goodsSale1);
        goodsSaleList.add(goodsSale2);
        checkout.setGoodsSaleList(goodsSaleList);

        // add voucher
        checkout.setVoucherSaleList(new ArrayList<GiftVoucherSale>());

        // add payment / change
        checkout.setPaymentTypeCode("10");

        checkout.setPaymentNo(123);
        // Uses the first stored payment method, so findAll must return at least one entry or
        // get(0) throws.
        checkout.setPaymentMethod((PaymentMethod) PaymentMethodMgr.findAll().get(0));
        // The code becomes the method id in string form, which renderReceiptFull parses back with
        // Integer.valueOf to print the method name.
        checkout.setPaymentTypeCode(checkout.getPaymentMethod().getId().toString());
        // Sets the amount received to the computed total, so the demo shows the full total as paid
        // by one method.
        checkout.setReceive(checkout.calcTotal());
        checkout.setPaymentDateTime(new Date()); // just for demo

        checkout.setCustomerName(c.getString(R.string.demo_user_1));

        return checkout;
    }

}
