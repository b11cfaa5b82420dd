/*
 * Builds the common app attributes for log parameters as string literals: the app version name,
 * the bundle identifier, and a fixed service name.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.observabilitylib.core.LogParameterValue;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class AppModifierKt {
    /**
     * Reads both device fields on each call, so the map matches whichever DeviceInformation is
     * passed in.
     */
    static final Map<String, LogParameterValue> baseInfo(DeviceInformation deviceInformation) {
        // Kotlin's mapOf with several pairs keeps insertion order. If a key were duplicated, the
        // later pair would win.
        return MapsKt.mapOf(
            TuplesKt.to(
                "sumup.app.version",
                new LogParameterValue.StringLiteral(deviceInformation.getAppVersionName())
            ),
            TuplesKt.to(
                "sumup.app.id",
                new LogParameterValue.StringLiteral(deviceInformation.getBundleIdentifier())
            ),
            TuplesKt.to(
                "service.name",
                new LogParameterValue.StringLiteral("merchant-app")
            )
        );
    }
}
