// Stand-in for the vendor observability library's MetricModifier: parameters added to each
// metric record.
package com.fenvevo.observabilitylib.core.modifier

import com.fenvevo.observabilitylib.core.LogParameterValue

interface MetricModifier {
    val parameters: Map<String, LogParameterValue>
}
