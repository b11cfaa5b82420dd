/*
 * Token failures as singleton AuthError cases, so a when expression over them is exhaustive.
 */
package com.fenvevo.identity.auth.data.network.model

internal sealed class TokenError : AuthError() {
    object GenericError : TokenError()
    object NetworkError : TokenError()
    object UnrecoverableError : TokenError()
}
