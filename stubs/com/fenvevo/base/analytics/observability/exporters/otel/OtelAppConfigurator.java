// Stand-in for the vendor analytics module's OtelAppConfigurator: holds an OpenTelemetry SDK with
// no exporter configured.
package com.fenvevo.base.analytics.observability.exporters.otel;

import io.opentelemetry.sdk.OpenTelemetrySdk;

import javax.inject.Inject;

public class OtelAppConfigurator implements OtelConfigurator {

    private final OpenTelemetrySdk otelSDK = OpenTelemetrySdk.builder().build();

    @Inject
    public OtelAppConfigurator() {
    }

    public OpenTelemetrySdk getOtelSDK() {
        return otelSDK;
    }
}
