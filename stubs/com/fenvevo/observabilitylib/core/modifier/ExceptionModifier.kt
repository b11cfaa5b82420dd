// Stand-in for the vendor observability library's ExceptionModifier: parameters added to each
// exception record.
package com.fenvevo.observabilitylib.core.modifier

import com.fenvevo.observabilitylib.core.LogParameterValue

interface ExceptionModifier {
    val parameters: Map<String, LogParameterValue>
}
