/*
 * Supplies metric logs with the shared app base parameters derived from device information.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import javax.inject.Inject
import dagger.Lazy

class AppMetricModifier @Inject constructor(
    private val deviceInformation: Lazy<DeviceInformation>,
) : MetricModifier {
    override val parameters: Map<String, LogParameterValue> by lazy {
        // Dagger's Lazy delays creating DeviceInformation until this first read, and Kotlin's lazy
        // then keeps that map.
        AppModifierKt.baseInfo(deviceInformation.get())
    }
}
