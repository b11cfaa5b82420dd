// Stand-in for the vendor card-reader SDK's SumUpState: init keeps the application context; no
// reader service is started.
package com.fenvevo.merchant.reader.api;

import android.content.Context;

public final class SumUpState {

    private static Context context;

    private SumUpState() {
    }

    public static void init(Context context) {
        SumUpState.context = context.getApplicationContext();
    }
}
