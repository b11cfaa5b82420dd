/*
 * Adds the current locale id to event, exception and trace logs.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.util.LocaleUtils
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

class LocaleModifier @Inject constructor(
    private val localeUtils: LocaleUtils,
) : EventModifier, ExceptionModifier, TraceModifier {
    /**
     * This is a plain getter, not lazy, so each read asks LocaleUtils again and a locale switch
     * shows up in the next log.
     */
    override val parameters: Map<String, LogParameterValue>
        get() = mapOf(
            "locale.id" to LogParameterValue.StringLiteral(
                literal = localeUtils.currentLocale().toString(),
            ),
        )
}
