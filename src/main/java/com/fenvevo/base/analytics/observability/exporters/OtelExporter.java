/*
 * Takes events, exceptions and metrics through the three exporter interfaces, which share one
 * suspend-style export signature, and holds an injected OpenTelemetrySdk. Each export overload
 * returns straight away.
 */
package com.fenvevo.base.analytics.observability.exporters;

import com.fenvevo.observabilitylib.core.ExportContext;
import com.fenvevo.observabilitylib.core.exporter.EventExporter;
import com.fenvevo.observabilitylib.core.exporter.ExceptionExporter;
import com.fenvevo.observabilitylib.core.exporter.MetricExporter;
import com.fenvevo.observabilitylib.tracking.event.LogEvent;
import com.fenvevo.observabilitylib.tracking.exception.LogException;
import com.fenvevo.observabilitylib.tracking.metric.LogMetric;

import io.opentelemetry.sdk.OpenTelemetrySdk;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class OtelExporter implements MetricExporter, ExceptionExporter, EventExporter {
    /**
     * The SDK instance comes from injection and is kept for the exporter's lifetime.
     */
    private final OpenTelemetrySdk openTelemetrySdk;

    @Inject
    public OtelExporter(final OpenTelemetrySdk openTelemetrySdk) {
        this.openTelemetrySdk = openTelemetrySdk;
    }

    /**
     * In the suspend-function calling form, returning Unit.INSTANCE rather than a suspension
     * marker means the caller resumes at once. The continuation is never stored or resumed.
     */
    @Override
    public Object export(LogEvent event, ExportContext context, Continuation<? super Unit> completion) {
        return Unit.INSTANCE;
    }

    @Override
    public Object export(LogException error, ExportContext context, Continuation<? super Unit> completion) {
        return Unit.INSTANCE;
    }

    @Override
    public Object export(LogMetric metric, ExportContext context, Continuation<? super Unit> completion) {
        return Unit.INSTANCE;
    }
}
