/*
 * Saves an AuthState through one IdentityPrefManager and reads it back through a new one, so the
 * value must come from shared preferences. It then writes unparseable JSON under the authStateJson
 * key of the auth preferences and expects a state with no service configuration instead of an
 * exception.
 */
package com.fenvevo.identity.auth.data.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import au.com.alrirex.AppTestRunner;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationServiceConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class IdentityPrefManagerTest {
	@Test
	public void authStateRoundTripsThroughPrefsAndCorruptJsonGivesAFreshState() {
		Context ctx = RuntimeEnvironment.getApplication();
		Uri token = Uri.parse("https://auth.example/token");
		new IdentityPrefManager(ctx).setAuthState(new AuthState(new AuthorizationServiceConfiguration(
				Uri.parse("https://auth.example/authorize"), token)));
		assertEquals(token, new IdentityPrefManager(ctx).getAuthState()
				.getAuthorizationServiceConfiguration().tokenEndpoint);

		ctx.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("authStateJson", "{x").commit();
		assertNull(new IdentityPrefManager(ctx).getAuthState().getAuthorizationServiceConfiguration());
	}
}
