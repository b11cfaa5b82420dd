/*
 * Creates a new AppModifier on every get(). DeviceInformation is passed as a Lazy, so it is only
 * resolved when the modifier reads it.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import com.fenvevo.base.common.config.model.DeviceInformation;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class AppModifier_Factory implements Provider<AppModifier> {
  private final Provider<DeviceInformation> deviceInformationProvider;

  public AppModifier_Factory(Provider<DeviceInformation> deviceInformationProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
  }

  @Override
  public AppModifier get() {
    // The Lazy wrapper calls the provider once, on first access, and reuses that result
    // afterwards.
    return newInstance(DoubleCheck.lazy(deviceInformationProvider));
  }

  public static AppModifier_Factory create(Provider<DeviceInformation> deviceInformationProvider) {
    return new AppModifier_Factory(deviceInformationProvider);
  }

  /**
   * The static form lets callers that already hold a Lazy build the modifier without going through
   * a provider.
   */
  public static AppModifier newInstance(Lazy<DeviceInformation> deviceInformation) {
    return new AppModifier(deviceInformation);
  }
}
