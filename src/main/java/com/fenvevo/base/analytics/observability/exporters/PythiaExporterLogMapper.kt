package com.fenvevo.base.analytics.observability.exporters

import javax.inject.Inject

/**
 * Maps new parameter keys to the old keys sent to Pythia.
 */
class PythiaExporterLogMapper @Inject constructor() {
    /**
     * Renames known new-style keys to their Pythia names and passes unknown keys through
     * unchanged. Example: {"os.type" to "android", "x" to "1"} becomes {"platform_name" to
     * "android", "x" to "1"}. If two input keys map to the same output key, only the value of the
     * last one in the map's order is kept.
     */
    fun mapParams(params: Map<String, String>): Map<String, String> {
        return params.mapKeys { (key, _) ->
            newToOldKeysDictionary[key] ?: key
        }
    }

    /**
     * The key is the new parameter key,
     * the value is the key that has to be sent to Pythia
     */
    private val newToOldKeysDictionary = mapOf(
        "sumup.app.version" to "app_version",
        "sumup.app.id" to "app_identifier",
        "sumup.app.build_version" to "build_version",
        "service.name" to "service_name",
        "os.type" to "platform_name",
        "device.id" to "device_uuid",
        "device.model.identifier" to "device_model",
        "os.version" to "system_version",
        "device.manufacturer" to "device_manufacturer",
        "device.supported_abis" to "device_supported_abi",
        "sumup.device.kind" to "sumup_device_kind",
        "net.host.carrier.mcc" to "mobile_country_code",
        "net.host.carrier.mnc" to "mobile_network_code",
        "net.host.carrier.name" to "network_operator_name",
        "sumup.server.environment" to "server_environment",
        "sumup.merchant.code" to "merchant_code",
        "sumup.merchant.mcc" to "sumup_merchant_mcc",
        "sumup.merchant.country" to "merchant_country_code",
        "firebase.remote_config_last_fetch_time" to "remote_config_last_fetch_time",
        "locale.id" to "locale_id"
    )
}
