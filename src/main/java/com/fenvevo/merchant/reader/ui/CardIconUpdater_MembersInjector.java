/*
 * Gives a CardIconUpdater its ImageLoader: injectMembers reads the single provider and assigns the
 * result to the updater's mImageLoader field through the static setter.
 */
package com.fenvevo.merchant.reader.ui;

import com.nostra13.universalimageloader.core.ImageLoader;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class CardIconUpdater_MembersInjector implements MembersInjector<CardIconUpdater> {
  private final Provider<ImageLoader> mImageLoaderProvider;

  public CardIconUpdater_MembersInjector(Provider<ImageLoader> mImageLoaderProvider) {
    this.mImageLoaderProvider = mImageLoaderProvider;
  }

  @Override
  public void injectMembers(CardIconUpdater instance) {
    // The provider is queried on each injection, so two updaters share one loader only if the
    // binding returns the same instance.
    injectMImageLoader(instance, mImageLoaderProvider.get());
  }

  public static MembersInjector<CardIconUpdater> create(
      Provider<ImageLoader> mImageLoaderProvider) {
    return new CardIconUpdater_MembersInjector(mImageLoaderProvider);
  }

  public static void injectMImageLoader(CardIconUpdater instance, ImageLoader mImageLoader) {
    instance.mImageLoader = mImageLoader;
  }
}
