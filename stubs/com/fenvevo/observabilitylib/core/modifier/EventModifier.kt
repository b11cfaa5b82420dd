// Stand-in for the vendor observability library's EventModifier: parameters added to each
// event record.
package com.fenvevo.observabilitylib.core.modifier

import com.fenvevo.observabilitylib.core.LogParameterValue

interface EventModifier {
    val parameters: Map<String, LogParameterValue>
}
