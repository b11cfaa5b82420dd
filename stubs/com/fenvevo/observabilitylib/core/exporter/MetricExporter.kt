// Stand-in for the vendor observability library's MetricExporter: exports a LogMetric record.
package com.fenvevo.observabilitylib.core.exporter

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.tracking.metric.LogMetric

interface MetricExporter {
    suspend fun export(metric: LogMetric, context: ExportContext)
}
