// Stand-in for the vendor identity module's AuthErrorHelper: turns an AppAuth failure into a login
// flow error (a network error, or a generic one for anything else).
package com.fenvevo.identity.helper;

import com.fenvevo.identity.auth.data.network.model.LoginFlowError;

import net.openid.appauth.AuthorizationException;

import javax.inject.Inject;

public class AuthErrorHelper {

    @Inject
    public AuthErrorHelper() {
    }

    public Throwable getLoginFlowErrorFromException(AuthorizationException exception) {
        if (AuthorizationException.GeneralErrors.NETWORK_ERROR.equals(exception)) {
            return LoginFlowError.NetworkError.INSTANCE;
        }
        return LoginFlowError.GenericError.INSTANCE;
    }
}
