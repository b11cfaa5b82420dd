// Stand-in for the Square Point of Sale SDK's PosClient: builds the charge intent for the Point of
// Sale app from a ChargeRequest and reads the charge result back from the returned intent.
package com.squareup.sdk.pos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class PosClient {

    static final String POINT_OF_SALE_PACKAGE = "com.squareup";
    static final String ACTION_CHARGE = "com.squareup.sdk.pos.action.CHARGE";
    static final String EXTRA_CLIENT_ID = "com.squareup.sdk.pos.CLIENT_ID";
    static final String EXTRA_AMOUNT = "com.squareup.sdk.pos.AMOUNT";
    static final String EXTRA_CURRENCY_CODE = "com.squareup.sdk.pos.CURRENCY_CODE";
    static final String EXTRA_AUTO_RETURN_MILLIS = "com.squareup.sdk.pos.AUTO_RETURN_MILLIS";
    static final String EXTRA_TENDER_TYPES = "com.squareup.sdk.pos.TENDER_TYPES";
    static final String EXTRA_CLIENT_TRANSACTION_ID = "com.squareup.sdk.pos.CLIENT_TRANSACTION_ID";
    static final String EXTRA_SERVER_TRANSACTION_ID = "com.squareup.sdk.pos.SERVER_TRANSACTION_ID";
    static final String EXTRA_ERROR_CODE = "com.squareup.sdk.pos.ERROR_CODE";
    static final String EXTRA_ERROR_DESCRIPTION = "com.squareup.sdk.pos.ERROR_DESCRIPTION";

    private final Context context;
    private final String clientId;

    PosClient(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    /**
     * This stub builds the charge intent without checking that the Point of Sale app is installed,
     * unlike the Square SDK, whose createChargeIntent throws ActivityNotFoundException when that
     * app is missing.
     */
    public Intent createChargeIntent(ChargeRequest request) {
        ArrayList<String> tenderTypes = new ArrayList<>();
        for (ChargeRequest.TenderType tenderType : request.tenderTypes) {
            tenderTypes.add(tenderType.name());
        }
        return new Intent(ACTION_CHARGE)
                .setPackage(POINT_OF_SALE_PACKAGE)
                .putExtra(EXTRA_CLIENT_ID, clientId)
                .putExtra(EXTRA_AMOUNT, request.totalAmount)
                .putExtra(EXTRA_CURRENCY_CODE, request.currencyCode.name())
                .putExtra(EXTRA_AUTO_RETURN_MILLIS, request.autoReturnMillis)
                .putStringArrayListExtra(EXTRA_TENDER_TYPES, tenderTypes);
    }

    public ChargeRequest.Success parseChargeSuccess(Intent data) {
        return new ChargeRequest.Success(data.getStringExtra(EXTRA_CLIENT_TRANSACTION_ID),
                data.getStringExtra(EXTRA_SERVER_TRANSACTION_ID));
    }

    public ChargeRequest.Error parseChargeError(Intent data) {
        String code = data.getStringExtra(EXTRA_ERROR_CODE);
        return new ChargeRequest.Error(code == null ? ChargeRequest.ErrorCode.UNEXPECTED : ChargeRequest.ErrorCode.valueOf(code),
                data.getStringExtra(EXTRA_ERROR_DESCRIPTION));
    }

    public void openPointOfSalePlayStoreListing() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + POINT_OF_SALE_PACKAGE))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
