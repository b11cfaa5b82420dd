// Stand-in for the vendor analytics module's OtelNetworkAttributesMapper (bound to its implementation only).
package com.fenvevo.base.analytics.observability.exporters.otel;

public interface OtelNetworkAttributesMapper {
}
