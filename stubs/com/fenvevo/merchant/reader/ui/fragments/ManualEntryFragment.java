// Stand-in for the vendor card-reader SDK's ManualEntryFragment: only its injected payment
// controller.
package com.fenvevo.merchant.reader.ui.fragments;

import com.fenvevo.merchant.reader.controllers.PaymentController;

public class ManualEntryFragment extends CardReaderPaymentFragment {
    PaymentController mPaymentController;
}
