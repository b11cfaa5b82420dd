@file:JvmName("DeviceModifierKt")

package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.R
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * Base DeviceInformation parameters for ObservabilityLib [EventModifier],
 * [ExceptionModifier], [MetricModifier] and [TraceModifier]
 */
internal fun baseInfo(deviceInformation: DeviceInformation, context: Context) = mapOf(
    "os.type" to LogParameterValue.StringLiteral(
        literal = deviceInformation.systemName.lowercase(),
    ),
    "sumup.device.kind" to LogParameterValue.StringLiteral(
        literal = if (context.resources.getBoolean(R.bool.isTablet)) {
            "tablet"
        } else {
            "phone"
        },
    ),
    "os.version" to deviceInformation
        .systemVersion
        .split(".")
        .first()
        .observabilityStringValueOrEmpty(),
)
