// Stand-in for the vendor analytics module's NetworkTracingSpanControllerImpl (bound to NetworkTracingSpanController only).
package com.fenvevo.base.analytics.observability.exporters.otel.span;

import javax.inject.Inject;

public class NetworkTracingSpanControllerImpl implements NetworkTracingSpanController {

    @Inject
    public NetworkTracingSpanControllerImpl() {
    }
}
