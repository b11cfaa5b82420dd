/*
 * Builds the environment-and-merchant base pair shared by the metric and non-metric merchant
 * modifiers.
 */
@file:JvmName("MerchantEnvironmentModifierKt")

package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * The environment name gets its first character upper-cased, so "staging" becomes "Staging"; the
 * country code goes through observabilityStringValueOrEmpty instead of a direct StringLiteral.
 */
internal fun baseInfo(
    environmentHandler: EnvironmentHandler,
    userDetailsProvider: UserDetailsProvider,
) = mapOf(
    "sumup.server.environment" to LogParameterValue.StringLiteral(
        literal = environmentHandler
            .environmentName
            .replaceFirstChar { it.uppercase() },
    ),
    "merchant.country_id" to userDetailsProvider.businessCountryCode.observabilityStringValueOrEmpty(),
)
