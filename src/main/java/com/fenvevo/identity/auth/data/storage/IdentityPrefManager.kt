/*
 * Persists an AppAuth AuthState as one JSON string in the private "auth" preferences file. Each
 * read deserializes a new object, so callers must assign the state back after changing it.
 */
package com.fenvevo.identity.auth.data.storage

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import app.util.LogUtil
import javax.inject.Inject
import net.openid.appauth.AuthState
import org.json.JSONException

internal class IdentityPrefManager @Inject constructor(
    context: Context
) : IdentityStorage {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("auth", Activity.MODE_PRIVATE)

    // Auth state, including its tokens, is stored as JSON in shared preferences
    override var authState: AuthState?
        get() {
            LogUtil.logDebug("IdentityPrefManager", "getAuthState() called")
            // A missing key yields an empty AuthState, so in practice the getter never returns
            // null.
            val authStateJson = sharedPreferences.getString(PREFERENCE_AUTH_STATE_JSON, null)
                ?: return AuthState()
            return try {
                AuthState.jsonDeserialize(authStateJson)
            } catch (e: JSONException) {
                e.printStackTrace()
                AuthState()
            }
        }
        set(newValue) {
            LogUtil.logDebug("IdentityPrefManager", "setAuthState() called with: state = [$newValue]")
            // Null is stored as a serialized empty state, not removed. apply() updates memory now
            // and writes to disk asynchronously.
            sharedPreferences.edit().putString(PREFERENCE_AUTH_STATE_JSON, (newValue ?: AuthState()).jsonSerializeString())
                .apply()
        }

    companion object {
        private const val PREFERENCE_AUTH_STATE_JSON = "authStateJson"
    }
}
