// Stand-in for the vendor card-reader SDK's SumUpAPI: checkout starts no reader. It asks for the
// payment with an intent naming only the stand-in's own action (no screen of this app answers it),
// with the payment's fields as extras, so the answer comes back to onActivityResult as a result
// intent with the SDK's "smp-result-code", "smp-message", "smp-tx-code", "smp-receipt-sent" and
// "tx-info" extras.
package com.fenvevo.merchant.reader.api;

import android.app.Activity;
import android.content.Intent;

public final class SumUpAPI {

    private static final String ACTION_CHECKOUT = "com.fenvevo.merchant.reader.api.CHECKOUT";

    private SumUpAPI() {
    }

    public static void checkout(Activity activity, SumUpPayment payment, int requestCode) {
        Intent intent = new Intent(ACTION_CHECKOUT)
                .putExtra("total", payment.total)
                .putExtra("currency", payment.currency.name())
                .putExtra("tip", payment.tip)
                .putExtra("foreign-tx-id", payment.foreignTransactionId)
                .putExtra("receipt-email", payment.receiptEmail)
                .putExtra("receipt-mobilephone", payment.receiptSMS);
        activity.startActivityForResult(intent, requestCode);
    }
}
