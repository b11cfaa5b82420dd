/*
 * Builds a MerchantEnvironmentMetricModifier, giving it UserDetailsProvider and EnvironmentHandler
 * each wrapped in its own Lazy. Neither dependency is resolved while the modifier is created; each
 * is fetched on first use and then cached by its wrapper.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import com.fenvevo.base.common.config.UserDetailsProvider;
import com.fenvevo.base.common.environment.EnvironmentHandler;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class MerchantEnvironmentMetricModifier_Factory implements Provider<MerchantEnvironmentMetricModifier> {
  /**
   * This field is an injection provider of the UserDetailsProvider type, not a UserDetailsProvider
   * itself.
   */
  private final Provider<UserDetailsProvider> userDetailsProvider;

  private final Provider<EnvironmentHandler> environmentHandlerProvider;

  public MerchantEnvironmentMetricModifier_Factory(
      Provider<UserDetailsProvider> userDetailsProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    this.userDetailsProvider = userDetailsProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public MerchantEnvironmentMetricModifier get() {
    // Each get() wraps both providers in fresh Lazy instances, so caching holds within one
    // modifier, not across modifiers built by this factory.
    return newInstance(DoubleCheck.lazy(userDetailsProvider), DoubleCheck.lazy(environmentHandlerProvider));
  }

  public static MerchantEnvironmentMetricModifier_Factory create(
      Provider<UserDetailsProvider> userDetailsProvider,
      Provider<EnvironmentHandler> environmentHandlerProvider) {
    return new MerchantEnvironmentMetricModifier_Factory(userDetailsProvider, environmentHandlerProvider);
  }

  /**
   * The parameters are Lazy wrappers despite their Provider-style names. The modifier has to call
   * get() on each one to reach the real object.
   */
  public static MerchantEnvironmentMetricModifier newInstance(
      Lazy<UserDetailsProvider> userDetailsProvider,
      Lazy<EnvironmentHandler> environmentHandlerProvider) {
    return new MerchantEnvironmentMetricModifier(userDetailsProvider, environmentHandlerProvider);
  }
}
