/*
 * Turns AppAuth's callback-based discovery fetch into a suspend call. fetchConfiguration parses
 * the issuer URL, asks AppAuth to load its discovery document, and suspends until the callback
 * fires. A returned configuration resumes the caller. Otherwise the exception is mapped by
 * AuthErrorHelper, thrown into the caller and reported to MonitoringHelper.
 */
package com.fenvevo.identity.auth.data.network

import android.net.Uri
import com.fenvevo.identity.helper.AuthErrorHelper
import com.fenvevo.identity.helper.MonitoringHelper
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationServiceConfiguration

open class ConfigurationClient @Inject constructor(
    private val monitoringHelper: MonitoringHelper,
    private val authErrorHelper: AuthErrorHelper
) {

    internal open suspend fun fetchConfiguration(
        authServiceUrl: String
    ): AuthorizationServiceConfiguration = suspendCoroutine {
        AuthorizationServiceConfiguration.fetchFromIssuer(
            Uri.parse(authServiceUrl),
            object : AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
                override fun onFetchConfigurationCompleted(
                    serviceConfiguration: AuthorizationServiceConfiguration?,
                    ex: AuthorizationException?
                ) {
                    // Success depends only on a non-null configuration, and ex is ignored whenever
                    // one is present.
                    serviceConfiguration?.let { configuration ->
                        it.resume(configuration)
                    } ?: kotlin.run {
                        it.resumeWithException(authErrorHelper.getLoginFlowErrorFromException(ex))
                        // This runs after the continuation has been resumed, and ex may still be
                        // null here.
                        monitoringHelper.logFailedGetDiscoveryConfig(ex)
                    }
                }
            }
        )

    }
}
