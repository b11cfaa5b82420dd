// Stand-in for the vendor identity module's IdentityStorage: where the AppAuth state is kept.
package com.fenvevo.identity.auth.data.storage

import net.openid.appauth.AuthState

interface IdentityStorage {
    var authState: AuthState?
}
