// Stand-in for the Square Point of Sale SDK's ChargeRequest: the amount, currency, auto-return delay
// and allowed tenders of a charge, and the success and error results read back from the app.
package com.squareup.sdk.pos;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class ChargeRequest {

    public enum TenderType {
        CARD, CASH
    }

    public enum ErrorCode {
        TRANSACTION_CANCELED, TRANSACTION_ALREADY_IN_PROGRESS, NOT_LOGGED_IN, NO_NETWORK, UNSUPPORTED_API_VERSION, UNEXPECTED
    }

    final int totalAmount;
    final CurrencyCode currencyCode;
    final long autoReturnMillis;
    final Set<TenderType> tenderTypes;

    ChargeRequest(Builder builder) {
        totalAmount = builder.totalAmount;
        currencyCode = builder.currencyCode;
        autoReturnMillis = builder.autoReturnMillis;
        tenderTypes = new LinkedHashSet<>(builder.tenderTypes);
    }

    public static final class Builder {
        final int totalAmount;
        final CurrencyCode currencyCode;
        long autoReturnMillis;
        final Set<TenderType> tenderTypes = new LinkedHashSet<>();

        public Builder(int totalAmount, CurrencyCode currencyCode) {
            this.totalAmount = totalAmount;
            this.currencyCode = currencyCode;
        }

        /**
         * This stub stores any timeout, including zero or a very long one, while the Point of Sale
         * SDK's builder accepts only a timeout between 3.2 and 10 seconds and throws for anything
         * outside that range.
         */
        public Builder autoReturn(long timeout, TimeUnit unit) {
            autoReturnMillis = unit.toMillis(timeout);
            return this;
        }

        public Builder restrictTendersTo(Collection<TenderType> types) {
            tenderTypes.clear();
            tenderTypes.addAll(types);
            return this;
        }

        public ChargeRequest build() {
            return new ChargeRequest(this);
        }
    }

    public static final class Success {
        public final String clientTransactionId;
        public final String serverTransactionId;

        Success(String clientTransactionId, String serverTransactionId) {
            this.clientTransactionId = clientTransactionId;
            this.serverTransactionId = serverTransactionId;
        }
    }

    public static final class Error {
        public final ErrorCode code;
        public final String debugDescription;

        Error(ErrorCode code, String debugDescription) {
            this.code = code;
            this.debugDescription = debugDescription;
        }
    }
}
