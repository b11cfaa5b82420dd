/*
 * Turns either an unpaid booking or an uncollected checkout into the fields one list row shows.
 * Each from method sets only the fields it knows about. A row built from a booking therefore keeps
 * invoiced false and invoiceId null.
 */
package app.model;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;

import java.util.Date;

/**
 * One row of the uncollected sales list: an unpaid booking or an uncollected checkout.
 */
public class SaleRow {

    private long id;
    private Date date;
    private String name;
    private double sales;
    private String invoiceId;
    private boolean invoiced;
    private boolean withSr;

    public void fromBooking(Booking booking) {
        id = booking.getId();
        date = booking.getStartDateTime();
        name = booking.getCustomer().getName();
        // A booking with no fee yet shows 0 sales.
        sales = booking.getFee() == null ? 0 : booking.getFee();
        withSr = booking.isServiceCompleteFlg();
    }

    public void fromCheckout(Checkout checkout) {
        id = checkout.getId();
        invoiced = checkout.isInvoiceFlg();
        // an invoice has no payment date until it is paid
        date = invoiced ? checkout.getInvoiceIssueDate() : checkout.getPaymentDateTime();
        name = checkout.getCustomerName();
        sales = checkout.calcTotal();
        // Set only for invoices, to the formatted invoice number.
        invoiceId = invoiced ? checkout.formatInvoiceNumber() : null;
        if (checkout.getServiceSaleList() != null) {
            for (Booking b : checkout.getServiceSaleList()) {
                // True when any service sale in the checkout has its service completed. A null or
                // empty list leaves it false.
                withSr |= b.isServiceCompleteFlg();
            }
        }
    }

    public long getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public double getSales() {
        return sales;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public boolean isInvoiced() {
        return invoiced;
    }

    public boolean isWithSr() {
        return withSr;
    }
}
