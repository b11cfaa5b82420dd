package com.fenvevo.identity.auth.data.network.config.model

import com.fenvevo.identity.token.TokenProvider

/**
 * Internal configuration holding the access token, environment and merchant data.
 *
 * @param accessToken Access token for authorising requests.
 * @param environmentUrl Environment URL.
 * @param merchantCode Merchant code, if present.
 * @param tokenProvider Optional token provider, default = null.
 */
internal data class Configuration(
    val accessToken: String,
    val environmentUrl: String,
    val merchantCode: String?,
    val tokenProvider: TokenProvider? = null
)
