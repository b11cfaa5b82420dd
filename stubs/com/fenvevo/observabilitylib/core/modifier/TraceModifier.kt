// Stand-in for the vendor observability library's TraceModifier: parameters added to each
// trace record.
package com.fenvevo.observabilitylib.core.modifier

import com.fenvevo.observabilitylib.core.LogParameterValue

interface TraceModifier {
    val parameters: Map<String, LogParameterValue>
}
