/*
 * Builds a DeviceMetricModifier from DeviceInformation and a Context. The two inputs are resolved
 * differently: the device data is deferred behind a Lazy, while the Context is taken from its
 * provider at once.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import android.content.Context;

import com.fenvevo.base.common.config.model.DeviceInformation;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DeviceMetricModifier_Factory implements Provider<DeviceMetricModifier> {
  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<Context> contextProvider;

  public DeviceMetricModifier_Factory(Provider<DeviceInformation> deviceInformationProvider,
      Provider<Context> contextProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceMetricModifier get() {
    // contextProvider.get() runs on every get(), but DeviceInformation is only fetched when the
    // modifier first asks the Lazy for it.
    return newInstance(DoubleCheck.lazy(deviceInformationProvider), contextProvider.get());
  }

  public static DeviceMetricModifier_Factory create(
      Provider<DeviceInformation> deviceInformationProvider, Provider<Context> contextProvider) {
    return new DeviceMetricModifier_Factory(deviceInformationProvider, contextProvider);
  }

  public static DeviceMetricModifier newInstance(Lazy<DeviceInformation> deviceInformation,
      Context context) {
    // Each call returns a new modifier. The factory shares no state between the instances it
    // creates.
    return new DeviceMetricModifier(deviceInformation, context);
  }
}
