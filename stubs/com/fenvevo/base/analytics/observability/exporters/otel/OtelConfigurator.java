// Stand-in for the vendor analytics module's OtelConfigurator (bound to its implementation only).
package com.fenvevo.base.analytics.observability.exporters.otel;

public interface OtelConfigurator {
}
