// Stand-in for the Square Point of Sale SDK's PosSdk: creates the client for an application id.
package com.squareup.sdk.pos;

import android.content.Context;

public final class PosSdk {

    private PosSdk() {
    }

    public static PosClient createClient(Context context, String clientId) {
        return new PosClient(context, clientId);
    }
}
