/*
 * Sealed Throwable base, so auth failures can be thrown and matched exhaustively.
 */
package com.fenvevo.identity.auth.data.network.model

internal sealed class AuthError : Throwable()
