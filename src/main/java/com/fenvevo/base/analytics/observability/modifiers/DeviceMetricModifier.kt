/*
 * Gives metric logs the device base parameters: OS type, phone or tablet kind and major OS
 * version.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import javax.inject.Inject
import dagger.Lazy

class DeviceMetricModifier @Inject constructor(
    private val deviceInformation: Lazy<DeviceInformation>,
    private val context: Context,
) : MetricModifier {
    override val parameters: Map<String, LogParameterValue> by lazy {
        // The argument types pick the DeviceInformation-and-Context overload of baseInfo, not the
        // merchant one.
        baseInfo(deviceInformation.get(), context)
    }
}
