// Stand-in for the vendor identity module's MonitoringHelper: no monitoring service is reached;
// failures are written to the Android log.
package com.fenvevo.identity.helper;

import android.util.Log;

import net.openid.appauth.AuthorizationException;

import javax.inject.Inject;

public class MonitoringHelper {

    @Inject
    public MonitoringHelper() {
    }

    public void logFailedGetDiscoveryConfig(AuthorizationException exception) {
        Log.w("MonitoringHelper", "failed to get the discovery configuration", exception);
    }
}
