/*
 * Builds an AppMetricModifier on each get(), handing it DeviceInformation wrapped as a Lazy. The
 * device data is therefore not resolved when the modifier is constructed.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import com.fenvevo.base.common.config.model.DeviceInformation;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class AppMetricModifier_Factory implements Provider<AppMetricModifier> {
  private final Provider<DeviceInformation> deviceInformationProvider;

  public AppMetricModifier_Factory(Provider<DeviceInformation> deviceInformationProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
  }

  @Override
  public AppMetricModifier get() {
    // DoubleCheck.lazy fetches DeviceInformation from the provider on the first get() and returns
    // that cached value on later calls.
    return newInstance(DoubleCheck.lazy(deviceInformationProvider));
  }

  public static AppMetricModifier_Factory create(
      Provider<DeviceInformation> deviceInformationProvider) {
    return new AppMetricModifier_Factory(deviceInformationProvider);
  }

  public static AppMetricModifier newInstance(Lazy<DeviceInformation> deviceInformation) {
    return new AppMetricModifier(deviceInformation);
  }
}
