/*
 * Login-flow failures as singleton objects, which the sealed parent lets a when expression match
 * exhaustively.
 */
package com.fenvevo.identity.auth.data.network.model

internal sealed class LoginFlowError : AuthError() {
    object LocationPermissionDenied : LoginFlowError()
    object GenericError : LoginFlowError()
    object NetworkError : LoginFlowError()
    object InvalidToken : LoginFlowError()
}
