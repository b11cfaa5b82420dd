/*
 * Builds the parameter map shared by events, exceptions and traces. It is the app base info plus
 * the app version code, sent as an integer build_version.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject
import dagger.Lazy

class AppModifier @Inject constructor(
    private val deviceInformation: Lazy<DeviceInformation>,
) : EventModifier, ExceptionModifier, TraceModifier {
    override val parameters: Map<String, LogParameterValue> by lazy {
        // With map plus, the right side wins on a clash, so build_version replaces any same-named
        // base key; DeviceInformation is read only this once per instance.
        AppModifierKt.baseInfo(deviceInformation.get()) +
            mapOf(
                "sumup.app.build_version" to LogParameterValue.IntLiteral(
                    literal = deviceInformation.get().appVersionCode,
                ),
            )
    }
}
