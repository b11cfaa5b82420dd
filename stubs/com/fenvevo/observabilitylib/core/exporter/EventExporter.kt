// Stand-in for the vendor observability library's EventExporter: exports a LogEvent record.
package com.fenvevo.observabilitylib.core.exporter

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.tracking.event.LogEvent

interface EventExporter {
    suspend fun export(event: LogEvent, context: ExportContext)
}
