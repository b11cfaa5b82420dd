/*
 * Supplies a PythiaMonitoringLogger to the dependency graph. It pulls a Context and an
 * AppConfiguration from their providers and passes them to the companion module's provide method.
 * Each get() makes a fresh call, because nothing is cached here; any scoping is applied by whoever
 * wraps this provider.
 */
package com.fenvevo.base.analytics.di;

import android.content.Context;

import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltBaseAnalyticsModule_Companion_ProvidePythiaMonitoringLoggerFactory implements Provider<PythiaMonitoringLogger> {
  private final Provider<Context> contextProvider;

  private final Provider<AppConfiguration> appConfigurationProvider;

  public HiltBaseAnalyticsModule_Companion_ProvidePythiaMonitoringLoggerFactory(
      Provider<Context> contextProvider, Provider<AppConfiguration> appConfigurationProvider) {
    this.contextProvider = contextProvider;
    this.appConfigurationProvider = appConfigurationProvider;
  }

  @Override
  public PythiaMonitoringLogger get() {
    // Both providers are resolved on every call, so they are read when the logger is requested,
    // not when this factory is built.
    return providePythiaMonitoringLogger(contextProvider.get(), appConfigurationProvider.get());
  }

  public static HiltBaseAnalyticsModule_Companion_ProvidePythiaMonitoringLoggerFactory create(
      Provider<Context> contextProvider, Provider<AppConfiguration> appConfigurationProvider) {
    return new HiltBaseAnalyticsModule_Companion_ProvidePythiaMonitoringLoggerFactory(contextProvider, appConfigurationProvider);
  }

  public static PythiaMonitoringLogger providePythiaMonitoringLogger(Context context,
      AppConfiguration appConfiguration) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a missing logger fails at injection time.
    return Preconditions.checkNotNullFromProvides(HiltBaseAnalyticsModule.Companion.providePythiaMonitoringLogger(context, appConfiguration));
  }
}
