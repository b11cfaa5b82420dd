// Stand-in for the vendor observability library's ExceptionExporter: exports a LogException record.
package com.fenvevo.observabilitylib.core.exporter

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.tracking.exception.LogException

interface ExceptionExporter {
    suspend fun export(e: LogException, context: ExportContext)
}
