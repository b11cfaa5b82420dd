/*
 * Sets a ReaderWebViewFragment's observabilityAdapter from a Dagger provider. injectMembers calls
 * get() once per injection and passes the result to the static setter, which writes the field
 * directly.
 */
package com.fenvevo.merchant.reader.webview;

import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class ReaderWebViewFragment_MembersInjector implements MembersInjector<ReaderWebViewFragment> {
  private final Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider;

  public ReaderWebViewFragment_MembersInjector(
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider) {
    // Stored without being resolved. Each create() call builds a new injector around the provider
    // it is given.
    this.observabilityAdapterProvider = observabilityAdapterProvider;
  }

  @Override
  public void injectMembers(ReaderWebViewFragment instance) {
    injectObservabilityAdapter(instance, observabilityAdapterProvider.get());
  }

  public static MembersInjector<ReaderWebViewFragment> create(
      Provider<ReaderObservabilityAdapterApi> observabilityAdapterProvider) {
    return new ReaderWebViewFragment_MembersInjector(observabilityAdapterProvider);
  }

  public static void injectObservabilityAdapter(ReaderWebViewFragment instance,
      ReaderObservabilityAdapterApi observabilityAdapter) {
    // A direct write that replaces any earlier adapter; the field must be reachable from this
    // package.
    instance.observabilityAdapter = observabilityAdapter;
  }
}
