// Stand-in for the vendor analytics module's NetworkTracingSpanController (bound to its implementation only).
package com.fenvevo.base.analytics.observability.exporters.otel.span;

public interface NetworkTracingSpanController {
}
