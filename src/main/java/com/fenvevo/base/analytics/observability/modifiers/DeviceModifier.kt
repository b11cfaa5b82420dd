/*
 * Builds the device parameter map attached to events, exceptions and traces. It starts from the
 * same base map metric logs use and adds the device id, model, manufacturer and preferred ABI. The
 * map is computed on first read and cached for the instance's life, so DeviceInformation is
 * resolved only then.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject
import dagger.Lazy

class DeviceModifier @Inject constructor(
    private val deviceInformation: Lazy<DeviceInformation>,
    private val context: Context,
) : EventModifier, ExceptionModifier, TraceModifier {
    override val parameters: Map<String, LogParameterValue> by lazy {
        // deviceInformation.get() is called once per key, and a dagger.Lazy returns the same
        // instance on every call after the first.
        baseInfo(deviceInformation.get(), context) +
            mapOf(
                "device.id" to LogParameterValue.StringLiteral(
                    literal = deviceInformation.get().deviceId,
                ),
                "device.model.identifier" to LogParameterValue.StringLiteral(
                    literal = deviceInformation.get().deviceModel,
                ),
                "device.manufacturer" to LogParameterValue.StringLiteral(
                    literal = deviceInformation.get().deviceManufacturer,
                ),
                "os.preferred_abi" to deviceInformation.get().preferredAbi.observabilityStringValueOrEmpty(),
            )
    }
}
