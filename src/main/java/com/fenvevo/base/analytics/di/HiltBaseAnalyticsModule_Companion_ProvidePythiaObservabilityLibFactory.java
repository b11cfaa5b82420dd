/*
 * Supplies the Pythia instance to the dependency graph from a Context and an AppConfiguration,
 * both pulled from their providers on each get(). The static create and provide methods let other
 * wiring code build the factory or call the module method directly. The factory keeps no instance
 * of its own.
 */
package com.fenvevo.base.analytics.di;

import android.content.Context;

import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.pythia.kit.Pythia;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HiltBaseAnalyticsModule_Companion_ProvidePythiaObservabilityLibFactory implements Provider<Pythia> {
  private final Provider<Context> contextProvider;

  private final Provider<AppConfiguration> appConfigurationProvider;

  public HiltBaseAnalyticsModule_Companion_ProvidePythiaObservabilityLibFactory(
      Provider<Context> contextProvider, Provider<AppConfiguration> appConfigurationProvider) {
    this.contextProvider = contextProvider;
    this.appConfigurationProvider = appConfigurationProvider;
  }

  @Override
  public Pythia get() {
    return providePythiaObservabilityLib(contextProvider.get(), appConfigurationProvider.get());
  }

  public static HiltBaseAnalyticsModule_Companion_ProvidePythiaObservabilityLibFactory create(
      Provider<Context> contextProvider, Provider<AppConfiguration> appConfigurationProvider) {
    return new HiltBaseAnalyticsModule_Companion_ProvidePythiaObservabilityLibFactory(contextProvider, appConfigurationProvider);
  }

  public static Pythia providePythiaObservabilityLib(Context context,
      AppConfiguration appConfiguration) {
    // The module method's result must not be null. If it is, checkNotNullFromProvides throws at
    // once rather than injecting null into dependents.
    return Preconditions.checkNotNullFromProvides(HiltBaseAnalyticsModule.Companion.providePythiaObservabilityLib(context, appConfiguration));
  }
}
