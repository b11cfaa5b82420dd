// Stand-in for the vendor analytics module's OtelOkhttpFactoryImpl (bound to OtelOkhttpFactory only).
package com.fenvevo.base.analytics.observability.exporters.otel;

import javax.inject.Inject;

public class OtelOkhttpFactoryImpl implements OtelOkhttpFactory {

    @Inject
    public OtelOkhttpFactoryImpl() {
    }
}
