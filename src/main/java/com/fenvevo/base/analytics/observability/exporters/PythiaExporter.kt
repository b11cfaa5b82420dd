/*
 * Sends observability events, exceptions and metrics to the Pythia kit. Each export call ends in a
 * single pythia.log call with an empty baggage map. Parameters are built the same way for all
 * three kinds: raw values, keys renamed by PythiaExporterLogMapper, plus the log domain. Events
 * keep their own level, exceptions are logged as ERROR, and metrics are logged as INFO. For
 * metrics, the parameters go into the counter metric rather than into the log's own parameters.
 */
package com.fenvevo.base.analytics.observability.exporters

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.exporter.EventExporter
import com.fenvevo.observabilitylib.core.exporter.ExceptionExporter
import com.fenvevo.observabilitylib.core.exporter.MetricExporter
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.exception.LogException
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import com.fenvevo.pythia.kit.CounterMetric
import com.fenvevo.pythia.kit.Metric
import com.fenvevo.pythia.kit.Pythia
import javax.inject.Inject

/**
 * Exports observability events, exceptions and metrics to Pythia.
 */
class PythiaExporter @Inject constructor(
    private val pythia: Pythia,
    private val pythiaExporterLogMapper: PythiaExporterLogMapper
) : MetricExporter, ExceptionExporter, EventExporter {
    private fun createPythiaMetrics(
        metric: LogMetric,
        context: ExportContext,
        params: Map<String, LogParameterValue>
    ): List<CounterMetric> {
        // One counter per metric, named after the metric and carrying the full parameter map.
        val metrics = listOf(
            CounterMetric(
                metric.name,
                createPythiaParameters(context, params)
            )
        )
        return metrics
    }

    private fun createPythiaParameters(
        context: ExportContext,
        params: Map<String, LogParameterValue>
    ): Map<String, String> {
        // For example, {"os.type" → v} becomes {"platform_name" → v, "log_domain" → domain}; keys
        // with no mapping keep their name.
        val map = params.mapValues { (_, value) -> value.rawValue }
        val pythiaParams = pythiaExporterLogMapper.mapParams(map).toMutableMap()
        // Written after the mapping, so this value replaces any parameter that ended up under the
        // same key.
        pythiaParams[LOG_DOMAIN_KEY] = context.logDomain.value

        return pythiaParams
    }

    /**
     * Expression-bodied when, so adding a LogLevel value fails compilation until a branch is added
     * here.
     */
    private fun LogLevel.mapToPythia() = when (this) {
        LogLevel.INFO -> com.fenvevo.pythia.kit.LogLevel.INFO
        LogLevel.ERROR -> com.fenvevo.pythia.kit.LogLevel.ERROR
    }

    private fun logPythia(
        level: com.fenvevo.pythia.kit.LogLevel,
        name: String,
        params: Map<String, String> = hashMapOf(),
        metrics: List<Metric> = listOf()
    ) {
        pythia.log(
            logLevel = level,
            name = name,
            baggage = hashMapOf(),
            params = params,
            metrics = metrics
        )
    }

    companion object {

        /**
         * Key under which the log domain is sent in the parameters.
         */
        private const val LOG_DOMAIN_KEY = "log_domain"
    }

    override suspend fun export(event: LogEvent, context: ExportContext) {
        logPythia(
            level = event.level.mapToPythia(),
            name = event.name,
            params = createPythiaParameters(context, event.parameters)
        )
    }

    /**
     * The exception's name is used first, then the error message. If both are null, nothing is
     * logged.
     */
    override suspend fun export(e: LogException, context: ExportContext) {
        (e.name ?: e.error.message)?.let { exceptionName ->
            logPythia(
                level = com.fenvevo.pythia.kit.LogLevel.ERROR,
                name = exceptionName,
                params = createPythiaParameters(context, e.parameters)
            )
        }
    }

    override suspend fun export(metric: LogMetric, context: ExportContext) {
        // The log's own params stay empty; the parameters travel inside the CounterMetric.
        logPythia(
            level = com.fenvevo.pythia.kit.LogLevel.INFO,
            name = metric.name,
            metrics = createPythiaMetrics(metric, context, metric.parameters)
        )
    }
}
