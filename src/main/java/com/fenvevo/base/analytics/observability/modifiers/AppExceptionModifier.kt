/*
 * Tags every exception log with an is_exception flag set to true; the map is built on first read
 * and then cached.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import javax.inject.Inject

class AppExceptionModifier @Inject constructor() : ExceptionModifier {
    override val parameters: Map<String, LogParameterValue> by lazy {
        mapOf(
            "is_exception" to LogParameterValue.BooleanLiteral(value = true),
        )
    }
}
