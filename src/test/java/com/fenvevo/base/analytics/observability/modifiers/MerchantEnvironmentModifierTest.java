/*
 * Builds MerchantEnvironmentModifier from supplier lambdas and checks its parameter map: the
 * environment name capitalized, a null country turned into an empty string, and the merchant code,
 * with exactly those three keys.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import static org.junit.Assert.assertEquals;

import com.fenvevo.base.common.config.UserDetailsProvider;
import com.fenvevo.base.common.environment.EnvironmentHandler;
import com.fenvevo.observabilitylib.core.LogParameterValue;
import java.util.Map;
import org.junit.Test;

public class MerchantEnvironmentModifierTest {
	@Test
	public void addsEnvironmentCountryAndMerchant() {
		UserDetailsProvider user = new UserDetailsProvider() {
			public String getMerchantCode() { return "M123"; }
			public String getBusinessCountryCode() { return null; }
		};
		// EnvironmentHandler is written as a lambda here, returning the environment name in lower
		// case.
		EnvironmentHandler env = () -> "stage";
		Map<String, LogParameterValue> p = new MerchantEnvironmentModifier(() -> user, () -> env).getParameters();
		assertEquals("Stage", p.get("sumup.server.environment").getRawValue());
		assertEquals("", p.get("merchant.country_id").getRawValue());
		assertEquals("M123", p.get("merchant.id").getRawValue());
		assertEquals(3, p.size());
	}
}
