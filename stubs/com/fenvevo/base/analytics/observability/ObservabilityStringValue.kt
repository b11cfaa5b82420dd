// Stand-in for the vendor's observability helper: a nullable string as a string parameter value,
// empty when null.
package com.fenvevo.base.analytics.observability

import com.fenvevo.observabilitylib.core.LogParameterValue

fun String?.observabilityStringValueOrEmpty(): LogParameterValue = LogParameterValue.StringLiteral(this ?: "")
