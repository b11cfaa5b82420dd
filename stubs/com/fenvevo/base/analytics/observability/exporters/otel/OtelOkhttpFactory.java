// Stand-in for the vendor analytics module's OtelOkhttpFactory (bound to its implementation only).
package com.fenvevo.base.analytics.observability.exporters.otel;

public interface OtelOkhttpFactory {
}
