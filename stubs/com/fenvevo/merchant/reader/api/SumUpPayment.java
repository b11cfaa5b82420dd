// Stand-in for the vendor card-reader SDK's SumUpPayment: the total, currency, tip, foreign
// transaction id and receipt addresses of a card payment.
package com.fenvevo.merchant.reader.api;

import java.math.BigDecimal;

public class SumUpPayment {

    public enum Currency {
        BGN, BRL, CHF, CLP, DKK, EUR, GBP, HUF, NOK, PLN, RON, SEK, USD
    }

    final BigDecimal total;
    final Currency currency;
    final String foreignTransactionId;
    final String receiptEmail;
    final String receiptSMS;
    final BigDecimal tip;

    SumUpPayment(Builder builder) {
        total = builder.total;
        currency = builder.currency;
        foreignTransactionId = builder.foreignTransactionId;
        receiptEmail = builder.receiptEmail;
        receiptSMS = builder.receiptSMS;
        tip = builder.tip;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "SumUpPayment{total=" + total + ", currency=" + currency + ", tip=" + tip
                + ", foreignTransactionId=" + foreignTransactionId + ", receiptEmail=" + receiptEmail
                + ", receiptSMS=" + receiptSMS + "}";
    }

    public static class Builder {
        private BigDecimal total;
        private Currency currency;
        private String foreignTransactionId;
        private String receiptEmail;
        private String receiptSMS;
        private BigDecimal tip;

        public Builder total(BigDecimal total) {
            this.total = total;
            return this;
        }

        public Builder currency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder foreignTransactionId(String foreignTransactionId) {
            this.foreignTransactionId = foreignTransactionId;
            return this;
        }

        public Builder receiptEmail(String receiptEmail) {
            this.receiptEmail = receiptEmail;
            return this;
        }

        public Builder receiptSMS(String receiptSMS) {
            this.receiptSMS = receiptSMS;
            return this;
        }

        public Builder tip(BigDecimal tip) {
            this.tip = tip;
            return this;
        }

        public SumUpPayment build() {
            return new SumUpPayment(this);
        }
    }
}
